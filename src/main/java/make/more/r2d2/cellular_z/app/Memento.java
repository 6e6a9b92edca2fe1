/*
 * Keeps in-memory rolling histories of cell snapshots and NMEA sentences in synchronized lists
 * shared across the app. recordCellSnapshot reads both SIM slots, appends a CacheCell unless it
 * repeats the last one, then trims the list. The NMEA listener singletons, one for API 24 and up
 * and one for older APIs, forward each sentence to recordNmea, which appends and trims the same
 * way. Trimming drops the oldest fifth once the entry at the one-fifth position is older than the
 * allowed age.
 */
package make.more.r2d2.cellular_z.app;

import android.location.GpsStatus;
import android.location.OnNmeaMessageListener;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.SlotInfo;
import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular.pojo.Slot;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class Memento {

    /**
     * Maximum ages: VIP 120 minutes (7,200,000 ms), regular 20 minutes (1,200,000 ms), and NMEA a
     * tenth of that, 2 minutes (120,000 ms).
     */
    public final static int vipCellMaxAgeMillis = 1000 * 60 * 120;
    public final static int cellMaxAgeMillis = 1000 * 60 * 20;
    public final static int nmeaMaxAgeMillis = cellMaxAgeMillis / 10;
    /**
     * Kept oldest first, since new snapshots are only appended at the end.
     */
    public static List<CacheCell> cacheCells = Collections.synchronizedList(new ArrayList<>());

    /**
     * 缓存当前小区快照
     */
    public static void recordCellSnapshot() {
        final SlotInfo info0 = CellularCollector.slot0Info;
        Cell cell0 = null;
        Cell cell1 = null;
        if (info0 != null) {
            final Slot slot = info0.getSlot();
            if (slot != null) {
                cell0 = slot.cell.clone();
            }
        }
        final SlotInfo info1 = CellularCollector.slot1Info;
        if (info1 != null) {
            final Slot slot = info1.getSlot();
            if (slot != null) {
                cell1 = slot.cell.clone();
            }
        }

        // The CacheCell constructor clones the cells again; either cell may be null when its slot
        // is unavailable.
        final CacheCell newCell = new CacheCell(cell0, cell1);
        final CacheCell oldCell;
        if (cacheCells.size() > 0) {
            oldCell = cacheCells.get(cacheCells.size() - 1);
        } else {
            oldCell = null;
        }

        // 小于1秒且小区未变的一律跳过
        if (oldCell == null ||
                Math.abs(newCell.timeMillis - oldCell.timeMillis) >= 1000 ||
                !Objects.equals(oldCell.wgsLoc, newCell.wgsLoc) ||
                !Objects.equals(oldCell.cell0, newCell.cell0) ||
                !Objects.equals(oldCell.cell1, newCell.cell1)
        ) {
            // A snapshot is appended when there is no previous entry, at least 1000 ms have
            // passed, or the position or either cell differs by equals. A repeat within one second
            // is dropped.
            cacheCells.add(newCell);
        }

        // 检查缓存是否过期
        int cacheMaxAge = cellMaxAgeMillis;
        // The longer VIP age applies only when vipState is 4 and a current VIP is set.
        if (VipUtil.vipState == 4) {
            if (VipUtil.currentVip != null) {
                cacheMaxAge = vipCellMaxAgeMillis;
            }
        }
        // 释放最早的20%
        if (System.currentTimeMillis() - cacheCells.get(cacheCells.size() / 5).timeMillis > cacheMaxAge) {
            // Example: with 10 entries the check reads index 2 and removes indices 0 and 1. With
            // fewer than 5 entries size/5 is 0, so index 0 is checked but nothing is removed. The
            // list is never empty here because the first call always appends.
            List<CacheCell> needToRemove = new ArrayList<>();

            for (int i = 0; i < cacheCells.size() / 5; i++) {
                needToRemove.add(cacheCells.get(i));
            }

            cacheCells.removeAll(needToRemove);
        }
    }

    public static List<CacheNmea> nmeaMessages = Collections.synchronizedList(new ArrayList<>());
    public static List<IndoorStateBean> indoorStates = Collections.synchronizedList(new ArrayList<>());

    /**
     * 当系统检测到新的NMEA消息时调用。
     *
     * @param nmea      NMEA消息。
     * @param timestamp 消息时间戳。
     */
    public static void recordNmea(String nmea, long timestamp) {
        // Null sentences are ignored and the rest are trimmed. The age check compares the stored
        // timestamp with System.currentTimeMillis, so listeners must pass wall-clock milliseconds.
        if (nmea == null) return;
        nmeaMessages.add(new CacheNmea(timestamp, nmea.trim()));
        // 检测到时间戳太老，则认为GNSS数据已无效，需清理
        if (System.currentTimeMillis() - nmeaMessages.get(nmeaMessages.size() / 5).timeMillis > nmeaMaxAgeMillis) {
            List<CacheNmea> needToRemove = new ArrayList<>();

            for (int i = 0; i < nmeaMessages.size() / 5; i++) {
                needToRemove.add(nmeaMessages.get(i));
            }

            nmeaMessages.removeAll(needToRemove);
        }
    }

    /**
     * Checker for API >= 24
     * <p>
     * 7.0
     */
    @RequiresApi(api = 24)
    public static class NmeaListener7 implements OnNmeaMessageListener {
        private NmeaListener7() {
        }

        private static class Holder {
            /**
             * Created once, on the first getInstance call, when the JVM initializes Holder.
             */
            private static NmeaListener7 instance = new NmeaListener7();
        }

        public static NmeaListener7 getInstance() {
            return Holder.instance;
        }

        @Override
        public void onNmeaMessage(String message, long timestamp) {
            recordNmea(message, timestamp);
        }
    }

    /**
     * Checker for API < 24
     * <p>
     * 6.0
     */
    public static class NmeaListener6 implements GpsStatus.NmeaListener {
        private NmeaListener6() {
        }

        private static class Holder {
            /**
             * Created lazily through Holder class initialization, like the API 24 listener.
             */
            private static NmeaListener6 instance = new NmeaListener6();
        }

        public static NmeaListener6 getInstance() {
            return Holder.instance;
        }

        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
            recordNmea(nmea, timestamp);
        }
    }
}
