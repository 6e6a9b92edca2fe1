/*
 * Connects an IndoorSensorPicActivity to its layout. bindFrom looks up six views by resource id in
 * a View, Activity or Dialog and assigns each to the activity field with the same name. The info
 * text and step-length text also get this binder as their click listener. onClick calls the
 * matching activity method on the target stored by bindFrom. A view that is not found is stored as
 * null, but the two clickable ones must exist.
 */
package make.more.r2d2.cellular_z.indoor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inject.view.bind.api.ViewBinder;
import make.more.r2d2.cellular_z.R;

public class IndoorSensorPicBinder implements ViewBinder<IndoorSensorPicActivity>, View.OnClickListener {
    private IndoorSensorPicActivity target;

    public <T extends View> T findView(Object source, int id) {
        if (source instanceof View)
            return (T)((View)source).findViewById(id);
        if (source instanceof Activity)
            return (T)((Activity)source).findViewById(id);
        if (source instanceof Dialog)
            return (T)((Dialog)source).findViewById(id);
        return null;
    }

    @Override
    public void bind(IndoorSensorPicActivity target) {
        this.bindFrom(target, target);
    }

    @Override
    public void bindFrom(IndoorSensorPicActivity target, Object source) {
        this.target = target;
        target.touchImageView = findView(source, R.id.touchImageView);
        target.toggle_btn_correct = findView(source, R.id.toggle_btn_correct);
        target.tv_info = findView(source, R.id.tv_info);
        target.seekbar = findView(source, R.id.seekbar);
        target.tv_step_length = findView(source, R.id.tv_step_length);
        target.img_pointer = findView(source, R.id.img_pointer);
        // Only these two of the six views react to clicks. Both lookups are dereferenced at once.
        findView(source, R.id.tv_step_length).setOnClickListener(this);
        findView(source, R.id.tv_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_info:
                target.tv_info();
                break;
            case R.id.tv_step_length:
                target.tv_step_length();
                break;
        }
    }
}
