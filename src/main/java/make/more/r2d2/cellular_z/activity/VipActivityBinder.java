/*
 * Wires VipActivity. bind fills eight of the target's fields, covering the state layout, three
 * info texts and four action views. It registers this object for clicks on those four action views
 * plus img_info and img_vip. onClick forwards each of these six ids to the target method with the
 * same name. The target saved in bind is the only shared state, and it is set before any listener
 * exists.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import binder.view.core.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class VipActivityBinder implements ViewBinder<VipActivity>, View.OnClickListener{
    private VipActivity vipActivity;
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
        // Any other source type, or null, yields null; bind uses the result directly.
        return null;
    }
    @Override
    public void bind(VipActivity target){
    // The activity acts as both target and lookup root, so its layout must already be set.
    bind(target, target);}
    @Override
    public void bind(VipActivity target, Object source){
        this.vipActivity = target;
        target.layout_vip_state = findView(source,R.id.layout_vip_state);
        target.tv_vip_no = findView(source,R.id.tv_vip_no);
        target.tv_dev_no = findView(source,R.id.tv_dev_no);
        target.tv_expiration = findView(source,R.id.tv_expiration);
        // buy_year, buy_season, buy_month and reg_try are stored here and made clickable below, so
        // a field and its listener refer to the same view.
        target.buy_year = findView(source,R.id.buy_year);
        target.buy_season = findView(source,R.id.buy_season);
        target.buy_month = findView(source,R.id.buy_month);
        target.reg_try = findView(source,R.id.reg_try);
        // img_info and img_vip only receive clicks and have no field; a missing id here throws and
        // stops the rest of the binding.
        findView(source,R.id.img_info).setOnClickListener(this);
        findView(source,R.id.buy_year).setOnClickListener(this);
        findView(source,R.id.buy_season).setOnClickListener(this);
        findView(source,R.id.buy_month).setOnClickListener(this);
        findView(source,R.id.reg_try).setOnClickListener(this);
        findView(source,R.id.img_vip).setOnClickListener(this);
    }
    @Override
    public void onClick(View view){
        // Each registered id reaches exactly one method; for example, buy_season calls
        // buy_season() and no other purchase method.
        switch (view.getId()){
            case R.id.img_info:{
                vipActivity.img_info();
            } break;
            case R.id.buy_year:{
                vipActivity.buy_year();
            } break;
            case R.id.buy_season:{
                vipActivity.buy_season();
            } break;
            case R.id.buy_month:{
                vipActivity.buy_month();
            } break;
            case R.id.reg_try:{
                vipActivity.reg_try();
            } break;
            case R.id.img_vip:{
                vipActivity.img_vip();
            } break;
            // Unregistered ids fall through and are ignored.
            default:break;
        }
    }
}
