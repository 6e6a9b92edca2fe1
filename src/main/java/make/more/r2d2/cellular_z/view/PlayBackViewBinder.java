/*
 * Binds a PlayBackView to its child views and clicks. bindFrom finds sixteen metric radio buttons,
 * the group holding them, two checkboxes and two indicator views by id in a source, and stores
 * each in the matching target field. It then registers this binder as click listener on the back
 * button, the screenshot image and the section indicator. onClick maps the clicked view's id to
 * the target method of the same name. The target is recorded first so that later clicks reach it.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import inject.view.bind.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class PlayBackViewBinder implements ViewBinder<PlayBackView>, View.OnClickListener {

    private PlayBackView target;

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
    public void bind(PlayBackView target) {
        // The target serves as its own search source, for when it is itself a View holding these
        // children.
        bindFrom(target, target);
    }

    @Override
    public void bindFrom(PlayBackView target, Object source) {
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
        // The group is cast to MultiLineRadioGroup, not a plain RadioGroup, so the cast fails if
        // the layout uses another class for this id.
        target.radio_group = (MultiLineRadioGroup) findView(source, R.id.radio_group);
        target.cbox_number = (CheckBox) findView(source, R.id.cbox_number);
        target.cbox_color = (CheckBox) findView(source, R.id.cbox_color);
        target.indicator_section = (SectionSetView) findView(source, R.id.indicator_section);
        target.indicator_gradient = (GradientView) findView(source, R.id.indicator_gradient);

        findView(source, R.id.btn_back).setOnClickListener(this);
        findView(source, R.id.img_screen_shot).setOnClickListener(this);
        // The section indicator is looked up again here. It is both a stored field and a click
        // source, and its clicks go to target.indicator_section().
        findView(source, R.id.indicator_section).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Case labels must be compile-time constants, so this switch needs the R.id values to be
        // final. Ids without a case reach default and are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                target.btn_back();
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
