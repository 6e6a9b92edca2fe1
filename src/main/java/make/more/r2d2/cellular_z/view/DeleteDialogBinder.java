/*
 * Wires a DeleteDbDialog's three clickable views to the dialog. bindFrom finds them by id in a
 * source and registers this binder as their click listener. onClick turns each click into a call
 * to the target method with the same name as the view's id. Unlike the other binders here, it
 * stores no views in the target's fields; it only routes clicks.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inject.view.bind.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class DeleteDialogBinder implements ViewBinder<DeleteDbDialog>, View.OnClickListener {

    private DeleteDbDialog target;

    /**
     * Only View, Activity and Dialog sources are searched. Any other source returns null, and bindFrom()
     * would then throw at its first setOnClickListener call.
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
    public void bind(DeleteDbDialog target) {
        // The target doubles as the search source, so its own kind decides which findView branch
        // runs.
        bindFrom(target, target);
    }

    @Override
    public void bindFrom(DeleteDbDialog target, Object source) {
        // Recorded before the listeners are set, since onClick reads it on every click.
        this.target = target;

        findView(source, R.id.del_1hour).setOnClickListener(this);
        findView(source, R.id.del_all).setOnClickListener(this);
        findView(source, R.id.tv_cancel).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_1hour:
                target.del_1hour();
                break;
            case R.id.del_all:
                target.del_all();
                break;
            case R.id.tv_cancel:
                target.tv_cancel();
                break;
            default:
                break;
        }

    }

}
