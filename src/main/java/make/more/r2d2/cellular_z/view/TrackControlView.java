/*
 * Builds the control panel for a signal-track map: it inflates a layout, binds its widgets, and
 * lets the user pick a SIM slot or Wi-Fi, a signal metric, and whether to show numbers or section
 * colors. Each pick updates the color-section indicators and is passed on to the host through the
 * checked-change listener, so the host can redraw. refreshInfo reads the cached records in Memento
 * to hide metrics no record has and to label each metric button with the latest value. A static
 * weak reference to the newest instance lets other code ask it for a record's color or number.
 * createView must run first, because it is what assigns every injected widget field.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import inject.view.bind.api.ViewInject;
import inject.view.bind.api.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.TelephonyInfo;
import make.more.r2d2.cellular.WifiMgrUtil;
import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular.pojo.Slot;
import make.more.r2d2.cellular.pojo.WifiInfo;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.MapTrackActivity;
import make.more.r2d2.cellular_z.activity.SectionSetActivity;
import make.more.r2d2.cellular_z.activity.VipActivity;
import make.more.r2d2.cellular_z.app.CacheCell;
import make.more.r2d2.cellular_z.app.IndoorStateBean;
import make.more.r2d2.cellular_z.app.Memento;
import make.more.r2d2.cellular_z.util.CellInfoText;
import make.more.r2d2.cellular_z.util.ExportHelper;
import make.more.r2d2.cellular_z.util.SignalColors;
import make.more.r2d2.cellular_z.view.indoorview.WifiDetailView;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class TrackControlView {

    /**
     * Every widget field below is assigned only by TrackControlViewBinder inside createView, so
     * any method that reads them relies on createView having run.
     */
    @ViewInject(R.class) CheckBox cbox_number;
    @ViewInject(R.class) CheckBox cbox_color;
    @ViewInject(R.class) MultiLineRadioGroup radio_group;
    @ViewInject(R.class) RadioGroup radio_group_slot;
    @ViewInject(R.class) LinearLayout layout_info;
    @ViewInject(R.class) LinearLayout layout_connected;
    @ViewInject(R.class) RadioButton rbto_rssi;
    @ViewInject(R.class) RadioButton rbto_rsrp;
    @ViewInject(R.class) RadioButton rbto_rsrq;
    @ViewInject(R.class) RadioButton rbto_sinr;
    @ViewInject(R.class) RadioButton rbto_rxlev;
    @ViewInject(R.class) RadioButton rbto_cdma_dbm;
    @ViewInject(R.class) RadioButton rbto_cdma_ecio;
    @ViewInject(R.class) RadioButton rbto_evdo_dbm;
    @ViewInject(R.class) RadioButton rbto_evdo_ecio;
    @ViewInject(R.class) RadioButton rbto_evdo_snr;
    @ViewInject(R.class) RadioButton rbto_csi_rsrp;
    @ViewInject(R.class) RadioButton rbto_csi_rsrq;
    @ViewInject(R.class) RadioButton rbto_csi_sinr;
    @ViewInject(R.class) RadioButton rbto_ss_rsrp;
    @ViewInject(R.class) RadioButton rbto_ss_rsrq;
    @ViewInject(R.class) RadioButton rbto_ss_sinr;
    @ViewInject(R.class) RadioButton rbto_wifi;
    @ViewInject(R.class) RadioButton rbto_slot1;
    @ViewInject(R.class) RadioButton rbto_slot2;

    @ViewInject(R.class) GradientView indicator_gradient;
    @ViewInject(R.class) SectionSetView indicator_section;

    @ViewInject(R.class) TextView tv_key1;
    @ViewInject(R.class) TextView tv_value1;
    @ViewInject(R.class) TextView tv_key2;
    @ViewInject(R.class) TextView tv_value2;
    @ViewInject(R.class) TextView tv_key3;
    @ViewInject(R.class) TextView tv_value3;
    @ViewInject(R.class) TextView tv_key4;
    @ViewInject(R.class) TextView tv_value4;
    @ViewInject(R.class) TextView tv_key5;
    @ViewInject(R.class) TextView tv_value5;
    @ViewInject(R.class) TextView tv_key6;
    @ViewInject(R.class) TextView tv_value6;

    private Activity activity;
    /**
     * Receives (null, -1) for changes that only need a redraw, and a real group and id when the
     * metric or slot changes.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener;
    private ScreenShotListener screenShotListener;
    private ButtonBackListener backListener;

    private boolean indoor;
    /**
     * Parallel arrays of six key/value rows that refreshInfo fills in pairs from CellInfoText
     * output.
     */
    private TextView[] keyViews, valueViews;
    private WifiDetailView indoorPanel;
    private RadioButton[] signalButtons;
    /**
     * Index m here must match signalButtons[m] in createView and branch m of getCellValue; the
     * embedded newline splits a label over two lines on its button.
     */
    private String[] signalNames = { "RSSI","RSRP","RSRQ","SINR","RXLEV","CDMA\nDBM","CDMA\nECIO",
            "EVDO\nDBM","EVDO\nECIO","EVDO\nSINR", "CSI\nRSRP", "CSI\nRSRQ", "CSI\nSINR", "SS\nRSRP", "SS\nRSRQ", "SS\nSINR"};
    /**
     * Each constructor overwrites this, so the static helpers always act on the most recently
     * built panel, and the weak reference does not keep that panel from being garbage collected.
     */
    private static WeakReference<TrackControlView> sActiveView;

    public TrackControlView(Activity activity, RadioGroup.OnCheckedChangeListener checkedChangeListener, ButtonBackListener backListener, ScreenShotListener screenShotListener, boolean indoor) {
        this.activity = activity;
        this.checkedListener = checkedChangeListener;
        this.backListener = backListener;
        this.screenShotListener = screenShotListener;
        this.indoor = indoor;
        sActiveView = new WeakReference<>(this);
    }

    /**
     * Does nothing when no panel is alive; otherwise re-applies the section table for the current
     * slot and metric.
     */
    public static void refreshSelection() {
        if (sActiveView != null && sActiveView.get() != null) {
            sActiveView.get().updateSectionSelection();
        }
    }

    /**
     * Only recomputes the section indicator's percentages; the gradient indicator is left as it
     * is.
     */
    public static void clearSections() {
        if (sActiveView != null && sActiveView.get() != null) {
            sActiveView.get().indicator_section.updatePercentages();
        }
    }

    /**
     * Falls back to the same value 0x66000000 that getCellLevel returns for a missing cell, so
     * callers get one fallback whether the panel or the cell is absent.
     */
    public static int getCurrentLevel(IndoorStateBean bean) {
        if (sActiveView != null && sActiveView.get() != null) {
            return sActiveView.get().getCellLevel(bean);
        }
        return 0x66000000;
    }

    /**
     * Index i follows signalNames order and sub 1 picks cell1, otherwise cell0. SINR, CDMA ECIO
     * and EVDO ECIO are stored in tenths and come back as floats, e.g. a stored sinr of 125
     * returns 12.5. Returns null for a missing cell, a null field, or an index outside 0..15.
     */
    private Number getCellValue(CacheCell cache, int i, int sub) {
        Cell cell = sub == 1 ? cache.cell1 : cache.cell0;
        if (cell == null) return null;
        if (i == 0) {
            return cell.rssi;
        } else if (i == 1) {
            return cell.rsrp;
        } else if (i == 2) {
            return cell.rsrq;
        } else if (i == 3) {
            if (cell.sinr != null) {
                return (float)(cell.sinr) / 10;
            }
        } else if (i == 4) {
            return cell.rxlev;
        } else if (i == 5) {
            return cell.cdmadbm;
        } else if (i == 6) {
            if (cell.cdmaecio != null) {
                return (float)(cell.cdmaecio) / 10;
            }
        } else if (i == 7) {
            return cell.evdodbm;
        } else if (i == 8) {
            if (cell.evdoecio != null) {
                return (float)(cell.evdoecio) / 10;
            }
        } else if (i == 9) {
            return cell.evdosnr;
        } else if (i == 10) {
            return cell.csi_rsrp;
        } else if (i == 11) {
            return cell.csi_rsrq;
        } else if (i == 12) {
            return cell.csi_sinr;
        } else if (i == 13) {
            return cell.ss_rsrp;
        } else if (i == 14) {
            return cell.ss_rsrq;
        } else if (i == 15) {
            return cell.ss_sinr;
        }
        return null;
    }

    /**
     * Returns null when no panel is alive, the same result getCellNumber gives when numbers are
     * switched off.
     */
    public static Integer getCurrentNumber(IndoorStateBean bean) {
        if (sActiveView != null && sActiveView.get() != null) {
            return sActiveView.get().getCellNumber(bean);
        }
        return null;
    }
    
    /**
     * Wi-Fi overrides the metric group because that group is hidden while Wi-Fi is selected. The
     * second argument is true only for SINR, CDMA ECIO and EVDO ECIO, the three metrics stored in
     * tenths. If no metric id matches, such as -1 for no selection, the current sections stay in
     * place.
     */
    private void updateSectionSelection() {
        if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_wifi) {
            applySections(SignalColors.WIFI_RSSI_SECTIONS, false);
            return;
        }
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
     * Both indicators get the same table so that switching cbox_color between them shows
     * consistent sections.
     */
    private void applySections(int[] sections, boolean needDivided10) {
        indicator_section.setSections(sections, needDivided10);
        indicator_gradient.setSections(sections, needDivided10);
    }

    @OnClick(R.class)
    void btn_back() {
        backListener.onBackClick(true);
    }

    /**
     * Wi-Fi coloring applies only when the record is an IndoorStateBean; for a plain CacheCell
     * with Wi-Fi selected, the slot2 test fails and cell0 is used. Any unmatched metric id, or a
     * missing cell, yields 0x66000000.
     */
    public int getCellLevel(CacheCell currentIndoor) {
        if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_wifi && currentIndoor instanceof IndoorStateBean) {
            return SignalColors.wifiRssiColor(((IndoorStateBean) currentIndoor).connected);
        }
        Cell cell = currentIndoor.cell0;
        if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_slot2) {
            cell = currentIndoor.cell1;
        }
        if (cell == null) return 0x66000000;

        switch (radio_group.getCheckedRadioButtonId()) {
            case R.id.rbto_rssi:
                return SignalColors.rssiColor(cell);
            case R.id.rbto_rsrp:
                return SignalColors.rsrpColor(cell);
            case R.id.rbto_rsrq:
                return SignalColors.rsrqColor(cell);
            case R.id.rbto_sinr:
                return SignalColors.sinrColor(cell);
            case R.id.rbto_rxlev:
                return SignalColors.rxlevColor(cell);
            case R.id.rbto_cdma_dbm:
                return SignalColors.cdmaDbmColor(cell);
            case R.id.rbto_cdma_ecio:
                return SignalColors.cdmaEcioColor(cell);
            case R.id.rbto_evdo_dbm:
                return SignalColors.evdoDbmColor(cell);
            case R.id.rbto_evdo_ecio:
                return SignalColors.evdoEcioColor(cell);
            case R.id.rbto_evdo_snr:
                return SignalColors.evdoSnrColor(cell);
            case R.id.rbto_csi_rsrp:
                return SignalColors.csiRsrpColor(cell);
            case R.id.rbto_csi_rsrq:
                return SignalColors.csiRsrqColor(cell);
            case R.id.rbto_csi_sinr:
                return SignalColors.csiSinrColor(cell);
            case R.id.rbto_ss_rsrp:
                return SignalColors.ssRsrpColor(cell);
            case R.id.rbto_ss_rsrq:
                return SignalColors.ssRsrqColor(cell);
            case R.id.rbto_ss_sinr:
                return SignalColors.ssSinrColor(cell);
        }
        return 0x66000000;
    }

    /**
     * 根据用户选择返回对应的数值
     */
    public Integer getCellNumber(CacheCell cacheCell) {
        // Numbers follow the cbox_number toggle; null tells the caller to draw no number.
        if (!cbox_number.isChecked()) return null;
        if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_wifi && cacheCell instanceof IndoorStateBean) {
            return ((IndoorStateBean) cacheCell).connected.rssi;
        }
        Cell cell = cacheCell.cell0;
        if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_slot2) {
            cell = cacheCell.cell1;
        }
        if (cell == null) {
            return null;
        }

        switch (radio_group.getCheckedRadioButtonId()) {
            case R.id.rbto_rssi:
                return cell.rssi;
            case R.id.rbto_rsrp:
                return cell.rsrp;
            case R.id.rbto_rsrq:
                return cell.rsrq;
            // Integer division truncates here, e.g. a stored sinr of 125 gives 12, while
            // getCellValue reports 12.5 for the same record; the two ECIO cases below behave the
            // same way.
            case R.id.rbto_sinr:
                if (cell.sinr != null) {
                    return cell.sinr / 10;
                } else {
                    return null;
                }
            case R.id.rbto_rxlev:
                return cell.rxlev;
            case R.id.rbto_cdma_dbm:
                return cell.cdmadbm;
            case R.id.rbto_cdma_ecio:
                if (cell.cdmaecio != null) {
                    return cell.cdmaecio / 10;
                } else {
                    return null;
                }
            case R.id.rbto_evdo_dbm:
                return cell.evdodbm;
            case R.id.rbto_evdo_ecio:
                if (cell.evdoecio != null) {
                    return cell.evdoecio / 10;
                } else {
                    return null;
                }
            case R.id.rbto_evdo_snr:
                return cell.evdosnr;
            case R.id.rbto_csi_rsrp:
                return cell.csi_rsrp;
            case R.id.rbto_csi_rsrq:
                return cell.csi_rsrq;
            case R.id.rbto_csi_sinr:
                return cell.csi_sinr;
            case R.id.rbto_ss_rsrp:
                return cell.ss_rsrp;
            case R.id.rbto_ss_rsrq:
                return cell.ss_rsrq;
            case R.id.rbto_ss_sinr:
                return cell.ss_sinr;
        }
        return null;
    }

    @OnClick(R.class)
    void img_export() {
        // Outside MapTrackActivity the export runs at once. Inside it, only vipState 4 with a
        // current VIP skips showAdOrRun, which receives exportTrack as the action to run.
        if (!(activity instanceof MapTrackActivity)) {
            exportTrack();
            return;
        }
        if (VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            exportTrack();
        } else {
            ((MapTrackActivity) activity).showAdOrRun(this::exportTrack);
        }
    }
    
    @OnClick(R.class)
    void img_screen_shot() {
        screenShotListener.onScreenShotClick();
    }

    @OnClick(R.class)
    void indicator_section() {
        // SectionSetActivity gets the Wi-Fi button id or the checked metric id as "id", the same
        // ids updateSectionSelection switches on.
        Intent section = new Intent(activity, SectionSetActivity.class);
        if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_wifi) {
            section.putExtra("id", R.id.rbto_wifi);
        } else {
            section.putExtra("id", radio_group.getCheckedRadioButtonId());
        }
        activity.startActivity(section);
    }
    
    /**
     * Wi-Fi and slot 1 both map to index 0; only slot 2 gives 1.
     */
    public int getSlotIndex() {
        return radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_slot2 ? 1 : 0;
    }

    public View createView() {

        View v = View.inflate(activity,R.layout.indoor_control_view, null);
        // Binding must come before any line below, since every widget field stays unassigned until
        // this call.
        new TrackControlViewBinder().bindFrom(this, v);

        // Indoors slot 2 sits between slot 1 and Wi-Fi; outdoors it is the last button and Wi-Fi
        // is removed.
        if (indoor) {
            rbto_slot2.setBackgroundResource(R.drawable.btn_radio_bg_center);
        } else {
            rbto_slot2.setBackgroundResource(R.drawable.btn_radio_bg_right);
            rbto_wifi.setVisibility(View.GONE);
        }
        // Both slot buttons stay only on API 21 or later with a phone count other than 1.
        // Otherwise, indoors keeps a single relabelled slot button beside Wi-Fi, and outdoors
        // hides the whole slot group.
        if (Build.VERSION.SDK_INT >= 21 && new TelephonyInfo(activity).getPhoneCount() != 1) {
        } else {
            if (indoor) {
                rbto_slot1.setText(R.string.slot);
                rbto_slot2.setVisibility(View.GONE);
            } else {
                radio_group_slot.setVisibility(View.GONE);
            }
        }
        indoorPanel = new WifiDetailView(v);
        keyViews = new TextView[] { tv_key1, tv_key2, tv_key3, tv_key4, tv_key5, tv_key6 };
        valueViews = new TextView[] { tv_value1, tv_value2, tv_value3, tv_value4, tv_value5, tv_value6 };
        // Order must match signalNames, because refreshInfo indexes both arrays with the same m.
        signalButtons = new RadioButton[] { rbto_rssi, rbto_rsrp, rbto_rsrq, rbto_sinr, rbto_rxlev,
                rbto_cdma_dbm, rbto_cdma_ecio, rbto_evdo_dbm, rbto_evdo_ecio, rbto_evdo_snr, rbto_csi_rsrp, rbto_csi_rsrq, rbto_csi_sinr, rbto_ss_rsrp, rbto_ss_rsrq, rbto_ss_sinr };

        Slot sub = CellularCollector.getSubscriptionSlot();
        // Preselects slot 2 before any listener is attached, so this check does not trigger
        // refreshInfo or notify the host.
        if (sub != null && sub.slot_sn == 1) {
            radio_group_slot.check(R.id.rbto_slot2);
        }
        
        this.cbox_number.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(activity, R.string.notice_8_on, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.notice_8_off, Toast.LENGTH_SHORT).show();
                }
                // -1 with a null group is the redraw-only signal, since no selection changed.
                checkedListener.onCheckedChanged(null, -1);
            }
        });

        this.radio_group.setOnCheckedChangeListener(new MultiLineRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MultiLineRadioGroup group, int checkedId) {
                // Sections are updated before the host is told, so a redraw sees the new table.
                updateSectionSelection();
                checkedListener.onCheckedChanged(null, checkedId);
            }
        });
        this.radio_group_slot.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A slot change also needs refreshInfo, because metric availability, button values
                // and the info rows all depend on the slot.
                updateSectionSelection();
                refreshInfo();
                checkedListener.onCheckedChanged(group, checkedId);
            }
        });

        // Calling setChecked(false) inside this listener re-enters it with isChecked false, which
        // shows the gradient, turns section colors off and notifies the host before the
        // VipActivity launch that follows.
        this.cbox_color.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    int vipState = VipUtil.vipState;
                    if (vipState != 1) {
                        // States 2 and 3 clear the VIP state and reopen VipActivity instead of
                        // enabling colors.
                        if (vipState == 2 || vipState == 3) {
                            Toast.makeText(activity, R.string.notice_checking, Toast.LENGTH_SHORT).show();

                            VipUtil.clearState();
                            cbox_color.setChecked(false);

                            activity.startActivity(new Intent(activity, VipActivity.class));
                            return;
                        }
                        // State 4 is the only case that swaps the section indicator in for the
                        // gradient.
                        if (vipState == 4) {
                            indicator_section.setVisibility(View.VISIBLE);
                            indicator_gradient.setVisibility(View.GONE);
                            SignalColors.setUseSection(isChecked);
                            checkedListener.onCheckedChanged(null, -1);
                            return;
                        }
                        // Any state other than 1 through 5 turns section colors on without
                        // changing which indicator is visible.
                        if (vipState != 5) {
                            SignalColors.setUseSection(isChecked);
                            checkedListener.onCheckedChanged(null, -1);
                            return;
                        }
                    }
                    // states 1 and 5 need VIP for section colors
                    VipUtil.shouldBlockVip();
                    Toast.makeText(activity, String.format(activity.getString(R.string.notice_need_vip), activity.getString(R.string.section_color)), Toast.LENGTH_SHORT).show();

                    cbox_color.setChecked(false);
                    activity.startActivity(new Intent(activity, VipActivity.class));
                    return;
                }
                // Unchecked: the gradient returns and section colors are switched off.
                indicator_section.setVisibility(View.GONE);
                indicator_gradient.setVisibility(View.VISIBLE);
                SignalColors.setUseSection(isChecked);
                checkedListener.onCheckedChanged(null, -1);
            }
        });

        // Restores the saved section-color choice only for a valid VIP; setChecked runs the
        // listener, which takes the vipState 4 branch.
        if (SignalColors.useSection && VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            cbox_color.setChecked(true);
        }

        // Sets the initial tables, since the metric listener only runs on later changes.
        updateSectionSelection();
        return v;
    }

    void exportTrack() {
        // Export codes are 1 for slot 1, 2 for slot 2 and 3 for Wi-Fi; if no slot button is
        // checked, nothing is exported.
        if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_slot1) {
            ExportHelper.exportRecords(activity, indoor, 1);
        } else if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_slot2) {
            ExportHelper.exportRecords(activity, indoor, 2);
        } else if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_wifi) {
            ExportHelper.exportRecords(activity, indoor, 3);
        }
    }

    public static interface ScreenShotListener {
        void onScreenShotClick();
    }

    public void refreshInfo() {
        //判断wifi是否在展示
        if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_wifi) {
            layout_info.setVisibility(View.GONE);
            radio_group.setVisibility(View.GONE);

            List<String> title = new ArrayList<>();
            title.add(activity.getResources().getString(R.string.BSSID));
            title.add(activity.getResources().getString(R.string.SSID));
            title.add(activity.getResources().getString(R.string.RSSI));
            title.add(activity.getResources().getString(R.string.FREQUENCY));
            // The connected network's details are read fresh through WifiMgrUtil rather than taken
            // from the cached records.
            WifiInfo info = WifiMgrUtil.fillWifiInfo(new WifiInfo(), activity);
            indoorPanel.showWifiInfo(info, activity);
            layout_connected.setVisibility(View.VISIBLE);
            ((ViewGroup) cbox_color.getParent()).setVisibility(View.VISIBLE);
            return;
        }

        int sub;
        // Both branches set the same visibility; only the sub index passed to getCellValue
        // differs.
        if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_slot2) {
            sub = 1;
            layout_info.setVisibility(View.VISIBLE);
            radio_group.setVisibility(View.VISIBLE);
            layout_connected.setVisibility(View.GONE);
        } else {
            sub = 0;
            layout_info.setVisibility(View.VISIBLE);
            radio_group.setVisibility(View.VISIBLE);
            layout_connected.setVisibility(View.GONE);
        }

        // With no cached records there is nothing to list, so all three panels are hidden.
        if (Memento.cacheCells.size() == 0) {
            layout_info.setVisibility(View.GONE);
            radio_group.setVisibility(View.GONE);
            layout_connected.setVisibility(View.GONE);
            return;
        }

        // A metric counts as available if any cached record has a value for it, not only the
        // latest. For example, RSRP present in one old record keeps the RSRP button visible.
        boolean[] availables = new boolean[signalNames.length];
        for (int i = Memento.cacheCells.size() - 1; i >= 0; i--) {
            CacheCell cache = Memento.cacheCells.get(i);
            for (int m = 0; m < signalNames.length; m++) {
                if (getCellValue(cache, m, sub) != null) { availables[m] = true; }
            }
        }
        // hides marks that the checked button is being hidden; defaultViewId becomes the first
        // visible button in signalNames order, e.g. RSRP when RSSI has no data but RSRP does.
        boolean hides = false;
        int defaultViewId = -1;
        for (int m = 0; m < signalNames.length; m++) {
            if (availables[m]) {
                signalButtons[m].setVisibility(View.VISIBLE);
                if (defaultViewId == -1) { defaultViewId = signalButtons[m].getId(); }
            } else {
                signalButtons[m].setVisibility(View.GONE);
                if (signalButtons[m].isChecked()) hides = true;
            }
        }
        // Checking another button runs the radio_group listener, which updates sections and
        // notifies the host.
        if (hides && defaultViewId != -1) {
            radio_group.check(defaultViewId);
        }

        // Values and info rows come from the newest record only, the last entry in the list.
        CacheCell cache = Memento.cacheCells.size() > 0 ? Memento.cacheCells.get(Memento.cacheCells.size() - 1) : null;
        Cell cell = cache != null ? cache.cell0 : null;
        if (sub == 1) {
            cell = cache != null ? cache.cell1 : null;
        }
        // Without a cell or any available metric, the info rows and the parent of cbox_color are
        // hidden and the button labels are left unchanged.
        if (cell == null || defaultViewId == -1) {
            layout_info.setVisibility(View.GONE);
            ((ViewGroup) cbox_color.getParent()).setVisibility(View.GONE);
            return;
        } else {
            // The info rows appear only when the cell reports an identity, while the color
            // controls stay visible either way.
            layout_info.setVisibility(cell.hasId() ? View.VISIBLE : View.GONE);
            ((ViewGroup) cbox_color.getParent()).setVisibility(View.VISIBLE);
        }
        // items holds key, value, key, value and so on. Row i uses entries 2i and 2i+1 and is
        // blanked once 2i+1 runs past the end; with seven items, row 3 is blanked even though
        // entry 6 exists.
        List<String> items = new ArrayList<>();
        CellInfoText.appendCellInfo(items, cell, true, true, false);
        for (int i = 0; i < keyViews.length; i++) {
            int k = 2 * i, v = 2 * i + 1;
            if (v >= items.size()) {
                keyViews[i].setText("");
                valueViews[i].setText("");
            } else {
                keyViews[i].setText(items.get(k));
                valueViews[i].setText(items.get(v));
            }
        }

        for (int i = 0; i < signalNames.length; i++) {
            availables[i] = false;
            Number num = getCellValue(cache, i, sub);
            // Each button shows its label, then the newest record's value or "-" when that record
            // lacks it.
            signalButtons[i].setText(signalNames[i] + "\n" + (num != null ? num.toString() : "-"));
        }
        // Sections are applied again after a forced re-selection so the indicators match the new
        // metric.
        if (hides) {
            updateSectionSelection();
        }
    }

    public void selectSlot1()
    {
        // Checking a slot runs the slot listener, which refreshes the info and notifies the host.
        this.radio_group_slot.check(R.id.rbto_slot1);
    }

    public void selectSlot2()
    {
        this.radio_group_slot.check(R.id.rbto_slot2);
    }

    /**
     * btn_back always passes true.
     */
    public static interface ButtonBackListener{
         void onBackClick(boolean isTrue);
    }

}
