package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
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

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.app.CacheCell;
import make.more.r2d2.cellular_z.app.InitConfigLoader;
import make.more.r2d2.cellular_z.base.CellBaseDao;
import make.more.r2d2.cellular_z.base.LteBase;
import make.more.r2d2.cellular_z.map.MapBaidu;

/** J17: a member's exported track plays back from the cache files (Baidu map by config); other exports are refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class MapPlayBackTest {

    @Test
    public void exportedTrackPlaysBackWithItsBasesAndNmeaIsRefused() throws Exception {
        BillingClient.TEST_OWNED_PURCHASES.add(new Purchase("GPA.1", "token-1", 1700000000000L, Purchase.PurchaseState.PURCHASED, "vip"));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("InitConfig", 0).edit() // the config cached by an earlier run, read at start
                .putString("InitConfig", "{\"loc_vip\":\"s\",\"map\":{\"gg_vip\":\"baidu\"}}").commit();
        ReflectionHelpers.setStaticField(InitConfigLoader.class, "prefs", null);
        ReflectionHelpers.setStaticField(InitConfigLoader.class, "config", null);
        LteBase base = new LteBase(); // an imported base serving the first cell
        base.eci = 123456789;
        base.name = "Tower";
        base.lat = 31.231f;
        base.lon = 121.4735f;
        CellBaseDao.saveLte(base);

        Launch phone = new Launch().exec("grant").exec("sim 0 460 00 CMCC")
                .exec("cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-95 rsrq=-10 sinr=12")
                .exec("gps 31.2304 121.4737").exec("start").exec("wait 6000").exec("dialog negative")
                .exec("gps 31.2306 121.47395").exec("cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-105 rsrq=-12 sinr=5")
                .exec("wait 2000")
                .exec("gps 31.2308 121.4742").exec("cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456790 pci=302 earfcn=1850 rsrp=-80 rsrq=-8 sinr=20")
                .exec("wait 2000").exec("click btn_map").exec("click img_export").exec("back")
                .exec("click tv_cache_file_mgr").exec("item recycler_view 0").exec("click img_play").exec("wait 1500");
        assertEquals(MapPlayBackActivity.class, phone.top().getClass());
        Object layer = ReflectionHelpers.getField(phone.top(), "mapView");
        assertTrue(layer instanceof MapBaidu);

        Map<String, String> points = new TreeMap<>();
        int bases = 0, lines = 0;
        for (Object o : (List<?>) ReflectionHelpers.getField(((MapBaidu) layer).getView().getMap(), "overlays")) {
            if (o instanceof PolylineOptions) lines++;
            if (!(o instanceof MarkerOptions)) continue;
            Bundle extra = ReflectionHelpers.getField(o, "extraInfo");
            if (extra.containsKey("base")) bases++;
            CacheCell cell = (CacheCell) extra.getSerializable("cell");
            if (cell == null) continue;
            Bitmap icon = ReflectionHelpers.getField(ReflectionHelpers.getField(o, "icon"), "bitmap");
            points.put(cell.wgsLoc.getLatitude() + "," + cell.wgsLoc.getLongitude(), Integer.toHexString(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
        }
        // RSRP, the first metric the file holds: -95, -105 and -80 on the gradient from -140 to -40
        assertEquals("{31.2304,121.4737=ff827254, 31.2306,121.47395=ff876850, 31.2308,121.4742=ff7a8259}", points.toString());
        assertEquals(1, bases);
        assertEquals(2, lines); // the base to each point its cell served

        File nmea = new File(app.getFilesDir(), "x-NMEA.CSV");
        Files.write(nmea.toPath(), "\"TIME\",\"MESSAGE\"\r\n\"20240101 10:00:00.000\",\"$GPGGA\"\r\n".getBytes());
        Object shown = phone.top();
        phone.exec("am .activity.MapPlayBackActivity data=" + nmea.getPath());
        assertEquals(shown, phone.top());
        assertTrue(phone.screen(), phone.screen().contains("toast: This file cannot be played back"));
    }
}
