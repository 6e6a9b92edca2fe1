/*
 * Checks how LocationCache moves positions between the WGS-84 and GCJ-02 coordinate systems. A
 * system GPS fix is kept raw and is shown converted only while the geocoder reports the country as
 * China. A fix from the Baidu location client is shown as it arrives and converted back to WGS-84
 * for the raw point. The fix helper injects a location through the shadow location manager and
 * waits until the cache reports refresh code 11.
 */
package make.more.r2d2.cellular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import make.more.r2d2.cellular.pojo.LocationInfo;

@RunWith(RobolectricTestRunner.class)
public class LocationCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Collects the refresh codes that the cache sends to the callback passed to requestLocation.
     */
    private final List<Integer> codes = new ArrayList<>();

    /** The system reports a GPS fix where the geocoder finds the given country. */
    private void fix(double lat, double lon, String countryCode) throws InterruptedException {
        Address address = new Address(Locale.ROOT);
        address.setCountryCode(countryCode);
        address.setCountryName(countryCode);
        // Reaches into the cache's private manager so that its geocoder answers with this one
        // address.
        Object mgr = ReflectionHelpers.getStaticField(LocationCache.class, "locMgr");
        shadowOf((Geocoder) ReflectionHelpers.getField(mgr, "geocoder")).setFromLocation(Collections.singletonList(address));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // past the 1 s update interval
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Cleared just before the fix, so only a code 11 caused by this fix ends the wait.
        codes.clear();
        shadowOf(lm).simulateLocation(location);
        // The address is looked up on a worker thread, which then posts refresh 11 to the main thread.
        for (int i = 0; i < 500 && !codes.contains(11); i++) {
            // Waits up to 500 rounds of 10 ms, about 5 s. The main looper is idled each round so
            // the posted refresh can run.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(codes.contains(11));
    }

    @Test
    public void systemFixIsConvertedOnlyInChina() throws InterruptedException {
        CellularCollector.slot0Info = null; // no SIM: only the address decides
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationCache.requestLocation(app, codes::add, "s");

        fix(39.9, 116.4, "CN");
        // The raw point keeps the WGS-84 input unchanged and carries the geocoded country code as
        // its address.
        assertEquals(39.9, LocationCache.rawPoint.getLatitude(), 0);
        assertEquals("CN", LocationCache.rawPoint.getAddress());
        double[] gcj = CoordinateConverter.wgs84ToGcj02(39.9, 116.4);
        assertEquals(gcj[0], LocationCache.displayPoint.getLatitude(), 0);
        assertEquals(gcj[1], LocationCache.displayPoint.getLongitude(), 0);
        assertTrue(Math.abs(gcj[1] - 116.4) > 0.001); // some hundred metres: one conversion, not two
        LocationInfo info = LocationCache.getLocationInfo();
        assertEquals(gcj[0], info.latitude, 0); // labelled gcj02
        assertEquals("GPS", info.locationType);
        // A round trip through gcj02ToWgs84 returns the original coordinates to within 1e-6
        // degrees.
        assertTrue(LocationCache.needsConversion());
        double[] back = CoordinateConverter.gcj02ToWgs84(gcj[0], gcj[1]);
        assertEquals(39.9, back[0], 1e-6);
        assertEquals(116.4, back[1], 1e-6);

        fix(37.56, 126.97, "KR"); // Seoul lies inside China's bounding box
        // Once the new fix is geocoded outside China, the display point equals the raw one and
        // needsConversion turns false.
        assertEquals(126.97, LocationCache.displayPoint.getLongitude(), 0);
        assertEquals(126.97, LocationCache.getLocationInfo().longitude, 0);
        assertFalse(LocationCache.needsConversion());
        LocationCache.stopLocation();
    }

    @Test
    public void baiduFixInChinaIsNotConvertedTwice() {
        LocationCache.requestLocation(app, codes::add, "b");
        BDLocation fix = new BDLocation(); // the client's GCJ-02 fix
        ReflectionHelpers.setField(fix, "latitude", 39.9);
        ReflectionHelpers.setField(fix, "longitude", 116.4);
        ReflectionHelpers.setField(fix, "country", "中国");
        // Calls the manager's location listener directly with the fix, so no location client has
        // to run.
        Object mgr = ReflectionHelpers.getStaticField(LocationCache.class, "locMgr");
        ((BDLocationListener) ReflectionHelpers.getField(mgr, "locationListener")).onReceiveLocation(fix);
        // The display point is the fix itself, within 1e-6 degrees.
        assertEquals(39.9, LocationCache.displayPoint.getLatitude(), 1e-6);
        assertEquals(116.4, LocationCache.displayPoint.getLongitude(), 1e-6);
        double[] wgs = CoordinateConverter.gcj02ToWgs84(39.9, 116.4);
        // The raw point is the fix converted back to WGS-84.
        assertEquals(wgs[1], LocationCache.rawPoint.getLongitude(), 1e-9);
        LocationCache.stopLocation();
    }
}
