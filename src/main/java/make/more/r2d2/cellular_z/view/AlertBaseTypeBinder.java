/*
 * Wires six clickable views, found by id in a source, to the matching no-argument methods of an
 * AlertBaseType target, and acts as the single click listener for all of them. bindFrom stores the
 * target and then attaches the listeners, so it must run before any click arrives. onClick routes
 * each click by the id of the clicked view.
 */
package make.more.r2d2.cellular_z.view;

import android.view.View;

import inject.view.bind.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class AlertBaseTypeBinder implements ViewBinder<AlertBaseType>, View.OnClickListener {

    private AlertBaseType target;

    /**
     * Tries the source as a View, then as an Activity, then as a Dialog, and returns null for any
     * other source. The generic return type means an unchecked cast at the caller's assignment, so
     * a view of the wrong type fails there with a ClassCastException.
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
    public void bind(final AlertBaseType target) {
        // The target is also used as the lookup source, so findView resolves ids only if the
        // target is itself a View, Activity or Dialog.
        bindFrom(target, target);
    }

    @Override
    public void bindFrom(final AlertBaseType target, final Object source) {
        // Stored before any listener is attached, so every later onClick has a target to call.
        this.target = target;

        findView(source, R.id.base_nr).setOnClickListener(this);
        findView(source, R.id.base_lte).setOnClickListener(this);
        findView(source, R.id.base_gsm).setOnClickListener(this);
        findView(source, R.id.base_wcdma).setOnClickListener(this);
        findView(source, R.id.base_cdma).setOnClickListener(this);
        findView(source, R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click from a view whose id is not listed below matches no case and does nothing.
        switch (v.getId()) {
        	case R.id.base_nr:
            target.base_nr();
            break;

        	case R.id.base_lte:
            target.base_lte();
            break;

        	case R.id.base_gsm:
            target.base_gsm();
            break;

        	case R.id.base_wcdma:
            target.base_wcdma();
            break;

        	case R.id.base_cdma:
            target.base_cdma();
            break;

        	case R.id.tv_cancel:
            target.tv_cancel();
            break;

        }
    }
}
