/*
 * Shows one SIM slot's details on a page: device identifiers, SIM and operator data, the serving
 * cell, base-station records, neighbour-cell tables and a 60-second signal chart. onAutoRefresh
 * does all of this in one pass. It reads the slot picked by slotId from CellularCollector and
 * fills each form with a flat list of strings: label/value pairs for the key/value forms, and a
 * header row plus data rows for the CSV forms. It then walks the Memento.cacheCells history from
 * newest to oldest to build one set of chart segments per signal metric. onCreateView must run
 * before any refresh, because it binds the views and allocates rbtos and lists. The shared builder
 * is reused by onAutoRefresh and cells2content.
 */
package make.more.r2d2.cellular_z.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.inject.view.annotation.ClickEvent;
import core.inject.view.annotation.ViewInject;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import make.more.r2d2.cellular.ArfcnUtil;
import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.EarfcnUtil;
import make.more.r2d2.cellular.IccidAnalyser;
import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular.NR_ArfcnUtil;
import make.more.r2d2.cellular.SlotInfo;
import make.more.r2d2.cellular.SystemInfo;
import make.more.r2d2.cellular.TelephonyInfo;
import make.more.r2d2.cellular.loc.LocPoint;
import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular.pojo.Slot;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.AutoSaveActivity;
import make.more.r2d2.cellular_z.activity.CacheFileMgrActivity;
import make.more.r2d2.cellular_z.activity.DocActivity;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.app.CacheCell;
import make.more.r2d2.cellular_z.app.Memento;
import make.more.r2d2.cellular_z.base.Base;
import make.more.r2d2.cellular_z.base.CellBaseDao;
import make.more.r2d2.cellular_z.util.AppStateUtil;
import make.more.r2d2.cellular_z.util.CarrierIconUtil;
import make.more.r2d2.cellular_z.util.CellInfoText;
import make.more.r2d2.cellular_z.util.ExportHelper;
import make.more.r2d2.cellular_z.view.ChartSeries;
import make.more.r2d2.cellular_z.view.CsvFormView;
import make.more.r2d2.cellular_z.view.CurvesView;
import make.more.r2d2.cellular_z.view.FlowRadioGroup;
import make.more.r2d2.cellular_z.view.KeyValueFormView;
import make.more.r2d2.cellular_z.view.NextViewVisibleController;
import make.more.r2d2.cellular_z.view.PlotPoint;
import make.more.r2d2.cellular_z.vip.VipUtil;

/**
 * Which SIM slot is shown comes only from slotId, so each slot needs its own instance configured
 * through setSlotId.
 */
public class FragmentSlot extends ViewPagerFragment {

    /**
     * Permission request code; onRequestPermissionsResult reacts only to this code and retries the
     * cache export when it sees it.
     */
    public static final int EXPORT_CSV = 0x800;
    /**
     * Created on the first refresh that needs it and reused after that.
     */
    TelephonyInfo teleMgrUtil;
    /**
     * Width of the chart window in milliseconds (60 000). It is also the x of the newest point and
     * the base for the history cutoff.
     */
    int MAX_TIME = 60 * 1000;
    /**
     * ARGB colour given to every chart segment of every metric.
     */
    int VALUE_COLOR = 0xFFE8BF6A;
    private static final String KEY_SLOT_ID = "KEY_SLOT_ID";
    /**
     * Shared scratch buffer: each use starts with setLength(0), so a result must be taken with
     * toString before the next reset.
     */
    private StringBuilder builder = new StringBuilder();
    /**
     * Parallel to rbto_text, lists and the ti index of getNumber: position i in each refers to the
     * same metric.
     */
    RadioButton[] rbtos;

