/*
 * Connects an UpdateAlertDialog to its layout. bindFrom stores the two buttons and two text views
 * found by id in the source into the dialog's fields, then registers this binder on both buttons.
 * onClick passes each click to the dialog's btn_alert_left() or btn_alert_right(), chosen by the
 * clicked view's id.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import inject.view.bind.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class UpdateAlertDialogBinder implements ViewBinder<UpdateAlertDialog>, View.OnClickListener {

    private UpdateAlertDialog target;

    /**
     * Only View, Activity and Dialog sources are searched. Other sources give null, and bindFrom() would
     * throw when it registers listeners.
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
    public void bind(UpdateAlertDialog target) {
        // With the dialog as source, the search runs in the dialog's window. UpdateAlertDialog
        // instead passes its inflated content view, whose children exist before show().
        bindFrom(target, target);
    }

    @Override
    public void bindFrom(UpdateAlertDialog target, Object source) {
        this.target = target;
        target.btn_alert_left = (Button) findView(source, R.id.btn_alert_left);
        target.btn_alert_right = (Button) findView(source, R.id.btn_alert_right);
        target.tv_alert_title = (TextView) findView(source, R.id.tv_alert_title);
        target.tv_alert_desc = (TextView) findView(source, R.id.tv_alert_desc);

        // The buttons are looked up a second time rather than read from the fields just set; both
        // lookups use the same id and source.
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
