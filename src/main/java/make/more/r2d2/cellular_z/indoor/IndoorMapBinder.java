/*
 * Connects an IndoorMapActivity to its layout. bindFrom finds five views by resource id and
 * assigns each to the activity field with the same name. Only the step-length text gets this
 * binder as its click listener. onClick forwards that click to the activity's tv_step_length
 * method, on the target kept from bindFrom.
 */
package make.more.r2d2.cellular_z.indoor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inject.view.bind.api.ViewBinder;
import make.more.r2d2.cellular_z.R;

public class IndoorMapBinder implements ViewBinder<IndoorMapActivity>, View.OnClickListener {
    private IndoorMapActivity target;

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
    public void bind(IndoorMapActivity target) {
        this.bindFrom(target, target);
    }

    @Override
    public void bindFrom(IndoorMapActivity target, Object source) {
        // The target must be stored before listeners are attached, because onClick reads it.
        this.target = target;
        target.bMapView = findView(source, R.id.bMapView);
        target.toggle_btn_correct = findView(source, R.id.toggle_btn_correct);
        target.tv_info = findView(source, R.id.tv_info);
        target.seekbar = findView(source, R.id.seekbar);
        target.tv_step_length = findView(source, R.id.tv_step_length);
        // This id must exist in the source, or the chained call has no view to act on.
        findView(source, R.id.tv_step_length).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_step_length)
            target.tv_step_length();
    }
}
