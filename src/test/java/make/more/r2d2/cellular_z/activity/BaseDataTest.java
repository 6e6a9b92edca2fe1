package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import make.more.r2d2.cellular_z.Launch;

/** The base data as a member (billing made paid by test code): import a GBK file, count, query, map, delete. */
@RunWith(RobolectricTestRunner.class)
public class BaseDataTest {

    @Test
    public void importCountQueryMapAndDelete() throws Exception {
        BillingClient.TEST_OWNED_PURCHASES.add(new Purchase("GPA.1", "token-1", 1700000000000L, Purchase.PurchaseState.PURCHASED, "vip"));
        File csv = File.createTempFile("gsm", ".csv");
        Files.write(csv.toPath(), "名称,经度,纬度,LAC,CI,地址\n福州路,121.4745,31.2305,6100,12345,黄浦区\n".getBytes("GBK"));
        Launch phone = new Launch().exec("grant").exec("push " + csv + " /sdcard/b/gsm.csv").exec("start").exec("wait 6000")
                .exec("dialog negative").exec("click btn_about").exec("click layout_base_data") // the base-data hub
                .exec("click gsm_add").exec("item recycler_view 0").exec("item recycler_view 0"); // from the in-app browser
        for (int[] pair : new int[][] {{0, 0}, {1, 1}, {2, 2}, {4, 3}, {5, 4}}) { // Name Longitude Latitude LAC CI; 地址 stays unpaired
            phone.exec("item layout_key_need " + pair[0]).exec("item layout_key_all " + pair[1]);
        }
        phone.exec("click tv_load_data");
        for (int i = 0; i < 100 && phone.top() instanceof CsvLoadActivity; i++) phone.exec("wait 200"); // the import runs in the background
        String screen = phone.screen();
        assertTrue(screen, screen.contains("GSM 1 records") && screen.contains("toast: 1 records imported"));

        screen = phone.exec("click gsm_search").exec("type edit_text1 6100").exec("type edit_text2 1").exec("click tv_query").screen(); // query by key
        assertTrue(screen, screen.contains("(KeyValueFormView) Not found"));
        screen = phone.exec("type edit_text2 12345").exec("click tv_query").screen();
        assertTrue(screen, screen.contains("(KeyValueFormView) base 福州路 地址 黄浦区"));
        MapBasesActivity map = (MapBasesActivity) phone.exec("click img_map").top(); // the map with the query's results
        assertEquals(CsvQueryActivity.lastResults, map.results);
        assertEquals("福州路", map.results.get(0).name);

        map = (MapBasesActivity) phone.exec("back").exec("back").exec("click gsm_map").top();
        assertNull(map.results); // nothing in view
        map.mapView.moveCenter(31.2304, 121.4737); // the user pans to the base: the viewport loads when the move ends
        phone.exec("wait 1000");
        assertEquals("福州路", map.results.get(0).name);
        assertTrue(phone.exec("type edit_text 州路").screen().contains("福州路")); // name search
        Locale.setDefault(Locale.GERMANY); // a comma as the decimal separator
        screen = phone.exec("item recycler_view 0").exec("wait 1000").exec("click bto_geo").exec("click bto_sat").screen();
        Locale.setDefault(Locale.US);
        assertTrue(screen, screen.contains("LAC 6100 CI 12345") && screen.matches("(?s).*data=geo:0,0\\?q=31\\.\\d+,121\\.\\d+\\(福州路\\).*"));
        assertEquals("Map", map.satButton.getText().toString());

        screen = phone.exec("back").exec("click gsm_del").exec("click del_all").screen(); // delete
        assertTrue(screen, screen.contains("GSM 0 records") && screen.contains("toast: Deleted"));
    }
}
