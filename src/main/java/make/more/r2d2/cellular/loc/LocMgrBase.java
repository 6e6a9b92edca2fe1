/*
 * Base for location managers: a subclass passes each WGS-84 fix to updateLocation, which stores
 * the raw point in LocationCache.rawPoint and a display point in LocationCache.displayPoint. The
 * display point is converted to GCJ-02 when the subclass's isInChina holds or the SIM's MCC is 460
 * or 461. Subclasses supply start, stop, isInChina and getLocationInfo.
 */
package make.more.r2d2.cellular.loc;

import android.content.Context;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.CoordinateConverter;
import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular.RefreshListener;
import make.more.r2d2.cellular.pojo.LocationInfo;
import make.more.r2d2.cellular.pojo.Slot;

public abstract class LocMgrBase {
    private void saveLocation(double latitude, double longitude) {
        LocationCache.displayPoint = new LocPoint(latitude, longitude);
    }

    /**
     * Only a three-character MCC is compared, so a missing slot, a null MCC or one of another
     * length gives false.
     */
    public boolean isChinaSim() {
        Slot slot = CellularCollector.getSubscriptionSlot();
        if (slot != null && slot.mcc != null && slot.mcc.length() == 3) {
            return slot.mcc.equals("460") || slot.mcc.equals("461");
        }
        return false;
    }

    /**
     * Expects WGS-84 input; the raw point keeps the coordinates unchanged and is the only point
     * that carries the address.
     */
    void updateLocation(double latitude, double longitude, String addressStr) {
        LocationCache.rawPoint = new LocPoint(latitude, longitude, addressStr);
        if (isInChina() || isChinaSim()) {
            double[] ds = CoordinateConverter.wgs84ToGcj02(latitude, longitude);
            saveLocation(ds[0], ds[1]);
        } else {
            saveLocation(latitude, longitude);
        }
    }

    public abstract LocationInfo getLocationInfo();

    public abstract boolean isInChina();

    public abstract void start(Context context, RefreshListener refreshListener);

    public abstract void stop();
}
