/*
 * Runs a foreground service that, on a timer, turns cell readings for one or both SIM slots into
 * CSV or JSON records and posts them over HTTP to a configured URL. start stores a Config in the
 * static field and starts the service. onStartCommand schedules the first produce message on a
 * static handler, and each produce message builds records, sends them and schedules the next.
 * Records stay in postList until a 200 reply removes them; failures raise their refusal count and
 * spill in-memory content to a file. postList is saved as JSON in shared preferences so loadSaved
 * can resume uploads later, and because the handler and list are static, uploads keep retrying
 * after the service is destroyed.
 */
package make.more.r2d2.cellular_z.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.SlotInfo;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.AutoPostMgrActivity;
import make.more.r2d2.cellular_z.activity.AutoSaveActivity;
import make.more.r2d2.cellular_z.activity.MonitorActivity;
import make.more.r2d2.cellular_z.pojo.PostData;
import make.more.r2d2.cellular_z.util.ExportHelper;
import make.more.r2d2.cellular_z.vip.VipUtil;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AutoSaveService extends Service {
    public static String EXTRA_CONFIG = "EXTRA_CONFIG";
    // 产生的数量
    public static int produceCount = 0;

    // 上传的数量
    public static int pos = 0;
    // 本轮采集的起始时间
    private static long lastProduceTime = 0L;
    /**
     * Records waiting for a successful upload, sorted by refusal count before each send pass;
     * savePostList serializes it whole, so a change followed by savePostList survives a restart.
     */
    public static final ArrayList<PostData> postList = new ArrayList();
    public static Config config = null;
    /**
     * Holds the JSON copy of postList under KEY_FAIL_FILE; it is created when the class loads, so
     * the application instance must already exist by then.
     */
    private static final SharedPreferences preferences = ApplicationZ.getApplication().getSharedPreferences("preference_post", 0);
    public static String KEY_FAIL_FILE = "KEY_FAIL_FILE";
    public static String CHANNEL_ID = "CHANNEL_ID";
    public static String TAG = "AutoSaveService";
    /**
     * Shared across OkHttp callback threads to throttle error toasts to one per 8000 ms.
     */
    public static long lastToastTime = 0L;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first loads this class; list changes from upload callbacks are funnelled onto it through
     * posted runnables.
     */
    private static final MyHandler handler = new MyHandler();

    /**
     * Restores the persisted queue only when the in-memory list is empty, so a second call does
     * not duplicate records.
     */
    public static void loadSaved() {
        if (postList.size() <= 0) {
            String jsonConfig = preferences.getString(KEY_FAIL_FILE, "");
            // Strings of at most two characters, such as "[]" for an empty list, are not parsed;
            // anything longer is read as a list of PostData.
            if (jsonConfig == null || jsonConfig.length() > 2) {
                Gson gson = new Gson();
                ArrayList<PostData> arrayList = gson.fromJson(jsonConfig, new TypeToken<List<PostData>>() {}.getType());
                if (arrayList != null && arrayList.size() > 0) {
                    Iterator<PostData> it = arrayList.iterator();
                    while (it.hasNext()) {
                        PostData next = it.next();
                        // Records whose content can no longer be read are dropped, and the trimmed
                        // list is written back before uploading starts.
                        if (!TextUtils.isEmpty(next.getContent())) {
                            postList.add(next);
                        }
                    }
                    savePostList();
                    // Starts the MSG_UPLOAD loop, which resends every five seconds while records
                    // remain.
                    handler.sendEmptyMessage(MyHandler.MSG_UPLOAD);
                }
            }
        }
    }

    /**
     * Running is tracked by the static config, which start sets before the service is created and
     * onDestroy clears.
     */
    public static boolean isRunning() {
        return config != null;
    }

    /**
     * Persists the whole queue and refreshes the two screens that display it.
     */
    public static void savePostList() {
        preferences.edit().putString(KEY_FAIL_FILE, new Gson().toJson(postList)).apply();
        AutoSaveActivity.Companion.resetPost();
        AutoPostMgrActivity.refreshIfVisible();
    }

    /**
     * Runs on the handler thread; the null-path check inside means repeated failures of one record
     * write its file once, e.g. a slot 2 record gets a file name ending " SLOT2.JSON" and the list
     * is saved with that path.
     */
    private static void cacheToFile(final PostData postData) {
        handler.post(new Runnable() {
            public void run() {
                if (postData.path == null) {
                    postData.path = ExportHelper.writeExportFile(ApplicationZ.getApplication(), postData.cacheContent, " SLOT" + postData.slot + ".JSON", true);
                    AutoSaveService.savePostList();
                }
            }
        });
    }

    /**
     * interval is an index into Config's tables, 0 to 3; returns false without starting anything
     * when already running or when context is null.
     */
    public static boolean start(Context context, boolean save1, boolean save2, boolean csv, boolean del, int interval, String postUrl) {
        if (isRunning() || context == null) {
            return false;
        }
        Config config = new Config(save1, save2, csv, del, interval, postUrl);
        Intent intent = new Intent(context, AutoSaveService.class);
        intent.putExtra(EXTRA_CONFIG, config);
        // Set before starting so isRunning turns true at once and blocks a second start while the
        // service is still launching; onStartCommand then replaces it with the copy carried by the
        // intent.
        AutoSaveService.config = config;
        // From API 26 a start from the background must be a foreground-service start, matched by
        // startForeground in onCreate.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        return true;
    }

    /**
     * Only asks the system to stop the service; config is cleared in onDestroy, so isRunning stays
     * true until then.
     */
    public static boolean stop(Context context) {
        if (!isRunning() || context == null) {
            return false;
        }
        context.stopService(new Intent(context, AutoSaveService.class));
        return true;
    }

    /**
     * Builds the ongoing notification that opens AutoSaveActivity with EXTRA_FROM_NOTIFY; any
     * exception is printed and yields null.
     */
    public Notification buildNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(getApplicationContext(), AutoSaveActivity.class);
            intent.addFlags(268435456);
            intent.putExtra("EXTRA_FROM_NOTIFY", true);
            PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), 1024, intent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                // The channel is created on the first build and reused afterwards.
                if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getResources().getString(R.string.auto_save), 4);
                    notificationChannel.enableVibration(false);
                    notificationChannel.enableLights(false);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
            } else {
                builder = new Notification.Builder(getApplicationContext());
            }
            builder.setContentTitle(getResources().getString(R.string.app_name));
            StringBuilder sb = new StringBuilder();
            // When config is null the save-mode prefix is left out and only the generic text is
            // shown.
            sb.append(config == null ? "" : getResources().getString(config.csv ? R.string.save_mode_csv : R.string.save_mode_json) + " ");
            sb.append(getResources().getString(R.string.save_notification));
            sb.append("...");
            builder.setContentText(sb.toString());
            builder.setContentIntent(activity);
            builder.setSmallIcon(R.mipmap.check);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Promotes the service right after creation, pairing with startForegroundService in start.
        startForeground(1024, buildNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops producing new records but leaves the static handler to upload what is left, since
        // it outlives the service.
        handler.removeMessages(MyHandler.MSG_PRODUCE);
        if (postList.size() > 0) {
            // The hasMessages check avoids queuing a second upload loop next to one already
            // pending.
            if (!handler.hasMessages(MyHandler.MSG_UPLOAD)) {
                handler.sendEmptyMessage(MyHandler.MSG_UPLOAD);
            }
        }
        config = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent nothing changes; an intent without the extra sets config to null and
        // schedules nothing.
        if (intent != null && (config = (Config) intent.getSerializableExtra(EXTRA_CONFIG)) != null) {
            // The first produce runs one interval later, and lastProduceTime marks the start of
            // that round for buildCsv.
            lastProduceTime = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(MyHandler.MSG_PRODUCE, config.getIntervalMillis());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private static class MyHandler extends Handler {
        public static int MSG_PRODUCE = 2; // not 0: a posted Runnable is a message with what 0, and removeMessages(MSG_PRODUCE) would drop the post callbacks
        public static int MSG_UPLOAD = 1;
        /**
         * Period of the MSG_UPLOAD loop in milliseconds.
         */
        public static int RETRY_INTERVAL_MILLIS = 5000;

        /**
         * A missing ConnectivityManager counts as online so uploads are still attempted.
         */
        private boolean hasNet() {
            ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationZ.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return true;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            return !(activeNetworkInfo.getType() == -1);
        }

        /**
         * Sends one record asynchronously with a fresh OkHttpClient (2 s connect, 20 s for read,
         * write and the whole call); an empty string sends nothing and leaves postStart unchanged.
         */
        private void post(final PostData postData, final String string) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().retryOnConnectionFailure(true);
            TimeUnit timeUnit = TimeUnit.SECONDS;
            OkHttpClient client = builder.connectTimeout(2L, timeUnit).readTimeout(20L, timeUnit).writeTimeout(20L, timeUnit).callTimeout(20L, timeUnit).build();
            client.dispatcher().setMaxRequestsPerHost(20);
            String mediaType = postData.isJson ? "application/json" : "text/plain";
            if (TextUtils.isEmpty(string)) {
                return;
            }
            // JSON content without a file path is cut to start at its first brace, so for
            // "abc{...}" only "{...}" is sent; file-backed JSON and plain text go as they are.
            RequestBody body = postData.isJson ? (postData.path == null ? RequestBody.create(MediaType.parse(mediaType), string.substring(string.indexOf("{"))) : RequestBody.create(MediaType.parse(mediaType), string)) : RequestBody.create(MediaType.parse(mediaType), string);
            // A full-width colon in the stored URL is replaced with an ASCII one, and the record
            // keeps the corrected URL.
            if (postData.url.contains("：")) {
                postData.url = postData.url.replace("：", ":");
            }
            Request.Builder builder2 = new Request.Builder().header("X-Client-Type", "Android").header("VERSION-NAME", postData.version).header("CELL-VIP-ID", VipUtil.getObjectId()).header("Content-Type", mediaType).header("SLOT-INDEX", String.valueOf(postData.slot));
            String str = postData.operator;
            // The OPERATOR header falls back to an empty value when the slot had no operator.
            if (str == null) {
                str = "";
            }
            Request build = builder2.header("OPERATOR", str).header("UUID", postData.uuid).url(postData.url).post(body).build();
            // handleMessage resends only records whose postStart is at least 25000 ms old, so this
            // timestamp keeps a record from being sent again while this call, capped at 20 s, is
            // in flight.
            postData.postStart = System.currentTimeMillis();
            client.newCall(build).enqueue(new okhttp3.Callback() {
                public void onFailure(Call call, IOException e) {
                    // Callbacks run on an OkHttp thread, so the record and list are changed only
                    // inside runnables posted to the handler.
                    MyHandler.this.post(new Runnable() {
                        public void run() {
                            // A network failure adds 1 to the refusal count and a non-200 reply
                            // adds 2; with the ascending sort, a record refused once by the server
                            // (2) is retried after one that failed once on the network (1).
                            postData.serverRefuseCount++;
                            if(postData.path == null) {
                                AutoSaveService.cacheToFile(postData);
                            }
                        }
                    });
                    // At most one error toast every 8000 ms, and only while AutoSaveActivity or
                    // MonitorActivity is showing.
                    if (System.currentTimeMillis() - AutoSaveService.lastToastTime > 8000) {
                        AutoSaveService.lastToastTime = System.currentTimeMillis();
                        MyHandler.this.post(new Runnable() {
                            public void run() {
                                if (AutoSaveActivity.Companion.actShow() || MonitorActivity.isAlive()) {
                                    Toast.makeText(ApplicationZ.getApplication(), "POST NET ERROR:" + postData.url, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }

                public void onResponse(Call call, final Response response) {
                    response.close();
                    if (response.code() == 200) {
                        MyHandler.this.post(new Runnable() {
                            public void run() {
                                // A 200 reply removes the record, deletes its file when del was
                                // set, counts it in pos and persists the shorter list.
                                AutoSaveService.postList.remove(postData);
                                if (postData.del && postData.path != null) {
                                    postData.delFile();
                                }
                                AutoSaveService.pos++;
                                AutoSaveService.savePostList();
                            }
                        });
                        return;
                    }
                    MyHandler.this.post(new Runnable() {
                        public void run() {
                            postData.serverRefuseCount += 2;
                            if(postData.path == null) {
                                AutoSaveService.cacheToFile(postData);
                            }
                        }
                    });
                    if (System.currentTimeMillis() - AutoSaveService.lastToastTime > 8000) {
                        AutoSaveService.lastToastTime = System.currentTimeMillis();
                        MyHandler.this.post(new Runnable() {
                            public void run() {
                                if (AutoSaveActivity.Companion.actShow() || MonitorActivity.isAlive()) {
                                    Toast.makeText(ApplicationZ.getApplication(), "POST RES CODE:" + response.code() + " " + response.message(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * strArr holds the content at index 0 and a value passed to PostData at index 1; nothing
         * is produced when the array is null, the content is empty or no post URL is configured.
         */
        private void produce(boolean result, int slot, String operator, String[] strArr) {
            if (strArr != null) {
                if (!TextUtils.isEmpty(strArr[0])) {
                    if (!TextUtils.isEmpty(AutoSaveService.config.postUrl)) {
                        PostData datum = new PostData(result, slot, operator, AutoSaveService.config.postUrl, AutoSaveService.config.del, strArr[1]);
                        // Sending before adding is fine: the success callback removes the record
                        // from a runnable on this same handler, which cannot run until the current
                        // message finishes.
                        post(datum, strArr[0]);
                        AutoSaveService.produceCount++;
                        AutoSaveService.postList.add(datum);
                        // A record with a file is persisted at once; one without keeps its content
                        // in memory only, and cacheToFile writes it out if the send fails.
                        if (datum.path != null) {
                            AutoSaveService.savePostList();
                        } else {
                            datum.cacheContent = strArr[0];
                            AutoSaveActivity.Companion.resetPost();
                            AutoPostMgrActivity.refreshIfVisible();
                        }
                    }
                }
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            final ArrayList<PostData> arrayList = AutoSaveService.postList;
            if (arrayList.size() > 0 && hasNet()) {
                // Ascending sort by refusal count puts the least refused records first.
                Collections.sort(arrayList, new Comparator<PostData>() {
                    @Override
                    public int compare(PostData postData, PostData postData2) {
                        return postData.serverRefuseCount - postData2.serverRefuseCount;
                    }
                });
                try {
                    Iterator<PostData> it3 = arrayList.iterator();
                    int i = 0;
                    while (it3.hasNext()) {
                        final PostData datum = it3.next();
                        // Records whose last send began under 25000 ms ago are left for a later
                        // pass.
                        if (System.currentTimeMillis() - datum.postStart >= 25000) {
                            try {
                                String content = datum.getContent();
                                if (TextUtils.isEmpty(content)) {
                                    continue;
                                }
                                post(datum, content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The counter stops the loop after the fifth counted record: i goes 0,
                            // 1, 2, 3 and at i = 4 the break fires, so at most five records are
                            // resent per message; records with empty content are skipped without
                            // being counted.
                            int i2 = i + 1;
                            if (i > 3) {
                                break;
                            }
                            i = i2;
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // The upload loop removes any pending copy and posts itself again every
            // RETRY_INTERVAL_MILLIS until the list is empty, so only one copy stays queued.
            if (msg.what == MSG_UPLOAD) {
                if (AutoSaveService.postList.size() > 0) {
                    removeMessages(MSG_UPLOAD);
                    sendEmptyMessageDelayed(MSG_UPLOAD, RETRY_INTERVAL_MILLIS);
                    return;
                }
                return;
            }
            // Producing needs a running service and the VIP state checked here; otherwise the
            // produce chain ends without rescheduling.
            if (AutoSaveService.config == null || VipUtil.vipState != 4 || VipUtil.currentVip == null) {
                return;
            }
            // Slot 1 reads slot0Info and slot 2 reads slot1Info; in CSV mode the operator falls
            // back to null when that slot has no info, and lastProduceTime is passed to buildCsv.
            if (AutoSaveService.config.csv) {
                if (AutoSaveService.config.save1) {
                    produce(false, 1, CellularCollector.slot0Info != null ? CellularCollector.slot0Info.getCellOperator() : null, ExportHelper.buildCsv(ApplicationZ.getApplication(), false, 1, AutoSaveService.lastProduceTime, true));
                }
                if (AutoSaveService.config.save2) {
                    produce(false, 2, CellularCollector.slot1Info != null ? CellularCollector.slot1Info.getCellOperator() : null, ExportHelper.buildCsv(ApplicationZ.getApplication(), false, 2, AutoSaveService.lastProduceTime, true));
                }
            } else {
                // JSON mode cancels any pending upload loop; pending records are then resent by
                // the pass at the top of each produce message.
                removeMessages(MSG_UPLOAD);
                // z is true only when files should be deleted after upload and a URL is set, and
                // it is handed to exportSlotJson.
                boolean z = AutoSaveService.config.del && !TextUtils.isEmpty(AutoSaveService.config.postUrl);
                if (AutoSaveService.config.save1 && CellularCollector.slot0Info != null) {
                    produce(true, 1, CellularCollector.slot0Info.getCellOperator(), ExportHelper.exportSlotJson(ApplicationZ.getApplication(), 1, z));
                }
                if (AutoSaveService.config.save2 && CellularCollector.slot1Info != null) {
                    produce(true, 2, CellularCollector.slot1Info.getCellOperator(), ExportHelper.exportSlotJson(ApplicationZ.getApplication(), 2, z));
                }
            }
            // The next round starts now, and after clearing any duplicate produce message the
            // chain schedules itself one interval ahead.
            AutoSaveService.lastProduceTime = System.currentTimeMillis();
            removeMessages(MSG_PRODUCE);
            sendEmptyMessageDelayed(MSG_PRODUCE, AutoSaveService.config.getIntervalMillis());
        }
    }

    /**
     * Serializable so start can pass it to the service through the intent extra.
     */
    public static class Config implements Serializable {
        private static int[] MILLIS = {1000, 2000, 5000, 10000};
        private static int[] SECONDS = {60000, 120000, 300000, 600000};
        public boolean save1 = false;
        public boolean save2 = false;
        public boolean csv = true;
        public boolean del = true;
        public int interval;
        public String postUrl;

        public Config(boolean save1, boolean save2, boolean csv, boolean del, int interval, String postUrl) {
            this.save1 = save1;
            this.save2 = save2;
            this.csv = csv;
            this.del = del;
            this.interval = interval;
            this.postUrl = postUrl;
        }

        /**
         * interval indexes the table for the mode: CSV maps 0 to 3 onto 1, 2, 5 or 10 minutes and
         * JSON onto 1, 2, 5 or 10 seconds, e.g. interval 2 gives 300000 ms in CSV and 5000 ms in
         * JSON.
         */
        public long getIntervalMillis() {
            return this.csv ? ((long) SECONDS[this.interval]) : (long) MILLIS[this.interval];
        }
    }
}
