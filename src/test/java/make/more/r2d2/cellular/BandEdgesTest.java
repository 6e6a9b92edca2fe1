/*
 * Pins the band tables of the three channel-number calculators at the first and last channels of
 * bands and at the gaps between them. Three helpers flatten each lookup into a short string or
 * list. The EARFCN helper gives the channel pair, frequencies and band. The GSM helper gives each
 * band name and frequency pair, joined with semicolons. The NR helper gives each frequency and
 * band. Each test then checks channels on both sides of a boundary, including channels that fall
 * in no band.
 */
package make.more.r2d2.cellular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calculators' tables at the edges of their bands */
@RunWith(RobolectricTestRunner.class)
public class BandEdgesTest {

    private static String earfcn(int n) {
        EarfcnUtil.EarfcnInfo info = EarfcnUtil.findInfo(n);
        // desc() alternates a label and a value, so indexes 1, 3 and 5 are the values for channel,
        // frequency and band. The result is null when no band holds the channel.
        return info == null ? null : info.desc().get(1) + " " + info.desc().get(3) + " " + info.desc().get(5);
    }

    private static String gsm(int n) {
        StringBuilder out = new StringBuilder();
        // getArfcnInfos returns a fixed array with null in unused slots, so the nulls are skipped.
        // An empty result string means no band matched.
        for (ArfcnUtil.ArfcnInfo info : ArfcnUtil.getArfcnInfos(n)) if (info != null) out.append(info.desc().get(1)).append(' ').append(info.desc().get(5)).append(';');
        return out.toString();
    }

    private static List<String> nr(int n) {
        List<String> out = new ArrayList<>();
        for (NR_ArfcnUtil.NrArfcnInfo info : NR_ArfcnUtil.getArfcnInfos(n)) out.add(info.desc().get(3) + " " + info.desc().get(5));
        return out;
    }

    @Test
    public void earfcnBands() {
        // Channel 599 is the last downlink channel of band 1, and 600 is the first of band 2.
        assertEquals("599/18599 2169.9/1979.9 MHz 1 FDD", earfcn(599));
        assertEquals("600/18600 1930/1850 MHz 2 FDD", earfcn(600));
        assertEquals("599/18599 2169.9/1979.9 MHz 1 FDD", earfcn(18599)); // found from its uplink too
        assertEquals("9919/27809 467.4/457.4 MHz 31 FDD", earfcn(9919));
        assertEquals("9920 1452 MHz 32 FDD", earfcn(9920)); // downlink only
        assertNull(earfcn(10360));
        assertNull(earfcn(35999));
        assertEquals("36000 1900 MHz 33 TDD", earfcn(36000));
        assertEquals("56739 3699.9 MHz 48 TDD", earfcn(56739));
        assertNull(earfcn(65535));
        // 65536, the first channel past the 16-bit range, starts band 65 and pairs with uplink
        // 131072.
        assertEquals("65536/131072 2110/1920 MHz 65 FDD", earfcn(65536));
        assertEquals("67335 2199.9 MHz 66 FDD", earfcn(67335)); // above band 66's uplink range: downlink only
        assertEquals("262143 5849.9 MHz 255 FDD", earfcn(262143));
        assertNull(earfcn(262144));
    }

    @Test
    public void gsmBands() {
        assertEquals("GSM 900 959.8/914.8 MHz;", gsm(124));
        assertEquals("", gsm(125));
        assertEquals("GSM 850 869.2/824.2 MHz;", gsm(128));
        assertEquals("DCS 1800 1805.2/1710.2 MHz;PCS 1900 1930.2/1850.2 MHz;", gsm(512));
        assertEquals("DCS 1800 1865/1770 MHz;", gsm(811));
        assertEquals("", gsm(886));
        assertEquals("R-GSM 900 921.2/876.2 MHz;", gsm(955));
        assertEquals("E-GSM 900 925.2/880.2 MHz;", gsm(975));
    }

    @Test
    public void nrRasterAndBands() {
        // Frequencies are in kHz. Below channel 600000 the raster steps 5 kHz, so 599999 × 5 =
        // 2999995. Channel 600000 begins a new segment at 3000000 kHz.
        assertEquals(2999995, NR_ArfcnUtil.arfcnToFreq(599999));
        assertEquals(3000000, NR_ArfcnUtil.arfcnToFreq(600000));
        // The reverse lookup rounds down. 2999999 kHz lies between two raster points and gives the
        // lower channel, 599999.
        assertEquals(599999, NR_ArfcnUtil.freqToArfcn(2999999));
        // 653333 is the top of the range shared by n77 and n78, so both bands are listed. The next
        // channel, 653334, falls only in n77.
        assertEquals(List.of("3799.995 MHz 77 TDD", "3799.995 MHz 78 TDD"), nr(653333));
        assertEquals(List.of("3800.01 MHz 77 TDD"), nr(653334));
        assertTrue(nr(693333).isEmpty());
        assertEquals(List.of("4400.01 MHz 79 TDD"), nr(693334));
        assertEquals(List.of("4999.995 MHz 79 TDD"), nr(733333));
        assertTrue(nr(733334).isEmpty());
        assertTrue(nr(2016666).isEmpty());
        // One downlink channel can belong to several FDD bands, and all of them are returned. Here
        // they are n1, n65 and n66, each with its own uplink frequency.
        assertEquals(List.of("2110/1920 MHz 1 FDD", "2110/1920 MHz 65 FDD", "2110/1710 MHz 66 FDD"), nr(422000));
        // One lookup per channel: an FDD uplink is not a match; the supplementary uplinks are, when nothing else is.
        assertEquals("1750 MHz 80/86 SUL", NR_ArfcnUtil.getArfcnInfo(350000).desc().get(3) + " " + NR_ArfcnUtil.getArfcnInfo(350000).desc().get(5));
    }
}
