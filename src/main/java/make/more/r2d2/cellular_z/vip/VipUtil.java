/*
 * Keeps the app's membership state in static fields: vipState, the loaded VipInfo record, the
 * trial flag, and the SharedPreferences that initPrefs must set before most methods run. Server
 * records are read and written through the Bmob SDK. Asynchronous callbacks here, in
 * VipQueryRetryListener and in VipCountListener update the shared fields and then notify the
 * registered VipChangeListeners. Paid periods arrive through submitVip, which creates or extends a
 * server record, or through onPurchaseSuccess for billing purchases, while queryTradeStatus checks
 * a payment order with the gateway.
 */
package make.more.r2d2.cellular_z.vip;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.android.billingclient.api.Purchase;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular.TelephonyInfo;
import make.more.r2d2.cellular.pojo.Slot;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.app.InitConfigLoader;
import make.more.r2d2.cellular_z.pojo.TrResult;
import make.more.r2d2.cellular_z.util.Md5Util;
import make.more.r2d2.cellular_z.util.SignalColors;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VipUtil {

    /**
     * State codes are only compared for equality. vipState starts at STATE_TRIAL, clearState sets
     * STATE_LOADING, and the query, save and purchase paths set the rest.
     */
    public static final int STATE_ACTIVE = 4;
    public static final int STATE_TRIAL = 1;
    public static final int STATE_EXPIRED = 5;
    public static final int STATE_INVALID = 3;
    public static final int STATE_LOADING = 2;
    private static final String KEY_OUT_DATE = "OUT_DATE";
    public static final String KEY_USE_SECTION = "useSection";
    public static final String KEY_OBJECT_ID = "objectId";
    public static final String KEY_TEMP_ID = "temId";

    /**
     * Millis of the first initPrefs run with old true; shouldBlockVip counts its two-day window
     * from here.
     */
    public static final String KEY_INSTALL_TIME = "install_time_v1";
    public static final String KEY_UUID = "UUID";
    /**
     * Accepted alongside KEY_UUID when VipQueryRetryListener matches a server record's uuid.
     */
    public static final String KEY_NEXT_UUID = "NEXT_UUID";

    /**
     * Whether a trial may be offered, set by VipCountListener from the device-key count; VipGuard
     * exits if it is null while active.
     */
    public static Boolean couldTry = false;
    /**
     * Null until initPrefs runs; many methods below read it without a null check.
     */
    public static SharedPreferences prefs = null;
    public static int vipState = STATE_TRIAL;
    /**
     * Plain ArrayList with no locking; addListener allows duplicates.
     */
    static ArrayList<VipChangeListener> listeners = new ArrayList<>();

    public static VipInfo currentVip;
    /**
     * Set only by onPurchaseSuccess and read only by getPurchaseTimeText.
     */
    private static Purchase lastPurchase;

    /**
     * A listener added after a record is loaded is called once at once, so it does not miss the
     * state already reached.
     */
    public static void addListener(VipChangeListener listener) {
        if (currentVip != null) {
            listener.onVipChanged();
        }
        listeners.add(listener);
    }

    /**
     * True only in the trial state, while block_vip (default true) is not disabled, and within two
     * days of install. The window is 24*60*60*1000*2 = 172,800,000 ms, which fits in an int before
     * it is added to the long. One day after install gives true and three days gives false; a
     * missing install time (-1) gives false.
     */
    public static boolean shouldBlockVip() {
        return vipState == STATE_TRIAL && prefs.getBoolean("block_vip", true) &&
                prefs.getLong(KEY_INSTALL_TIME, -1) + 24 * 60 * 60 * 1000 * 2 > System.currentTimeMillis();
    }

    /**
     * Reports true only when the fixed record exists and its uuid is the literal "666"; a fetch
     * error leaves vip null and reports false.
     */
    public static void checkDeveloperAccess(VipResultListener listener) {
        BmobQuery<VipInfo> query = new BmobQuery<>();
        final String securityKey = "993e2b16cb";
        query.getObject(securityKey, new QueryListener<VipInfo>() {
            @Override
            public void done(VipInfo vip, BmobException e) {
                if (vip != null && "666".equals(vip.getUuid())) {
                    listener.done(true);
                } else {
                    listener.done(false);
                }
            }
        });

    }

    /**
     * Reports the outcome of one payment order asynchronously; the client is rebuilt on every call
     * with 10-second connect, read and write timeouts.
     */
    public static void queryTradeStatus(String outTradeNo, int payType, VipResultListener listener) {
        // Retries an unsuccessful response up to four more times
        Interceptor mInterceptor = chain -> {
            Request request = chain.request();
            Response response = chain.proceed(request);
            int count = 0;
            while (!response.isSuccessful() && count < 4) {
                count++;
                response = chain.proceed(request);
            }
            return response;
        };

        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(mInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);


        final Retrofit retrofit = new Retrofit.Builder().baseUrl(PayApi.BASE_URL)
                .client(mBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PayApi api = retrofit.create(PayApi.class);

        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();


        paramsMap.put("appkey", "YOUR_APP_KEY");
        paramsMap.put("method", "trpay.trade.query");
        paramsMap.put("outTradeNo", outTradeNo);
        paramsMap.put("payType", String.valueOf(payType));
        // Timestamp in whole seconds: 12,345,678 ms becomes "12345".
        paramsMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        paramsMap.put("version", "1.0");

        StringBuilder signBuilder = new StringBuilder();

        // Sign over the parameters in insertion order, followed by the app secret
        for (Map.Entry<String, String> e : paramsMap.entrySet()) {
            signBuilder.append(e.getKey()).append("=").append(e.getValue()).append("&");
        }

        // The secret is only part of the signed string, never a form field.
        signBuilder.append("appSceret=").append("YOUR_APP_SECRET");

        // For the six fields above, the signed text is
        // appkey=…&method=…&outTradeNo=…&payType=…&timestamp=…&version=…&appSceret=…, hashed with
        // MD5 and upper-cased.
        String sign = Md5Util.md5(signBuilder.toString()).toUpperCase();

        // Added after hashing, so sign is not part of its own input, and the LinkedHashMap keeps
        // it last in the posted form.
        paramsMap.put("sign", sign);


        api.getPayGateway(paramsMap).enqueue(new Callback<TrResult>() {
            @Override
            public void onFailure(Call<TrResult> call, Throwable t) {
                listener.done(false);
            }

            @Override
            public void onResponse(Call<TrResult> call, retrofit2.Response<TrResult> response) {
                // A true result needs a parsed body, code "0000", data with trade_state "SUCCESS"
                // and a non-empty tradeNo; each missing piece returns false early.
                TrResult trResult = response.body();
                if (trResult == null || !"0000".equals(trResult.code)) {
                    listener.done(false);
                    return;
                }
                if (trResult.data == null || !"SUCCESS".equals(trResult.data.trade_state)) {
                    listener.done(false);
                    return;
                }

                String str = trResult.data.tradeNo;
                if (str == null || str.length() <= 0) {
                    listener.done(false);
                    return;
                }

                listener.done(true);
            }
        });
    }

    /**
     * Looks for the marker file that createNoTryFlag writes in the parent of the OBB directory;
     * any exception counts as absent.
     */
    public static boolean hasNoTryFlag() {
        try {
            File flagFile = new File(ApplicationZ.getApplication().getObbDir().getParent(), ".noTry");
            return flagFile.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks the stored member record with the server (one retry, then "check failed") and counts
     * this device's records to learn whether a trial may be offered; safeListener hears the count.
     * Without a stored record the state is "none". A membership already confirmed (by the server
     * or by billing) is kept.
     */
    public static synchronized void checkSafely(final VipResultListener safeListener) {
        // A confirmed membership with a loaded record skips both queries, so the trial count is
        // not refreshed either.
        if (vipState == STATE_ACTIVE && currentVip != null) {
            return;
        }
        String objectId = prefs.getString(KEY_OBJECT_ID, "");
        // The record query runs asynchronously; vipState only changes once VipQueryRetryListener
        // gets an answer.
        if (!TextUtils.isEmpty(objectId)) {
            BmobQuery<VipInfo> query = new BmobQuery<>();
            query.getObject(objectId, new VipQueryRetryListener(query, objectId));
        } else {
            // No stored object id means there is no record to verify, so the state becomes trial
            // right away.
            vipState = STATE_TRIAL;
            for (VipChangeListener item : listeners) {
                item.onVipChanged();
            }
        }
        // Runs after either branch above: counts the server records whose imei equals this
        // device's key, to set couldTry.
        BmobQuery<VipInfo> count = new BmobQuery<>();
        count.addWhereEqualTo("imei", getDeviceKey());
        count.count(VipInfo.class, new VipCountListener(safeListener));
    }

    /**
     * Marks the state as loading and notifies listeners; currentVip and prefs are left as they
     * are.
     */
    public static synchronized void clearState() {
        vipState = STATE_LOADING;
        for (VipChangeListener item : listeners) {
            item.onVipChanged();
        }
    }

    public static void disableBlock() {
        prefs.edit().putBoolean("block_vip", false).apply();
    }

    /**
     * Looks up server records bound to this device key and claims only the first whose uuid is the
     * literal "1024": it fills missing imei fields, rotates the uuid and writes the record back.
     * On success the object id and uuid are stored and the record becomes current. The state turns
     * active only if inUse; otherwise vipState is left as it was. An empty result is silent, and
     * only errors show a toast.
     */
    public static synchronized void bindVipByImei() {
        BmobQuery<VipInfo> query = new BmobQuery<>();
        query.addWhereEqualTo("imei", getDeviceKey());
        query.findObjects(new FindListener<VipInfo>() {
            @Override
            public void done(List<VipInfo> list, BmobException e) {
                if (e == null && list != null && list.size() > 0) {
                    for (final VipInfo vip : list) {
                        if ("1024".equals(vip.getUuid())) {
                            if (TextUtils.isEmpty(vip.getImei())) {
                                vip.setImei();
                            }
                            if (TextUtils.isEmpty(vip.getImei0())) {
                                vip.setImeiDual();
                            }
                            vip.setUuid(UUID.randomUUID().toString(), prefs);
                            vip.update(vip.getObjectId(), new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        prefs.edit().putString(KEY_OBJECT_ID, vip.getObjectId())
                                                .putString(KEY_UUID, vip.getUuid()).commit();
                                        currentVip = vip;
                                        LocationCache.refresh(InitConfigLoader.getLocCode());
                                        if (vip.inUse()) {
                                            vipState = STATE_ACTIVE;
                                            prefs.edit().putBoolean(KEY_OUT_DATE, false).apply();
                                            SignalColors.useSection = prefs.getBoolean(KEY_USE_SECTION, false);
                                        }
                                        for (VipChangeListener item : listeners) {
                                            item.onVipChanged();
                                        }
                                    }
                                }
                            });
                            // Stops after the first matching record even though its update is
                            // still pending.
                            break;
                        }
                    }
                } else {
                    if (e != null) {
                        Toast.makeText(ApplicationZ.getApplication(), e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * From API 29 the key is the slot-0 ICCID, "*" and the slot-1 ICCID, e.g. "A*" when slot 1 has
     * no info. It is used if either ICCID is non-empty. Otherwise the key is the first non-empty
     * of VAID, OAID, the stored temp id, or a new "CZ-" plus eight UUID characters. Below API 29
     * it is IMEI0 + "#" + IMEI1, with a null IMEI written as "null".
     */
    public static String getDeviceKey() {
        if (Build.VERSION.SDK_INT > 28) {
            Slot slot1 = null;
            if (CellularCollector.slot0Info != null) {
                slot1 = CellularCollector.slot0Info.getSlot();
            }
            Slot slot2 = null;
            if (CellularCollector.slot1Info != null) {
                slot2 = CellularCollector.slot1Info.getSlot();
            }
            StringBuilder sb = new StringBuilder();
            if (slot1 != null) {
                sb.append(slot1.iccid);
            }
            sb.append("*");
            if (slot2 != null) {
                sb.append(slot2.iccid);
            }
            if ((slot1 != null && !TextUtils.isEmpty(slot1.iccid))
                    || (slot2 != null && !TextUtils.isEmpty(slot2.iccid))) {
                return sb.toString();
            } else {
                String vid = IdUtil.getInstance().readVaid();
                if (TextUtils.isEmpty(vid)) {
                    vid = IdUtil.getInstance().readOaid();
                }
                if (TextUtils.isEmpty(vid)) {
                    vid = prefs.getString(KEY_TEMP_ID, "");
                }
                if (TextUtils.isEmpty(vid)) {
                    vid = "CZ-" + UUID.randomUUID().toString().substring(0, 8);
                    // Saved so later calls return the same generated id instead of a new one.
                    prefs.edit().putString(KEY_TEMP_ID, vid).apply();
                }
                return vid;
            }

        } else {
            TelephonyInfo telephonyInfo = new TelephonyInfo(ApplicationZ.getApplication());
            String imeiSIM1 = telephonyInfo.getImei(0);
            String imeiSIM2 = telephonyInfo.getImei(1);
            return imeiSIM1 + "#" + imeiSIM2;
        }
    }

    /**
     * Builds the same slots in reverse order, used next to getDeviceKey so a record bound with the
     * slots swapped still matches. IMEIs "A","B" give the key "A#B" and the alternate "B#A"; equal
     * IMEIs "A","A" give "A#null". From API 29 there is no fallback id, so with no slot info it
     * returns "*".
     */
    public static String getDeviceKeyAlt() {
        if (Build.VERSION.SDK_INT > 28) {
            Slot slot1 = null;
            if (CellularCollector.slot0Info != null) {
                slot1 = CellularCollector.slot0Info.getSlot();
            }
            Slot slot2 = null;
            if (CellularCollector.slot1Info != null) {
                slot2 = CellularCollector.slot1Info.getSlot();
            }
            StringBuilder sb = new StringBuilder();
            if (slot2 != null) {
                sb.append(slot2.iccid);
            }
            sb.append("*");
            if (slot1 != null) {
                sb.append(slot1.iccid);
            }
            return sb.toString();
        } else {
            TelephonyInfo telephonyInfo = new TelephonyInfo(ApplicationZ.getApplication());
            String imeiSIM1 = telephonyInfo.getImei(0);
            String imeiSIM2 = telephonyInfo.getImei(1);
            if (imeiSIM1 != null && imeiSIM1.equals(imeiSIM2))
                return imeiSIM1 + "#null";
            return imeiSIM2 + "#" + imeiSIM1;
        }
    }

    /**
     * Null unless active and a billing purchase arrived in this process; formatted with the
     * default locale as yyyy.MM.dd HH:mm.
     */
    public static String getPurchaseTimeText() {
        if (vipState == STATE_ACTIVE && lastPurchase != null) {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
            return sf.format(new Date(lastPurchase.getPurchaseTime()));
        }
        return null;
    }

    /**
     * Creates the shared preferences once and keeps them across calls. With old true it also
     * starts a background thread that records the version name and code, and the install time when
     * none is stored; the method returns before that thread finishes.
     */
    public static SharedPreferences initPrefs(Application appAlt, Boolean old) {
        if (prefs == null) {
            prefs = appAlt.getSharedPreferences("preference", Context.MODE_PRIVATE);
        }
        if (!old) {
            return prefs;
        }
        new Thread(() -> {
            try {
                prefs.edit().putString("versionName", "6.4.7")
                        .putString("VersionCode", Integer.toString(98))
                        .apply();
                // -1 marks a missing install time, so later calls keep the first recorded value.
                if (prefs.getLong(KEY_INSTALL_TIME, -1L) == -1L) {
                    prefs.edit().putLong(KEY_INSTALL_TIME, System.currentTimeMillis()).apply();
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }).start();
        return prefs;
    }

    public static String getObjectId() {
        return prefs.getString(KEY_OBJECT_ID, "");
    }

    /**
     * Turns a billing purchase into an in-memory record keyed by its order id. If inUse, the order
     * id is stored under KEY_OBJECT_ID with the new uuid and the state becomes active. Listeners
     * are notified through a main-looper Handler, so they run on the main thread whatever thread
     * calls this.
     */
    public static void onPurchaseSuccess(Purchase purchase) {
        VipInfo vip = new VipInfo();
        vip.setOrder(purchase.getOrderId());
        vip.setOrder(purchase.getOrderId());
        vip.setUuid(UUID.randomUUID().toString(), prefs);
        currentVip = vip;
        lastPurchase = purchase;
        LocationCache.refresh(InitConfigLoader.getLocCode());
        if (vip.inUse()) {
            prefs.edit().putString(KEY_OBJECT_ID, vip.getOrder())
                    .putString(KEY_UUID, vip.getUuid()).apply();
            vipState = STATE_ACTIVE;
            SignalColors.useSection = prefs.getBoolean(KEY_USE_SECTION, false);

        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (VipChangeListener item : listeners) {
                item.onVipChanged();
            }
        });
    }

    /**
     * Records a paid period. From trial, expired or invalid it saves a new server record with
     * device ids, month, week, city, order, version and phone numbers; from active it extends
     * currentVip. In STATE_LOADING nothing happens and listener is never called.
     */
    public static synchronized void submitVip(final int month, int week, String order_no, boolean isRetry,
                                              final VipResultListener listener) {
        // Every call clears the out-of-date mark and writes the no-try marker before the state
        // branches.
        prefs.edit().putBoolean(KEY_OUT_DATE, false).apply();
        createNoTryFlag();

        if (vipState == STATE_TRIAL || vipState == STATE_EXPIRED || vipState == STATE_INVALID) {
            final VipInfo vip = new VipInfo();
            vip.setImei();
            vip.setImeiDual();
            vip.setMonth(month);
            vip.setWeek(week);
            vip.setCity(LocationCache.getLocationInfo().city);
            vip.setOrder(order_no);
            vip.setVersion("gg" + prefs.getString("versionName", "V1"));

            Slot slot1 = null;
            if (CellularCollector.slot0Info != null) {
                slot1 = CellularCollector.slot0Info.getSlot();
            }
            Slot slot2 = null;
            if (CellularCollector.slot1Info != null) {
                slot2 = CellularCollector.slot1Info.getSlot();
            }
            StringBuilder sb = new StringBuilder();
            sb.append("");
            // Known numbers are joined with "#": "123" and "456" give "123#456", a number in the
            // second slot alone gives "456", and none gives an empty phone.
            if (slot1 != null && slot1.msisdn != null) {
                sb.append(slot1.msisdn);
            }
            if (slot2 != null && slot2.msisdn != null) {
                if (sb.length() > 0) {
                    sb.append("#");
                }
                sb.append(slot2.msisdn);
            }
            vip.setPhone(sb.toString());


            vip.setUuid(UUID.randomUUID().toString(), prefs);
            vip.save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                    // On success objectId is the new server id, stored with the uuid so
                    // checkSafely can verify it later.
                    if (e == null) {
                        prefs.edit().putString(KEY_OBJECT_ID, objectId)
                                .putString(KEY_UUID, vip.getUuid()).commit();
                        currentVip = vip;
                        LocationCache.refresh(InitConfigLoader.getLocCode());
                        vipState = STATE_ACTIVE;
                        listener.done(true);
                    } else {
                        listener.done(false);
                    }
                    // Listeners are told in both outcomes, after the result listener.
                    for (VipChangeListener listener : listeners) {
                        listener.onVipChanged();
                    }
                }
            });
        } else if (vipState == STATE_ACTIVE) {
            // A retry skips adding the period and order again, so months 3 + 1 become 4 and orders
            // "A" then "B" become "A;B" only once; the week value is never added.
            if (!isRetry) {
                currentVip.setMonth(currentVip.getMonth() + month);
                currentVip.setOrder(currentVip.getOrder() + ";" + order_no);
            }
            currentVip.setUuid(UUID.randomUUID().toString(), prefs);
            // This branch does not notify change listeners, unlike the new-record path.
            currentVip.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        prefs.edit().putString(KEY_UUID, currentVip.getUuid()).commit();
                        vipState = STATE_ACTIVE;
                        listener.done(true);
                    } else {
                        listener.done(false);
                    }
                }
            });
        }
    }

    /**
     * Removes only the first occurrence if the listener was added more than once.
     */
    public static void removeListener(VipChangeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Creates the empty marker file that hasNoTryFlag looks for; I/O and other errors are printed
     * and otherwise ignored.
     */
    public static void createNoTryFlag() {
        try {
            File flagFile = new File(ApplicationZ.getApplication().getObbDir().getParent(), ".noTry");
            if (!flagFile.exists()) {
                flagFile.getParentFile().mkdirs();
                try {
                    flagFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
