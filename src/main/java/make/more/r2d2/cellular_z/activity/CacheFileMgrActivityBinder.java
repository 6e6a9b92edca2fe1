/*
 * Binds CacheFileMgrActivity. bind stores recycler_view and tv_no_data on the target and makes
 * this object the click handler for img_clean and img_refresh. onClick forwards each of those
 * clicks to the target method with the same name. It relies on the target that bind saved, so bind
 * has to come first; it does, because the listeners are attached inside bind.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import binder.view.core.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class CacheFileMgrActivityBinder implements ViewBinder<CacheFileMgrActivity>, View.OnClickListener{
    private CacheFileMgrActivity cacheFileMgrActivity;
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
        // Null for any other source type; the chained setOnClickListener calls in bind would then
        // fail.
        return null;
    }
    @Override
    public void bind(CacheFileMgrActivity target){
    // The activity serves as both target and lookup root.
    bind(target, target);}
    @Override
    public void bind(CacheFileMgrActivity target, Object source){
        this.cacheFileMgrActivity = target;
        target.recycler_view = findView(source,R.id.recycler_view);
        target.tv_no_data = findView(source,R.id.tv_no_data);
        // Both buttons are only made clickable and never stored; each must be present in the
        // layout or the call throws.
        findView(source,R.id.img_clean).setOnClickListener(this);
        findView(source,R.id.img_refresh).setOnClickListener(this);
    }
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.img_clean:{
                cacheFileMgrActivity.img_clean();
            } break;
            case R.id.img_refresh:{
                cacheFileMgrActivity.img_refresh();
            } break;
            default:break;
        }
    }
}
