/*
 * Maps an LTE channel number (EARFCN) to its band and to the matching downlink and uplink channel
 * numbers and frequencies. A static initializer fills a fixed table of Band entries. Each entry
 * holds a downlink Range and, for paired bands, an uplink Range. findInfo scans that table for the
 * range containing the channel and builds an EarfcnInfo from it; EarfcnInfo turns the channel's
 * offset within that range into a channel and frequency on each side, and desc formats them for
 * display. Results are kept per channel in a shared SparseArray.
 */
package make.more.r2d2.cellular;

import android.util.SparseArray;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EarfcnUtil {

  /**
   * Inclusive span of channel numbers from min to max, where freqMin is the carrier frequency in
   * MHz at channel min; findInfo treats both bounds as inclusive.
   */
  static class Range {
    int min;
    int max;
    float freqMin;

    public Range(double freq, int min, int max) {
      this.freqMin = (float) freq;
      this.min = min;
      this.max = max;
    }
  }

  /**
   * Holds details for a specific LTE cellular band
   */
  public static class Band {
    public int band;
    public Range up;
    public Range down;
    public String name;
    public String width;
    public Float duplexSpacing;

    /**
     * Constructor for bands with a duplex spacing in the table; the padded name and width strings
     * are trimmed so only their text is kept.
     */
    public Band(int band, String name, Range down, Range up, String width, double duplexSpacing) {
      this.band = band;
      this.name = name.trim();
      this.down = down;
      this.up = up;
      this.width = width.trim();
      this.duplexSpacing = (float) duplexSpacing;
    }

    /**
     * Constructor for bands listed without a spacing; duplexSpacing stays null, which a boxed
     * Float allows.
     */
    public Band(int band, String name, Range down, Range up, String width) {
      this.band = band;
      this.name = name.trim();
      this.down = down;
      this.up = up;
      this.width = width.trim();
    }
  }

  /**
   * EARFCN Info
   */
  public static class EarfcnInfo {
    public Band band;
    public boolean isTDD;
    /**
     * Four slots: [0] downlink channel, [1] downlink MHz, [2] uplink channel, [3] uplink MHz. The
     * uplink pair stays null when the band has no uplink range or the offset lies past its end.
     */
    public Float[] data;

    /**
     * Convenience method to describe the data
     *
     * @return the description
     */
    public ArrayList<String> desc() {
      // Entries alternate label, value, label, value, label, value, so the list always has six
      // strings.
      ArrayList<String> out = new ArrayList<>();
      // The pattern keeps at most three decimals and drops trailing zeros, so float rounding from
      // offset * 0.1 is hidden and 1815.0 prints as 1815.
      DecimalFormat decimalFormat = new DecimalFormat("#.###");
      // TDD channels have no uplink pair, so only one channel and one frequency are shown.
      if (isTDD) {
        out.add("EARFCN");
        out.add(decimalFormat.format(data[0]));
        out.add("FREQ");
        out.add(decimalFormat.format(data[1]) + " MHz");
      } else {
        // FDD without an uplink pair, either because the band has no uplink range or because the
        // offset ran past it, is shown as downlink only with a single down marker.
        if (data[2] == null) {
          out.add("EARFCN \u25BC");
          out.add(decimalFormat.format(data[0]));
          out.add("FREQ \u25BC");
          out.add(decimalFormat.format(data[1]) + " MHz");
        } else {
          // Example: channel 1300 gives "1300/19300" and "1815/1720 MHz", with the downlink first
          // and the uplink second.
          out.add("EARFCN \u25BC\u25B2");
          out.add(decimalFormat.format(data[0]) + "/" + decimalFormat.format(data[2]));
          out.add("FREQ \u25BC\u25B2");
          out.add(decimalFormat.format(data[1]) + "/" + decimalFormat.format(data[3]) + " MHz");
        }
      }
      out.add("BAND");
      out.add(band.band + (isTDD ? " TDD" : " FDD"));
      return out;
    }

    EarfcnInfo(Band band, Range mainRange, int earfcn) {
      this.band = band;
      // Only 36000 to 65534 counts as TDD; the unpaired bands 252 and 255 fall outside it, so they
      // go through the FDD branch of desc and show downlink only.
      this.isTDD = earfcn >= 36000 && earfcn < 65535;
      this.data = new Float[4];
      // Offset from the start of whichever range matched, down or up, applied to both sides at 0.1
      // MHz per channel. Example: 18100 matches band 1's uplink 18000-18599, offset 100, giving
      // downlink channel 100 at 2110 + 10 = 2120 MHz and uplink 18100 at 1930 MHz.
      int offset = earfcn - mainRange.min;
      if (band.down != null) {
        data[0] = (float) (band.down.min + offset);
        data[1] = band.down.freqMin + offset * (float) .1;
      }
      // This bound matters where the uplink span is shorter than the downlink: band 66 has 900
      // downlink channels but only 700 uplink ones, so an offset above 699 leaves the uplink slots
      // null.
      if (band.up != null && offset <= band.up.max - band.up.min) {
        data[2] = (float) (band.up.min + offset);
        data[3] = band.up.freqMin + offset * (float) .1;
      }
    }
  }

  /**
   * Filled once by the static block; order only matters because findInfo keeps the last match.
   */
  private static ArrayList<Band> bands = new ArrayList<>();
  /**
   * Per-channel results of findInfo, created after the table is built.
   */
  private static SparseArray<EarfcnInfo> cache;

  static {
    bands.add(new Band(1, "       2100      ", new Range(2110.0, 0, 599), new Range(1920.0, 18000, 18599), "   60  ", 190.0));
    bands.add(new Band(2, "     1900 PCS    ", new Range(1930.0, 600, 1199), new Range(1850.0, 18600, 19199), "   60  ", 80.0));
    bands.add(new Band(3, "      1800+      ", new Range(1805.0, 1200, 1949), new Range(1710.0, 19200, 19949), "   75  ", 95.0));
    bands.add(new Band(4, "      AWS-1      ", new Range(2110.0, 1950, 2399), new Range(1710.0, 19950, 20399), "   45  ", 400.0));
    bands.add(new Band(5, "       850       ", new Range(869.0, 2400, 2649), new Range(824.0, 20400, 20649), "   25  ", 45.0));
    bands.add(new Band(6, "    UMTS only    ", new Range(875.0, 2650, 2749), new Range(830.0, 20650, 20749), "   10  ", 45.0));
    bands.add(new Band(7, "       2600      ", new Range(2620.0, 2750, 3449), new Range(2500.0, 20750, 21449), "   70  ", 20.0));
    bands.add(new Band(8, "     900 GSM     ", new Range(925.0, 3450, 3799), new Range(880.0, 21450, 21799), "   35  ", 45.0));
    bands.add(new Band(9, "       1800      ", new Range(1844.9, 3800, 4149), new Range(1749.9, 21800, 22149), "   35  ", 95.0));
    bands.add(new Band(10, "      AWS-1+     ", new Range(2110.0, 4150, 4749), new Range(1710.0, 22150, 22749), "   60  ", 400.0));
    bands.add(new Band(11, "    1500 Lower   ", new Range(1475.9, 4750, 4949), new Range(1427.9, 22750, 22949), "   20  ", 48.0));
    bands.add(new Band(12, "      700 a      ", new Range(729.0, 5010, 5179), new Range(699.0, 23010, 23179), "   17  ", 30.0));
    bands.add(new Band(13, "      700 c      ", new Range(746.0, 5180, 5279), new Range(777.0, 23180, 23279), "   10  ", 31.0));
    bands.add(new Band(14, "      700 PS     ", new Range(758.0, 5280, 5379), new Range(788.0, 23280, 23379), "   10  ", 30.0));
    bands.add(new Band(17, "      700 b      ", new Range(734.0, 5730, 5849), new Range(704.0, 23730, 23849), "   12  ", 30.0));
    bands.add(new Band(18, "    800 Lower    ", new Range(860.0, 5850, 5999), new Range(815.0, 23850, 23999), "   15  ", 45.0));
    bands.add(new Band(19, "    800 Upper    ", new Range(875.0, 6000, 6149), new Range(830.0, 24000, 24149), "   15  ", 45.0));
    bands.add(new Band(20, "      800 DD     ", new Range(791.0, 6150, 6449), new Range(832.0, 24150, 24449), "   30  ", 41.0));
    bands.add(new Band(21, "    1500 Upper   ", new Range(1495.9, 6450, 6599), new Range(1447.9, 24450, 24599), "   15  ", 48.0));
    bands.add(new Band(22, "       3500      ", new Range(3510.0, 6600, 7399), new Range(3410.0, 24600, 25399), "   80  ", 100.0));
    bands.add(new Band(23, "   2000 S-band   ", new Range(2180.0, 7500, 7699), new Range(2000.0, 25500, 25699), "   20  ", 80.0));
    bands.add(new Band(24, "   1600 L-band   ", new Range(1525.0, 7700, 8039), new Range(1626.5, 25700, 26039), "   34  ", .5));
    bands.add(new Band(25, "      1900+      ", new Range(1930.0, 8040, 8689), new Range(1850.0, 26040, 26689), "   65  ", 80.0));
    bands.add(new Band(26, "       850+      ", new Range(859.0, 8690, 9039), new Range(814.0, 26690, 27039), "   35  ", 45.0));
    bands.add(new Band(27, "     800 SMR     ", new Range(852.0, 9040, 9209), new Range(807.0, 27040, 27209), "   17  ", 45.0));
    bands.add(new Band(28, "     700 APT     ", new Range(758.0, 9210, 9659), new Range(703.0, 27210, 27659), "   45  ", 55.0));
    bands.add(new Band(29, "      700 d      ", new Range(717.0, 9660, 9769), null, "   11  "));
    bands.add(new Band(30, "     2300 WCS    ", new Range(2350.0, 9770, 9869), new Range(2305.0, 27660, 27759), "   10  ", 45.0));
    bands.add(new Band(31, "       450       ", new Range(462.5, 9870, 9919), new Range(452.5, 27760, 27809), "   5   ", 10.0));
    bands.add(new Band(32, "   1500 L-band   ", new Range(1452.0, 9920, 10359), null, "   44  "));

    // Bands 65 and above use channel numbers from 65536 up, with their uplinks starting at 131072.
    bands.add(new Band(65, "      2100+      ", new Range(2110.0, 65536, 66435), new Range(1920.0, 131072, 131971), "   90  ", 190.0));
    bands.add(new Band(66, "      AWS-3      ", new Range(2110.0, 66436, 67335), new Range(1710.0, 131972, 132671), "90/70", 400.0));
    bands.add(new Band(67, "      700 EU     ", new Range(738.0, 67336, 67535), null, "   20  "));
    bands.add(new Band(68, "      700 ME     ", new Range(753.0, 67536, 67835), new Range(698.0, 132672, 132971), "  30 ", 55.0));
    bands.add(new Band(69, "       2500      ", new Range(2570.0, 67836, 68335), null, "   50  "));

    bands.add(new Band(70, "      AWS-4      ", new Range(1995.0, 68336, 68585), new Range(1695.0, 132972, 133121), "25/15", 300.0));
    bands.add(new Band(252, " Unlicensed NII-1", new Range(5150.0, 255144, 256143), null, "  100  "));
    bands.add(new Band(255, " Unlicensed NII-3", new Range(5725.0, 260894, 262143), null, "  125  "));

    // Unpaired bands with only a downlink range; their channels lie inside the span that
    // EarfcnInfo treats as TDD.
    bands.add(new Band(33, "     TD 1900     ", new Range(1900.0, 36000, 36199), null, "   20  "));
    bands.add(new Band(34, "     TD 2000     ", new Range(2010.0, 36200, 36349), null, "   15  "));
    bands.add(new Band(35, "   TD PCS Lower  ", new Range(1850.0, 36350, 36949), null, "   60  "));
    bands.add(new Band(36, "   TD PCS Upper  ", new Range(1930.0, 36950, 37549), null, "   60  "));
    bands.add(new Band(37, "TD PCS Center gap", new Range(1910.0, 37550, 37749), null, "   20  "));
    bands.add(new Band(38, "     TD 2600     ", new Range(2570.0, 37750, 38249), null, "   50  "));
    bands.add(new Band(39, "     TD 1900+    ", new Range(1880.0, 38250, 38649), null, "   40  "));
    bands.add(new Band(40, "     TD 2300     ", new Range(2300.0, 38650, 39649), null, "  100  "));
    bands.add(new Band(41, "     TD 2500     ", new Range(2496.0, 39650, 41589), null, "  194  "));
    bands.add(new Band(42, "     TD 3500     ", new Range(3400.0, 41590, 43589), null, "  200  "));
    bands.add(new Band(43, "     TD 3700     ", new Range(3600.0, 43590, 45589), null, "  200  "));
    bands.add(new Band(44, "      TD 700     ", new Range(703.0, 45590, 46589), null, "  100  "));
    bands.add(new Band(45, "     TD 1500     ", new Range(1447.0, 46590, 46789), null, "   20  "));
    bands.add(new Band(46, "  TD Unlicensed  ", new Range(5150.0, 46790, 54539), null, "  775  "));
    bands.add(new Band(47, "      TD V2X     ", new Range(5855.0, 54540, 55239), null, "   70  "));
    bands.add(new Band(48, "     TD 3600     ", new Range(3550.0, 55240, 56739), null, "  150  "));

    cache = new SparseArray<>();
  }

  /**
   * Finds info on a particular earfcn
   *
   * @param earfcn the channel number in question
   * @return EarfcnInfo representing the data for the earfcn, or null if none was found
   */
  public static EarfcnInfo findInfo(int earfcn) {
    // Only non-null entries are served from here; a channel that matched no band is scanned again
    // on every call and appended again.
    if (cache.get(earfcn) != null) {
      return cache.get(earfcn);
    }
    EarfcnInfo outInfo = null;
    // Every band is checked with no early exit, so the last matching band in the table wins. A
    // channel inside an uplink range passes that uplink range as the main range.
    for (Band band : bands) {
      if (band.down != null) {
        if (band.down.max >= earfcn && band.down.min <= earfcn) {
          outInfo = new EarfcnInfo(band, band.down, earfcn);
        }
      }
      if (band.up != null) {
        if (band.up.max >= earfcn && band.up.min <= earfcn) {
          outInfo = new EarfcnInfo(band, band.up, earfcn);
        }
      }
    }
    // SparseArray.append is quickest for increasing keys but still places a smaller key correctly.
    cache.append(earfcn, outInfo);
    return outInfo;
  }


}
