/*
 * Binds VipPayActivity. bind stores tv_name and tv_price on the target and registers this object
 * for clicks on layout_ali_pay and layout_wechat_pay. onClick forwards each of those two clicks to
 * the target method with the same name, through the reference that bind saved.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import binder.view.core.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class VipPayActivityBinder implements ViewBinder<VipPayActivity>, View.OnClickListener{
    private VipPayActivity vipPayActivity;
    // Resolves a view by id from a View, Activity or Dialog source.
    public <T extends View> T findView(Object source, int id){
        if (source instanceof View){
            return ((View)source).findViewById(id);
        }
        if (source instanceof Activity){
            return ((Activity)source).findViewById(id);
        }
        if (source instanceof Dialog){
            return ((Dialog)source).findViewById(id);
        }
        // Returns null for any source other than a View, Activity or Dialog; bind then fails at
        // its first setOnClickListener.
        return null;
    }
    @Override
    public void bind(VipPayActivity target){
    // Uses the activity as its own lookup root.
    bind(target, target);}
    @Override
    public void bind(VipPayActivity target, Object source){
        this.vipPayActivity = target;
        target.tv_name = findView(source,R.id.tv_name);
        target.tv_price = findView(source,R.id.tv_price);
        // The two layouts are made clickable but are not stored; both must exist in the layout.
        findView(source,R.id.layout_ali_pay).setOnClickListener(this);
        findView(source,R.id.layout_wechat_pay).setOnClickListener(this);
    }
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.layout_ali_pay:{
                vipPayActivity.layout_ali_pay();
            } break;
            case R.id.layout_wechat_pay:{
                vipPayActivity.layout_wechat_pay();
            } break;
            // Clicks from any other id are ignored.
            default:break;
        }
    }
}
