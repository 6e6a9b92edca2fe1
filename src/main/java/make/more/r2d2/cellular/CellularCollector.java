/*
 * Keeps a live, static picture of the device's two SIM slots and can return it as a snapshot.
 * After start, per-slot phone state listeners, a subscription-change listener, location, Wi-Fi and
 * battery sources, and a one-second pulse on the main thread all report through refreshListener.
 * refreshListener updates slot0Info and slot1Info, re-sorts or reassigns cells to slots, and then
 * passes each refresh code on to the registered listeners. buildCellularState and toJsonState read
 * the two slots and system values into a CellularState. start must run before any other call,
 * because it creates both SlotInfo objects and stores the Context.
 */
package make.more.r2d2.cellular;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular.pojo.CellularState;
import make.more.r2d2.cellular.pojo.Slot;
import make.more.r2d2.cellular.pojo.WifiInfo;
import make.more.r2d2.cellular.telephony.CellInfoUtils;

/**
 * All state is static and the constructor is private, so there is one collector per process and
 * start and stop switch it on and off.
 */
public class CellularCollector {
    /**
     * Both slot objects are null until startCollector creates them, and stop keeps them, so later
     * reads still see the last values.
     */
    public static SlotInfo slot0Info;

    public static SlotInfo slot1Info;

    /**
     * Each refresh code is delivered to these listeners after the collector has updated its own
     * slots, so they read fresh data.
     */
    public static List<RefreshListener> listeners = new ArrayList<RefreshListener>();

    private static Context context;

    /**
     * Guards startCollector so that a second start before stop adds no second set of listeners,
     * receivers or pulses.
     */
    private static boolean started = false;

    /**
     * Created only when start runs on the main looper; otherwise there is no periodic refresh.
     */
    private static PulseHandler pulseHandler;
    /**
     * From Android N on, each slot has its own manager bound to that slot's subId; earlier, both
     * fields hold the same default manager.
     */
    private static TelephonyManager slot0Telephony;
    private static TelephonyManager slot1Telephony;
    private static MyPhoneStateListener slot0Listener;
    private static MyPhoneStateListener slot1Listener;
    private static BatteryReceiver batteryReceiver;
    private static SubMgrUtil.OnSubChangedListener subChangedListener;

    private CellularCollector() {}

