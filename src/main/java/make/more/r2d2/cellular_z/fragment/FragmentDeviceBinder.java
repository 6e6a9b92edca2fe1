/*
 * Fills the three key-value view fields of a FragmentDevice by resource id from a layout source;
 * unlike the sibling binders it attaches no click listeners.
 */
package make.more.r2d2.cellular_z.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.inject.view.annotation.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class FragmentDeviceBinder implements ViewBinder<FragmentDevice>, View.OnClickListener {
    private FragmentDevice deviceFragment;

    /**
     * Looks the id up in whichever of View, Activity or Dialog the source is, and returns null for
     * any other type. The generic return lets each assignment take the type of its field.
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
    }

    @Override
    public void bindSelf(FragmentDevice app) {
        bind(app, app);
    }

    @Override
    public void bind(FragmentDevice app, Object source) {
        // Keeps the fragment at hand, as the other binders do for click dispatch.
        this.deviceFragment = app;
        app.key_value_battery = findView(source, R.id.key_value_battery);
        app.key_value_hardware = findView(source, R.id.key_value_hardware);
        app.key_value_system = findView(source, R.id.key_value_system);
    }
}
