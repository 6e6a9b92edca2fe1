/*
 * Uses the platform LocationManager. start seeds a fix from the newest last-known location among
 * enabled providers, or opens location settings if no provider is enabled. It then requests
 * updates at intervals of at least 1000 ms and 1 m on the main looper. Each fix is stored in
 * rawLocation, and geocodeTask is queued on a single-thread executor. That task reverse-geocodes
 * the fix and builds displayLocation, GCJ-02 inside China. It calls updateLocation with WGS-84
 * coordinates and then posts to a main-thread Handler that calls refresh(11). getLocationInfo
 * combines displayLocation with lastAddress.
 */
package make.more.r2d2.cellular.loc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import make.more.r2d2.cellular.CoordinateConverter;
import make.more.r2d2.cellular.RefreshListener;
import make.more.r2d2.cellular.pojo.LocationInfo;

public class LocMgrSys extends LocMgrBase {
    /**
     * A single worker keeps geocoding off the main thread and runs queued tasks one at a time, in
     * submission order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Runnable geocodeTask = new Runnable() {
        public void run() {
            String addressStr = null;
            // rawLocation is read once when the task runs, so if several fixes queue up, each run
            // geocodes the newest one.
            Location location = rawLocation;
            try {
                List<Address> addresses = null;
                try {
                    // Asks for at most one result; a geocoder failure is printed, and the fix is
                    // still published without an address.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (Exception eg) {
                    eg.printStackTrace();
                }
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // An address is accepted only if it has a country name or code; otherwise
                    // lastAddress keeps its earlier value and this fix gets a null address string.
                    if (address != null && (!TextUtils.isEmpty(address.getCountryName()) || !TextUtils.isEmpty(address.getCountryCode()))) {
                        lastAddress = address;
                        addressStr = formatAddress(address);
                    }
                }
                // Copies the fix so the GCJ-02 conversion below does not alter rawLocation.
                displayLocation = new Location(location);
                // Uses lastAddress as just updated, or an older one; before any accepted address
                // it is true, so coordinates are converted.
                if (isInChina()) {
                    double[] ds = CoordinateConverter.wgs84ToGcj02(location.getLatitude(), location.getLongitude());
                    displayLocation.setLatitude(ds[0]);
                    displayLocation.setLongitude(ds[1]);
                }
                // Passes the unconverted WGS-84 coordinates, because the base class does its own
                // GCJ-02 conversion for the cached display point.
                updateLocation(location.getLatitude(), location.getLongitude(), addressStr);
                // The handler forwards to the main looper, so the listener is called on the main
                // thread and not on the executor.
                handler.sendEmptyMessage(0);
            } catch (Exception et) {
                // Any other exception skips both the cache update and the refresh for this fix.
                et.printStackTrace();
            }
        }
    };
    private LocationManager locationManager;
    private RefreshListener refreshListener;
    /**
     * Written by the listener on the main thread and read by the executor thread.
     */
    private volatile Location rawLocation;
    /**
     * Written on the executor thread and read by getLocationInfo from any caller.
     */
    private volatile Location displayLocation;
    private Address lastAddress;
    private Geocoder geocoder;
    /**
     * The message content is ignored; any message triggers refresh(11).
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (refreshListener != null) {
                refreshListener.refresh(11);
            }
        }
    };
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocationUpdate(location, false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Skips a null part and any part the text already ends with. For example, after "France Paris"
     * a locality of "Paris" is not added again. An empty part is also skipped, since every string
     * ends with "".
     */
    private void appendPart(StringBuilder sb, String part) {
        if (part == null) return;
        if (sb.toString().endsWith(part)) {
            return;
        }
        sb.append(' ');
        sb.append(part);
    }

