package make.more.r2d2.cellular_z.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import make.more.r2d2.cellular_z.Launch;

/** The base tables as a member sees them: by key (with the code's fallbacks), by viewport, by name, by spot. */
@RunWith(RobolectricTestRunner.class)
public class CellBaseDaoTest {

    private static <B extends Base> B base(B b, String name, float lat, float lon) {
        b.name = name;
        b.lat = lat;
        b.lon = lon;
        return b;
    }

    @Test
    public void queriesByKeyViewportNameAndSpot() throws Exception {
        BillingClient.TEST_OWNED_PURCHASES.add(new Purchase("GPA.1", "token-1", 1700000000000L, Purchase.PurchaseState.PURCHASED, "vip"));
        new Launch().exec("grant").exec("start").exec("wait 6000");
        LteBase enb = base(new LteBase(), "eNB only", 31.2f, 121.4f);
        enb.eci = 482253;
        LteBase cell = base(new LteBase(), "cell one", 31.2f, 121.4f);
        cell.eci = 123456790;
        CellBaseDao.saveLte(enb);
        CellBaseDao.saveLte(cell);
        WcdmaBase w = base(new WcdmaBase(), "w", 31.3f, 121.5f);
        w.lac = 6200;
        w.ci = 1;
        CellBaseDao.saveWcdma(w);
        CdmaBase c = base(new CdmaBase(), "c", 31.3f, 121.5f);
        c.nid = 1;
        c.bid = 5001;
        c.sid = 13824;
        CellBaseDao.saveCdma(c);
        NrBase nr = base(new NrBase(), "nr", 31.3f, 121.5f);
        nr.nci = 6001234567L;
        CellBaseDao.saveNr(nr);

        assertEquals("cell one", CellBaseDao.findLte(123456790).name);
        assertEquals("eNB only", CellBaseDao.findLte(123456789).name); // no such cell: its eNB (eci / 256)
        assertEquals("w", CellBaseDao.findWcdma(6200, 131073).name); // no such ci: its low 16 bits
        assertEquals("c", CellBaseDao.findCdma(1, 5001, 13824).name);
        assertNull(CellBaseDao.findCdma(13824, 5001, 1));
        assertEquals("nr", CellBaseDao.findNr(6001234567L).name);
        assertNull(CellBaseDao.findGsm(1, 2));

        // viewport: inside the box (northeast, southwest), of the type's own table
        assertEquals(2, CellBaseDao.queryLteInBounds(new LatLng(31.21, 121.41), new LatLng(31.19, 121.39)).size());
        assertNull(CellBaseDao.queryLteInBounds(new LatLng(31.21, 121.399), new LatLng(31.19, 121.39)));
        assertNull(CellBaseDao.queryWcdmaInBounds(new LatLng(31.21, 121.41), new LatLng(31.19, 121.39)));

        // names: every word within the name, at most the limit; the same spot
        for (int i = 0; i < 12; i++) CellBaseDao.saveLte(base(new LteBase(), "site " + i + " east", 31.5f, 121.5f));
        assertEquals(11, CellBaseDao.searchByName(new String[] {"east", "site"}, CellBaseDao.TYPE_LTE, 11).size());
        assertEquals("site 10 east", CellBaseDao.searchByName(new String[] {"10", "east"}, CellBaseDao.TYPE_LTE, 11).get(0).name);
        assertEquals(2, CellBaseDao.queryNearbyByBase(enb).size());
        Locale.setDefault(Locale.GERMANY); // a comma as the decimal separator
        assertEquals(2, CellBaseDao.queryNearbyByBase(enb).size());
    }
}
