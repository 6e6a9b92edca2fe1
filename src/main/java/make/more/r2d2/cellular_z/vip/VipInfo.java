/*
 * Stores one membership purchase through Bmob: order, phone, purchased months and weeks, device
 * identifiers and a uuid. The expiry is the server creation time plus the purchased period, and
 * inUse compares it with the server update time. setUuid and matchUuid tie the record to this
 * install through the NEXT_UUID and UUID preference keys.
 */
package make.more.r2d2.cellular_z.vip;

import android.content.SharedPreferences;
import android.os.Build;

import cn.bmob.v3.BmobObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.TelephonyInfo;
import make.more.r2d2.cellular.pojo.Slot;
import make.more.r2d2.cellular_z.app.ApplicationZ;

public class VipInfo extends BmobObject {
    private String phone;
    private String order;
    private int month;
    private int week;
    private String imei;
    private String imei0;
    private String imei1;
    private String version;
    private String uuid;

    /**
     * Missing keys read as empty strings, so a record whose uuid matches neither stored value, or
     * a null sp, yields null.
     */
    public String matchUuid(SharedPreferences sp) {
        if (sp != null) {
            return Objects.equals(sp.getString("NEXT_UUID", ""), uuid) ||
                    Objects.equals(sp.getString("UUID", ""), uuid) ? uuid : null;
        }

        return null;
    }

    private String utdid;

    private String city;

    /**
     * Parses in the default time zone; a null or malformed string is caught and returns null.
     */
    private Date parseServerDate(String dateStr) {
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.parse(dateStr);
        } catch (Throwable t) {
            return null;
        }
    }

    public String getCity() {
        return city;
    }

    /**
     * Months are added first, then weeks as 168-hour steps, then the time moves to 23:59:59 of
     * that day; for example, a creation on the 31st with month = 1 clamps to the last day of a
     * shorter next month.
     */
    public Date getExpirationDate() {
        Date date = parseServerDate(getCreatedAt());
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (month > 0)
                calendar.add(Calendar.MONTH, month);
            if (week > 0)
                calendar.add(Calendar.HOUR, week * 7 * 24);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            return calendar.getTime();
        }

        return null;
    }

    public String getImei() {
        return imei;
    }

    public String getImei0() {
        return imei0;
    }

    public String getImei1() {
        return imei1;
    }

    public int getMonth() {
        return month;
    }

    public String getOrder() {
        return order;
    }

    public String getUtdid() {
        return utdid;
    }

    public String getUuid() {
        return uuid;
    }

    public int getWeek() {
        return week;
    }

    public boolean inUse() {
        Date expire = getExpirationDate();
        Date server = parseServerDate(getUpdatedAt());
        // Both dates come from the server, so the device clock plays no part; if either one is
        // missing or unparseable, the record counts as in use.
        if (expire != null && server != null) {
            return expire.after(server);
        } else {
            return true;
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setImei() {
        imei = VipUtil.getDeviceKey();
    }

    public void setImeiDual() {
        // Above Android P the two fields receive each SIM slot's ICCID from CellularCollector's
        // cached slot info, and a missing slot leaves its field unchanged; older versions read
        // per-slot IMEIs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Slot slot0 = CellularCollector.slot0Info != null ?
                    CellularCollector.slot0Info.getSlot() : null;
            Slot slot1 = CellularCollector.slot1Info != null ?
                    CellularCollector.slot1Info.getSlot() : null;
            if (slot0 != null) imei0 = slot0.iccid;
            if (slot1 != null) imei1 = slot1.iccid;
        } else {
            TelephonyInfo info = new TelephonyInfo(ApplicationZ.getApplication());
            imei0 = info.getImei(0);
            imei1 = info.getImei(1);
        }
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUtdid(String utdid) {
        this.utdid = utdid;
    }

    public void setUuid(String uuid, SharedPreferences sp) {
        this.uuid = uuid;
        // commit writes synchronously, so matchUuid accepts this uuid as soon as the call returns.
        sp.edit().putString("NEXT_UUID", uuid).commit();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String formatExpirationDate() {
        Date date = getExpirationDate();
        if (date != null) {
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
        return "";
    }
}
