/*
 * Binds SplashGuideActivity. bind stores text_privacy on the target and registers this object as
 * its click listener. onClick forwards that click to the target's text_privacy() method, using the
 * reference that bind saved.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import binder.view.core.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class SplashGuideActivityBinder implements ViewBinder<SplashGuideActivity>, View.OnClickListener{
    private SplashGuideActivity splashGuideActivity;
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
        // Null for any other source; bind would then throw when it sets the listener.
        return null;
    }
    @Override
    public void bind(SplashGuideActivity target){
    // Uses the activity itself as the lookup root.
    bind(target, target);}
    @Override
    public void bind(SplashGuideActivity target, Object source){
        this.splashGuideActivity = target;
        target.text_privacy = findView(source,R.id.text_privacy);
        // The same view that was just stored is looked up again to attach the listener.
        findView(source,R.id.text_privacy).setOnClickListener(this);
    }
    @Override
    public void onClick(View view){
        // With only one clickable view, a single if does the routing; a click from any other id
        // does nothing.
        if (view.getId() == R.id.text_privacy){
            splashGuideActivity.text_privacy();
        }
    }
}
