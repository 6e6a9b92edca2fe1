/*
 * Connects an IndoorPreTrackActivity to its layout. bindFrom finds the record view and the step
 * and revert buttons by resource id in the given View, Activity or Dialog, stores them in the
 * activity's fields, and registers this binder on both buttons. onClick forwards each click to the
 * activity's button_step or button_revert on the target remembered from bindFrom.
 */
package make.more.r2d2.cellular_z.indoor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inject.view.bind.api.ViewBinder;
import make.more.r2d2.cellular_z.R;

public class IndoorPreTrackBinder implements ViewBinder<IndoorPreTrackActivity>, View.OnClickListener {
    private IndoorPreTrackActivity target;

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
    public void bind(IndoorPreTrackActivity target) {
        this.bindFrom(target, target);
    }

    @Override
    public void bindFrom(IndoorPreTrackActivity target, Object source) {
        this.target = target;
        target.record_view = findView(source, R.id.record_view);
        target.button_step = findView(source, R.id.button_step);
        target.button_revert = findView(source, R.id.button_revert);
        findView(source, R.id.button_step).setOnClickListener(this);
        findView(source, R.id.button_revert).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids that match neither button fall through the switch and are ignored.
        switch(v.getId()) {
            case R.id.button_revert:
                target.button_revert();
                break;
            case R.id.button_step:
                target.button_step();
                break;
        }
    }
}
