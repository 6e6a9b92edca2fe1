/*
 * Binds a TrackControlView to its layout. bindFrom finds each child by id in a source, casts it to
 * the field's type and stores it in the target, then registers this binder as click listener on
 * four views. onClick dispatches by view id to the target method of the same name. Besides the
 * sixteen metric radio buttons, two checkboxes and two indicators that PlayBackViewBinder also
 * binds, it binds a second RadioGroup, three more radio buttons, two LinearLayouts and twelve
 * numbered text views.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import inject.view.bind.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class TrackControlViewBinder implements ViewBinder<TrackControlView>, View.OnClickListener {

    private TrackControlView target;

    /**
     * Only View, Activity and Dialog sources are searched. Any other source gives null, and bindFrom()
     * would then throw at the first setOnClickListener.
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
    public void bind(TrackControlView target) {
        // The target is its own search source here; findView finds nothing unless it is a View,
        // Activity or Dialog.
        bindFrom(target, target);
    }

    @Override
    public void bindFrom(TrackControlView target, Object source) {
        // Recorded before the listeners are set, since onClick reads it for every click.
        this.target = target;
        target.rbto_rssi = (RadioButton) findView(source, R.id.rbto_rssi);
        target.rbto_rsrp = (RadioButton) findView(source, R.id.rbto_rsrp);
        target.rbto_rsrq = (RadioButton) findView(source, R.id.rbto_rsrq);
        target.rbto_sinr = (RadioButton) findView(source, R.id.rbto_sinr);
        target.rbto_rxlev = (RadioButton) findView(source, R.id.rbto_rxlev);
        target.rbto_cdma_dbm = (RadioButton) findView(source, R.id.rbto_cdma_dbm);
        target.rbto_cdma_ecio = (RadioButton) findView(source, R.id.rbto_cdma_ecio);
        target.rbto_evdo_dbm = (RadioButton) findView(source, R.id.rbto_evdo_dbm);
        target.rbto_evdo_ecio = (RadioButton) findView(source, R.id.rbto_evdo_ecio);
        target.rbto_evdo_snr = (RadioButton) findView(source, R.id.rbto_evdo_snr);
        target.rbto_csi_rsrp = (RadioButton) findView(source, R.id.rbto_csi_rsrp);
        target.rbto_csi_rsrq = (RadioButton) findView(source, R.id.rbto_csi_rsrq);
        target.rbto_csi_sinr = (RadioButton) findView(source, R.id.rbto_csi_sinr);
        target.rbto_ss_rsrp = (RadioButton) findView(source, R.id.rbto_ss_rsrp);
        target.rbto_ss_rsrq = (RadioButton) findView(source, R.id.rbto_ss_rsrq);
        target.rbto_ss_sinr = (RadioButton) findView(source, R.id.rbto_ss_sinr);
        // MultiLineRadioGroup here and plain RadioGroup on the next line. Each cast must match the
        // view class in the layout, or bindFrom throws a ClassCastException partway, leaving
        // earlier fields set and later ones unset.
        target.radio_group = (MultiLineRadioGroup) findView(source, R.id.radio_group);
        target.radio_group_slot = (RadioGroup) findView(source, R.id.radio_group_slot);
        target.rbto_slot1 = (RadioButton) findView(source, R.id.rbto_slot1);
        target.rbto_slot2 = (RadioButton) findView(source, R.id.rbto_slot2);
        target.rbto_wifi = (RadioButton) findView(source, R.id.rbto_wifi);
        target.layout_info = (LinearLayout) findView(source, R.id.layout_info);
        target.layout_connected = (LinearLayout) findView(source, R.id.layout_connected);
        target.cbox_number = (CheckBox) findView(source, R.id.cbox_number);
        target.cbox_color = (CheckBox) findView(source, R.id.cbox_color);
        target.indicator_section = (SectionSetView) findView(source, R.id.indicator_section);
        target.indicator_gradient = (GradientView) findView(source, R.id.indicator_gradient);
        // Six numbered key views follow, then six value views with the same numbers, each bound by
        // its own id.
        target.tv_key1 = (TextView) findView(source, R.id.tv_key1);
        target.tv_key2 = (TextView) findView(source, R.id.tv_key2);
        target.tv_key3 = (TextView) findView(source, R.id.tv_key3);
        target.tv_key4 = (TextView) findView(source, R.id.tv_key4);
        target.tv_key5 = (TextView) findView(source, R.id.tv_key5);
        target.tv_key6 = (TextView) findView(source, R.id.tv_key6);
        target.tv_value1 = (TextView) findView(source, R.id.tv_value1);
        target.tv_value2 = (TextView) findView(source, R.id.tv_value2);
        target.tv_value3 = (TextView) findView(source, R.id.tv_value3);
        target.tv_value4 = (TextView) findView(source, R.id.tv_value4);
        target.tv_value5 = (TextView) findView(source, R.id.tv_value5);
        target.tv_value6 = (TextView) findView(source, R.id.tv_value6);

        // There are four click sources: the back button, the screenshot image, the export image
        // and the section indicator. The first three are only listened to, not stored; the
        // indicator was stored above and is looked up a second time here.
        findView(source, R.id.btn_back).setOnClickListener(this);
        findView(source, R.id.img_screen_shot).setOnClickListener(this);
        findView(source, R.id.img_export).setOnClickListener(this);
        findView(source, R.id.indicator_section).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The case order differs from the registration order, which does not matter because each
        // id matches one case. Ids without a case fall to default and do nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                target.btn_back();
                break;
            case R.id.img_export:
                target.img_export();
                break;
            case R.id.img_screen_shot:
                target.img_screen_shot();
                break;
            case R.id.indicator_section:
                target.indicator_section();
                break;
            default:
                break;
        }

    }


}
