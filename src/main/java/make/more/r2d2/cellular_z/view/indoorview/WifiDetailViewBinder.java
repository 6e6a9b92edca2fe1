/*
 * Binds WifiDetailView by hand: bindFrom finds each of the six ids under a root that may be a
 * View, an Activity or a Dialog, then stores the results straight into the target's fields.
 */
package make.more.r2d2.cellular_z.view.indoorview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import make.more.r2d2.cellular_z.R;

public class WifiDetailViewBinder implements inject.view.bind.api.ViewBinder<WifiDetailView>, View.OnClickListener {

    private WifiDetailView target;

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(Object root, int resId) {
        // The cast is unchecked, so an id that belongs to a different widget class fails with a
        // ClassCastException at the field assignment; any other root type yields null.
        if (root instanceof View) return (T) ((View) root).findViewById(resId);
        if (root instanceof Activity) return (T) ((Activity) root).findViewById(resId);
        if (root instanceof Dialog) return (T) ((Dialog) root).findViewById(resId);
        return null;
    }

    @Override
    public void bind(WifiDetailView t) {
        bindFrom(t, t);
    }

    @Override
    public void bindFrom(WifiDetailView t, Object o) {
        target = t;
        t.tv_no_net = findView(o, R.id.tv_no_net);
        t.tv_ap = findView(o, R.id.tv_ap);
        t.tv_spot = findView(o, R.id.tv_spot);
        t.tv_device = findView(o, R.id.tv_device);
        t.tv_more = findView(o, R.id.tv_more);
        t.layout_net = findView(o, R.id.layout_net);
    }

    @Override
    public void onClick(View v) {


    }
}