    /**
     * Starts from the country name or from "" when it is null. In that case the result begins with
     * a space, e.g. " Bavaria Munich".
     */
    private String formatAddress(Address address) {
        if (address == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(address.getCountryName() == null ? "" : address.getCountryName());
        appendPart(sb, address.getAdminArea());
        appendPart(sb, address.getSubAdminArea());

        appendPart(sb, address.getLocality());
        appendPart(sb, address.getSubLocality());

        appendPart(sb, address.getThoroughfare());
        appendPart(sb, address.getSubThoroughfare());

        appendPart(sb, address.getPremises());
        appendPart(sb, address.getFeatureName());

        return sb.toString();
    }

    /**
     * Overwrites the pending fix and queues one geocode run per call; the boolean is not read.
     */
    private void onLocationUpdate(Location location, boolean is) {
        rawLocation = location;
        executor.execute(geocodeTask);
    }

    @Override
    public LocationInfo getLocationInfo() {
        LocationInfo bean = new LocationInfo();
        if (displayLocation != null) {
            // A "fused" provider counts as NETWORK; any other unknown provider counts as UNKNOWN.
            if (LocationManager.GPS_PROVIDER.equals(displayLocation.getProvider())) {
                bean.locationType = "GPS";
            } else if (LocationManager.NETWORK_PROVIDER.equals(displayLocation.getProvider())) {
                bean.locationType = "NETWORK";
            } else if ("fused".equals(displayLocation.getProvider())) {
                bean.locationType = "NETWORK";
            } else {
                bean.locationType = "UNKNOWN";
            }
            bean.latitude = displayLocation.getLatitude();
            bean.longitude = displayLocation.getLongitude();
            bean.accuracy = displayLocation.getAccuracy();
            bean.altitude = displayLocation.getAltitude();
            bean.bearing = displayLocation.getBearing();
            bean.speed = displayLocation.getSpeed();
        }
        // Maps one level down from the Address fields: city is sub-admin area, district is
        // locality, street is sub-locality and streetnum is thoroughfare.
        if (lastAddress != null) {
            bean.address = formatAddress(lastAddress);
            bean.country = lastAddress.getCountryName();
            bean.province = lastAddress.getAdminArea();
            bean.city = lastAddress.getSubAdminArea();
            bean.district = lastAddress.getLocality();
            bean.street = lastAddress.getSubLocality();
            bean.streetnum = lastAddress.getThoroughfare();
            // Falls back to the locality when no sub-admin area is given.
            if (bean.city == null && bean.district != null) {
                bean.city = bean.district;
            }
        }
        return bean;
    }

    @Override
    public boolean isInChina() {
        // True before any address is accepted; after that it needs country code CN or one of
        // several Chinese or English country names.
        return lastAddress == null || "CN".equals(lastAddress.getCountryCode()) || "中国".equals(lastAddress.getCountryName()) || "中國".equals(lastAddress.getCountryName()) || "中国区域".equals(lastAddress.getCountryName()) || "中华人民共和国".equals(lastAddress.getCountryName()) || "CHINA".equalsIgnoreCase(lastAddress.getCountryName());
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start(Context context, RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        this.geocoder = new Geocoder(context, Locale.getDefault());
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //确认是否已打开定位
        List<String> providers = locationManager.getProviders(true);
        if (providers != null && providers.size() > 0) {
            Location location = null;
            for (String provider : providers) {
                try {
                    Location loc = locationManager.getLastKnownLocation(provider);
                    if (loc == null) {
                        continue;
                    }
                    // Keeps the provider fix with the largest getTime, i.e. the most recent one.
                    if (location == null || loc.getTime() > location.getTime()) {
                        location = loc;
                    }
                } catch (Exception et) {
                    et.printStackTrace();
                }
            }
            if (location != null) {
                // Seeds the cache through the same geocode path as live updates.
                onLocationUpdate(location, true);
            }
        } else {
            // With no enabled provider, opens the system location settings; FLAG_ACTIVITY_NEW_TASK
            // is required when the context is not an Activity. Updates are still requested below
            // either way.
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);

        criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);

        try {
            // Requests updates at intervals of at least 1000 ms and 1 m of movement, with
            // callbacks on the main looper, so the listener runs there.
            locationManager.requestLocationUpdates(1000L, 1.0F, criteria, locationListener, Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            // Cleared so a second stop does nothing.
            locationManager = null;
        }
    }
}
