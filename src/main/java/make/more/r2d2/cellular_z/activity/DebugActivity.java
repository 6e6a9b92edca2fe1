/*
 * Shows a pretty-printed JSON dump of cell information for SIM slot 1, SIM slot 2 or all slots,
 * chosen with a radio group, and lets the user share that text. img_loop builds the report into
 * reportText and the text view; it runs on each radio change, on every resume, and once 500 ms
 * after creation. A PhoneStateListener registered in onCreate only stores the latest cell location
 * and signal strength, which the "all" report appends; the listener is removed in onDestroy.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import lib.view.bind.annotation.ViewInject;
import lib.view.bind.annotation.OnViewClick;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import make.more.r2d2.cellular.SubMgrUtil;
import make.more.r2d2.cellular_z.R;

public class DebugActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.class)
    TextView tv_desc;
    @ViewInject(R.class)
    RadioGroup radio_group_slot;

    /** 当前SIM卡信号强度 */
    private SignalStrength signalStrength;
    /** 当前基站位置 */
    private CellLocation cellLocation;

    /** 获取卡槽对应的sub id */
    private int getSubscriptionId(int slotId) {
        // Uses the first subscription id found for the slot, or INVALID_SUBSCRIPTION_ID when the
        // slot has none.
        int[] ids = SubMgrUtil.getSubIds(this, slotId);
        return (ids != null && ids.length > 0) ? ids[0] : SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }

    /**
     * Last built report; the export button shares exactly this text.
     */
    private String reportText;
    TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    public void finishActivity(View ignored) {
        finish();
    }

    @OnViewClick(R.class)
    void img_export() {
        // Shares the current report as plain text through a chooser; if no report has been built
        // yet the extra is null.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");// 用于纯文本
        intent.putExtra(Intent.EXTRA_TEXT, reportText);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Any failure to start the chooser is printed and otherwise ignored.
        try {
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnViewClick(R.class)
    void img_loop() {

        // Below API N both slots read from the default manager, since per-subscription managers
        // need createForSubscriptionId.
        TelephonyManager tmSim1 = telephonyManager;
        TelephonyManager tmSim2 = telephonyManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tmSim1 = telephonyManager.createForSubscriptionId(getSubscriptionId(0));
            tmSim2 = telephonyManager.createForSubscriptionId(getSubscriptionId(1));
        }

        // A fresh Gson is built on each call with pretty printing, field filtering, renaming and
        // the int adapter below.
        Gson gson = new GsonBuilder().setPrettyPrinting()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        String name = f.getName();
                        // Fields are dropped by name suffix, so any field ending in these words is
                        // left out of every report.
                        if (name.endsWith("Thresholds")) {
                            return true;
                        } else if (name.endsWith("AlphaShort")) {
                            return true;
                        } else if (name.endsWith("AlphaLong")) {
                            return true;
                        } else if (name.endsWith("CellConnectionStatus")) {
                            return true;
                        } else if (name.endsWith("AdditionalPlmns")) {
                            return true;
                        } else if (name.endsWith("TimeStamp")) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .setFieldNamingStrategy(f -> {
                    String name = f.getName();
                    // A leading "m" is removed from names longer than two characters: "mPci"
                    // becomes "Pci", and "mcc" also becomes "cc".
                    if (name.length() > 2 && name.startsWith("m")) {
                        return name.substring(1);
                    }
                    return name;
                }).registerTypeAdapterFactory(TypeAdapters.newFactory(int.class, Integer.class, new TypeAdapter<Integer>() {
                    @Override
                    public Integer read(JsonReader in) throws IOException {
                        return in.nextInt();
                    }

                    @Override
                    public void write(JsonWriter out, Integer value) throws IOException {
                        if (value != null && value == Integer.MAX_VALUE) {
                            out.nullValue();
                        } else if (value != null && value == 0) {
                            out.nullValue();
                        } else {
                            out.value(String.valueOf(value));
                        }
                    }
                }))
                .create();

        // If no button matches, reportText keeps its previous value and is shown again.
        if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_slot1) {
            reportText = gson.toJson(tmSim1.getAllCellInfo());
        } else if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_slot2) {
            reportText = gson.toJson(tmSim2.getAllCellInfo());
        } else if (radio_group_slot.getCheckedRadioButtonId() == R.id.rbto_all) {

            if (cellLocation != null) {
                // For all slots the stored cell location is prefixed with its class name, followed
                // by a blank line and the combined cell info list.
                reportText = cellLocation.getClass().getSimpleName() + gson.toJson(cellLocation) + "\n\n" + gson.toJson(telephonyManager.getAllCellInfo());
            } else {
                reportText = gson.toJson(telephonyManager.getAllCellInfo());
            }
            if (signalStrength != null) {
                // Signal strength is only appended once the listener has delivered one.
                reportText += "\n\n" + signalStrength.getClass().getSimpleName() + gson.toJson(signalStrength);
            }
        }

        tv_desc.setText(reportText);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        img_loop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        applyBottomInset(R.id.scroll_view);
        new DebugActivityBinder().bind(this);
        radio_group_slot.setOnCheckedChangeListener(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The listener stores values only; they appear in the text on the next img_loop run.
        phoneStateListener = new InnerListener();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // The first dump is posted on the radio group's handler, 500 ms after creation.
        radio_group_slot.postDelayed(this::img_loop, 500);
    }

    private class InnerListener extends PhoneStateListener {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            cellLocation = location;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength strength) {
            signalStrength = strength;
        }
    }

    /**
     * Same stores as InnerListener, through the TelephonyCallback interface available from API S.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private class InnerCB extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener,
            TelephonyCallback.CellLocationListener {
        @Override
        public void onCellLocationChanged(@NonNull CellLocation location) {
            cellLocation = location;
        }

        @Override
        public void onSignalStrengthsChanged(@NonNull SignalStrength signalStrength) {
            // Qualified with DebugActivity.this because the parameter shadows the field.
            DebugActivity.this.signalStrength = signalStrength;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        img_loop();
    }

    @Override
    protected void onDestroy() {
        // LISTEN_NONE stops all updates to this listener; the null check covers the case where
        // onCreate did not reach registration.
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }
}
