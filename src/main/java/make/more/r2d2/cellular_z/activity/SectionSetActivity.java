/*
 * Edits the six boundary values and five colours for one signal metric's colour sections, with the
 * metric chosen by the "id" extra. onCreate picks the matching array from SignalColors. It shows
 * the two end values read-only, puts the four inner values in editable fields, and paints the
 * swatches from SignalColors.SIGNAL_COLORS. tv_save parses, rescales and checks the inner values,
 * then replaces the shared array and persists it. Swatch clicks open a colour picker whose
 * ColorListener writes and saves each colour at once, apart from tv_save. For SINR, EVDO ECIO and
 * CDMA ECIO the stored values are ten times what is shown.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import inject.view.bind.annotation.OnClick;
import inject.view.bind.annotation.ViewInject;

import com.larswerkman.holocolorpicker.ColorPicker;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.SignalColors;
import make.more.r2d2.cellular_z.view.ColorPickerDialog;
import make.more.r2d2.cellular_z.view.PlayBackView;
import make.more.r2d2.cellular_z.view.TrackControlView;
import make.more.r2d2.round_corner.RoundFrame;

public class SectionSetActivity extends BaseActivity {
    @ViewInject(R.class)
    TextView tv_title;
    @ViewInject(R.class)
    RoundFrame round_0;
    @ViewInject(R.class)
    RoundFrame round_1;
    @ViewInject(R.class)
    RoundFrame round_2;
    @ViewInject(R.class)
    RoundFrame round_3;
    @ViewInject(R.class)
    RoundFrame round_4;
    @ViewInject(R.class)
    EditText edit_text2;
    @ViewInject(R.class)
    EditText edit_text3;
    @ViewInject(R.class)
    EditText edit_text4;
    @ViewInject(R.class)
    EditText edit_text5;
    @ViewInject(R.class)
    TextView tv_1;
    @ViewInject(R.class)
    TextView tv_6;

    /**
     * Menu id taken from the "id" extra, or -1 when absent. onCreate and tv_save both switch on
     * it, so their two case lists must name the same ids.
     */
    int itemId;
    /**
     * Six boundaries for the chosen metric, checked on save to rise strictly from index 0 to 5.
     * After onCreate this refers to the same array object held in SignalColors. If the id matches
     * no case it stays all zeros, and tv_save then always rejects the input because 0 > 0 fails.
     */
    int[] values = new int[6];
    /**
     * True for metrics stored in tenths. Display divides by ten and save multiplies the edited
     * values back.
     */
    boolean divideByTen = false;

    public void finishActivity(View view) {
        finish();
    }

    @OnClick(R.class)
    void img_info() {
        Toast.makeText(this, R.string.section_set_notice, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_set);

        // Fills the @ViewInject fields and wires the @OnClick methods. It has to follow
        // setContentView so the views exist, and precede every use of those fields below.
        new SectionSetActivityBinder().bind(this);

        itemId = getIntent().getIntExtra("id", -1);
        String title = "";
        // Each case selects the shared boundary array and the title for one metric. Only the SINR,
        // EVDO ECIO and CDMA ECIO cases turn on divideByTen.
        switch (itemId) {
            case R.id.rbto_rsrp:
                values = SignalColors.RSRP_SECTIONS;
                title = "RSRP";
                break;
            case R.id.rbto_rxlev:
                values = SignalColors.RXLEV_SECTIONS;
                title = "RXLEV";
                break;
            case R.id.rbto_sinr:
                values = SignalColors.SINR_SECTIONS;
                divideByTen = true;
                title = "SINR";
                break;
            case R.id.rbto_rsrq:
                values = SignalColors.RSRQ_SECTIONS;
                title = "RSRQ";
                break;
            case R.id.rbto_evdo_ecio:
                values = SignalColors.EVDO_ECIO_SECTIONS;
                divideByTen = true;
                title = "EVDO ECIO";
                break;
            case R.id.rbto_evdo_snr:
                values = SignalColors.EVDO_SNR_SECTIONS;
                title = "EVDO SNR";
                break;
            case R.id.rbto_evdo_dbm:
                values = SignalColors.EVDO_DBM_SECTIONS;
                title = "DBM";
                break;
            case R.id.rbto_cdma_ecio:
                values = SignalColors.CDMA_ECIO_SECTIONS;
                divideByTen = true;
                title = "CDMA ECIO";
                break;
            case R.id.rbto_cdma_dbm:
                values = SignalColors.CDMA_DBM_SECTIONS;
                title = "CDMA DBM";
                break;
            case R.id.rbto_ss_rsrp:
                values = SignalColors.SS_RSRP_SECTIONS;
                title = "SS RSRP";
                break;
            case R.id.rbto_ss_rsrq:
                values = SignalColors.SS_RSRQ_SECTIONS;
                title = "SS RSRQ";
                break;
            case R.id.rbto_ss_sinr:
                values = SignalColors.SS_SINR_SECTIONS;
                title = "SS SNR";
                break;
            case R.id.rbto_csi_rsrp:
                values = SignalColors.CSI_RSRP_SECTIONS;
                title = "CSI RSRP";
                break;
            case R.id.rbto_csi_rsrq:
                values = SignalColors.CSI_RSRQ_SECTIONS;
                title = "CSI RSRQ";
                break;
            case R.id.rbto_csi_sinr:
                values = SignalColors.CSI_SINR_SECTIONS;
                title = "CSI SINR";
                break;
            case R.id.rbto_rssi:
                values = SignalColors.RSSI_SECTIONS;
                title = "RSSI";
                break;
            case R.id.rbto_wifi:
                values = SignalColors.WIFI_RSSI_SECTIONS;
                title = "WiFi RSSI";
                break;
            default:
                break;
        }

        tv_title.setText(String.format(getString(R.string.section_set), title));
        // Integer division truncates toward zero: a stored -85 shows as -8, and tv_save turns an
        // unchanged -8 back into -80. The first and last boundaries go to plain TextViews, so only
        // indexes 1 to 4 can be edited.
        tv_1.setText(String.valueOf(divideByTen ? values[0] / 10 : values[0]));
        edit_text2.setText(String.valueOf(divideByTen ? values[1] / 10 : values[1]));
        edit_text3.setText(String.valueOf(divideByTen ? values[2] / 10 : values[2]));
        edit_text4.setText(String.valueOf(divideByTen ? values[3] / 10 : values[3]));
        edit_text5.setText(String.valueOf(divideByTen ? values[4] / 10 : values[4]));
        tv_6.setText(String.valueOf(divideByTen ? values[5] / 10 : values[5]));

        // The five swatches, indexes 0 to 4, take their colours from the shared colour table.
        // postInvalidate requests a redraw so the new background appears.
        round_0.getRoundHelper().setBgColor(ColorStateList.valueOf(SignalColors.SIGNAL_COLORS[0]));
        round_1.getRoundHelper().setBgColor(ColorStateList.valueOf(SignalColors.SIGNAL_COLORS[1]));
        round_2.getRoundHelper().setBgColor(ColorStateList.valueOf(SignalColors.SIGNAL_COLORS[2]));
        round_3.getRoundHelper().setBgColor(ColorStateList.valueOf(SignalColors.SIGNAL_COLORS[3]));
        round_4.getRoundHelper().setBgColor(ColorStateList.valueOf(SignalColors.SIGNAL_COLORS[4]));

        round_0.postInvalidate();
        round_1.postInvalidate();
        round_2.postInvalidate();
        round_3.postInvalidate();
        round_4.postInvalidate();
    }


    @OnClick(R.class)
    void round_0() {
        // Opens the picker preset to this swatch's current colour. The listener carries the view
        // and its index, so all five swatches share one listener class.
        new ColorPickerDialog(this, SignalColors.SIGNAL_COLORS[0], new ColorListener(round_0, 0)).show();
    }

    @OnClick(R.class)
    void round_1() {
        new ColorPickerDialog(this, SignalColors.SIGNAL_COLORS[1], new ColorListener(round_1, 1)).show();
    }

    @OnClick(R.class)
    void round_2() {
        new ColorPickerDialog(this, SignalColors.SIGNAL_COLORS[2], new ColorListener(round_2, 2)).show();
    }

    @OnClick(R.class)
    void round_3() {
        new ColorPickerDialog(this, SignalColors.SIGNAL_COLORS[3], new ColorListener(round_3, 3)).show();
    }

    @OnClick(R.class)
    void round_4() {
        new ColorPickerDialog(this, SignalColors.SIGNAL_COLORS[4], new ColorListener(round_4, 4)).show();
    }

    @OnClick(R.class)
    void tv_save() {
        // The ends are copied from values unchanged, so they are already in stored units. Only
        // indexes 1 to 4 come from the user.
        int[] sections = new int[6];
        sections[0] = values[0];

        // An empty or non-integer field throws NumberFormatException. The notice toast then shows
        // and nothing is saved.
        try {
            sections[1] = Integer.parseInt(edit_text2.getText().toString());
            sections[2] = Integer.parseInt(edit_text3.getText().toString());
            sections[3] = Integer.parseInt(edit_text4.getText().toString());
            sections[4] = Integer.parseInt(edit_text5.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.section_set_notice, Toast.LENGTH_LONG).show();
            return;
        }
        sections[5] = values[5];
        // Converts the typed middle values to stored units before they are compared with the ends,
        // which were never divided.
        if (divideByTen) {
            sections[1] *= 10;
            sections[2] *= 10;
            sections[3] *= 10;
            sections[4] *= 10;
        }

        // Accepts only strictly increasing boundaries, so equal neighbours fail too. Example with
        // ends -140 and -40: entries -110, -100, -90, -80 pass, while -110, -115, -90, -80 fail at
        // sections[2] > sections[1].
        if (sections[1] > sections[0] && sections[2] > sections[1] && sections[3] > sections[2] && sections[4] > sections[3] && sections[5] > sections[4]) {
            //ok
        } else {
            Toast.makeText(this, R.string.section_set_notice, Toast.LENGTH_LONG).show();
            return;
        }

        // Replaces the shared field with the new array instead of writing into the old one. The
        // cases mirror those in onCreate.
        switch (itemId) {
            case R.id.rbto_rsrp:
                SignalColors.RSRP_SECTIONS = sections;
                break;
            case R.id.rbto_rxlev:
                SignalColors.RXLEV_SECTIONS = sections;
                break;
            case R.id.rbto_sinr:
                SignalColors.SINR_SECTIONS = sections;
                break;
            case R.id.rbto_rsrq:
                SignalColors.RSRQ_SECTIONS = sections;
                break;
            case R.id.rbto_evdo_ecio:
                SignalColors.EVDO_ECIO_SECTIONS = sections;
                break;
            case R.id.rbto_evdo_snr:
                SignalColors.EVDO_SNR_SECTIONS = sections;
                break;
            case R.id.rbto_evdo_dbm:
                SignalColors.EVDO_DBM_SECTIONS = sections;
                break;
            case R.id.rbto_cdma_ecio:
                SignalColors.CDMA_ECIO_SECTIONS = sections;
                break;
            case R.id.rbto_cdma_dbm:
                SignalColors.CDMA_DBM_SECTIONS = sections;
                break;
            case R.id.rbto_ss_rsrp:
                SignalColors.SS_RSRP_SECTIONS = sections;
                break;
            case R.id.rbto_ss_rsrq:
                SignalColors.SS_RSRQ_SECTIONS = sections;
                break;
            case R.id.rbto_ss_sinr:
                SignalColors.SS_SINR_SECTIONS = sections;
                break;
            case R.id.rbto_csi_rsrp:
                SignalColors.CSI_RSRP_SECTIONS = sections;
                break;
            case R.id.rbto_csi_rsrq:
                SignalColors.CSI_RSRQ_SECTIONS = sections;
                break;
            case R.id.rbto_csi_sinr:
                SignalColors.CSI_SINR_SECTIONS = sections;
                break;
            case R.id.rbto_rssi:
                SignalColors.RSSI_SECTIONS = sections;
                break;
            case R.id.rbto_wifi:
                SignalColors.WIFI_RSSI_SECTIONS = sections;
                break;
            default:
                break;
        }

        // Persisting and the two view refreshes run after the field is replaced, so they read the
        // new boundaries.
        SignalColors.saveSections();
        TrackControlView.refreshSelection();
        PlayBackView.refreshSections();

        Toast.makeText(this, R.string.save_success, Toast.LENGTH_LONG).show();
        finish();
    }


    /**
     * Callback for one swatch. On each colour change it updates the shared colour table at its
     * index, repaints its view and persists straight away, so a colour is kept even if the user
     * leaves without pressing save.
     */
    class ColorListener implements ColorPicker.OnColorChangedListener {
        RoundFrame roundView;
        int index;

        ColorListener(RoundFrame roundView, int index) {
            this.roundView = roundView;
            this.index = index;
        }

        @Override
        public void onColorChanged(int color) {
            SignalColors.SIGNAL_COLORS[index] = color;
            roundView.getRoundHelper().setBgColor(ColorStateList.valueOf(color));
            roundView.postInvalidate();
            SignalColors.saveSections();
        }
    }

}
