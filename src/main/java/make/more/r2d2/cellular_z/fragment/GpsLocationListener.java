package make.more.r2d2.cellular_z.fragment;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Registered with the GPS provider during the splash so the receiver starts (and finds
 * satellites) early; the fixes themselves are read by the location cache, so nothing is done
 * with them here.
 */
public class GpsLocationListener implements LocationListener, GpsStatus.Listener {
    @Override
    public void onLocationChanged(Location location) {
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

    @Override
    public void onGpsStatusChanged(int event) {
    }
}
