/*
 * Connects a FragmentLocation to its layout. bind looks up five display views by id and assigns
 * them to the fragment's fields, then makes this binder the click listener of four buttons.
 * onClick maps the clicked view's id to the fragment method with the same name, using the fragment
 * saved in bind, so bind must run before any click arrives.
 */
package make.more.r2d2.cellular_z.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.inject.view.annotation.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class FragmentLocationBinder implements ViewBinder<FragmentLocation>, View.OnClickListener {
    private FragmentLocation locationFragment;

    /**
     * Uses the same lookup as the other binders: View, Activity and Dialog sources are searched,
     * and any other source yields null.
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
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.tv_nmea:
                locationFragment.tv_nmea();
                break;
            case R.id.tv_export:
                locationFragment.tv_export();
                break;
            case R.id.tv_export_sat:
                locationFragment.tv_export_sat();
                break;
            case R.id.tv_cache_file_mgr:
                locationFragment.tv_cache_file_mgr();
                break;
        }
    }

    @Override
    public void bindSelf(FragmentLocation app) {
        bind(app, app);
    }

    @Override
    public void bind(FragmentLocation app, Object source) {
        this.locationFragment = app;
        app.key_value_data = findView(source, R.id.key_value_data);
        app.tv_gnss_hardware = findView(source, R.id.tv_gnss_hardware);
        app.tv_location = findView(source, R.id.tv_location);
        app.csv_form_satellite = findView(source, R.id.csv_form_satellite);
        app.satellite_sky = findView(source, R.id.satellite_sky);
        // These four views are not stored on the fragment; they only get the listener, and each id
        // here needs a matching case in onClick.
        findView(source, R.id.tv_nmea).setOnClickListener(this);
        findView(source, R.id.tv_export).setOnClickListener(this);
        findView(source, R.id.tv_export_sat).setOnClickListener(this);
        findView(source, R.id.tv_cache_file_mgr).setOnClickListener(this);
    }
}
