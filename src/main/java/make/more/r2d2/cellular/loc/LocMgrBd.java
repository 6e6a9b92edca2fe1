/*
 * Wraps the Baidu LocationClient. start asks it for GCJ-02 fixes every 1000 ms and registers a
 * listener. Each fix is stored as lastLocation and converted back to WGS-84 when isInChina holds.
 * It is then passed to updateLocation, and the RefreshListener gets refresh(11). getLocationInfo
 * maps the last fix into a LocationInfo, and isInChina reads that fix's country.
 */
package make.more.r2d2.cellular.loc;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import make.more.r2d2.cellular.CoordinateConverter;
import make.more.r2d2.cellular.RefreshListener;
import make.more.r2d2.cellular.pojo.LocationInfo;

public class LocMgrBd extends LocMgrBase {
    /**
     * Stays null until start creates the client.
     */
    public LocationClient locationClient = null;
    private BDLocation lastLocation;
    private RefreshListener refreshListener;
    private final BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation result) {
            // Set before isInChina runs, so the country test below uses this fix and not the
            // previous one.
            lastLocation = result;
            // The client gives GCJ-02 in China, and updateLocation takes WGS-84.
            double[] ds = isInChina() ? CoordinateConverter.gcj02ToWgs84(result.getLatitude(), result.getLongitude())
                    : new double[]{result.getLatitude(), result.getLongitude()};
            updateLocation(ds[0], ds[1], result.getAddrStr());
            if (refreshListener != null) {
                // The same refresh code 11 is sent by LocMgrSys after each fix.
                refreshListener.refresh(11);
            }
        }
    };

    @Override
    public LocationInfo getLocationInfo() {
        // Before the first fix this returns a bean with no fields set.
        LocationInfo bean = new LocationInfo();
        if (lastLocation != null) {
            switch (lastLocation.getLocType()) {
                case BDLocation.TypeOffLineLocation:
                    bean.locationType = "OFFLINE";
                    break;
                case BDLocation.TypeNetWorkLocation:
                    bean.locationType = "NETWORK";
                    break;
                case BDLocation.TypeCacheLocation:
                    bean.locationType = "CACHE";
                    break;
                case BDLocation.TypeGpsLocation:
                    bean.locationType = "GPS";
                    break;
                default:
                    bean.locationType = "UNKNOWN";
                    break;
            }
            bean.latitude = lastLocation.getLatitude();
            bean.longitude = lastLocation.getLongitude();
            bean.accuracy = lastLocation.getRadius();
            bean.altitude = lastLocation.getAltitude();
            bean.bearing = lastLocation.getDirection();
            // The value is divided by 3.6, the km/h to m/s factor; for example, 36 becomes 10.
            bean.speed = lastLocation.getSpeed() / 3.6F;
            bean.address = lastLocation.getAddrStr();
            bean.country = lastLocation.getCountry();
            bean.province = lastLocation.getProvince();
            bean.city = lastLocation.getCity();
            bean.district = lastLocation.getDistrict();
            bean.street = lastLocation.getStreet();
            bean.streetnum = lastLocation.getStreetNumber();
        }
        return bean;
    }

    @Override
    public boolean isInChina() {
        // True before any fix, so conversion defaults to the China path; after that the country
        // must be 中国 or CHINA in any letter case.
        return lastLocation == null || "中国".equals(lastLocation.getCountry()) || "CHINA".equalsIgnoreCase(lastLocation.getCountry());
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start(Context context, RefreshListener refreshListener) {
        this.refreshListener = refreshListener;

        LocationClient.setAgreePrivacy(true);
        //声明LocationClient类

        try {
            // Any exception while creating or configuring the client is only printed, leaving the
            // client unstarted and possibly null.
            locationClient = new LocationClient(context);

            //注册监听函数
            locationClient.registerLocationListener(locationListener);

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //高精度定位模式
            // GCJ02 output is why the listener converts China fixes back to WGS-84 before calling
            // updateLocation.
            option.setCoorType("GCJ02");
            option.setFirstLocType(LocationClientOption.FirstLocType.SPEED_IN_FIRST_LOC);
            option.setScanSpan(1000);
            option.setOpenAutoNotifyMode(1000, 1, 1);
            option.setOnceLocation(false);
            // Five minutes expressed in milliseconds: 5 * 60 * 1000 = 300000.
            option.setWifiCacheTimeOut(5 * 60 * 1000);
            option.setOpenGps(true);
            option.setLocationNotify(true);
            option.setIgnoreKillProcess(true);
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);
            option.setNeedNewVersionRgc(true);
            option.setIsNeedAddress(true);
            option.setIsNeedAltitude(true);
            option.setNeedDeviceDirect(true);

            locationClient.setLocOption(option);
            //开始定位
            locationClient.start();
        } catch (Exception et) {
            et.printStackTrace();
        }
    }

    @Override
    public void stop() {
        // Does nothing if start never created a client.
        if (locationClient != null) {
            locationClient.stop();
        }
    }
}
