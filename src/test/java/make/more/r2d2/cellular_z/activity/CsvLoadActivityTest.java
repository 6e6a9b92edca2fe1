package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.base.Base;
import make.more.r2d2.cellular_z.base.CellBaseDao;
import make.more.r2d2.cellular_z.base.LteBase;

/**
 * Import rules: the header is the first row of more than 3 fields; columns pair with the base fields in the
 * order R.array.*_base_names shows them; LTE's ECI comes from eNB-cell or from eNB and CI; unpaired
 * columns go into extra; the charset comes from a BOM, else from detection.
 */
@RunWith(RobolectricTestRunner.class)
public class CsvLoadActivityTest {
    private Launch phone;

    private String push(String name, byte[] content) throws Exception {
        File f = File.createTempFile("csv", ".csv");
        Files.write(f.toPath(), content);
        phone.exec("push " + f + " /sdcard/" + name);
        return "/sdcard/" + name;
    }

    @Test
    public void headerPairingEciExtraAndCharset() throws Exception {
        BillingClient.TEST_OWNED_PURCHASES.add(new Purchase("GPA.1", "token-1", 1700000000000L, Purchase.PurchaseState.PURCHASED, "vip"));
        phone = new Launch().exec("grant").exec("start").exec("wait 6000").exec("dialog negative");

        // no row of more than 3 fields: the file ends the search, the user is asked for a CSV file and keeps the path input
        phone.exec("am .activity.CsvLoadActivity data=" + push("narrow.csv", "a,b,c\n1,2,3\n".getBytes())).exec("click base_gsm");
        assertTrue(phone.screen(), phone.screen().contains("toast: Choose a CSV file"));
        assertEquals(View.VISIBLE, ((CsvLoadActivity) phone.top()).layout_input.getVisibility());
        phone.exec("back");

        int[] arrays = {R.array.lte_base_names, R.array.gsm_base_names, R.array.wcdma_base_names, R.array.cdma_base_names, R.array.nr_base_names};
        String[] kinds = {"lte", "gsm", "wcdma", "cdma", "nr"};
        for (int t = 0; t < 5; t++) { // each header is its array, in order: column k holds 10 + k
            String[] names = phone.top().getResources().getStringArray(arrays[t]);
            StringBuilder csv = new StringBuilder("exported,2024\n").append(String.join(",", names)).append(",vendor\n");
            for (int k = 0; k < names.length; k++) csv.append(k == 0 ? "n" + t : k == 1 ? "121.5" : k == 2 ? "31.5" : names[k].equals("ECI") ? "100-3" : String.valueOf(10 + k)).append(',');
            if (t == 0) csv.append("ZTE\nm,121.5,31.5,,,,,,200,7,\n"); else csv.append("ZTE\n"); // LTE: a second row with ECI from eNB and CI
            phone.exec("am .activity.CsvLoadActivity data=" + push(kinds[t] + ".csv", csv.toString().getBytes())).exec("click base_" + kinds[t]);
            for (int k = 0; k < names.length; k++) phone.exec("item layout_key_need " + k).exec("item layout_key_all " + k);
            phone.exec("click tv_load_data");
            for (int i = 0; i < 100 && phone.top() instanceof CsvLoadActivity; i++) phone.exec("wait 200");
            assertTrue(phone.screen(), phone.screen().contains("toast: " + (t == 0 ? 2 : 1) + " records imported"));

            Base base = CellBaseDao.searchByName(new String[] {"n" + t}, t + 1, 11).get(0);
            assertEquals(121.5f, base.lon, 0);
            assertEquals(31.5f, base.lat, 0);
            assertEquals("{\"vendor\":\"ZTE\"}", base.extra);
            for (int k = 3; k < (t == 0 ? 8 : names.length); k++) { // LTE's eNB and CI build the ECI
                String field = names[k].equals("NR-ARFCN") ? "narfcn" : names[k].toLowerCase();
                assertEquals(names[k], names[k].equals("ECI") ? "25603" : String.valueOf(10 + k), String.valueOf(base.getClass().getField(field).get(base)));
            }
        }
        assertEquals(200 * 256 + 7, ((LteBase) CellBaseDao.searchByName(new String[] {"m"}, 1, 11).get(0)).eci);

        // charset: a BOM names it (and is skipped), else it is detected
        CsvLoadActivity load = (CsvLoadActivity) phone.exec("am .activity.CsvLoadActivity data=/sdcard/nr.csv").top();
        String text = "名称,经度,纬度,地址\n福州路,121.4745,31.2305,黄浦区福州路\n";
        byte[][] files = {concat(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, text.getBytes("UTF-8")),
                concat(new byte[] {(byte) 0xFF, (byte) 0xFE}, text.getBytes("UTF-16LE")), text.getBytes("GBK"), text.getBytes("UTF-8")};
        for (byte[] content : files) {
            File f = File.createTempFile("enc", ".csv");
            Files.write(f.toPath(), content);
            assertEquals("名称,经度,纬度,地址", new BufferedReader(load.openFileReader(f)).readLine());
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
