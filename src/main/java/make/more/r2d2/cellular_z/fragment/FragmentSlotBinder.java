/*
 * Wires a FragmentSlot to its layout in one pass. bind stores the fragment, then fills its fields
 * by resource id: key-value and CSV forms, the operator image, the curves view, a radio group with
 * one toggle per signal metric, and several layouts and text views. Six more views get this binder
 * as their click listener, and onClick routes each id to the fragment method with the same name.
 * The fragment reference saved in bind is the only state, so clicks are handled only after bind
 * has run.
 */
package make.more.r2d2.cellular_z.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.inject.view.annotation.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class FragmentSlotBinder implements ViewBinder<FragmentSlot>, View.OnClickListener {
    private FragmentSlot slotFragment;

    /**
     * Searches a View, Activity or Dialog source for the id, and any other source gives null. The
     * generic return lets each assignment infer its field type.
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
        // This dispatch table must match the six setOnClickListener calls at the end of bind; an
        // id registered there without a case here is ignored.
        switch (v.getId()) {
            case R.id.img_info_json:
                slotFragment.img_info_json();
                break;
            case R.id.tv_export:
                slotFragment.tv_export();
                break;
            case R.id.tv_export_cache:
                slotFragment.tv_export_cache();
                break;
            case R.id.img_info_csv:
                slotFragment.img_info_csv();
                break;
            case R.id.tv_cache_file_mgr:
                slotFragment.tv_cache_file_mgr();
                break;
            case R.id.tv_auto:
                slotFragment.tv_auto();
                break;
        }
    }

    @Override
    public void bindSelf(FragmentSlot app) {
        // The fragment itself serves as both the target and the lookup source.
        bind(app, app);
    }

    @Override
    public void bind(FragmentSlot app, Object source) {
        // Saved before any listener is attached, so onClick has a target to call.
        this.slotFragment = app;
        app.cbox_slot_visible = findView(source, R.id.cbox_slot_visible);
        app.key_value_slot = findView(source, R.id.key_value_slot);
        app.key_value_operator = findView(source, R.id.key_value_operator);
        app.key_value_serving_cell = findView(source, R.id.key_value_serving_cell);
        app.key_value_base_data = findView(source, R.id.key_value_base_data);
        app.csv_form_prev = findView(source, R.id.csv_form_prev);
        app.csv_form_ncells = findView(source, R.id.csv_form_ncells);
        app.csv_form_ncells2 = findView(source, R.id.csv_form_ncells2);
        app.img_operator = findView(source, R.id.img_operator);
        app.curves_view = findView(source, R.id.curves_view);
        // One toggle per signal metric, held by the radio group bound below.
        app.rbto_rssi = findView(source, R.id.rbto_rssi);
        app.rbto_rsrp = findView(source, R.id.rbto_rsrp);
        app.rbto_rsrq = findView(source, R.id.rbto_rsrq);
        app.rbto_sinr = findView(source, R.id.rbto_sinr);
        app.rbto_rxlev = findView(source, R.id.rbto_rxlev);
        app.rbto_cdma_dbm = findView(source, R.id.rbto_cdma_dbm);
        app.rbto_cdma_ecio = findView(source, R.id.rbto_cdma_ecio);
        app.rbto_evdo_dbm = findView(source, R.id.rbto_evdo_dbm);
        app.rbto_evdo_ecio = findView(source, R.id.rbto_evdo_ecio);
        app.rbto_evdo_snr = findView(source, R.id.rbto_evdo_snr);
        app.rbto_csi_rsrp = findView(source, R.id.rbto_csi_rsrp);
        app.rbto_csi_rsrq = findView(source, R.id.rbto_csi_rsrq);
        app.rbto_csi_sinr = findView(source, R.id.rbto_csi_sinr);
        app.rbto_ss_rsrp = findView(source, R.id.rbto_ss_rsrp);
        app.rbto_ss_rsrq = findView(source, R.id.rbto_ss_rsrq);
        app.rbto_ss_sinr = findView(source, R.id.rbto_ss_sinr);
        app.radio_group = findView(source, R.id.radio_group);
        app.layout_base_data = findView(source, R.id.layout_base_data);
        app.layout_prev = findView(source, R.id.layout_prev);
        app.header_slot = findView(source, R.id.header_slot);
        app.text_geo = findView(source, R.id.text_geo);
        app.tv_prev = findView(source, R.id.tv_prev);
        app.tv_notice = findView(source, R.id.tv_notice);
        // These views are only clickable: they are not stored on the fragment, they only get this
        // binder as their listener.
        findView(source, R.id.img_info_json).setOnClickListener(this);
        findView(source, R.id.img_info_csv).setOnClickListener(this);
        findView(source, R.id.tv_export).setOnClickListener(this);
        findView(source, R.id.tv_export_cache).setOnClickListener(this);
        findView(source, R.id.tv_cache_file_mgr).setOnClickListener(this);
        findView(source, R.id.tv_auto).setOnClickListener(this);
    }
}
