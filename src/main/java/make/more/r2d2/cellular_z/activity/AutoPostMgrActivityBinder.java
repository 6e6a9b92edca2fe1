/*
 * Binds AutoPostMgrActivity. bind keeps references to recycler_view, tv_title and tv_no_data on
 * the target and registers this object for clicks on img_clean and img_refresh. onClick hands
 * those clicks to the target's img_clean() and img_refresh(). The target reference saved by bind
 * is the only state, and onClick depends on it.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import binder.view.core.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class AutoPostMgrActivityBinder implements ViewBinder<AutoPostMgrActivity>, View.OnClickListener{
    private AutoPostMgrActivity autoPostMgrActivity;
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
        // Returns null when the source is not a View, Activity or Dialog, and the click
        // registration below would then throw.
        return null;
    }
    @Override
    public void bind(AutoPostMgrActivity target){
    // The activity is its own lookup root, so setContentView must have run before this call.
    bind(target, target);}
    @Override
    public void bind(AutoPostMgrActivity target, Object source){
        this.autoPostMgrActivity = target;
        target.recycler_view = findView(source,R.id.recycler_view);
        target.tv_title = findView(source,R.id.tv_title);
        target.tv_no_data = findView(source,R.id.tv_no_data);
        // Listeners are attached only after the target is saved, so a click cannot reach onClick
        // before autoPostMgrActivity is set.
        findView(source,R.id.img_clean).setOnClickListener(this);
        findView(source,R.id.img_refresh).setOnClickListener(this);
    }
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.img_clean:{
                autoPostMgrActivity.img_clean();
            } break;
            case R.id.img_refresh:{
                autoPostMgrActivity.img_refresh();
            } break;
            default:break;
        }
    }
}
