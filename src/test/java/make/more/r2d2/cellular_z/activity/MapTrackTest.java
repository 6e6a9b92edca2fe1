package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;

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
import make.more.r2d2.cellular_z.app.InitConfigLoader;
import make.more.r2d2.cellular_z.base.CellBaseDao;
import make.more.r2d2.cellular_z.base.LteBase;
import make.more.r2d2.cellular_z.map.MapBox;

/** A member's recorded track goes on the map (Mapbox, the default) coloured by the chosen metric, lines to its bases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class MapTrackTest {

    /** "lat,lon" -> the colour at the centre of the point's marker; the base's marker and lines apart. */
    private static Map<String, String> points(Launch phone) {
        Object layer = ReflectionHelpers.getField(phone.top(), "mapView");
        assertTrue(layer instanceof MapBox);
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(layer, "polylineManager"), "items")).size());
        List<PointAnnotation> list = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(layer, "pointManager"), "getAnnotations");
        Map<String, String> points = new TreeMap<>();
        for (PointAnnotation p : list) {
            if (p.getData().getAsJsonObject().has("type")) continue; // the base
            Bitmap icon = p.getIconImage();
            points.put(p.getPoint().latitude() + "," + p.getPoint().longitude(), Integer.toHexString(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
        }
        return points;
    }

    /** A member with a cached config (fixes from the phone's own GPS) and a base serving the first cell records three fixes. */
    static Launch recordTrack(String config) throws Exception {
        BillingClient.TEST_OWNED_PURCHASES.add(new Purchase("GPA.1", "token-1", 1700000000000L, Purchase.PurchaseState.PURCHASED, "vip"));
        RuntimeEnvironment.getApplication().getSharedPreferences("InitConfig", 0).edit().putString("InitConfig", config).commit();
        ReflectionHelpers.setStaticField(InitConfigLoader.class, "prefs", null);
        ReflectionHelpers.setStaticField(InitConfigLoader.class, "config", null);
        LteBase base = new LteBase(); // an imported base serving the first cell
        base.eci = 123456789;
        base.lat = 31.231f;
        base.lon = 121.4735f;
        CellBaseDao.saveLte(base);
        return new Launch().exec("grant").exec("sim 0 460 00 CMCC")
                .exec("cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-95 rsrq=-10 sinr=12")
                .exec("gps 31.2304 121.4737").exec("start").exec("wait 6000").exec("dialog negative")
                .exec("gps 31.2306 121.47395").exec("cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-105 rsrq=-12 sinr=5")
                .exec("wait 2000")
                .exec("gps 31.2308 121.4742").exec("cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456790 pci=302 earfcn=1850 rsrp=-80 rsrq=-8 sinr=20")
                .exec("wait 2000");
    }

    @Test
    public void recordedTrackIsDrawnColouredByMetric() throws Exception {
        Launch phone = recordTrack("{\"loc_vip\":\"s\"}").exec("click btn_map").exec("wait 1500");
        assertEquals(MapTrackActivity.class, phone.top().getClass());
        // RSRP on its gradient from -140 to -40: one point a fix, the cell's colour at it; the base linked to the first two
        assertEquals("{31.2304,121.4737=ff827254, 31.2306,121.47395=ff876850, 31.2308,121.4742=ff7a8259}", points(phone).toString());

        phone.exec("click rbto_sinr"); // SINR 12, 5 and 20 dB on its gradient from -30 to 40; drawn again, the lines not doubled
        assertEquals("{31.2304,121.4737=ff7a8259, 31.2306,121.47395=ff7f7755, 31.2308,121.4742=ff748d5d}", points(phone).toString());
        assertTrue(phone.screen(), phone.screen().contains("(GradientView) -30 40"));
    }
}
