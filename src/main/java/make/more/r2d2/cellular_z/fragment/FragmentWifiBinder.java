/*
 * Connects FragmentWifi to its inflated layout. bind saves the fragment, assigns seven view fields
 * by resource id, and makes this binder the click listener of four views. onClick then calls the
 * fragment method named like the clicked id, using the saved fragment, so it depends on bind
 * having run first. FragmentWifi.onCreateView calls bind with the inflated root, so findView takes
 * its View branch.
 */
package make.more.r2d2.cellular_z.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.inject.view.annotation.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class FragmentWifiBinder implements ViewBinder<FragmentWifi>, View.OnClickListener {
    private FragmentWifi wifiFragment;

    /**
     * Returns null for a source that is not a View, Activity or Dialog.
     */
    public <T extends View> T findView(Object app, int id) {
        if (app instanceof View) {
            return ((View) app).findViewById(id);
        } else if (app instanceof Activity) {
            return ((Activity) app).findViewById(id);
        } else if (app instanceof Dialog) {
            return ((Dialog) app).findViewById(id);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.tv_arp:
                wifiFragment.tv_arp();
                break;
            case R.id.tv_cache_file_mgr:
                wifiFragment.tv_cache_file_mgr();
                break;
            case R.id.tv_export:
                wifiFragment.tv_export();
                break;
            case R.id.tv_export_sat:
                wifiFragment.tv_export_sat();
                break;
        }
    }

    @Override
    public void bindSelf(FragmentWifi app) {
        bind(app, app);
    }

    @Override
    public void bind(FragmentWifi app, Object source) {
        this.wifiFragment = app;
        app.key_value_base = findView(source, R.id.key_value_base);
        app.csv_form_wifi_list = findView(source, R.id.csv_form_wifi_list);
        app.curve_view = findView(source, R.id.curve_view);
        app.cbox_mac = findView(source, R.id.cbox_mac);
        app.cbox_ap = findView(source, R.id.cbox_ap);
        // tv_arp is stored so the fragment can change its visibility, and it is also registered
        // for clicks below.
        app.tv_arp = findView(source, R.id.tv_arp);
        app.layout_connected = findView(source, R.id.layout_connected);
        findView(source, R.id.tv_arp).setOnClickListener(this);
        findView(source, R.id.tv_export).setOnClickListener(this);
        findView(source, R.id.tv_export_sat).setOnClickListener(this);
        findView(source, R.id.tv_cache_file_mgr).setOnClickListener(this);
    }
}