    @ViewInject(R.class)
    LinearLayout header_slot;
    @ViewInject(R.class)
    LinearLayout layout_base_data;
    @ViewInject(R.class)
    KeyValueFormView key_value_slot;
    @ViewInject(R.class)
    KeyValueFormView key_value_operator;
    @ViewInject(R.class)
    ImageView img_operator;
    @ViewInject(R.class)
    KeyValueFormView key_value_serving_cell;
    @ViewInject(R.class)
    KeyValueFormView key_value_base_data;
    @ViewInject(R.class)
    CsvFormView csv_form_ncells;
    @ViewInject(R.class)
    CsvFormView csv_form_ncells2;
    @ViewInject(R.class)
    LinearLayout layout_prev;
    @ViewInject(R.class)
    TextView tv_prev;
    @ViewInject(R.class)
    CsvFormView csv_form_prev;
    @ViewInject(R.class)
    NextViewVisibleController cbox_slot_visible;
    @ViewInject(R.class)
    TextView tv_notice;
    @ViewInject(R.class)
    TextView text_geo;
    @ViewInject(R.class)
    FlowRadioGroup radio_group;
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
    @ViewInject(R.class)
    CurvesView curves_view;
    /**
     * Button labels; the embedded newline and the value added in onAutoRefresh give each button a
     * name line and a value line. Index order must match getNumber's branches and the lists
     * indexes used in the chart switch.
     */
    String[] rbto_text = {"RSSI", "RSRP", "RSRQ", "SINR", "RXLEV", "CDMA\nDBM", "CDMA\nECIO", "EVDO\nDBM", "EVDO\nECIO", "EVDO\nSINR", "CSI\nRSRP", "CSI\nRSRQ", "CSI\nSINR", "SS\nRSRP", "SS\nRSRQ", "SS\nSINR"};
    /**
     * One list per metric of unbroken chart segments; a null value in the history closes a
     * segment, so each gap starts a new ChartSeries. The arrays inside are allocated in
     * onCreateView and cleared, not replaced, on each refresh.
     */
    ArrayList<ChartSeries>[] lists = new ArrayList[rbto_text.length];
    /**
     * Placeholder shown in a cell of a form when a value is missing.
     */
    String NONE = "-";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slot, container, false);
        // Fills the @ViewInject fields and click handlers from the inflated view; nothing below
        // may touch those fields before this call.
        new FragmentSlotBinder().bind(this, view);
        // Built in the same order as rbto_text so a metric index picks its button.
        rbtos = new RadioButton[]{rbto_rssi, rbto_rsrp, rbto_rsrq, rbto_sinr, rbto_rxlev, rbto_cdma_dbm, rbto_cdma_ecio, rbto_evdo_dbm, rbto_evdo_ecio, rbto_evdo_snr, rbto_csi_rsrp, rbto_csi_rsrq, rbto_csi_sinr, rbto_ss_rsrp, rbto_ss_rsrq, rbto_ss_sinr};
        // The identity, operator and serving-cell forms use two columns, label and value, in a 1:2
        // width ratio.
        key_value_slot.setColumnWeights(new int[]{1, 2});
        key_value_operator.setColumnWeights(new int[]{1, 2});
        key_value_serving_cell.setColumnWeights(new int[]{1, 2});
        // Four columns fit two label/value pairs per row, which is why onAutoRefresh pads the base
        // data to a multiple of four entries.
        key_value_base_data.setColumnWeights(new int[]{2, 3, 2, 3});
        // Choosing another metric reruns the whole refresh, which sets the chart lines from the
        // list of the checked button.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                onAutoRefresh();
            }
        });
        // The x axis runs from 0 to MAX_TIME. Samples are placed at timeMillis minus (now minus
        // MAX_TIME), so a sample taken now sits at the right edge.
        curves_view.setMaxX(MAX_TIME);
        curves_view.setMinX(0);
        curves_view.setLineToFill(-1);
        curves_view.setStokeWidth(2);
        curves_view.setBottomLablels(getResources().getStringArray(R.array.memento_bottom));
        curves_view.setTouchAble(false);
        curves_view.setNeedFill(false);
        // One empty list per metric; onAutoRefresh calls get and clear on these without null
        // checks.
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new ArrayList<>();
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EXPORT_CSV) {
            boolean granted = true;
            // A single denied entry fails the whole request; for example, results {GRANTED,
            // DENIED} show the storage toast instead of exporting.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                // Permission now held, so the export tapped earlier runs again.
                tv_export_cache();
            } else {
                Toast.makeText(getActivity(), R.string.storage_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated fragment would fall back to slotId 0 and show the first slot.
        outState.putInt(KEY_SLOT_ID, slotId);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // slotId is restored only if the saved bundle carries the key; otherwise the value from
        // setSlotId or the default 0 stays.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_SLOT_ID)) {
                slotId = savedInstanceState.getInt(KEY_SLOT_ID);
            }
        }
    }

    /**
     * The value 1 selects the second slot; every other value selects slot 0, both here and in
     * getSlot and getNumber.
     */
    private int slotId;

    /**
     * Returns this, so the slot can be set on the same expression that creates the fragment.
     */
    public FragmentSlot setSlotId(int slotId) {
        this.slotId = slotId;
        return this;
    }

    @ClickEvent(R.class)
    void img_info_csv() {
        // Opens the CSV format help page in DocActivity.
        Intent intent = new Intent(getActivity(), DocActivity.class);
        intent.putExtra("EXTRA_URL", "https://docs.example/cellular-doc/2022/07/28/CSV.html");
        startActivity(intent);
    }

    @ClickEvent(R.class)
    void img_info_json() {
        // Opens the JSON format help page in DocActivity.
        Intent intent = new Intent(getActivity(), DocActivity.class);
        intent.putExtra("EXTRA_URL", "https://docs.example/cellular-doc/2022/07/28/JSON.html");
        startActivity(intent);
    }

    /**
     * Returns null when the collector has no info for the slot yet. onAutoRefresh treats that as
     * "no SIM data" and export passes it on as is.
     */
    private Slot getSlot() {
        SlotInfo slotInfo;
        if (1 == slotId) {
            slotInfo = CellularCollector.slot1Info;
        } else {
            slotInfo = CellularCollector.slot0Info;
        }
        return slotInfo != null ? slotInfo.getSlot() : null;
    }

    private boolean isMate60() {
        String product = Build.PRODUCT;
        return "BRA-AL00".equals(product) || "ALN-AL00".equals(product) || "ALN-AL80".equals(product) || "ADY-AL00".equals(product);
    }

    @Override
    public void onAutoRefresh() {
        // Resources and strings need an attached host; a refresh arriving before attach or after
        // detach is dropped.
        if (getHost() == null) {
            return;
        }
        Slot slot = getSlot();
        // The location line needs a cached location that is not (0,0) and a slot with an MNC. It
        // prints rawPoint as longitude/latitude with up to five decimals, e.g. 116.397128 becomes
        // 116.39713.
        if (LocationCache.rawPoint != null && slot != null && !TextUtils.isEmpty(slot.mnc) && (LocationCache.rawPoint.getLatitude() != 0 || LocationCache.rawPoint.getLongitude() != 0)) {
            DecimalFormat decimalFormat = new DecimalFormat("#.#####");
            LocPoint oldPoint = LocationCache.rawPoint;
            builder.setLength(0);
            builder.append(getString(R.string.my_loc));
            builder.append(decimalFormat.format(oldPoint.getLongitude()));
            builder.append("/");
            builder.append(decimalFormat.format(oldPoint.getLatitude()));
            // Sets the text only when it differs, so an unchanged location does not reset the view
            // on every refresh.
            if (text_geo.getText() == null || !builder.toString().equals(text_geo.getText().toString())) {
                text_geo.setText(builder.toString());
            }
        } else {
            // Without a usable location or MNC the location line is blanked rather than left
            // stale.
            text_geo.setText("");
        }
        // Alternating label, value entries for key_value_slot.
        List<String> content = new ArrayList<>();
        if (teleMgrUtil == null) {
            // Built on the application context so it does not hold on to this fragment.
            teleMgrUtil = new TelephonyInfo(ApplicationZ.getApplication());
        }
        String deviceId = teleMgrUtil.getDeviceId(slotId);
        String imei = teleMgrUtil.getImei(slotId);
        String meid = teleMgrUtil.getMeid(slotId);
        // The value shown under the MEID label ends up in deviceId. It stays the raw device ID
        // only when meid is empty, imei is set and the two differ; otherwise it becomes meid.
        // Example: deviceId "A", imei "A", meid empty gives an empty deviceId, so only the IMEI
        // row appears. With imei empty and meid "M", both rows show "M".
        if (!TextUtils.isEmpty(deviceId)) {
            if (!TextUtils.isEmpty(meid) || TextUtils.isEmpty(imei) || deviceId.equals(imei)) {
                if (TextUtils.isEmpty(imei)) {
                    deviceId = meid;
                    imei = deviceId;
                } else {
                    deviceId = meid;
                }
            }
        } else {
            deviceId = meid;
        }
        if (!TextUtils.isEmpty(deviceId)) {
            content.add(getResources().getString(R.string.meid));
            content.add(deviceId);
        }
        if (!TextUtils.isEmpty(imei)) {
            content.add(getResources().getString(R.string.imei));
            content.add(imei);
        }
        // With no slot, only the device identifiers remain. The operator, serving-cell and
        // neighbour forms are emptied and the second neighbour table and base data are hidden.
        if (slot == null) {
            header_slot.setVisibility(content.size() > 0 ? View.VISIBLE : View.GONE);
            key_value_slot.setVisibility(cbox_slot_visible.isChecked() && content.size() > 0 ? View.VISIBLE : View.GONE);
            key_value_slot.setContent(content);
            key_value_operator.setContent(null);
            key_value_serving_cell.setContent(null);
            csv_form_ncells.setContent(null);
            csv_form_ncells2.setContent(null);
            csv_form_ncells2.setVisibility(View.GONE);
            layout_base_data.setVisibility(View.GONE);
            // Shows the notice without setting its text here, so it keeps whatever string it last
            // held.
            if (AppStateUtil.isCellularAllowed(ApplicationZ.getApplication())) {
                tv_notice.setVisibility(View.VISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(slot.simoperator)) {
                content.add(getResources().getString(R.string.sim_operator));
                content.add(slot.simoperator);
            }
            if (!TextUtils.isEmpty(slot.imsi)) {
                content.add(getResources().getString(R.string.imsi));
                content.add(slot.imsi);
            }
            if (!TextUtils.isEmpty(slot.iccid)) {
                content.add(getResources().getString(R.string.iccid));
                content.add(slot.iccid != null ? slot.iccid : NONE);

                // Joins every non-null decoded ICCID field with a trailing space, for example "a b
                // " for two fields.
                IccidAnalyser.IccidInfo iccidInfo = IccidAnalyser.analyse(slot.iccid);
                if (iccidInfo != null) {
                    builder.setLength(0);
                    if (iccidInfo.operator != null) {
                        builder.append(iccidInfo.operator).append(' ');
                    }
                    if (iccidInfo.province != null) {
                        builder.append(iccidInfo.province).append(' ');
                    }
                    if (iccidInfo.city != null) {
                        builder.append(iccidInfo.city).append(' ');
                    }
                    if (iccidInfo.year != null) {
                        builder.append(iccidInfo.year).append(' ');
                    }
                    if (iccidInfo.supplier != null) {
                        builder.append(iccidInfo.supplier).append(' ');
                    }
                    // Length over one requires more than a single space, so the row is skipped
                    // when nothing was appended or when one field was empty.
                    if (builder.toString().length() > 1) {
                        content.add(getResources().getString(R.string.iccid_info));
                        content.add(builder.toString());
                    }
                }
            }
            if (!TextUtils.isEmpty(slot.msisdn)) {
                content.add(getResources().getString(R.string.msisdn));
                content.add(slot.msisdn);
            }
            header_slot.setVisibility(content.size() > 0 ? View.VISIBLE : View.GONE);
            key_value_slot.setVisibility(cbox_slot_visible.isChecked() && content.size() > 0 ? View.VISIBLE : View.GONE);
            key_value_slot.setContent(content);

            List<String> content2 = new ArrayList<>();

            if (!TextUtils.isEmpty(slot.netoperator)) {
                content2.add(getResources().getString(R.string.operator));
                content2.add(slot.netoperator);
            }
            if (!TextUtils.isEmpty(slot.mcc)) {
                content2.add(getResources().getString(R.string.mcc));
                content2.add(slot.mcc);
            }
            if (!TextUtils.isEmpty(slot.mnc)) {
                content2.add(getResources().getString(R.string.mnc));
                content2.add(slot.mnc);
            }
            key_value_operator.setContent(content2);

            // The tag holds the mcc+mnc last looked up. The icon is reloaded only when the codes
            // are missing or differ from the tag; for mcc "123" and mnc "45", a tag of "12345"
            // skips the asset read on later refreshes.
            if (slot.mcc == null || slot.mnc == null || !(img_operator.getTag() instanceof String) || !((String) img_operator.getTag()).startsWith(slot.mcc) || !((String) img_operator.getTag()).endsWith(slot.mnc)) {
                String icon = null;
                if (slot.mcc != null && slot.mnc != null) {
                    icon = CarrierIconUtil.queryIconName(getContext(), slot.mcc + slot.mnc);
                    // The tag is set even when no icon name is found, so a failed lookup is not
                    // repeated each refresh.
                    img_operator.setTag(slot.mcc + slot.mnc);
                } else {
                    img_operator.setTag(null);
                }

                if (icon != null) {
                    AssetManager assetManager = getContext().getAssets();
                    // try-with-resources closes the asset stream; any failure opening or decoding
                    // it hides the icon instead of showing an old one.
                    try (InputStream in = assetManager.open("carrier_icon/" + icon)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        img_operator.setImageBitmap(bitmap);
                        img_operator.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        img_operator.setVisibility(View.GONE);
                    }
                } else {
                    img_operator.setVisibility(View.GONE);
                }
            }


            content2 = new ArrayList<>();
            // Blank and "UNKNOWN" data network types are left out.
            if (!TextUtils.isEmpty(slot.datanet) && !"UNKNOWN".equals(slot.datanet)) {
                content2.add(getResources().getString(R.string.data_net));
                content2.add(slot.datanet);
            }
            if (!TextUtils.isEmpty(slot.cell.type) && !"NONE".equals(slot.cell.type)) {
                content2.add(getResources().getString(R.string.cell_type));
                content2.add(slot.cell.type);
            }
            // Adds the remaining serving-cell label/value pairs after the data network and cell
            // type.
            CellInfoText.appendCellInfo(content2, slot.cell, true, false, true);
            key_value_serving_cell.setContent(content2);

            // At most four entries means at most two pairs, the data network and the cell type, so
            // no further serving-cell details were added. The first branch needs a known operator,
            // cellular allowed and cells reported as unsupported; the second needs
            // SystemInfo.isSpecialBrand. Otherwise the notice is hidden.
            if (!TextUtils.isEmpty(slot.netoperator) && content2.size() <= 4 && AppStateUtil.isCellularAllowed(ApplicationZ.getApplication()) && !AppStateUtil.isCellSupported(ApplicationZ.getApplication())) {
                tv_notice.setVisibility(View.VISIBLE);
                tv_notice.setText(R.string.empty_service_id);
            } else if (SystemInfo.isSpecialBrand() && content2.size() <= 4 && AppStateUtil.isCellularAllowed(ApplicationZ.getApplication())) {
                tv_notice.setVisibility(View.VISIBLE);
                tv_notice.setText(R.string.mate60);
            } else {
                tv_notice.setVisibility(View.GONE);
            }

            // Base-station rows from each network's lookup, laid out two pairs per row on the
            // four-column form.
            content = new ArrayList<>();
            Base base = null;
            base = CellBaseDao.findNr(slot.cell.nci);
            if (base != null) {
                base.getBaseDesc("NR", content);
            }
            // An odd number of pairs leaves a half row, so a blank pair is added to start the next
            // network on a new row. For example, three NR pairs make 6 entries, 6 % 4 == 2, padded
            // to 8.
            if (content.size() % 4 == 2) {
                content.add("");
                content.add("");
            }
            base = CellBaseDao.findLte(slot.cell.eci);
            if (base != null) {
                base.getBaseDesc("LTE", content);
            }
            if (content.size() % 4 == 2) {
                content.add("");
                content.add("");
            }
            // WCDMA and TDSCDMA cells are looked up by LAC/CI in the WCDMA table and labelled with
            // their own type; every other type uses the GSM table with the GSM label.
            if ("WCDMA".equals(slot.cell.type) || "TDSCDMA".equals(slot.cell.type)) {
                base = CellBaseDao.findWcdma(slot.cell.lac, slot.cell.ci);
                if (base != null) {
                    base.getBaseDesc(slot.cell.type, content);
                }
            } else {
                base = CellBaseDao.findGsm(slot.cell.lac, slot.cell.ci);
                if (base != null) {
                    base.getBaseDesc("GSM", content);
                }
            }
            if (content.size() % 4 == 2) {
                content.add("");
                content.add("");
            }
            base = CellBaseDao.findCdma(slot.cell.nid, slot.cell.bid, slot.cell.sid);
            if (base != null) {
                base.getBaseDesc("CDMA", content);
            }
            if (content.size() > 0) {
                layout_base_data.setVisibility(View.VISIBLE);
                key_value_base_data.setContent(content);
            } else {
                layout_base_data.setVisibility(View.GONE);
            }
            // cells2content picks its columns from the first cell of a list. Splitting by type
            // therefore keeps each table to one type: cells matching the first neighbour's type go
            // to the first table and the rest to the second. A null type on the first neighbour
            // puts every cell in the first table.
            List<Cell> ncells = slot.ncells;
            if (ncells != null && ncells.size() > 0) {
                List<Cell> ncells1 = new ArrayList<Cell>();
                List<Cell> ncells2 = new ArrayList<Cell>();
                for (Cell cell : slot.ncells) {
                    if (slot.ncells.get(0).type != null && !slot.ncells.get(0).type.equals(cell.type)) {
                        ncells2.add(cell);
                    } else {
                        ncells1.add(cell);
                    }
                }
                content = new ArrayList<>();
                cells2content(this.csv_form_ncells, content, ncells1, slot.cell);
                csv_form_ncells.setContent(content);
                if (ncells2.size() > 0) {
                    content = new ArrayList<>();
                    cells2content(this.csv_form_ncells2, content, ncells2, slot.cell);
                    csv_form_ncells2.setContent(content);
                    csv_form_ncells2.setVisibility(View.VISIBLE);
                } else {
                    csv_form_ncells2.setContent(null);
                    csv_form_ncells2.setVisibility(View.GONE);
                }
            } else {
                csv_form_ncells.setContent(null);
                csv_form_ncells2.setContent(null);
                csv_form_ncells2.setVisibility(View.GONE);
            }
        }

        // Chart time origin: x = timeMillis - startTime, so a sample from 30 s ago lands at 30 000
        // and one from now at MAX_TIME.
        long startTime = System.currentTimeMillis() - MAX_TIME;
        ChartSeries[] series = new ChartSeries[rbto_text.length];
        // For each metric this clears old segments and starts a series with the newest cached
        // value at x = MAX_TIME. The button label becomes the metric name plus that value, or "-"
        // when absent.
        for (int i = 0; i < rbto_text.length; i++) {
            lists[i].clear();
            series[i] = new ChartSeries();
            series[i].setColor(VALUE_COLOR);
            Number number = null;
            // The newest history entry is the last element of cacheCells.
            if (Memento.cacheCells.size() > 0) {
                number = getNumber(Memento.cacheCells.get(Memento.cacheCells.size() - 1), i);
            }
            if (number != null) {
                series[i].addPoint(new PlotPoint(MAX_TIME, number.floatValue()));
            }
            builder.setLength(0);
            builder.append(rbto_text[i]).append('\n').append(number != null ? number.toString() : '-');
            rbtos[i].setText(builder.toString());
        }
        // Stays -1 unless a serving-cell change is found; the value is passed to setLines as the
        // change marker.
        long prevMillis = -1;
        String currentIdentity = null;
        Cell prevCell = null;
        // Walks from newest to oldest. The first cell seen sets currentIdentity. The first older
        // cell with an id and a different, non-"NONE" identity marks a change, timed at the next
        // newer sample; the i + 1 entry always exists because currentIdentity was set on a newer
        // one. A change at or before the window start leaves prevCell null, so the search goes on.
        for (int i = Memento.cacheCells.size() - 1; i >= 0; i--) {
            CacheCell cacheCell = Memento.cacheCells.get(i);
            Cell slotCell = slotId == 1 ? cacheCell.cell1 : cacheCell.cell0;
            if (slotCell != null) {
                if (currentIdentity == null) {
                    currentIdentity = slotCell.getIdentity();
                } else if (prevCell == null && slotCell.hasId() && !currentIdentity.equals(slotCell.getIdentity()) && !"NONE".equals(slotCell.getIdentity())) {
                    // time at which the serving cell changed, relative to the chart start
                    prevMillis = Memento.cacheCells.get(i + 1).timeMillis - startTime;
                    if (prevMillis > 0) {
                        prevCell = slotCell;
                    }
                }
            }
            // A value extends the metric's current segment. A null closes a non-empty segment into
            // lists and starts a new one, so missing samples appear as breaks in the curve.
            for (int ti = 0; ti < rbto_text.length; ti++) {
                Number number = getNumber(cacheCell, ti);
                if (number != null) {
                    series[ti].addPoint(new PlotPoint(cacheCell.timeMillis - startTime, number.floatValue()));
                } else {
                    if (series[ti].getPointCount() > 0) {
                        lists[ti].add(series[ti]);
                        series[ti] = new ChartSeries();
                        series[ti].setColor(VALUE_COLOR);
                    }
                }
            }
            // Stops after the first entry older than 1.1 × MAX_TIME (66 000 ms). That entry is
            // plotted before the break, so data reaches just past the left edge.
            if (System.currentTimeMillis() - cacheCell.timeMillis > MAX_TIME * 11 / 10) {
                break;
            }
        }
        // The previous-cell panel appears only when a change was found inside the window.
        layout_prev.setVisibility(prevCell != null ? View.VISIBLE : View.GONE);
        if (prevCell != null) {
            // Seconds since the change: with prevMillis 45 000, (60 000 - 45 000) / 1000 gives 15.
            int prevSecs = (int) ((MAX_TIME - prevMillis) / 1000);
            tv_prev.setText(String.format(getString(R.string.prev_service_cell), prevSecs));
            // Reuses the last content list, cleared so earlier rows do not leak into this table.
            content.clear();
            List<Cell> prevCells = new ArrayList<Cell>();
            prevCells.add(prevCell);
            // The current serving cell is passed so an LTE row can carry the same-channel PCI
            // mark; it is null when there is no slot.
            cells2content(csv_form_prev, content, prevCells, slot != null ? slot.cell : null);
            csv_form_prev.setContent(content);
            // Shows the ECI whole and split into its part above the low 8 bits and its low 8 bits.
            // For example, 26113 prints as 26113(102-1).
            if ("LTE".equals(prevCell.type) && prevCell.eci != null) {
                tv_prev.append(" ECI:");
                tv_prev.append(String.valueOf(prevCell.eci));
                tv_prev.append("(");
                tv_prev.append(String.valueOf(prevCell.eci / 256));
                tv_prev.append("-");
                tv_prev.append(String.valueOf(prevCell.eci % 256));
                tv_prev.append(")");
            }
            if ("NR".equals(prevCell.type) && prevCell.nci != null) {
                tv_prev.append(" NR-CI:");
                tv_prev.append(String.valueOf(prevCell.nci));
            }
        }
        // Flushes the last open segment of each metric. Buttons with no data are hidden; if the
        // checked one is hidden, the first visible button is checked instead.
        int checkedId = -1;
        boolean checkChange = false;
        for (int ti = 0; ti < rbto_text.length; ti++) {
            if (series[ti].getPointCount() > 0) {
                lists[ti].add(series[ti]);
            }
            if (lists[ti].size() > 0) {
                rbtos[ti].setVisibility(View.VISIBLE);
                if (checkedId == -1) {
                    checkedId = rbtos[ti].getId();
                }
            } else {
                rbtos[ti].setVisibility(View.GONE);
                if (rbtos[ti].isChecked()) {
                    checkChange = true;
                }
            }
        }
        if (checkChange && checkedId != -1) {
            radio_group.check(checkedId);
        }
        // Each metric gets its own lower bound for the y axis and its own list, indexed in
        // rbto_text order. No case matches when nothing is checked, and the chart is then left as
        // it was.
        switch (radio_group.getCheckedRadioButtonId()) {
            case R.id.rbto_rssi:
                curves_view.setMinY(-120.f);
                curves_view.setLines(lists[0], prevMillis);
                break;
            case R.id.rbto_rsrp:
                curves_view.setMinY(-140.f);
                curves_view.setLines(lists[1], prevMillis);
                break;
            case R.id.rbto_rsrq:
                curves_view.setMinY(-30.f);
                curves_view.setLines(lists[2], prevMillis);
                break;
            case R.id.rbto_sinr:
                curves_view.setMinY(-40.f);
                curves_view.setLines(lists[3], prevMillis);
                break;
            case R.id.rbto_rxlev:
                curves_view.setMinY(-120.f);
                curves_view.setLines(lists[4], prevMillis);
                break;
            case R.id.rbto_cdma_dbm:
                curves_view.setMinY(-120.f);
                curves_view.setLines(lists[5], prevMillis);
                break;
            case R.id.rbto_cdma_ecio:
                curves_view.setMinY(-20.f);
                curves_view.setLines(lists[6], prevMillis);
                break;
            case R.id.rbto_evdo_dbm:
                curves_view.setMinY(-120.f);
                curves_view.setLines(lists[7], prevMillis);
                break;
            case R.id.rbto_evdo_ecio:
                curves_view.setMinY(-20.f);
                curves_view.setLines(lists[8], prevMillis);
                break;
            case R.id.rbto_evdo_snr:
                curves_view.setMinY(0.f);
                curves_view.setLines(lists[9], prevMillis);
                break;
            case R.id.rbto_csi_rsrp:
                curves_view.setMinY(-140.f);
                curves_view.setLines(lists[10], prevMillis);
                break;
            case R.id.rbto_csi_rsrq:
                curves_view.setMinY(-20.f);
                curves_view.setLines(lists[11], prevMillis);
                break;
            case R.id.rbto_csi_sinr:
                curves_view.setMinY(-23.f);
                curves_view.setLines(lists[12], prevMillis);
                break;
            case R.id.rbto_ss_rsrp:
                curves_view.setMinY(-140.f);
                curves_view.setLines(lists[13], prevMillis);
                break;
            case R.id.rbto_ss_rsrq:
                curves_view.setMinY(-20.f);
                curves_view.setLines(lists[14], prevMillis);
                break;
            case R.id.rbto_ss_sinr:
                curves_view.setMinY(-23.f);
                curves_view.setLines(lists[15], prevMillis);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a metric index to this slot's value in one history entry. SINR, CDMA Ec/Io and EVDO
     * Ec/Io are stored in tenths and divided by 10, so 125 becomes 12.5. Returns null when the
     * slot's cell is missing, the field is null or the index is outside 0 to 15.
     */
    private Number getNumber(CacheCell cacheCell, int ti) {
        Cell cell = slotId == 1 ? cacheCell.cell1 : cacheCell.cell0;
        if (cell != null) {
            if (ti == 0) {
                return cell.rssi;
            } else if (ti == 1) {
                return cell.rsrp;
            } else if (ti == 2) {
                return cell.rsrq;
            } else if (ti == 3) {
                if (cell.sinr != null) {
                    return cell.sinr / 10.f;
                }
            } else if (ti == 4) {
                return cell.rxlev;
            } else if (ti == 5) {
                return cell.cdmadbm;
            } else if (ti == 6) {
                if (cell.cdmaecio != null) {
                    return cell.cdmaecio / 10.f;
                }
            } else if (ti == 7) {
                return cell.evdodbm;
            } else if (ti == 8) {
                if (cell.evdoecio != null) {
                    return cell.evdoecio / 10.f;
                }
            } else if (ti == 9) {
                return cell.evdosnr;
            } else if (ti == 10) {
                return cell.csi_rsrp;
            } else if (ti == 11) {
                return cell.csi_rsrq;
            } else if (ti == 12) {
                return cell.csi_sinr;
            } else if (ti == 13) {
                return cell.ss_rsrp;
            } else if (ti == 14) {
                return cell.ss_rsrq;
            } else if (ti == 15) {
                return cell.ss_sinr;
            }
        }
        return null;
    }

    /**
     * Null becomes "-", the same text as NONE.
     */
    public static String valueOf(Object o) {
        return o != null ? o.toString() : "-";
    }

    /**
     * Appends a header row and then one row per cell, with columns chosen by the first cell's
     * type, and sets matching weights on the given form. In every branch the header count, the
     * values per row and the weight count are equal, which keeps the table aligned. cells1 must be
     * non-empty. An unmatched type appends nothing.
     */
    private void cells2content(CsvFormView csv_form_ncells, List<String> content, List<Cell> cells1, Cell cell) {
        if ("NR".equals(cells1.get(0).type)) {
            csv_form_ncells.setColumnWeights(new int[]{3, 4, 2, 3, 3, 3});
            content.add("BAND");
            content.add("NR ARFCN");
            content.add("PCI");
            content.add("RSRP");
            content.add("RSRQ");
            content.add("SINR");

            for (Cell ncell : cells1) {

                NR_ArfcnUtil.NrArfcnInfo nrarfcnInfo = null;
                if (ncell.nrarfcn != null) {
                    nrarfcnInfo = NR_ArfcnUtil.getArfcnInfo(ncell.nrarfcn);
                }
                // Every band matching the NR-ARFCN is listed, joined with "/", so two bands print
                // as first/second; "-" when there is no channel or no band.
                if (nrarfcnInfo != null && nrarfcnInfo.bands != null && nrarfcnInfo.bands.size() > 0) {
                    builder.setLength(0);
                    for (int j = 0; j < nrarfcnInfo.bands.size(); j++) {
                        NR_ArfcnUtil.Band band = nrarfcnInfo.bands.get(j);
                        if (j > 0) {
                            builder.append("/");
                        }
                        builder.append(band.band);
                    }
                    content.add(builder.toString());
                } else {
                    content.add(NONE);
                }
                content.add(valueOf(ncell.nrarfcn));
                content.add(valueOf(ncell.nr_pci));
                // Each signal column combines the CSI and SS readings on separate lines, for
                // example "CSI -95" then "SS -97", or "-" when both are null.
                builder.setLength(0);
                if (ncell.csi_rsrp != null) {
                    builder.append("CSI ").append(ncell.csi_rsrp);
                }
                if (ncell.ss_rsrp != null) {
                    if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append("SS ").append(ncell.ss_rsrp);
                }
                if (builder.length() == 0) {
                    builder.append('-');
                }
                content.add(builder.toString());

                builder.setLength(0);
                if (ncell.csi_rsrq != null) {
                    builder.append("CSI ").append(ncell.csi_rsrq);
                }
                if (ncell.ss_rsrq != null) {
                    if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append("SS ").append(ncell.ss_rsrq);
                }
                if (builder.length() == 0) {
                    builder.append('-');
                }
                content.add(builder.toString());

                builder.setLength(0);
                if (ncell.csi_sinr != null) {
                    builder.append("CSI ").append(ncell.csi_sinr);
                }
                if (ncell.ss_sinr != null) {
                    if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append("SS ").append(ncell.ss_sinr);
                }
                if (builder.length() == 0) {
                    builder.append('-');
                }
                content.add(builder.toString());
            }
        } else if ("LTE".equals(cells1.get(0).type)) {
            // Below API 24 the BAND and EARFCN columns are left out of both the header and the
            // rows, leaving four columns.
            if (Build.VERSION.SDK_INT < 24) {
                csv_form_ncells.setColumnWeights(new int[]{2, 2, 2, 2});
            } else {
                csv_form_ncells.setColumnWeights(new int[]{2, 2, 2, 2, 2, 2});
            }
            if (Build.VERSION.SDK_INT >= 24) {
                content.add("BAND");
                content.add("EARFCN");
            }
            content.add("PCI");
            content.add("RSSI");
            content.add("RSRP");
            content.add("RSRQ");

            for (Cell ncell : cells1) {
                if (Build.VERSION.SDK_INT >= 24) {

                    EarfcnUtil.EarfcnInfo earfcnInfo = null;
                    if (ncell.earfcn != null) {
                        earfcnInfo = EarfcnUtil.findInfo(ncell.earfcn);
                    }

                    if (earfcnInfo != null && earfcnInfo.band != null) {
                        content.add(valueOf(earfcnInfo.band.band));
                    } else {
                        content.add(NONE);
                    }
                    content.add(valueOf(ncell.earfcn));
                }
                // same channel and same PCI mod 3 as the serving cell
                if (ncell.earfcn != null && ncell.pci != null && cell != null && cell.earfcn != null && cell.pci != null && Objects.equals(ncell.earfcn, cell.earfcn) && ncell.pci % 3 == cell.pci % 3) {
                    // Appends entry 3 of SUPERSCRIPT_DIGITS to the PCI. For example, PCI 7 next to
                    // a serving PCI 4 on the same EARFCN is marked, since 7 % 3 == 4 % 3 == 1.
                    builder.setLength(0);
                    builder.append(ncell.pci).append(CellInfoText.SUPERSCRIPT_DIGITS[3]);
                    content.add(builder.toString());
                } else {
                    content.add(valueOf(ncell.pci));
                }
                content.add(valueOf(ncell.rssi));
                content.add(valueOf(ncell.rsrp));
                content.add(valueOf(ncell.rsrq));
            }
        } else if ("GSM".equals(cells1.get(0).type)) {
            if (Build.VERSION.SDK_INT < 24) {
                csv_form_ncells.setColumnWeights(new int[]{2, 2, 2});
            } else {
                csv_form_ncells.setColumnWeights(new int[]{2, 2, 2, 2, 4, 3});
            }
            content.add("LAC");
            content.add("CI");
            content.add("RXLEV");
            if (Build.VERSION.SDK_INT >= 24) {
                content.add("ARFCN");
                content.add("FREQUENCY");
                content.add("BSIC");
            }
            for (Cell ncell : cells1) {
                content.add(valueOf(ncell.lac));
                // A CI above 65536 also shows its low 16 bits: 131077 prints as 131077(5). A CI of
                // exactly 65536 is printed plain.
                if (ncell.ci != null && ncell.ci > 65536) {
                    builder.setLength(0);
                    builder.append(ncell.ci).append('(').append(ncell.ci % 65536).append(')');
                    content.add(builder.toString());
                } else {
                    content.add(valueOf(ncell.ci));
                }
                content.add(valueOf(ncell.rxlev));
                if (Build.VERSION.SDK_INT >= 24) {
                    content.add(valueOf(ncell.arfcn));
                    ArfcnUtil.ArfcnInfo arfcnInfo = null;
                    if (ncell.arfcn != null) {
                        // The code reads indices 0 and 1 of the returned array. The first match is
                        // used only when there is no second match, or when the second's band name
                        // ends in "1900" and isChinaCarrier holds; otherwise the frequency shows
                        // "-".
                        ArfcnUtil.ArfcnInfo[] arfcnInfos = ArfcnUtil.getArfcnInfos(ncell.arfcn);
                        if (arfcnInfos[0] != null) {
                            if (arfcnInfos[1] == null || (arfcnInfos[1].designation.band.endsWith("1900") && ApplicationZ.getApplication().isChinaCarrier())) {
                                arfcnInfo = arfcnInfos[0];
                            }
                        }
                    }

                    if (arfcnInfo != null) {
                        // Downlink/uplink frequencies to at most one decimal, such as 935.2/890.2.
                        DecimalFormat df = new DecimalFormat("#.#");
                        builder.setLength(0);
                        builder.append(df.format(arfcnInfo.freq_dl)).append('/').append(df.format(arfcnInfo.freq_ul));
                        content.add(builder.toString());
                    } else {
                        content.add(NONE);
                    }
                    if (ncell.bsic != null) {
                        builder.setLength(0);
                        // BSIC shown with its upper three bits and lower three bits, so 43 prints
                        // as 43(5-3).
                        builder.append(ncell.bsic).append('(').append(ncell.bsic / 8).append('-').append(ncell.bsic % 8).append(')');
                        content.add(builder.toString());
                    } else {
                        content.add(NONE);
                    }
                }
            }
        } else if ("WCDMA".equals(cells1.get(0).type) || "TDSCDMA".equals(cells1.get(0).type)) {
            // Below API 24 the UARFCN column is left out, leaving four columns.
            if (Build.VERSION.SDK_INT < 24) {
                csv_form_ncells.setColumnWeights(new int[]{2, 2, 2, 2});
            } else {
                csv_form_ncells.setColumnWeights(new int[]{2, 2, 2, 2, 2});
            }
            content.add("LAC");
            content.add("CI");
            content.add("PSC");
            content.add("RXLEV");
            if (Build.VERSION.SDK_INT >= 24) {
                content.add("UARFCN");
            }
            for (Cell ncell : cells1) {
                content.add(valueOf(ncell.lac));
                if (ncell.ci != null && ncell.ci > 65536) {
                    builder.setLength(0);
                    content.add(builder.append(ncell.ci).append('(').append(ncell.ci % 65536).append(')').toString());
                } else {
                    content.add(valueOf(ncell.ci));
                }
                content.add(valueOf(ncell.psc));
                content.add(valueOf(ncell.rxlev));
                if (Build.VERSION.SDK_INT >= 24) {
                    content.add(valueOf(ncell.uarfcn));
                }
            }
        } else if ("CDMA".equals(cells1.get(0).type)) {
            // CDMA rows always have eight columns, with both Ec/Io values converted from tenths.
            csv_form_ncells.setColumnWeights(new int[]{2, 2, 2, 2, 2, 2, 2, 2});
            content.add("NID");
            content.add("BID");
            content.add("SID");
            content.add("CDMA DBM");
            content.add("CDMA ECIO");
            content.add("EVDO DBM");
            content.add("EVDO ECIO");
            content.add("EVDO SNR");
            for (Cell ncell : cells1) {
                content.add(valueOf(ncell.nid));
                content.add(valueOf(ncell.bid));
                content.add(valueOf(ncell.sid));
                content.add(valueOf(ncell.cdmadbm));

                // Ec/Io is stored in tenths, so -75 shows as -7.5.
                if (ncell.cdmaecio != null) {
                    content.add(valueOf(ncell.cdmaecio / 10.f));
                } else {
                    content.add(NONE);
                }

                content.add(valueOf(ncell.evdodbm));

                if (ncell.evdoecio != null) {
                    content.add(valueOf(ncell.evdoecio / 10.f));
                } else {
                    content.add(NONE);
                }
                content.add(valueOf(ncell.evdosnr));
            }
        }
    }

    @ClickEvent(R.class)
    void tv_cache_file_mgr() {
        startActivity(new Intent(getActivity(), CacheFileMgrActivity.class));
    }

    @ClickEvent(R.class)
    void tv_auto() {
        // Opens auto-save for the slot this page shows.
        AutoSaveActivity.Companion.start(getContext(), slotId);
    }

    @Override
    public void onPageShow() {

    }

    @Override
    public void onPageHide() {

    }

    @ClickEvent(R.class)
    void tv_export() {
        Slot slot = getSlot();
        // Exports the current slot directly when vipState is 4 and currentVip is set; otherwise
        // only from the callback given to showRewardVideo. The slot is read once here, may be
        // null, and is captured by the callback.
        if (VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            ExportHelper.shareText(getActivity(), slot);
        } else {
            // The fragment may be detached by the time the callback runs, so the application
            // context is used when getActivity is null.
            showRewardVideo(() -> ExportHelper.shareText(getActivity() == null ? ApplicationZ.getApplication() : getActivity(), slot));
        }
    }

    @ClickEvent(R.class)
    void tv_export_cache() {
        if (VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            // Passes slotId + 1, so slot 0 is exported as 1 and slot 1 as 2.
            ExportHelper.exportRecords(getActivity(), false, slotId + 1);
        } else {
            showRewardVideo(() -> ExportHelper.exportRecords(getActivity() == null ? ApplicationZ.getApplication() : getActivity(), false, slotId + 1));
        }
    }
}
