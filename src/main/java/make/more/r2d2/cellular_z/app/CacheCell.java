/*
 * Captures a timestamped snapshot of the serving cells in up to two SIM slots plus the device
 * position. The snapshot is built either live from CellularCollector and LocationCache, or rebuilt
 * from a split text row. The live constructors clone each non-null cell instead of keeping the
 * collector's reference. They take the GCJ-02 LatLng from LocationCache.displayPoint, while the
 * row constructor derives it by converting the WGS-84 point. Instances are Serializable, but
 * gcjLoc is transient, so it comes back null after deserialization.
 */
package make.more.r2d2.cellular_z.app;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.CoordinateConverter;
import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular.SlotInfo;
import make.more.r2d2.cellular.loc.LocPoint;
import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular.pojo.Slot;

public class CacheCell implements Serializable {
    public long timeMillis;
    public LocPoint wgsLoc;
    public transient LatLng gcjLoc;
    public Cell cell0;
    public Cell cell1;

    /**
     * Reads each slot's current cell in turn; a missing SlotInfo, Slot or Cell leaves that field
     * null. The timestamp is taken only after both reads and the position are done.
     */
    public CacheCell() {
        final SlotInfo info0 = CellularCollector.slot0Info;
        if (info0 != null) {
            final Slot slot = info0.getSlot();
            if (slot != null) {
                Cell cell = slot.cell;
                if (cell != null) {
                    this.cell0 = cell.clone();
                }
            }
        }
        final SlotInfo info1 = CellularCollector.slot1Info;
        if (info1 != null) {
            final Slot slot = info1.getSlot();
            if (slot != null) {
                Cell cell = slot.cell;
                if (cell != null) {
                    this.cell1 = cell.clone();
                }
            }
        }
        // Keeps whatever LocationCache.rawPoint holds at this moment, which may be null.
        this.wgsLoc = LocationCache.rawPoint;
        setGcjLoc();
        timeMillis = System.currentTimeMillis();
    }

    /**
     * Leaves gcjLoc null when there is no display point, so readers of gcjLoc must check for null.
     */
    private void setGcjLoc() {
        if (LocationCache.displayPoint != null) {
            gcjLoc = new LatLng(LocationCache.displayPoint.getLatitude(), LocationCache.displayPoint.getLongitude());
        }
    }

    /**
     * Either argument may be null; only non-null cells are cloned, and position and time are read
     * just as in the no-argument constructor.
     */
    public CacheCell(Cell cell0, Cell cell1) {
        if (cell0 != null) {
            this.cell0 = cell0.clone();
        }
        if (cell1 != null) {
            this.cell1 = cell1.clone();
        }
        this.wgsLoc = LocationCache.rawPoint;
        setGcjLoc();
        timeMillis = System.currentTimeMillis();
    }

