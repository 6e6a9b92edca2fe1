package make.more.r2d2.cellular_z.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import make.more.r2d2.cellular.pojo.Cell;

/** The colour a signal value gets from its metric's six bounds: a gradient, or five sections for members. */
@RunWith(RobolectricTestRunner.class)
public class SignalColorsTest {

    private static String rsrp(Integer value) {
        Cell cell = new Cell();
        cell.rsrp = value;
        return Integer.toHexString(SignalColors.rsrpColor(cell));
    }

    @Test
    public void colourByThresholds() {
        SignalColors.useSection = false; // the gradient from 0x994444 at -140 to 0x66aa66 at -40; outside or none: blank
        assertEquals("ff994444 ff827254 ff66aa66 66000000 66000000 66000000",
                rsrp(-140) + " " + rsrp(-95) + " " + rsrp(-40) + " " + rsrp(-141) + " " + rsrp(-39) + " " + rsrp(null));

        SignalColors.useSection = true; // sections are [bound, next bound); the last bound itself falls back to the gradient
        SignalColors.resetSectionCounts();
        assertEquals("ff994444 ffaa8888 ffaa8888 ff6666aa ff5ececa ff66aa66 ff66aa66 66000000",
                rsrp(-140) + " " + rsrp(-120) + " " + rsrp(-101) + " " + rsrp(-100) + " " + rsrp(-61) + " " + rsrp(-41) + " " + rsrp(-40) + " " + rsrp(-30));
        assertArrayEquals(new int[] {1, 2, 1, 1, 1}, SignalColors.getSectionCounts());

        Cell cell = new Cell(); // SINR is held in tenths of a dB against bounds in tenths
        cell.sinr = 399;
        assertEquals(SignalColors.SIGNAL_COLORS[4], SignalColors.sinrColor(cell));
    }
}
