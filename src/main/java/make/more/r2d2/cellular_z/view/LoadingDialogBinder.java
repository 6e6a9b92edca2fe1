/*
 * Fills a LoadingDialog's message field with the TextView found by id in the given source. It
 * registers no click listeners, so onClick has nothing to route.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import inject.view.bind.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class LoadingDialogBinder implements ViewBinder<LoadingDialog>, View.OnClickListener {

    private LoadingDialog target;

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
    public void bind(LoadingDialog target) {
        // LoadingDialog itself does not call this; it passes its inflated content view to bindFrom
        // as the source.
        bindFrom(target, target);
    }

    @Override
    public void bindFrom(LoadingDialog target, Object source) {
        this.target = target;
        target.tv_msg = (TextView) findView(source, R.id.tv_msg);


    }

    @Override
    public void onClick(View v) {

    }
}