    /**
     * Pattern for row field 0, a date plus time to the millisecond; it is parsed in the device's
     * default time zone, so the same row yields a different timeMillis under another zone.
     */
    private final static SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Expects at least 39 fields: 0 time, 1 and 2 latitude and longitude, 3 cell type, 4 to 38
     * numeric cell values in fixed order. Only cell0 is filled and cell1 stays null. An empty
     * field leaves the Cell default, a malformed number throws NumberFormatException, and a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    public CacheCell(String[] s) throws ParseException {
        timeMillis = df.parse(s[0]).getTime();
        // The position is set only when both coordinates are present, and gcjLoc is then computed
        // by converting WGS-84 to GCJ-02.
        if (!TextUtils.isEmpty(s[1]) && !TextUtils.isEmpty(s[2])) {
            this.wgsLoc = new LocPoint(Double.parseDouble(s[1]), Double.parseDouble(s[2]));
            final double[] llGcj = CoordinateConverter.wgs84ToGcj02(wgsLoc.getLatitude(), wgsLoc.getLongitude());
            gcjLoc = new LatLng(llGcj[0], llGcj[1]);
        }
        cell0 = new Cell();
        cell0.type = s[3];
        if (!TextUtils.isEmpty(s[4])) {
            cell0.nr_tac = Integer.parseInt(s[4]);
        }
        if (!TextUtils.isEmpty(s[5])) {
            cell0.nr_pci = Integer.parseInt(s[5]);
        }
        if (!TextUtils.isEmpty(s[6])) {
            // nci is read as a long, while eci and the other ids are read as int.
            cell0.nci = Long.parseLong(s[6]);
        }
        if (!TextUtils.isEmpty(s[7])) {
            cell0.nrarfcn = Integer.parseInt(s[7]);
        }
        if (!TextUtils.isEmpty(s[8])) {
            cell0.csi_rsrp = Integer.parseInt(s[8]);
        }
        if (!TextUtils.isEmpty(s[9])) {
            cell0.csi_rsrq = Integer.parseInt(s[9]);
        }
        if (!TextUtils.isEmpty(s[10])) {
            cell0.csi_sinr = Integer.parseInt(s[10]);
        }
        if (!TextUtils.isEmpty(s[11])) {
            cell0.ss_rsrp = Integer.parseInt(s[11]);
        }
        if (!TextUtils.isEmpty(s[12])) {
            cell0.ss_rsrq = Integer.parseInt(s[12]);
        }
        if (!TextUtils.isEmpty(s[13])) {
            cell0.ss_sinr = Integer.parseInt(s[13]);
        }
        if (!TextUtils.isEmpty(s[14])) {
            cell0.tac = Integer.parseInt(s[14]);
        }
        if (!TextUtils.isEmpty(s[15])) {
            cell0.pci = Integer.parseInt(s[15]);
        }
        if (!TextUtils.isEmpty(s[16])) {
            cell0.eci = Integer.parseInt(s[16]);
        }
        if (!TextUtils.isEmpty(s[17])) {
            cell0.earfcn = Integer.parseInt(s[17]);
        }
        if (!TextUtils.isEmpty(s[18])) {
            cell0.band_width = Integer.parseInt(s[18]);
        }
        if (!TextUtils.isEmpty(s[19])) {
            cell0.rssi = Integer.parseInt(s[19]);
        }
        if (!TextUtils.isEmpty(s[20])) {
            cell0.rsrp = Integer.parseInt(s[20]);
        }
        if (!TextUtils.isEmpty(s[21])) {
            cell0.rsrq = Integer.parseInt(s[21]);
        }
        if (!TextUtils.isEmpty(s[22])) {
            // SINR text is stored times ten and truncated by the int cast, so "12.5" becomes 125.
            cell0.sinr = (int) (Float.parseFloat(s[22]) * 10);
        }
        if (!TextUtils.isEmpty(s[23])) {
            cell0.cqi = Integer.parseInt(s[23]);
        }
        if (!TextUtils.isEmpty(s[24])) {
            cell0.lac = Integer.parseInt(s[24]);
        }
        if (!TextUtils.isEmpty(s[25])) {
            cell0.ci = Integer.parseInt(s[25]);
        }
        if (!TextUtils.isEmpty(s[26])) {
            cell0.rxlev = Integer.parseInt(s[26]);
        }
        if (!TextUtils.isEmpty(s[27])) {
            cell0.arfcn = Integer.parseInt(s[27]);
        }
        if (!TextUtils.isEmpty(s[28])) {
            cell0.bsic = Integer.parseInt(s[28]);
        }
        if (!TextUtils.isEmpty(s[29])) {
            cell0.psc = Integer.parseInt(s[29]);
        }
        if (!TextUtils.isEmpty(s[30])) {
            cell0.uarfcn = Integer.parseInt(s[30]);
        }
        if (!TextUtils.isEmpty(s[31])) {
            cell0.nid = Integer.parseInt(s[31]);
        }
        if (!TextUtils.isEmpty(s[32])) {
            cell0.bid = Integer.parseInt(s[32]);
        }
        if (!TextUtils.isEmpty(s[33])) {
            cell0.sid = Integer.parseInt(s[33]);
        }
        if (!TextUtils.isEmpty(s[34])) {
            cell0.cdmadbm = Integer.parseInt(s[34]);
        }
        if (!TextUtils.isEmpty(s[35])) {
            // The CDMA and EVDO Ec/Io fields use the same times-ten scaling as SINR.
            cell0.cdmaecio = (int) (Float.parseFloat(s[35]) * 10);
        }
        if (!TextUtils.isEmpty(s[36])) {
            cell0.evdodbm = Integer.parseInt(s[36]);
        }
        if (!TextUtils.isEmpty(s[37])) {
            cell0.evdoecio = (int) (Float.parseFloat(s[37]) * 10);
        }
        if (!TextUtils.isEmpty(s[38])) {
            cell0.evdosnr = Integer.parseInt(s[38]);
        }
    }
}
