/*
 * Maps signal measurements from Cell and WifiSpot to ARGB colors for display, using a per-metric
 * array of six ascending bounds. Each public color method passes one field and its array to
 * colorFor. By default colorFor returns a red-to-green gradient; with useSection on, it returns
 * one of five fixed colors and tallies how many values hit each band. The bounds and colors
 * persist together as one JSON array of 18 rows in shared preferences. loadSections must run
 * first, since it alone sets the preferences object that saveSections and setUseSection write
 * through.
 */
package make.more.r2d2.cellular_z.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;

import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular.pojo.WifiSpot;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class SignalColors {

    /**
     * Colors for the five bands, lowest band first; colorFor reads only the first five entries.
     */
    public static int[] SIGNAL_COLORS = {
            0xff994444, 0xffaa8888, 0xff6666aa, 0xff5ececa, 0xff66aa66, 0xffffffff
    };
    public static int[] TWO_TONE_COLORS = {0xff994444, 0xff66aa66};

    /**
     * Translucent black, returned for missing or out-of-range values.
     */
    public static final int blank = 0x66000000;
    private static SharedPreferences prefs = null;

    public static boolean useSection = false;

    /**
     * Per-band hit counts, raised by colorFor while useSection is on and zeroed by
     * resetSectionCounts.
     */
    private static int[] sectionCounts = {0, 0, 0, 0, 0};

    /**
     * Each array holds six ascending bounds: the first and last set the accepted range, and the
     * inner four split it into five bands. Bounds are in the raw units stored on the object, so
     * SINR_SECTIONS and the ECIO arrays are in tenths, matching the division by ten that
     * CellInfoText applies for display.
     */
    public static int[] WIFI_RSSI_SECTIONS = {-126, -100, -80, -60, -40, -20};
    public static int[] RSSI_SECTIONS = {-120, -105, -90, -75, -60, -50};
    public static int[] RSRP_SECTIONS = {-140, -120, -100, -80, -60, -40};
    public static int[] RSRQ_SECTIONS = {-20, -17, -14, -10, -7, -3};
    public static int[] SINR_SECTIONS = {-300, -100, 0, 100, 200, 400};
    public static int[] RXLEV_SECTIONS = {-120, -105, -90, -75, -60, -40};

    public static int[] CDMA_DBM_SECTIONS = {-120, -110, -100, -90, -80, -60};
    public static int[] CDMA_ECIO_SECTIONS = {-160, -140, -120, -100, -90, -80};

    public static int[] EVDO_DBM_SECTIONS = {-120, -105, -90, -75, -65, -40};
    public static int[] EVDO_ECIO_SECTIONS = {-160, -145, -130, -115, -100, -80};
    public static int[] EVDO_SNR_SECTIONS = {1, 2, 3, 4, 6, 8};

    public static int[] CSI_RSRP_SECTIONS = {-140, -120, -100, -80, -60, -40};
    public static int[] CSI_RSRQ_SECTIONS = {-20, -17, -14, -10, -7, -3};
    public static int[] CSI_SINR_SECTIONS = {-30, -10, 0, 10, 20, 30};

    public static int[] SS_RSRP_SECTIONS = {-140, -120, -100, -80, -60, -40};
    public static int[] SS_RSRQ_SECTIONS = {-20, -17, -14, -10, -7, -3};
    public static int[] SS_SINR_SECTIONS = {-30, -10, 0, 10, 20, 40};

    private static int colorFor(Integer value, int[] sections) {
        int min = sections[0];
        int max = sections[sections.length - 1];
        // Null values and values outside the first and last bounds get the blank color; both
        // bounds are inclusive.
        if (null != value && value >= min && value <= max) {
            if (useSection) {
                // Each band includes its lower bound and excludes its upper one, so RSRP -100 with
                // the default bounds lands in band 2. A value equal to the last bound matches no
                // band and falls through to the gradient.
                if (value < sections[1]) {
                    sectionCounts[0]++;
                    return SIGNAL_COLORS[0];
                }
                if (value < sections[2]) {
                    sectionCounts[1]++;
                    return SIGNAL_COLORS[1];
                }
                if (value < sections[3]) {
                    sectionCounts[2]++;
                    return SIGNAL_COLORS[2];
                }
                if (value < sections[4]) {
                    sectionCounts[3]++;
                    return SIGNAL_COLORS[3];
                }
                if (value < sections[5]) {
                    sectionCounts[4]++;
                    return SIGNAL_COLORS[4];
                }
            }
            // gradient between the section bounds
            int r, g, b, a;
            // The distance from the top bound scales each channel linearly with integer division:
            // the top bound gives 0x66AA66 and the bottom bound 0x994444. For RSRP -100 over -140
            // to -40, step is 100 and the distance is 60, giving r 132, g 109 and b 82.
            int step = max - min;
            r = 0x66 + (51 * (max - value) / step);
            g = 0xAA - (102 * (max - value) / step);
            b = 0x66 - (34 * (max - value) / step);
            a = 0xff;
            if (value > max) {
                g = 0xff;
                a = 0x66;
            }
            return Color.argb(a, r, g, b);
        } else {
            return SignalColors.blank;
        }
    }

    public static int wifiRssiColor(WifiSpot data) {
        return colorFor(data.rssi, WIFI_RSSI_SECTIONS);
    }

    public static int rssiColor(Cell data) {
        return colorFor(data.rssi, RSSI_SECTIONS);
    }

    public static int rsrpColor(Cell data) {
        return colorFor(data.rsrp, RSRP_SECTIONS);
    }

    public static int rsrqColor(Cell data) {
        return colorFor(data.rsrq, RSRQ_SECTIONS);
    }

    public static int sinrColor(Cell data) {
        return colorFor(data.sinr, SINR_SECTIONS);
    }

    public static int rxlevColor(Cell data) {
        return colorFor(data.rxlev, RXLEV_SECTIONS);
    }

    public static int cdmaDbmColor(Cell data) {
        return colorFor(data.cdmadbm, CDMA_DBM_SECTIONS);
    }

    public static int cdmaEcioColor(Cell data) {
        return colorFor(data.cdmaecio, CDMA_ECIO_SECTIONS);
    }

    public static int evdoDbmColor(Cell data) {
        return colorFor(data.evdodbm, EVDO_DBM_SECTIONS);
    }

    public static int evdoEcioColor(Cell data) {
        return colorFor(data.evdoecio, EVDO_ECIO_SECTIONS);
    }

    public static int evdoSnrColor(Cell data) {
        return colorFor(data.evdosnr, EVDO_SNR_SECTIONS);
    }

    public static int csiRsrpColor(Cell data) {
        return colorFor(data.csi_rsrp, CSI_RSRP_SECTIONS);
    }

    public static int csiRsrqColor(Cell data) {
        return colorFor(data.csi_rsrq, CSI_RSRQ_SECTIONS);
    }

    public static int csiSinrColor(Cell data) {
        return colorFor(data.csi_sinr, CSI_SINR_SECTIONS);
    }

    public static int ssRsrpColor(Cell data) {
        return colorFor(data.ss_rsrp, SS_RSRP_SECTIONS);
    }

    public static int ssRsrqColor(Cell data) {
        return colorFor(data.ss_rsrq, SS_RSRQ_SECTIONS);
    }

    public static int ssSinrColor(Cell data) {
        return colorFor(data.ss_sinr, SS_SINR_SECTIONS);
    }

    public static int[] getSectionCounts() {
        // Returns the live counts array, not a copy, so later colorFor calls keep changing what
        // the caller holds.
        return sectionCounts;
    }

    public static SharedPreferences loadSections(Application app) {
        // The preferences object is created on the first call and reused after that.
        if (null == prefs) {
            prefs = app.getSharedPreferences("preference", Context.MODE_PRIVATE);
        }
        String sectionStr = prefs.getString("SECTIONS_6", "");
        // When SECTIONS_6 holds JSON, its 18 rows replace the arrays by index. This order must
        // match saveSections, where RSSI sits at index 10 and the colors at 17.
        if (sectionStr.length() > 0) {
            Gson gson = new Gson();
            int[][] sections = gson.fromJson(sectionStr, int[][].class);
            WIFI_RSSI_SECTIONS = sections[0];
            RSRP_SECTIONS = sections[1];
            RSRQ_SECTIONS = sections[2];
            SINR_SECTIONS = sections[3];
            RXLEV_SECTIONS = sections[4];

            CDMA_DBM_SECTIONS = sections[5];
            CDMA_ECIO_SECTIONS = sections[6];

            EVDO_DBM_SECTIONS = sections[7];
            EVDO_ECIO_SECTIONS = sections[8];
            EVDO_SNR_SECTIONS = sections[9];

            RSSI_SECTIONS = sections[10];

            CSI_RSRP_SECTIONS = sections[11];
            CSI_RSRQ_SECTIONS = sections[12];
            CSI_SINR_SECTIONS = sections[13];

            SS_RSRP_SECTIONS = sections[14];
            SS_RSRQ_SECTIONS = sections[15];
            SS_SINR_SECTIONS = sections[16];
            SIGNAL_COLORS = sections[17];
        }

        // The stored useSection flag is read only when VipUtil.vipState is 4 and a currentVip is
        // set; otherwise the in-memory value is kept.
        if (VipUtil.vipState == 4 && null != VipUtil.currentVip) {
            useSection = prefs.getBoolean("useSection", false);
        }
        return prefs;
    }

    public static void resetSectionCounts() {
        sectionCounts[0] = 0;
        sectionCounts[1] = 0;
        sectionCounts[2] = 0;
        sectionCounts[3] = 0;
        sectionCounts[4] = 0;
    }

    public static void saveSections() {
        // Each of the 18 pre-sized rows is replaced by a reference to the current array, so the
        // JSON carries each array at its own length.
        int[][] sections = new int[18][6];
        sections[0] = WIFI_RSSI_SECTIONS;
        sections[1] = RSRP_SECTIONS;
        sections[2] = RSRQ_SECTIONS;
        sections[3] = SINR_SECTIONS;
        sections[4] = RXLEV_SECTIONS;

        sections[5] = CDMA_DBM_SECTIONS;
        sections[6] = CDMA_ECIO_SECTIONS;
        sections[7] = EVDO_DBM_SECTIONS;
        sections[8] = EVDO_ECIO_SECTIONS;
        sections[9] = EVDO_SNR_SECTIONS;

        sections[10] = RSSI_SECTIONS;

        sections[11] = CSI_RSRP_SECTIONS;
        sections[12] = CSI_RSRQ_SECTIONS;
        sections[13] = CSI_SINR_SECTIONS;

        sections[14] = SS_RSRP_SECTIONS;
        sections[15] = SS_RSRQ_SECTIONS;
        sections[16] = SS_SINR_SECTIONS;
        sections[17] = SIGNAL_COLORS;

        Gson gson = new Gson();
        String sectionsStr = gson.toJson(sections);
        prefs.edit().putString("SECTIONS_6", sectionsStr).apply();
    }

    public static void setUseSection(boolean useSection) {
        // The in-memory flag changes before it is persisted, so colorFor sees the new value at
        // once, while apply writes it in the background.
        SignalColors.useSection = useSection;
        prefs.edit().putBoolean("useSection", useSection).apply();
    }
}
