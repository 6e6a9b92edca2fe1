/*
 * Fills CustomAlertDialog's title and two button fields with views found in a source. It also
 * registers itself as the click listener of both buttons and forwards each click to the dialog's
 * method of the same name. bindFrom must run before the dialog touches those fields or a button is
 * clicked.
 */
package make.more.r2d2.cellular_z.view;

import android.view.View;

import inject.view.bind.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class CustomAlertDialogBinder implements ViewBinder<CustomAlertDialog>, View.OnClickListener {

    private CustomAlertDialog target;

    /**
     * Resolves the id on a View, Activity or Dialog source, in that order; any other source gives
     * null.
     */
    public <T extends View> T findView(final Object source, final int id) {
        if (source instanceof View) {
            return ((View) source).findViewById(id);
        } else if (source instanceof android.app.Activity) {
            return ((android.app.Activity) source).findViewById(id);
        } else if (source instanceof android.app.Dialog) {
            return ((android.app.Dialog) source).findViewById(id);
        }
        return null;
    }

    @Override
    public void bind(final CustomAlertDialog target) {
        bindFrom(target, target);
    }

    @Override
    public void bindFrom(final CustomAlertDialog target, final Object source) {
        // Saved so onClick can reach the dialog.
        this.target = target;

        // Casts assign typed views; an id that holds a different widget class fails with a
        // ClassCastException.
        target.btn_alert_left = (android.widget.Button) findView(source, R.id.btn_alert_left);
        target.btn_alert_right = (android.widget.Button) findView(source, R.id.btn_alert_right);
        target.tv_alert_title = (android.widget.TextView) findView(source, R.id.tv_alert_title);
        // Each button is looked up a second time to attach this binder as its listener.
        findView(source, R.id.btn_alert_left).setOnClickListener(this);
        findView(source, R.id.btn_alert_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from other ids fall through without effect.
        switch (v.getId()) {
        	case R.id.btn_alert_left:
            target.btn_alert_left();
            break;

        	case R.id.btn_alert_right:
            target.btn_alert_right();
            break;

        }
    }
}