    /**
     * Codes 1 to 5 update the slots before the listeners are called, and any other code is only
     * forwarded. Code 1 also calls refresh(1) on slot0Info, and on slot1Info only from Lollipop
     * on. For example, code 7 skips the switch and goes straight to the listeners.
     */
    public static RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void refresh(final int state) {
            switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (state == 1) {
                    slot0Info.refresh(1);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        slot1Info.refresh(1);
                    }
                }
                // lastRefreshTime is set only in startCollector here, so refreshes in the first
                // 800 ms after start skip cell reassignment and later ones run it.
                if (SystemClock.elapsedRealtime() - lastRefreshTime > 800) {
                    updateCellInfo();
                }
                slot0Info.fillSlot(state);
                slot1Info.fillSlot(state);
            }
            for (RefreshListener li: listeners) {
                li.refresh(state);
            }
        }
    };

    private static long lastRefreshTime;

    static void refreshPhoneStateListeners() {
        registerPhoneStateListeners();
    }

    static void updateCellInfo() {
        assignCellsToSlots();
    }

    /**
     * Runs in one of two modes. If either listener already holds cell infos, it only sorts them.
     * Otherwise it polls every cell from TelephonyInfo and splits the cells between the two slots.
     */
    private static void assignCellsToSlots() {
        // 监听器已有小区信息时只做排序，否则主动获取并分配到卡槽
        if ((slot0Listener == null || slot0Listener.getCellInfos() == null)
            && (slot1Listener == null ||  slot1Listener.getCellInfos() == null)) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                TelephonyInfo telephonyInfo = new TelephonyInfo(context);
                List<CellInfo> cellInfos = telephonyInfo.getAllCellInfo();
                // In airplane mode the polled list is emptied, so both slots lose their cells
                // through clearCellInfos below.
                if (isAirplaneModeOn(context) && cellInfos != null) {
                    cellInfos.clear();
                }
                // A slot counts as ready only when its service state carries a non-empty operator
                // numeric.
                boolean slot0ServiceStateReady =
                    slot0Info.serviceState != null &&
                    !TextUtils.isEmpty(slot0Info.serviceState.getOperatorNumeric());
                boolean slot1ServiceStateReady =
                    slot1Info.serviceState != null &&
                    !TextUtils.isEmpty(slot1Info.serviceState.getOperatorNumeric());
                // 两个卡槽都 ready 时，再以 SIM 状态区分
                if (slot0ServiceStateReady && slot1ServiceStateReady) {
                    // slot1 is checked first, so when neither SIM is READY only slot1 is marked
                    // not ready, and slot0 keeps the lead.
                    if (slot1Info.simState != TelephonyManager.SIM_STATE_READY) {
                        slot1ServiceStateReady = false;
                    } else if (slot0Info.simState != TelephonyManager.SIM_STATE_READY) {
                        slot0ServiceStateReady = false;
                    }
                }
                // Both slots use clearCellInfos here, which is not the same call as the per-list
                // clearCellInfoLists used before reassignment.
                if (cellInfos == null || cellInfos.size() < 1) {
                    slot0Info.clearCellInfos();
                    slot1Info.clearCellInfos();
                }else {
                    // 清空后逐个把小区分配到对应卡槽
                    slot0Info.clearCellInfoLists();
                    slot1Info.clearCellInfoLists();
                    // Reset for each pass, so a neighbour with no known slot that comes before any
                    // registered cell gets no slot and is dropped.
                    lastRegisteredSlot = null;
                    boolean hasSetLteNeighbors = false;
                    for (int i = 0; i < cellInfos.size(); i ++) {
                        CellInfo cellInfo = cellInfos.get(i);
                        if (cellInfo == null) {
                            continue;
                        }
                        // When neighbour cells are not wanted, only registered cells are kept.
                        if (!needNCell && !cellInfo.isRegistered()) {
                            continue;
                        }
                        SlotInfo targetSlot = findSlotForCell(cellInfo, slot0Info.getCellType(), slot1Info.getCellType(), slot0ServiceStateReady, slot1ServiceStateReady);
                        if (targetSlot == null && !cellInfo.isRegistered()) {
                            targetSlot = lastRegisteredSlot; // 不可知的邻区跟着注册单元
                        }else if (targetSlot == null) {
                            // 按注册小区在列表中的位置推断所属卡槽
                            Integer sep = null;
                            Integer totalSep = null;
                            for (int j = 0; j < cellInfos.size(); j ++) {
                                if (j + 1 < cellInfos.size() && !cellInfos.get(j).isRegistered() && cellInfos.get(j + 1).isRegistered()) {
                                    sep = j;
                                }
                                if (j > 0 && cellInfos.get(j).isRegistered()) {
                                    totalSep = j;
                                }
                            }
                            if (sep == null) {
                                if (totalSep != null) {
                                    if (i == totalSep) {
                                        targetSlot = slot1Info;
                                    }else {
                                        targetSlot = slot0Info;
                                    }
                                }else {
                                    targetSlot = slot0Info;
                                }
                            }else {
                                if (i < sep) {
                                    targetSlot = slot0Info;
                                }else if (i > sep) {
                                    targetSlot = slot1Info;
                                }
                            }
                        }
                        // A registered cell becomes the anchor for later neighbours with no known
                        // slot. hasSetLteNeighbors is a single flag for the whole pass, shared by
                        // both slots.
                        if (targetSlot != null) {
                            if (cellInfo.isRegistered()) {
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (cellInfo instanceof CellInfoNr) {
                                        hasSetLteNeighbors = true; // 已经设置了实注册，不需要再从 neighbor 特殊识别
                                    }
                                }
                                targetSlot.cellInfos.add(cellInfo);
                                lastRegisteredSlot = targetSlot;
                            } else {
                                // 首个注册小区为 LTE 时，第一个 NR 邻区并入注册小区
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr && targetSlot.cellInfos.size() > 0 && targetSlot.cellInfos.get(0) instanceof CellInfoLte) {
                                    if (!hasSetLteNeighbors) {
                                        targetSlot.cellInfos.add(cellInfo);
                                        hasSetLteNeighbors = true;
                                    }else {
                                        targetSlot.neighborCellInfos.add(cellInfo);
                                    }
                                } else {
                                    targetSlot.neighborCellInfos.add(cellInfo);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Cells from the listeners are already kept per slot, so only their order is adjusted.
            if (slot0Listener != null) {
                slot0Listener.sortCellInfo();
            }
            if (slot1Listener != null) {
                slot1Listener.sortCellInfo();
            }
        }
    }

    // 依次按 CDMA 运营商、服务状态、制式、MCC/MNC、服务小区判断小区所属卡槽，无法判断时返回 null
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static SlotInfo findSlotForCell(CellInfo subInfo, SlotInfo.CELL_TYPE t0, SlotInfo.CELL_TYPE t1, boolean slot0ServiceStateReady, boolean slot1ServiceStateReady) {
        // If only one slot reports isCmcc, isCucc or isCbn, a CDMA cell goes to the other slot.
        if (subInfo.getClass() == CellInfoCdma.class) {
            if (slot0Info.isCmcc() || slot0Info.isCucc() || slot0Info.isCbn()) {
                if (!slot1Info.isCmcc() && !slot1Info.isCucc() && !slot1Info.isCbn()) {
                    return slot1Info;
                }
            }
            if (slot1Info.isCmcc() || slot1Info.isCucc() || slot1Info.isCbn()) {
                if (!slot0Info.isCmcc() && !slot0Info.isCucc() && !slot0Info.isCbn()) {
                    return slot0Info;
                }
            }
        }

        // When exactly one slot is ready, every cell goes to that slot before any other test runs.
        if (slot0ServiceStateReady && ! slot1ServiceStateReady) {
            return slot0Info;
        }
        if (! slot0ServiceStateReady && slot1ServiceStateReady) {
            return slot1Info;
        }

        // 两个卡槽制式不同时按小区制式匹配
        if (t0 != t1) {
            SlotInfo.CELL_TYPE st = SlotInfo.CELL_TYPE.TYPE_UNKNOWN;
            if (subInfo.getClass() == CellInfoGsm.class) {
                st = SlotInfo.CELL_TYPE.TYPE_GSM;
            } else if (subInfo.getClass() == CellInfoCdma.class) {
                st = SlotInfo.CELL_TYPE.TYPE_CDMA;
            } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && subInfo.getClass() == CellInfoWcdma.class) {
                st = SlotInfo.CELL_TYPE.TYPE_WCDMA;
            } else if (subInfo.getClass() == CellInfoLte.class) {
                st = SlotInfo.CELL_TYPE.TYPE_LTE;
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && subInfo.getClass() == CellInfoNr.class) {
                st = SlotInfo.CELL_TYPE.TYPE_NR;
                if (t0 != st && t1 != st) {
                    st = SlotInfo.CELL_TYPE.TYPE_LTE;
                }
            }
            if (st == t0) {
                return slot0Info;
            }else if (st == t1) {
                return slot1Info;
            }
        }

        // 使用 MCC/MNC 匹配
        String mcc = CellInfoUtils.getCellMcc(context, subInfo);
        String mnc = CellInfoUtils.getCellMnc(context, subInfo);

        // Accepts a 3-digit MCC and a 1- to 3-digit MNC, and pads a single-digit MNC to two
        // digits, so MCC "123" with MNC "4" gives "12304". The cell is assigned only when exactly
        // one slot claims that PLMN.
        if (mcc != null && mcc.length() == 3 && mnc != null && mnc.length() > 0 && mnc.length() < 4) {
            mnc = mnc.length() == 1 ? "0" + mnc : mnc;
            String plmn = mcc + mnc;
            if (slot0Info.isCellOperator(plmn) && !slot1Info.isCellOperator(plmn)) {
                return slot0Info;
            }else if (slot1Info.isCellOperator(plmn) && !slot0Info.isCellOperator(plmn)) {
                return slot1Info;
            }
        }

        if (!slot0ServiceStateReady && !slot1ServiceStateReady) {
            return slot0Info;// 都未就绪时默认放在 slot0
        }

        // Last test: a registered cell goes to the slot that reports it as its serving cell. If
        // nothing matches, null is returned and the caller falls back to list position or to the
        // last registered slot.
        if (subInfo.isRegistered()) {
            if (slot0Info.isServingCell(subInfo)) {
                return slot0Info;
            }else if (slot1Info.isServingCell(subInfo)) {
                return slot1Info;
            }
        }
        return null;
    }

    private static SlotInfo lastRegisteredSlot;

    /**
     * Defaults to true, and startCollector overwrites it.
     */
    private static boolean needNCell = true;

    /**
     * Compared with the default data subId to mean that there is no default data subscription.
     */
    private static final int TYPE_NONE = -1;

    /** 获得当前默认数据卡所在卡槽 **/
    public static Slot getSubscriptionSlot() {
        // Returns null before start. A slot1 that is the only ready SIM wins first. Otherwise
        // slot1 is chosen only when its subId equals the default data subId, and slot0 in every
        // other case.
        if (slot0Info == null) {
            return null;
        }
        int subId = SubMgrUtil.getDefaultDataSubId();
        if (slot1Info.soleSimReady) {
            return slot1Info.getSlot();
        } else {
            if (subId == TYPE_NONE || subId != slot1Info.subId) {
                return slot0Info.getSlot();
            }else {
                return slot1Info.getSlot();
            }
        }
    }

    /** 按 callStateTime 较新者返回卡槽 **/
    public static Slot getEarlierSlot() {
        // slot1 wins only when it is the only ready SIM or its callStateTime is strictly greater,
        // so equal times give slot0. This reads both slots directly, so it needs start to have
        // run.
        if (slot1Info.soleSimReady || slot1Info.callStateTime > slot0Info.callStateTime) {
            return slot1Info.getSlot();
        }
        return slot0Info.getSlot();
    }

    /**
     * Builds a fresh pretty-printing Gson for each call.
     */
    public static String toJsonState(String uid) {
        CellularState stat = buildCellularState(uid);
        return new GsonBuilder().setPrettyPrinting().create().toJson(stat);
    }

    /**
     * Needs start to have run for context and both slots. store[0] holds total internal storage
     * and store[1] the free part. outer_ip is always "UNKNOWN" here.
     */
    public static CellularState buildCellularState(String uid) {
        CellularState res = new CellularState();
        res.uid = uid;
        res.timemills = System.currentTimeMillis();
        res.total_ram = String.valueOf(SystemInfo.getTotalMemory(context));
        res.rest_ram = String.valueOf(SystemInfo.getAvailableMemory(context));
        long[] store = SystemInfo.getStorageSizes();
        res.total_internalstorage = "" + store[0];
        res.rest_internalstorage = "" + store[1];
        res.cpu_rate = "" + SystemInfo.getCpuUsage();

        Boolean dataEnabled = SystemInfo.isMobileDataEnabled(context);
        // A null result from the data check is reported as "UNKNOWN" instead of true or false.
        if (dataEnabled != null)
            res.data_status = "" + dataEnabled.booleanValue();
        else
            res.data_status = "UNKNOWN";
        res.wifi_status = "" + SystemInfo.isWifiEnabled2(context);
        res.gps_status = "" + SystemInfo.isGpsEnabled(context);
        res.battery_status = BatteryReceiver.batteryStatus;
        res.inner_ip = SystemInfo.getLocalIpAddress();
        res.outer_ip = "UNKNOWN";
        res.slot0 = slot0Info.getSlot();
        res.slot1 = slot1Info.getSlot();
        res.locationinfo = LocationCache.getLocationInfo();
        res.wifiinfo = WifiMgrUtil.fillWifiInfo(new WifiInfo(), context);
        return res;
    }

    /**
     * Returns false below Jelly Bean MR1, since the setting is not read there. It also returns
     * false when reading the setting throws, because on stays 0.
     */
    public static boolean isAirplaneModeOn(Context context){
        int on = 0;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                on = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return on == 1;
    }

    /**
     * The managers are built only while slot0Telephony is null, so createForSubscriptionId uses
     * the subIds from the first call, and later calls reuse those managers. Each old listener is
     * set to LISTEN_NONE before a new one replaces it, so events are not delivered twice. The two
     * slots use separate try blocks, so a failure on slot0 does not stop slot1 being registered.
     */
    private static void registerPhoneStateListeners(){
        try {
            if (slot0Telephony == null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    slot0Telephony = telephonyManager.createForSubscriptionId(slot0Info.subId);
                    slot1Telephony = telephonyManager.createForSubscriptionId(slot1Info.subId);
                } else {
                    slot0Telephony = telephonyManager;
                    slot1Telephony = telephonyManager;
                }
            }
            if (slot0Listener != null) {
                slot0Telephony.listen(slot0Listener, PhoneStateListener.LISTEN_NONE);
            }
            slot0Listener = new MyPhoneStateListener(slot0Info, context, slot0Telephony, refreshListener);

            int defaultLs = PhoneStateListener.LISTEN_SERVICE_STATE |
                    PhoneStateListener.LISTEN_CELL_INFO |
                    PhoneStateListener.LISTEN_CALL_STATE |
                    PhoneStateListener.LISTEN_CELL_LOCATION |
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;

            slot0Telephony.listen(slot0Listener, defaultLs);

        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A listener for slot1 is created only from Lollipop on. Below N it shares the default
            // manager with slot0.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (slot1Listener != null) {
                    slot1Telephony.listen(slot1Listener, PhoneStateListener.LISTEN_NONE);
                }
                slot1Listener = new MyPhoneStateListener(slot1Info, context, slot1Telephony, refreshListener);

                int defaultLs = PhoneStateListener.LISTEN_SERVICE_STATE |
                        PhoneStateListener.LISTEN_CELL_INFO |
                        PhoneStateListener.LISTEN_CALL_STATE |
                        PhoneStateListener.LISTEN_CELL_LOCATION |
                        PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;

                slot1Telephony.listen(slot1Listener, defaultLs);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the slot caches; the listeners and the pulse keep running.
     */
    public static void stopSlotMonitoring() {
        if (slot0Info != null) {
            slot0Info.resetCache();
        }
        if (slot1Info != null) {
            slot1Info.resetCache();
        }
    }

    /**
     * Resets the cached net states, then fills each slot again with refresh code 3.
     */
    public static void startSlotMonitoring() {
        if (slot0Info != null) {
            slot0Info.resetCacheNetStates();
            slot0Info.fillSlot(3);
        }
        if (slot1Info != null) {
            slot1Info.resetCacheNetStates();
            slot1Info.fillSlot(3);
        }
    }

    /**
     * Turns on neighbour cells, location, Wi-Fi and battery, with net-info caching off.
     */
    public static void start(Context context, String loc_src) {
        startCollector(context, true, true, true, true, false, loc_src);
    }

    private static void startCollector(Context context, boolean needNCell, boolean needLocation, boolean needWifiInfo,
             boolean needBattery, boolean needCacheNetInfo, String loc_src) {
        if (started) {
            return;
        }
        started = true;
        // The clock starts here, so the 800 ms gate in refreshListener counts from start.
        lastRefreshTime = SystemClock.elapsedRealtime();
        CellularCollector.context = context;
        CellularCollector.needNCell = needNCell;
        slot0Info = new SlotInfo(context, 0, needCacheNetInfo);
        slot1Info = new SlotInfo(context, 1, needCacheNetInfo);
        // After refresh(1) updates the slots, soleSimReady marks a slot only when its SIM is READY
        // and the other is not. Listeners are then registered again.
        subChangedListener = new SubMgrUtil.OnSubChangedListener() {
            @Override
            void onSubscriptionsChanged() {
                TelephonyInfo.clearSubscriberIdCache();
                refreshListener.refresh(1);
                slot0Info.soleSimReady = false;
                slot1Info.soleSimReady = false;
                // 只有一个卡槽 SIM 就绪时标记该卡槽
                if (slot0Info.simState == TelephonyManager.SIM_STATE_READY && slot1Info.simState != TelephonyManager.SIM_STATE_READY) {
                    slot0Info.soleSimReady = true;
                }else if (slot1Info.simState == TelephonyManager.SIM_STATE_READY && slot0Info.simState != TelephonyManager.SIM_STATE_READY) {
                    slot1Info.soleSimReady = true;
                }
                refreshPhoneStateListeners();
            }
        };
        SubMgrUtil.addListeners(CellularCollector.context, subChangedListener);
        registerPhoneStateListeners();
        if (needLocation) {
            LocationCache.requestLocation(context, refreshListener, loc_src);
        }
        if (needWifiInfo) {
            WifiMgrUtil.init(context, refreshListener);
        }
        if (needBattery) {
            batteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, filter);
        }
        // PulseHandler uses the no-argument Handler constructor, which binds to the current
        // thread's looper, so it is created only when start runs on the main thread.
        if (android.os.Looper.getMainLooper() == android.os.Looper.myLooper()) {
            pulseHandler = new PulseHandler();
            pulseHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Clearing started lets a later start run again. The context passed in must be the one the
     * battery receiver was registered with for the unregister to work.
     */
    public static void stop(Context context) {
        started = false;
        SubMgrUtil.removeListeners(subChangedListener);
        LocationCache.stopLocation();
        WifiMgrUtil.release();
        if (slot0Telephony != null) {
            slot0Telephony.listen(slot0Listener, PhoneStateListener.LISTEN_NONE);
            // Mirrors registration: the slot1 listener exists only from Lollipop on.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                slot1Telephony.listen(slot1Listener, PhoneStateListener.LISTEN_NONE);
            }
        }
        if (context != null && batteryReceiver != null) {
            try {
                context.unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removing message 0 ends the self-rescheduling pulse loop.
        if (pulseHandler != null) {
            pulseHandler.removeMessages(0);
        }
    }

    /**
     * Fires once a second with refresh code 1. In airplane mode it clears cell locations and
     * listener cell info. Otherwise it registers the listeners again when both slots have lost
     * their cell location, and then asks each listener for new cell info.
     */
    private static class PulseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            refreshListener.refresh(1);
            if (CellularCollector.isAirplaneModeOn(context)) {
                slot0Info.cellLocation = null;
                slot1Info.cellLocation = null;
                if (slot0Listener != null) {
                    slot0Listener.resetCellInfo();
                }
                if (slot1Listener != null) {
                    slot1Listener.resetCellInfo();
                }
            }else {
                if (slot0Info.cellLocation == null && slot1Info.cellLocation == null) {
                    refreshPhoneStateListeners();
                }
                if (slot0Listener != null) {
                    slot0Listener.requestCellInfo();
                }
                if (slot1Listener != null) {
                    slot1Listener.requestCellInfo();
                }
            }
            // Scheduling the next pulse here keeps the loop going until stop removes message 0.
            sendEmptyMessageDelayed(0, 1000);
        }
    }
}
