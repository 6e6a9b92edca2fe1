/*
 * Connects an AlertEdit to its views. bindFrom looks up two buttons and a text field by resource
 * id in a source, stores them in the target's fields, and registers this binder as the click
 * listener of both buttons. onClick then sends each click back to the target method with the same
 * name as the clicked view's id. The target must be recorded by bindFrom before any click arrives,
 * because onClick reads it.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import inject.view.bind.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class AlertEditBinder implements ViewBinder<AlertEdit>, View.OnClickListener {

    private AlertEdit target;


    /**
     * The result type is inferred at each call, so a view of another class fails with a
     * ClassCastException only at the caller's cast.
     */
    public <T extends View> T findView(Object source, int viewId) {
        if (source instanceof View) {
            return ((View) source).findViewById(viewId);
        }
        if (source instanceof Activity) {
            return ((Activity) source).findViewById(viewId);
        }
        if (source instanceof Dialog) {
            return ((Dialog) source).findViewById(viewId);
        }

        return null;
    }

    @Override
    public void bind(AlertEdit target) {
        bindFrom(target, target);
    }

    @Override
    public void bindFrom(AlertEdit target, Object source) {
        this.target = target;
        target.btn_alert_left = (Button) findView(source, R.id.btn_alert_left);
        target.btn_alert_right = (Button) findView(source, R.id.btn_alert_right);
        target.edit_text_url = (EditText) findView(source, R.id.edit_text_url);

        findView(source, R.id.btn_alert_left).setOnClickListener(this);
        findView(source, R.id.btn_alert_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_alert_left:
                target.btn_alert_left();
                break;
            case R.id.btn_alert_right:
                target.btn_alert_right();
                break;
            default:
                break;
        }

    }

}
