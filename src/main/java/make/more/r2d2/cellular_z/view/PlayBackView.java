/*
 * Builds and drives the playback control panel where the user picks one cellular signal metric
 * (RSSI, RSRP, SINR, CDMA/EVDO, CSI and SS variants) for cached cell records, and turns each
 * record into a color or a displayed number for that metric. createView inflates the layout, binds
 * the annotated fields, wires listeners on the radio group and the two check boxes, and applies
 * the color sections for the checked metric; the other instance methods rely on those bound views.
 * The most recently constructed instance sits in a static weak reference, so static helpers can
 * reach it and fall back to defaults when none is alive. Changes go to the caller through the
 * supplied RadioGroup listener, which receives -1 when only a check box changed. refreshButtons
 * scans CsvCacheLoader.cacheCells so that only metrics with data are offered.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import inject.view.bind.annotation.OnClick;
import inject.view.bind.annotation.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.SectionSetActivity;
import make.more.r2d2.cellular_z.activity.VipActivity;
import make.more.r2d2.cellular_z.app.CacheCell;
import make.more.r2d2.cellular_z.app.CsvCacheLoader;
import make.more.r2d2.cellular_z.app.IndoorStateBean;
import make.more.r2d2.cellular_z.util.CellInfoText;
import make.more.r2d2.cellular_z.util.SignalColors;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class PlayBackView {

    /**
     * Holds the last instance built by the constructor; it is weak, so this static field alone
     * does not keep the view or its Activity from being collected.
     */
    private static WeakReference<PlayBackView> instance;
    private final Activity context;
    private ButtonBackListener backListener;
    private ScreenShotListener screenShotListener;
    private RadioGroup.OnCheckedChangeListener checkedListener;

    /**
     * Registers itself as the static instance, but the views are not bound yet, so createView must
     * run before any method that reads radio_group, the check boxes or the indicators.
     */
    public PlayBackView(Activity context, RadioGroup.OnCheckedChangeListener checkedListener, ButtonBackListener backListener, ScreenShotListener screenShotListener) {
        this.context = context;
        this.checkedListener = checkedListener;
        this.backListener = backListener;
        this.screenShotListener = screenShotListener;
        instance = new WeakReference<>(this);
    }

    public interface ButtonBackListener {
        void onBackClick(boolean playbackChange);
    }

    public interface ScreenShotListener {
        void onScreenShotClick();
    }

    /**
     * Does nothing when no instance is alive; otherwise it re-applies the sections for the checked
     * metric.
     */
    public static void refreshSections() {
        if (instance != null && instance.get() != null)
            instance.get().updateSelection();
    }

    public static void refreshIndicator() {
        if (instance != null && instance.get() != null)
            instance.get().indicator_section.updatePercentages();
    }

    /**
     * Falls back to 0x66000000 when no instance is alive, the same value getValue returns for a
     * missing cell or an unmatched checked id.
     */
    public static int getCellValue(IndoorStateBean bean) {
        if (instance != null && instance.get() != null) {
            return instance.get().getValue(bean);
        }
        return 0x66000000;
    }

    /**
     * Maps a metric index to the raw value from cell0. Indices 0 to 15 follow the order of the rbs
     * array built in createView, so refreshButtons uses one loop index for both. Returns null when
     * cell0 is null, the index is outside 0 to 15, or the field itself is null.
     */
    private Number getRawValue(CacheCell c, int cellDetail) {
        Cell cell = c.cell0;
        if (null != cell) {
            if (cellDetail == 0) {
                return cell.rssi;
            } else if (cellDetail == 1) {
                return cell.rsrp;
            } else if (cellDetail == 2) {
                return cell.rsrq;
            } else if (cellDetail == 3) {
                // The three scaled fields (sinr, cdmaecio, evdoecio) are divided by 10 as floats,
                // so a sinr of 125 gives 12.5; the null check avoids unboxing null.
                if (cell.sinr != null) {
                    return cell.sinr / 10f;
                }
            } else if (cellDetail == 4) {
                return cell.rxlev;
            } else if (cellDetail == 5) {
                return cell.cdmadbm;
            } else if (cellDetail == 6) {
                if (cell.cdmaecio != null) {
                    return cell.cdmaecio / 10f;
                }
            } else if (cellDetail == 7) {
                return cell.evdodbm;
            } else if (cellDetail == 8) {
                if (cell.evdoecio != null) {
                    return cell.evdoecio / 10f;
                }
            } else if (cellDetail == 9) {
                return cell.evdosnr;
            } else if (cellDetail == 10) {
                return cell.csi_rsrp;
            } else if (cellDetail == 11) {
                return cell.csi_rsrq;
            } else if (cellDetail == 12) {
                return cell.csi_sinr;
            } else if (cellDetail == 13) {
                return cell.ss_rsrp;
            } else if (cellDetail == 14) {
                return cell.ss_rsrq;
            } else if (cellDetail == 15) {
                return cell.ss_sinr;
            }
        }
        return null;
    }

    /**
     * Returns null when no instance is alive, when the number check box is off, or when the metric
     * has no value for this bean.
     */
    public static Integer getDisplayNumber(IndoorStateBean bean) {
        if (instance != null && instance.get() != null) {
            return instance.get().getNumber(bean);
        }
        return null;
    }

    /**
     * Gradient indicator shown while section coloring is off; it always receives the same
     * thresholds as indicator_section.
     */
    @ViewInject(R.class)
    GradientView indicator_gradient;

    /**
     * Pushes the SignalColors thresholds for the checked metric into both indicators. The flag is
     * true only for SINR, CDMA Ec/Io and EVDO Ec/Io, the metrics stored scaled by ten. If no
     * listed button is checked, nothing changes.
     */
    private void updateSelection() {
        switch (radio_group.getCheckedRadioButtonId()) {
            case R.id.rbto_rssi:
                applySections(SignalColors.RSSI_SECTIONS, false);
                break;
            case R.id.rbto_rsrp:
                applySections(SignalColors.RSRP_SECTIONS, false);
                break;
            case R.id.rbto_rsrq:
                applySections(SignalColors.RSRQ_SECTIONS, false);
                break;
            case R.id.rbto_sinr:
                applySections(SignalColors.SINR_SECTIONS, true);
                break;
            case R.id.rbto_rxlev:
                applySections(SignalColors.RXLEV_SECTIONS, false);
                break;
            case R.id.rbto_cdma_dbm:
                applySections(SignalColors.CDMA_DBM_SECTIONS, false);
                break;
            case R.id.rbto_cdma_ecio:
                applySections(SignalColors.CDMA_ECIO_SECTIONS, true);
                break;
            case R.id.rbto_evdo_dbm:
                applySections(SignalColors.EVDO_DBM_SECTIONS, false);
                break;
            case R.id.rbto_evdo_ecio:
                applySections(SignalColors.EVDO_ECIO_SECTIONS, true);
                break;
            case R.id.rbto_evdo_snr:
                applySections(SignalColors.EVDO_SNR_SECTIONS, false);
                break;
            case R.id.rbto_csi_rsrp:
                applySections(SignalColors.CSI_RSRP_SECTIONS, false);
                break;
            case R.id.rbto_csi_rsrq:
                applySections(SignalColors.CSI_RSRQ_SECTIONS, false);
                break;
            case R.id.rbto_csi_sinr:
                applySections(SignalColors.CSI_SINR_SECTIONS, false);
                break;
            case R.id.rbto_ss_rsrp:
                applySections(SignalColors.SS_RSRP_SECTIONS, false);
                break;
            case R.id.rbto_ss_rsrq:
                applySections(SignalColors.SS_RSRQ_SECTIONS, false);
                break;
            case R.id.rbto_ss_sinr:
                applySections(SignalColors.SS_SINR_SECTIONS, false);
                break;
        }
    }

    /**
     * Both indicators get the same thresholds, so switching between them through cbox_color shows
     * consistent ranges.
     */
    private void applySections(int[] ints, boolean digit) {
        indicator_section.setSections(ints, digit);
        indicator_gradient.setSections(ints, digit);
    }

    /**
     * The back button always reports playbackChange as true.
     */
    @OnClick(R.class)
    void btn_back() {
        backListener.onBackClick(true);
    }

    /**
     * Delegates to the SignalColors color function for the checked metric; the fallback covers a
     * null cell0 or a checked id outside the list.
     */
    public int getValue(CacheCell c) {
        Cell cell = c.cell0;
        if (null != cell) {
            switch (radio_group.getCheckedRadioButtonId()) {
                case R.id.rbto_rssi: {
                    return SignalColors.rssiColor(cell);
                }
                case R.id.rbto_rsrp: {
                    return SignalColors.rsrpColor(cell);
                }
                case R.id.rbto_rsrq: {
                    return SignalColors.rsrqColor(cell);
                }
                case R.id.rbto_sinr: {
                    return SignalColors.sinrColor(cell);
                }
                case R.id.rbto_rxlev: {
                    return SignalColors.rxlevColor(cell);
                }
                case R.id.rbto_cdma_dbm: {
                    return SignalColors.cdmaDbmColor(cell);
                }
                case R.id.rbto_cdma_ecio: {
                    return SignalColors.cdmaEcioColor(cell);
                }
                case R.id.rbto_evdo_dbm: {
                    return SignalColors.evdoDbmColor(cell);
                }
                case R.id.rbto_evdo_ecio: {
                    return SignalColors.evdoEcioColor(cell);
                }
                case R.id.rbto_evdo_snr: {
                    return SignalColors.evdoSnrColor(cell);
                }
                case R.id.rbto_csi_rsrp: {
                    return SignalColors.csiRsrpColor(cell);
                }
                case R.id.rbto_csi_rsrq: {
                    return SignalColors.csiRsrqColor(cell);
                }
                case R.id.rbto_csi_sinr: {
                    return SignalColors.csiSinrColor(cell);
                }
                case R.id.rbto_ss_rsrp: {
                    return SignalColors.ssRsrpColor(cell);
                }
                case R.id.rbto_ss_rsrq: {
                    return SignalColors.ssRsrqColor(cell);
                }
                case R.id.rbto_ss_sinr: {
                    return SignalColors.ssSinrColor(cell);
                }
            }
        }
        return 0x66000000;
    }

    /**
     * cbox_number gates getNumber; cbox_color below switches between section and gradient
     * coloring.
     */
    @ViewInject(R.class)
    CheckBox cbox_number;
    @ViewInject(R.class)
    CheckBox cbox_color;

    /**
     * Unlike getRawValue, the scaled metrics use integer division here, so a sinr of 125 shows as
     * 12 and -125 as -12, because Java truncates toward zero.
     */
    public Integer getNumber(CacheCell c) {
        if (!cbox_number.isChecked()) return null;
        Cell cell = c.cell0;
        if (null != cell) {
            switch (radio_group.getCheckedRadioButtonId()) {
                case R.id.rbto_rssi: {
                    return cell.rssi;
                }
                case R.id.rbto_rsrp: {
                    return cell.rsrp;
                }
                case R.id.rbto_rsrq: {
                    return cell.rsrq;
                }
                case R.id.rbto_sinr: {
                    if (cell.sinr != null) {
                        return cell.sinr / 10;
                    }
                    return null;
                }
                case R.id.rbto_rxlev: {
                    return cell.rxlev;
                }
                case R.id.rbto_cdma_dbm: {
                    return cell.cdmadbm;
                }
                case R.id.rbto_cdma_ecio: {
                    if (cell.cdmaecio != null) {
                        return cell.cdmaecio / 10;
                    }
                    return null;
                }
                case R.id.rbto_evdo_dbm: {
                    return cell.evdodbm;
                }
                case R.id.rbto_evdo_ecio: {
                    if (cell.evdoecio != null) {
                        return cell.evdoecio / 10;
                    }
                    return null;
                }
                case R.id.rbto_evdo_snr: {
                    return cell.evdosnr;
                }
                case R.id.rbto_csi_rsrp: {
                    return cell.csi_rsrp;
                }
                case R.id.rbto_csi_rsrq: {
                    return cell.csi_rsrq;
                }
                case R.id.rbto_csi_sinr: {
                    return cell.csi_sinr;
                }
                case R.id.rbto_ss_rsrp: {
                    return cell.ss_rsrp;
                }
                case R.id.rbto_ss_rsrq: {
                    return cell.ss_rsrq;
                }
                case R.id.rbto_ss_sinr: {
                    return cell.ss_sinr;
                }
            }
        }
        return null;
    }

    /**
     * Forwards the screenshot tap to the caller without handling it here.
     */
    @OnClick(R.class)
    void img_screen_shot() {
        screenShotListener.onScreenShotClick();
    }

    @ViewInject(R.class)
    MultiLineRadioGroup radio_group;
    @ViewInject(R.class)
    RadioButton rbto_rssi;
    @ViewInject(R.class)
    RadioButton rbto_rsrp;
    @ViewInject(R.class)
    RadioButton rbto_rsrq;
    @ViewInject(R.class)
    RadioButton rbto_sinr;
    @ViewInject(R.class)
    RadioButton rbto_rxlev;
    @ViewInject(R.class)
    RadioButton rbto_cdma_dbm;
    @ViewInject(R.class)
    RadioButton rbto_cdma_ecio;
    @ViewInject(R.class)
    RadioButton rbto_evdo_dbm;
    @ViewInject(R.class)
    RadioButton rbto_evdo_ecio;
    @ViewInject(R.class)
    RadioButton rbto_evdo_snr;
    @ViewInject(R.class)
    RadioButton rbto_csi_rsrp;
    @ViewInject(R.class)
    RadioButton rbto_csi_rsrq;
    @ViewInject(R.class)
    RadioButton rbto_csi_sinr;
    @ViewInject(R.class)
    RadioButton rbto_ss_rsrp;
    @ViewInject(R.class)
    RadioButton rbto_ss_rsrq;
    @ViewInject(R.class)
    RadioButton rbto_ss_sinr;

    /**
     * The buttons in the same order as the metric indices of getRawValue; filled in by createView.
     */
    private RadioButton[] rbs;

    /**
     * Section indicator; tapping it opens SectionSetActivity for the checked metric.
     */
    @ViewInject(R.class)
    SectionSetView indicator_section;

    @OnClick(R.class)
    void indicator_section() {
        Intent intent = new Intent(context, SectionSetActivity.class);
        // The checked button id travels under the "id" extra so the opened screen can tell which
        // metric's sections it is editing.
        intent.putExtra("id", radio_group.getCheckedRadioButtonId());
        context.startActivity(intent);
    }

    public View createView() {
        View view = View.inflate(context, R.layout.playback_control_view, null);
        // Binding must happen before rbs is built, or the array would be filled with unbound null
        // fields.
        new PlayBackViewBinder().bindFrom(this, view);

        rbs = new RadioButton[]{rbto_rssi, rbto_rsrp, rbto_rsrq, rbto_sinr, rbto_rxlev,rbto_cdma_dbm, rbto_cdma_ecio, rbto_evdo_dbm,rbto_evdo_ecio, rbto_evdo_snr, rbto_csi_rsrp, rbto_csi_rsrq,rbto_csi_sinr, rbto_ss_rsrp, rbto_ss_rsrq, rbto_ss_sinr};

        CellularCollector.getSubscriptionSlot();
        cbox_number.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(context, R.string.notice_8_on, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.notice_8_off, Toast.LENGTH_SHORT).show();
                }
                // -1 tells the caller that no metric changed, only the number display; the group
                // argument is null.
                checkedListener.onCheckedChanged(null, -1);
            }
        });

        // The indicators are updated before the caller is told the new checked id.
        radio_group.setOnCheckedChangeListener(new MultiLineRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MultiLineRadioGroup group, int checkedId) {
                updateSelection();
                checkedListener.onCheckedChanged(null, checkedId);
            }
        });

        cbox_color.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Checking the box is gated by VipUtil.vipState. In states 2, 3, 1 and 5 the
                    // box is unchecked again and VipActivity is opened. That setChecked(false)
                    // re-enters this listener through the else branch, which hides the section
                    // indicator, turns section coloring off and notifies the caller.
                    switch (VipUtil.vipState) {
                        case 2:
                        case 3: {
                            Toast.makeText(context, R.string.notice_checking, Toast.LENGTH_SHORT).show();
                            VipUtil.clearState();
                            cbox_color.setChecked(false);
                            context.startActivity(new Intent(context, VipActivity.class));
                            break;
                        }
                        case 1:
                        case 5: {
                            VipUtil.shouldBlockVip();
                            Toast.makeText(context, String.format(context.getString(R.string.notice_need_vip), context.getString(R.string.section_color)), Toast.LENGTH_SHORT).show();
                            cbox_color.setChecked(false);
                            context.startActivity(new Intent(context, VipActivity.class));
                            break;
                        }
                        // State 4 is the only one that swaps the section indicator in for the
                        // gradient before turning section coloring on.
                        case 4: {
                            indicator_section.setVisibility(View.VISIBLE);
                            indicator_gradient.setVisibility(View.GONE);
                            SignalColors.setUseSection(isChecked);
                            checkedListener.onCheckedChanged(null, -1);
                            break;
                        }
                        // Any other state turns section coloring on and notifies the caller but
                        // leaves indicator visibility as it was.
                        default: {
                            SignalColors.setUseSection(isChecked);
                            checkedListener.onCheckedChanged(null, -1);
                        }
                    }
                } else {
                    indicator_section.setVisibility(View.GONE);
                    indicator_gradient.setVisibility(View.VISIBLE);
                    SignalColors.setUseSection(isChecked);
                    checkedListener.onCheckedChanged(null, -1);
                }
            }
        });

        // Restores the box only when section coloring was on, vipState is 4 and a current VIP
        // exists. The listener is already attached, so setChecked(true) runs it and applies the
        // state 4 branch.
        if (SignalColors.useSection && VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            cbox_color.setChecked(true);
        }

        // Initial sync of the indicators with whichever button the layout has checked.
        updateSelection();
        return view;
    }

    /**
     * Shows only the metric buttons that have a non-null value in at least one cached record. If
     * the checked button becomes hidden, it moves the selection to the first visible button, and
     * it shows the color check box row only when the last record has a cell and some metric is
     * visible. rbs is set in createView, so that must run first.
     */
    public void refreshButtons() {
        boolean withButton = false;

        int firstWithButton = -1;
        // existence[j] becomes true once any cached record has a value for metric j.
        boolean[] existence = new boolean[rbs.length];

        for (int i = CsvCacheLoader.cacheCells.size() - 1; i >= 0; i--) {
            CacheCell c = CsvCacheLoader.cacheCells.get(i);
            for (int j = 0; j < rbs.length; j++) {
                if (null != getRawValue(c, j)) {
                    existence[j] = true;
                }
            }
        }

        // 按信号是否存在显示或隐藏按钮
        for (int i = 0; i < rbs.length; i++) {
            // withButton ends up true when the currently checked button is being hidden;
            // firstWithButton is the id of the first visible button in rbs order.
            if (!existence[i]) {
                rbs[i].setVisibility(View.GONE);
                if (rbs[i].isChecked()) {
                    withButton = true;
                }
            } else {
                rbs[i].setVisibility(View.VISIBLE);
                if (firstWithButton == -1) {
                    firstWithButton = rbs[i].getId();
                }
            }
        }

        // For example, if RSSI is checked, no record has RSSI and RSRP is the first metric
        // present, the group is switched to RSRP.
        if (withButton && firstWithButton != -1) {
            radio_group.check(firstWithButton);
        }

        // On an empty cache there is no last record, so lastCell stays null and the color row is
        // hidden below.
        CacheCell lastCacheCell = null;
        if (CsvCacheLoader.cacheCells.size() > 0) {
            lastCacheCell = CsvCacheLoader.cacheCells.get(CsvCacheLoader.cacheCells.size() - 1);
        }
        Cell lastCell = null;
        if (lastCacheCell != null) {
            lastCell = lastCacheCell.cell0;
        }
        // The check box's parent container is toggled so the whole row hides or shows with it.
        if (lastCell != null && firstWithButton != -1) {
            ((ViewGroup) cbox_color.getParent()).setVisibility(View.VISIBLE);
            ArrayList arrayList = new ArrayList();
            CellInfoText.appendCellInfo(arrayList, lastCell, true, true, false);
            // Re-applies the indicator sections after the selection was moved above.
            if (withButton) {
                updateSelection();
            }
        } else {
            ((ViewGroup) cbox_color.getParent()).setVisibility(View.GONE);
        }
    }
}
