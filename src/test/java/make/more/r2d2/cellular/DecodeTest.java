/*
 * Checks the decoders that turn numbers read from the phone into readable facts. EARFCN, NR-ARFCN
 * and GSM ARFCN become bands and frequencies. An ICCID becomes a masked number prefix, operator,
 * region, year and supplier. The desc() lists alternate a label and a value, and the asserts
 * compare them whole or pick values by odd index.
 */
package make.more.r2d2.cellular;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DecodeTest {

    @Test
    public void channelNumbersGiveBandAndFrequencies() {
        // EARFCN: band 3 downlink 1300 pairs with uplink 19300; TDD band 41; none at 10400.
        assertEquals(Arrays.asList("EARFCN \u25BC\u25B2", "1300/19300", "FREQ \u25BC\u25B2", "1815/1720 MHz", "BAND", "3 FDD"),
                EarfcnUtil.findInfo(1300).desc());
        assertEquals("41 TDD", EarfcnUtil.findInfo(40936).desc().get(5));
        assertNull(EarfcnUtil.findInfo(10400));

        // NR-ARFCN: n77/n78 share 3.5 GHz; FR2 counts from 24250.08 MHz (TS 38.104).
        assertEquals(Arrays.asList("NR-ARFCN", "633333", "NR-FREQ", "3499.995 MHz", "NR-BAND", "77/78 TDD"),
                NR_ArfcnUtil.getArfcnInfo(633333).desc());
        assertEquals(Arrays.asList("28000.08 MHz", "257/261 TDD"),
                Arrays.asList(NR_ArfcnUtil.getArfcnInfo(2079167).desc().get(3), NR_ArfcnUtil.getArfcnInfo(2079167).desc().get(5)));
        assertEquals(24250080, NR_ArfcnUtil.arfcnToFreq(2016667));
        // Channel 3279166 lies beyond the NR table, so its frequency is -1 and its desc() is
        // empty.
        assertEquals(-1, NR_ArfcnUtil.arfcnToFreq(3279166));
        // The reverse lookup rounds down, to the last channel below the FR2 start.
        assertEquals(2016666, NR_ArfcnUtil.freqToArfcn(24250000));
        assertTrue(NR_ArfcnUtil.getArfcnInfo(3279166).desc().isEmpty());
        // FDD n1: the uplink sits at the same offset; getArfcnInfos also finds it from the uplink.
        assertEquals("428000/390000", NR_ArfcnUtil.getArfcnInfos(428000).get(0).desc().get(1));
        assertEquals("428000/390000", NR_ArfcnUtil.getArfcnInfos(390000).get(0).desc().get(1));

        // GSM: 600 is DCS 1800 and PCS 1900; 1000 is E-GSM; 2000 is in no band.
        ArfcnUtil.ArfcnInfo[] overlap = ArfcnUtil.getArfcnInfos(600);
        assertEquals(Arrays.asList("BAND", "DCS 1800", "ARFCN", "600", "FREQ \u25BC\u25B2", "1822.8/1727.8 MHz"), overlap[0].desc());
        assertEquals("PCS 1900", overlap[1].designation.band);
        // Channel 600 is read on each band's own raster: PCS 1900 gives 1947.8 MHz downlink, where
        // DCS 1800 gives 1822.8 MHz.
        assertEquals(1947.8, overlap[1].freq_dl, 1e-9);
        ArfcnUtil.ArfcnInfo egsm = ArfcnUtil.getArfcnInfos(1000)[0];
        assertEquals("E-GSM 900", egsm.designation.band);
        assertEquals(885.2, egsm.freq_ul, 1e-9);
        // The array here has two slots. The unused slot is null, and for channel 2000 both slots
        // are null.
        assertNull(ArfcnUtil.getArfcnInfos(1000)[1]);
        assertArrayEquals(new ArfcnUtil.ArfcnInfo[2], ArfcnUtil.getArfcnInfos(2000));
    }

    @Test
    public void iccidDecodes() {
        IccidAnalyser.IccidInfo mobile = IccidAnalyser.analyse("89860091011921234567");
        assertEquals(Arrays.asList("1391*******", "中国移动", "北京", null, "2019", "武汉天喻"), Arrays.asList(mobile.msisdn,
                mobile.operator, mobile.province, mobile.city, mobile.year, mobile.supplier));
        // An ICCID ending in a letter still decodes, here including a city code and a year.
        IccidAnalyser.IccidInfo unicom = IccidAnalyser.analyse("8986010101023117098S");
        assertEquals(Arrays.asList("中国联通", "023", "2001", "斯伦贝谢"),
                Arrays.asList(unicom.operator, unicom.city, unicom.year, unicom.supplier));
        // Unrecognised, too-short or null input gives null rather than an exception.
        assertNull(IccidAnalyser.analyse("89441000302000000000")); // a UK SIM
        assertNull(IccidAnalyser.analyse("8986"));
        assertNull(IccidAnalyser.analyse(null));
    }
}
