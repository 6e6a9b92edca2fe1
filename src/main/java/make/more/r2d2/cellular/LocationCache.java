package make.more.r2d2.cellular;

import android.content.Context;

import make.more.r2d2.cellular.loc.LocMgrBase;
import make.more.r2d2.cellular.loc.LocMgrBd;
import make.more.r2d2.cellular.loc.LocMgrSys;
import make.more.r2d2.cellular.loc.LocPoint;
import make.more.r2d2.cellular.pojo.LocationInfo;

/**
 * The one running location source and its latest points, which LocMgrBase writes.
 */
public class LocationCache {
    /** The latest fix in WGS-84, with the address the source gave. */
    public static LocPoint rawPoint;
    /** The latest fix for Chinese maps: GCJ-02 in China, else as given. */
    public static LocPoint displayPoint;

    private static LocMgrBase locMgr;
    private static Context context;
    private static RefreshListener refreshListener;

    /** Starts the source of the code ("b" Baidu, else "s" the system), stopping any running one. */
    public static void requestLocation(Context context, RefreshListener refreshListener, String code) {
        stopLocation();
        LocationCache.context = context;
        LocationCache.refreshListener = refreshListener;
        locMgr = "b".equals(code) ? new LocMgrBd() : new LocMgrSys();
        locMgr.start(context, refreshListener);
    }

    /** Chooses the source again; nothing before requestLocation. */
    public static void refresh(String code) {
        if (context != null) {
            requestLocation(context, refreshListener, code);
        }
    }

    public static void stopLocation() {
        if (locMgr != null) {
            locMgr.stop();
        }
    }

    /** Empty before a source runs. */
    public static LocationInfo getLocationInfo() {
        return locMgr != null ? locMgr.getLocationInfo() : new LocationInfo();
    }

    /** Whether displayPoint is converted to GCJ-02, i.e. differs from rawPoint's datum. */
    public static boolean needsConversion() {
        return locMgr != null && (locMgr.isInChina() || locMgr.isChinaSim());
    }
}
