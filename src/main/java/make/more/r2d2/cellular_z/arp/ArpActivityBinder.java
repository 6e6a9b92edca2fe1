/*
 * Connects ArpActivity to its layout. It looks up views by id from a View, Activity or Dialog root
 * and stores them in the activity's fields. Refresh and back clicks go through onClick, which
 * calls the matching activity methods. bind(target) uses the activity as the root, so it only
 * works after setContentView.
 */
package make.more.r2d2.cellular_z.arp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.view.inject.api.ViewBinder;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.view.CsvFormView;

public class ArpActivityBinder implements ViewBinder<ArpActivity>, View.OnClickListener {
    private ArpActivity target;

    /**
     * Returns null for any other root type. The result is cast to whatever view type the caller
     * expects.
     */
    public <T extends View> T findView(Object root, int id) {
        if(root instanceof View)
            return ((View) root).findViewById(id);
        if(root instanceof Activity)
            return ((Activity) root).findViewById(id);
        if(root instanceof Dialog)
            return ((Dialog) root).findViewById(id);
        return null;
    }

    @Override
    public void bind(ArpActivity target) {
        this.bind(target, target);
    }

    @Override
    public void bind(ArpActivity target, Object root) {
        // The target is kept so onClick can call back into the activity.
        this.target = target;
        target.layout_connected = (LinearLayout) this.findView(root, R.id.layout_connected);
        target.csv_form_wifi_list = (CsvFormView) this.findView(root, R.id.csv_form_wifi_list);
        target.btn_refresh = (TextView) this.findView(root, R.id.btn_refresh);
        // Both buttons share this listener; onClick tells them apart by view id.
        this.findView(root, R.id.btn_refresh).setOnClickListener(this);
        this.findView(root, R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_back) {
            target.btn_back();
        } else if(id == R.id.btn_refresh) {
            target.btn_refresh();
        }
    }
}
