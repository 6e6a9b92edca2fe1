package make.more.r2d2.cellular;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * GSM ARFCN to band and carrier frequencies (3GPP TS 45.005): F_UL = first F_UL + 0.2 MHz per
 * channel, F_DL = F_UL + duplex spacing.
 */
public class ArfcnUtil {

    /** A band's channel span and its uplink frequency at the first channel. */
    public static class Designation {
        public final String band;
        final int first, last;
        final double ulFirst, duplex;

        Designation(String band, int first, int last, double ulFirst, double duplex) {
            this.band = band;
            this.first = first;
            this.last = last;
            this.ulFirst = ulFirst;
            this.duplex = duplex;
        }
    }

    public static class ArfcnInfo {
        public Designation designation;
        public int arfcn;
        /** MHz. */
        public double freq_dl, freq_ul;

        /** Label/value lines: BAND, ARFCN, FREQ; a new list each call. */
        public ArrayList<String> desc() {
            DecimalFormat format = new DecimalFormat("#.#");
            ArrayList<String> out = new ArrayList<>();
            out.add("BAND");
            out.add(designation.band);
            out.add("ARFCN");
            out.add(String.valueOf(arfcn));
            out.add("FREQ \u25BC\u25B2");
            out.add(format.format(freq_dl) + "/" + format.format(freq_ul) + " MHz");
            return out;
        }
    }

    /** DCS 1800 comes before PCS 1900, whose channels 512..810 it shares. */
    private static final Designation[] DESIGNATIONS = {
            new Designation("GSM 450", 259, 293, 450.6, 10),
            new Designation("GSM 480", 306, 340, 479.0, 10),
            new Designation("GSM 750", 438, 511, 747.2, 30),
            new Designation("GSM 850", 128, 251, 824.2, 45),
            new Designation("GSM 900", 0, 124, 890.0, 45),
            new Designation("R-GSM 900", 955, 974, 876.2, 45),
            new Designation("E-GSM 900", 975, 1023, 880.2, 45),
            new Designation("DCS 1800", 512, 885, 1710.2, 95),
            new Designation("PCS 1900", 512, 810, 1850.2, 80),
    };

    /** [0] the band of the ARFCN, [1] the second one where bands share it; null where none. */
    public static ArfcnInfo[] getArfcnInfos(int arfcn) {
        ArfcnInfo[] infos = new ArfcnInfo[2];
        int found = 0;
        for (Designation d : DESIGNATIONS) {
            if (arfcn >= d.first && arfcn <= d.last && found < infos.length) {
                ArfcnInfo info = new ArfcnInfo();
                info.designation = d;
                info.arfcn = arfcn;
                info.freq_ul = d.ulFirst + 0.2 * (arfcn - d.first);
                info.freq_dl = info.freq_ul + d.duplex;
                infos[found++] = info;
            }
        }
        return infos;
    }
}
