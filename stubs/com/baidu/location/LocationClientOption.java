// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
package com.baidu.location;

/** The settings a LocationClient is given; kept as set. */
public class LocationClientOption {
    /**
     * Only the high-accuracy mode is defined here; the Baidu SDK also has Battery_Saving and
     * Device_Sensors.
     */
    public enum LocationMode { Hight_Accuracy }

    /**
     * Only one first-fix type here; the Baidu SDK also offers ACCURACY_IN_FIRST_LOC.
     */
    public enum FirstLocType { SPEED_IN_FIRST_LOC }

    LocationMode locationMode;
    FirstLocType firstLocType;
    String coorType;
    int scanSpan, wifiCacheTimeOut, autoNotifyMinTime, autoNotifyMinDistance, autoNotifyMode;
    boolean onceLocation, openGps, locationNotify, ignoreKillProcess, ignoreCacheException,
            enableSimulateGps, needNewVersionRgc, isNeedAddress, isNeedAltitude, needDeviceDirect;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public void setFirstLocType(FirstLocType type) { firstLocType = type; }
    public void setCoorType(String type) { coorType = type; }
    public void setScanSpan(int millis) { scanSpan = millis; }
    public void setOpenAutoNotifyMode(int minTimeMillis, int minDistanceMetres, int mode) {
        autoNotifyMinTime = minTimeMillis;
        autoNotifyMinDistance = minDistanceMetres;
        autoNotifyMode = mode;
    }
    public void setOnceLocation(boolean once) { onceLocation = once; }
    public void setWifiCacheTimeOut(int millis) { wifiCacheTimeOut = millis; }
    public void setOpenGps(boolean open) { openGps = open; }
    public void setLocationNotify(boolean notify) { locationNotify = notify; }
    public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }
    public void SetIgnoreCacheException(boolean ignore) { ignoreCacheException = ignore; }
    public void setEnableSimulateGps(boolean enable) { enableSimulateGps = enable; }
    public void setNeedNewVersionRgc(boolean need) { needNewVersionRgc = need; }
    public void setIsNeedAddress(boolean need) { isNeedAddress = need; }
    public void setIsNeedAltitude(boolean need) { isNeedAltitude = need; }
    public void setNeedDeviceDirect(boolean need) { needDeviceDirect = need; }
}
