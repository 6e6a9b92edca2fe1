/*
 * Records a three-fix track as a member whose config picks the Baidu map, exports it from the
 * track map, then opens it again from the cache file list for playback. The playback map's
 * overlays are read by reflection to get each fix marker's colour and position, the base marker
 * and the lines. A tap on a fix then opens its info window. Last, an NMEA export is fed straight
 * to the playback screen, which must refuse it and stay where it was.
 */
package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.app.CacheCell;
import make.more.r2d2.cellular_z.map.MapBaidu;

/** A member's exported track plays back from the cache files (Baidu map by config); other exports are refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class MapPlayBackTest {

    @Test
    public void exportedTrackPlaysBackWithItsBasesAndNmeaIsRefused() throws Exception {
        // The map config value "baidu" is what the playback map is expected to follow with a
        // MapBaidu; item 0 of the cache list is the file opened for play, and the 1500 ms wait
        // lets the overlays be drawn.
        Launch phone = MapTrackTest.recordTrack("{\"loc_vip\":\"s\",\"map\":{\"gg_vip\":\"baidu\"}}")
                .exec("click btn_map").exec("click img_export").exec("back")
                .exec("click tv_cache_file_mgr").exec("item recycler_view 0").exec("click img_play").exec("wait 1500");
        assertEquals(MapPlayBackActivity.class, phone.top().getClass());
        Object layer = ReflectionHelpers.getField(phone.top(), "mapView");
        assertTrue(layer instanceof MapBaidu);

        Map<String, String> points = new TreeMap<>();
        int bases = 0, lines = 0;
        MarkerOptions first = null;
        // Each overlay is sorted by its options type: polylines are only counted, and markers are
        // keyed by their cell's WGS position in a TreeMap so the string compared below has a fixed
        // order; a marker without a cell, such as the base's, adds no point.
        for (Object o : (List<?>) ReflectionHelpers.getField(((MapBaidu) layer).getView().getMap(), "overlays")) {
            if (o instanceof PolylineOptions) lines++;
            if (!(o instanceof MarkerOptions)) continue;
            Bundle extra = ReflectionHelpers.getField(o, "extraInfo");
            if (extra.containsKey("base")) bases++;
            CacheCell cell = (CacheCell) extra.getSerializable("cell");
            if (cell == null) continue;
            if (first == null) first = (MarkerOptions) o;
            Bitmap icon = ReflectionHelpers.getField(ReflectionHelpers.getField(o, "icon"), "bitmap");
            // The colour is sampled at the icon's centre pixel as hex; on the -140 to -40 range
            // the three fixes sit at (rsrp + 140) / 100, that is 0.45, 0.35 and 0.6 of the way
            // along.
            points.put(cell.wgsLoc.getLatitude() + "," + cell.wgsLoc.getLongitude(), Integer.toHexString(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
        }
        // RSRP, the first metric the file holds: -95, -105 and -80 on the gradient from -140 to -40
        assertEquals("{31.2304,121.4737=ff827254, 31.2306,121.47395=ff876850, 31.2308,121.4742=ff7a8259}", points.toString());
        // Only the first two fixes carry cell 123456789, the base's eci; the third moved to
        // 123456790, which has no base, so it gets no line.
        assertEquals(1, bases);
        assertEquals(2, lines); // the base to each point its cell served

        // a tap on a point opens its window, 240dp wide as on Mapbox
        MapView view = ((MapBaidu) layer).getView();
        // screenRect is called on the marker options with the map to find where its icon lies in
        // the map view; adding the view's window location turns that into the window coordinates
        // the tap command takes.
        RectF r = ReflectionHelpers.callInstanceMethod(first, "screenRect", ClassParameter.from(BaiduMap.class, view.getMap()));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        phone.exec("tap " + (at[0] + r.centerX()) + " " + (at[1] + r.centerY()));
        // 240dp at the xhdpi qualifier's density of 2 comes to 480 px.
        assertEquals(480, ((View) ReflectionHelpers.getField(layer, "rootView")).getWidth());

        // A log with a TIME,MESSAGE header and one GGA row is not a track, so launching playback
        // with it must leave the previous screen on top and show the refusal toast.
        File nmea = new File(RuntimeEnvironment.getApplication().getFilesDir(), "x-NMEA.CSV");
        Files.write(nmea.toPath(), "\"TIME\",\"MESSAGE\"\r\n\"20240101 10:00:00.000\",\"$GPGGA\"\r\n".getBytes());
        Object shown = phone.top();
        phone.exec("am .activity.MapPlayBackActivity data=" + nmea.getPath());
        assertEquals(shown, phone.top());
        assertTrue(phone.screen(), phone.screen().contains("toast: This file cannot be played back"));
    }
}
