package make.more.r2d2.cellular_z.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A row of an exported track CSV read back as a playback point. */
@RunWith(RobolectricTestRunner.class)
public class CacheCellTest {

    private static String[] row(String time, String lat, String lon) {
        String[] s = new String[39];
        Arrays.fill(s, "");
        s[0] = time;
        s[1] = lat;
        s[2] = lon;
        s[3] = "LTE";
        return s;
    }

    @Test
    public void csvRowParsing() throws Exception {
        String[] s = row("20240101 10:00:00.000", "31.2304", "121.4737");
        s[6] = "5000000000"; // NR-CI, beyond an int
        s[16] = "123456789";
        s[20] = "-95";
        s[22] = "7.5"; // SINR, CDMA and EVDO Ec/Io are kept in tenths, cut toward zero
        s[35] = "-3.45";
        s[37] = "-12";
        CacheCell c = new CacheCell(s);
        assertEquals("LTE 123456789 -95 75 -34 -120 5000000000", c.cell0.type + " " + c.cell0.eci + " " + c.cell0.rsrp + " "
                + c.cell0.sinr + " " + c.cell0.cdmaecio + " " + c.cell0.evdoecio + " " + c.cell0.nci);
        assertNull(c.cell0.rsrq);
        assertEquals(31.2304, c.wgsLoc.getLatitude(), 0);
        assertEquals(121.4737, c.wgsLoc.getLongitude(), 0);
        // drawn on the Chinese map shifted to GCJ-02, a few hundred metres at most
        assertTrue(c.gcjLoc.latitude != 31.2304 && Math.abs(c.gcjLoc.latitude - 31.2304) < 0.01 && Math.abs(c.gcjLoc.longitude - 121.4737) < 0.01);

        CacheCell noFix = new CacheCell(row("20240101 10:00:01.000", "", ""));
        assertNull(noFix.wgsLoc);
        assertNull(noFix.gcjLoc);

        s[20] = "n/a"; // the loader answers these with "This file cannot be played back"
        assertThrows(NumberFormatException.class, () -> new CacheCell(s));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new CacheCell(Arrays.copyOf(s, 20)));
    }
}
