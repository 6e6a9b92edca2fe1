/*
 * Converts between NR channel numbers and frequencies in kHz through a three-segment raster table,
 * then finds which entries of a fixed band table contain a channel's frequency. getArfcnInfo folds
 * every matching FDD-downlink or TDD band into one NrArfcnInfo and consults SDL and SUL bands only
 * when none match. It caches that result per channel number. getArfcnInfos instead returns one
 * NrArfcnInfo per matching band, also matches FDD uplink ranges, and keeps no cache. For FDD
 * matches the opposite direction is derived by keeping the same offset from the band edge, and
 * desc renders an info as label/value text lines.
 */
package make.more.r2d2.cellular;

import android.util.SparseArray;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NR_ArfcnUtil {

  /**
   * One raster segment: frequencies in [f_min, f_max) kHz map linearly onto channel numbers
   * n_min..n_max, with f_global kHz between neighbouring channels.
   */
  static class Step {
    public int f_min;
    public int f_max;
    public int f_global;
    public int n_min;
    public int n_max;

    /**
     * Takes the segment edges in MHz and stores them in kHz, rounded so a fractional edge stays
     * exact: 24250.08 becomes 24250080.
     */
    public Step(double f_Min, double f_Max, int f_global, int n_Min, int n_Max) {
      f_min = (int) Math.round(f_Min * 1000);
      f_max = (int) Math.round(f_Max * 1000);
      this.f_global = f_global;
      n_min = n_Min;
      n_max = n_Max;
    }
  }

  /**
   * Half-open band edge pair, given in whole MHz and stored in kHz so it compares directly with
   * raster frequencies: Range(1920, 1980) holds 1920000..1979999.
   */
  static class Range {
    int min;
    int max;

    public Range(int min, int max) {
      this.min = min * 1000;
      this.max = max * 1000;
    }

    /**
     * The upper edge is excluded, so a frequency exactly on the top edge is not contained.
     */
    public boolean contains(int f) {
      return f >= min && f < max;
    }
  }

  public static class Band {
    public int band;
    Range up;   // up
    String mode;  // FDD TDD SUL SDL
    Range down; // down
    String name;

    /**
     * up is null for SDL bands and down is null for TDD and SUL bands. The lookups only read the
     * range that fits the band's mode, and every FDD band is built with both.
     */
    public Band(int b, String mode, Range up, Range down, String name) {
      band = b;
      this.mode = mode;
      this.up = up;
      this.down = down;
      this.name = name;
    }
  }

  /**
   * Both conversions take the first segment whose range holds the input, so the segments are kept
   * ascending and non-overlapping.
   */
  static ArrayList<Step> steps = new ArrayList<Step>();

  static {
    steps.add(new Step(0, 3000, 5, 0, 599999));
    steps.add(new Step(3000, 24250.08, 15, 600000, 2016666));
    steps.add(new Step(24250.08, 100000, 60, 2016667, 3279165)); // TS 38.104: F_REF-Offs 24250.08 MHz
  }

  public static int freqToArfcn(int f) {
    for (Step s : steps) {
      if (f >= s.f_min && f < s.f_max) {
        // Integer division drops any remainder, so a frequency off the raster rounds down to the
        // channel below: 3500000 kHz gives 600000 + 500000 / 15 = 633333. A frequency below 0, or
        // at or above 100000000 kHz, matches no segment and gives -1.
        return s.n_min + (f - s.f_min) / s.f_global;
      }
    }
    return -1;
  }

  /**
   * Scanned in insertion order. Several bands can share a frequency (77 and 78 both hold 3500000
   * kHz), and each lookup collects every match rather than stopping at the first.
   */
  static ArrayList<Band> bands = new ArrayList<>();

  static {
    bands.add(new Band(1, "FDD"   , new Range(1920, 1980), new Range(2110, 2170), "IMT"));
    bands.add(new Band(2, "FDD"   , new Range(1850, 1910), new Range(1930, 1990), "PCS"));
    bands.add(new Band(3, "FDD"   , new Range(1710, 1785), new Range(1805, 1880), "DCS"));
    bands.add(new Band(5, "FDD"   , new Range(824, 849), new Range(869, 894), "CLR"));
    bands.add(new Band(7, "FDD"   , new Range(2500, 2570), new Range(2620, 2690), "IMT\u2011E"));
    bands.add(new Band(8, "FDD"   , new Range(880, 915), new Range(925, 960), "Extended\u00a0GSM"));
    bands.add(new Band(12, "FDD"  , new Range(699, 716), new Range(729, 746), "Lower SMH"));
    bands.add(new Band(14, "FDD"  , new Range(788, 798), new Range(758, 768), "Upper SMH"));
    bands.add(new Band(18, "FDD"  , new Range(815, 830), new Range(860, 875), "Lower 800 (Japan)"));
    bands.add(new Band(20, "FDD"  , new Range(832, 862), new Range(791, 821), "Digital Dividend (EU)"));
    bands.add(new Band(25, "FDD"  , new Range(1850, 1915), new Range(1930, 1995), "Extended\u00a0PCS"));
    bands.add(new Band(28, "FDD"  , new Range(703, 748), new Range(758, 803), "APT"));
    bands.add(new Band(29, "SDL"  , null, new Range(717, 728), "Lower SMH"));
    bands.add(new Band(30, "FDD"  , new Range(2305, 2315), new Range(2350, 2360), "WCS"));
    bands.add(new Band(34, "TDD" ,  new Range(2010, 2025), null, "IMT"));
    bands.add(new Band(38, "TDD" ,  new Range(2570, 2620), null, "IMT\u2011E"));
    bands.add(new Band(39, "TDD",  new Range(1880, 1920), null, "DCS\u2013IMT Gap"));
    bands.add(new Band(40, "TDD" ,  new Range(2300, 2400), null, "S-Band"));
    bands.add(new Band(41, "TDD" ,  new Range(2496, 2690), null, "BRS"));
    bands.add(new Band(48, "TDD" ,  new Range(3550, 3700), null, "CBRS\u00a0(US)"));
    bands.add(new Band(50, "TDD" ,  new Range(1432, 1517), null, "L\u2011Band"));
    bands.add(new Band(51, "TDD" ,  new Range(1427, 1432), null, "L\u2011Band\u00a0Extension"));
    bands.add(new Band(65, "FDD"  , new Range(1920, 2010), new Range(2110, 2200), "Extended IMT"));
    bands.add(new Band(66, "FDD"  , new Range(1710, 1780), new Range(2110, 2200), "Extended\u00a0AWS"));
    bands.add(new Band(70, "FDD"  , new Range(1695, 1710), new Range(1995, 2020), "AWS\u20114"));
    bands.add(new Band(71, "FDD"  , new Range(663, 698), new Range(617, 652), "Digital Dividend (US)"));
    bands.add(new Band(74, "FDD"  , new Range(1427, 1470), new Range(1475, 1518), "Lower\u00a0L\u2011Band\u00a0(Japan)"));
    bands.add(new Band(75, "SDL"  , null, new Range(1432, 1517), "L\u2011Band"));
    bands.add(new Band(76, "SDL"  , null, new Range(1427, 1432), "Extended\u00a0L\u2011Band"));
    bands.add(new Band(77, "TDD"  , new Range(3300, 4200), null, "C-Band"));
    bands.add(new Band(78, "TDD"  , new Range(3300, 3800), null, "C-Band"));
    bands.add(new Band(79, "TDD"  , new Range(4400, 5000), null, "C-Band"));
    bands.add(new Band(80, "SUL"  , new Range(1710, 1785), null, "DCS"));
    bands.add(new Band(81, "SUL"  , new Range(880, 915), null, "Extended\u00a0GSM"));
    bands.add(new Band(82, "SUL"  , new Range(832, 862), null, "Digital Dividend (EU)"));
    bands.add(new Band(83, "SUL"  , new Range(703, 748), null, "APT"));
    bands.add(new Band(84, "SUL"  , new Range(1920, 1980), null, "IMT"));
    bands.add(new Band(86, "SUL"  , new Range(1710, 1780), null, "Extended\u00a0AWS"));
    bands.add(new Band(89, "SUL"  , new Range(824, 849), null, "CLR"));
    bands.add(new Band(90, "TDD"  , new Range(2496, 2690), null, "BRS"));
    bands.add(new Band(257, "TDD" , new Range(26500, 29500), null, "LMDS"));
    bands.add(new Band(258, "TDD" , new Range(24250, 27500), null, "K-band"));
    bands.add(new Band(260, "TDD" , new Range(37000, 40000), null, "Ka-band"));
    bands.add(new Band(261, "TDD" , new Range(27500, 28350), null, "Ka-band"));
  }

  /**
   * Result of a channel lookup: the matched bands plus the channel number and kHz frequency for
   * downlink and uplink. getArfcnInfo overwrites isTDD and the four numbers for each band it
   * matches, so with several matches they hold the values of the last one added.
   */
  public static class NrArfcnInfo {
    public boolean isTDD;
    public ArrayList<Band> bands =  new ArrayList<Band>();
    /**
     * null means that direction is not known for this channel; desc picks its layout from which of
     * f_up and f_down are null.
     */
    Integer n_down;
    Integer f_down;
    Integer n_up;
    Integer f_up;

    /**
     * Returns pairs of lines, each a label followed by its value, for channel, frequency and band.
     * An info with no bands gives an empty list.
     */
    public ArrayList<String> desc() {
      ArrayList<String> lines = new ArrayList<String>();
      if (bands.size() == 0) {
        return lines;
      }
      // Drops trailing zeros and keeps up to three decimals, so 1950000 kHz prints as 1950 MHz and
      // 3499995 kHz as 3499.995 MHz. Channel numbers print as plain digits with no grouping.
      DecimalFormat format = new DecimalFormat("#.###");
      // Uplink-only results come from TDD or SUL bands. The uplink arrow is left off for TDD,
      // where up and down share one frequency.
      if (f_up != null && f_down == null) {
        lines.add("NR-ARFCN"+(isTDD?"":" ▲"));
        lines.add(format.format(n_up));
        lines.add("NR-FREQ"+(isTDD?"":" ▲"));
        lines.add(format.format(f_up / 1000f) + " MHz");
      } else if (f_down != null && f_up == null) {
        lines.add("NR-ARFCN ▼");
        lines.add(format.format(n_down));
        lines.add("NR-FREQ ▼");
        lines.add(format.format(f_down / 1000f) + " MHz");
      } else {
        // Reached when both directions are set, as for FDD matches, and shown as down/up pairs.
        lines.add("NR-ARFCN ▼▲");
        lines.add(format.format(n_down)+"/"+format.format(n_up));
        lines.add("NR-FREQ ▼▲");
        lines.add(format.format(f_down / 1000f) +"/"+ format.format(f_up / 1000f)+ " MHz");
      }

      // Joins all matched band numbers with slashes; a frequency of 3500000 kHz gives "77/78 TDD".
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < bands.size(); i++) {
        Band band = bands.get(i);
        if (i > 0) {
          builder.append("/");
        }
        builder.append(band.band);
      }
      lines.add("NR-BAND");
      // Only the first band's mode is shown.
      lines.add(builder.toString() +" "+ bands.get(0).mode);

      return lines;
    }
  }
  /**
   * Per-channel memo for getArfcnInfo. Entries are never removed, and every later caller for a
   * channel gets the same instance, so changes to its fields carry over between calls.
   */
  private static SparseArray<NrArfcnInfo> cache = new SparseArray<>();

  /**
   * Returns kHz, the inverse of freqToArfcn on raster points: 633333 gives 3000000 + 15 * 33333 =
   * 3499995 kHz. Channel numbers outside 0..3279165 give -1, which no band range contains.
   */
  public static int arfcnToFreq(int n) {
    for (Step s : steps) {
      // Unlike the exclusive f_max test in freqToArfcn, n_max is inclusive, since it is the last
      // channel of the segment.
      if (n >= s.n_min && n <= s.n_max) {
        return s.f_min + s.f_global * (n - s.n_min);
      }
    }
    return -1;
  }

  /**
   * Merges every band that holds the channel's frequency into one cached NrArfcnInfo. Example:
   * 428000 is 2140000 kHz, inside the downlink of bands 1, 65 and 66, so all three are listed. The
   * uplink fields come from band 66, the last processed: 2140000 - 2110000 + 1710000 = 1740000
   * kHz, channel 348000.
   */
  public static NrArfcnInfo getArfcnInfo(int n) {
    // A cached entry is returned as is. An empty result is cached too, so an unmatched channel is
    // also answered from the cache the next time.
    if (cache.get(n) != null) {
      return cache.get(n);
    }
    int f = arfcnToFreq(n);
    Integer n_down;
    Integer f_down;
    Integer n_up;
    Integer f_up;
    NrArfcnInfo nrArfcnInfo = new NrArfcnInfo();
    // FDD bands are matched on their downlink range only here. A channel inside an FDD uplink is
    // therefore found only through the SUL pass below, or not at all; getArfcnInfos also checks
    // FDD uplinks.
    for (Band band : bands) {
      if ("FDD".equals(band.mode)) {
        if (band.down.contains(f)) {
          nrArfcnInfo.bands.add(band);
          nrArfcnInfo.isTDD = false;
          f_down = f;
          n_down = n;
          // Keeps the offset from the band's lower edge. In band 1, 2140000 kHz is 30000 above the
          // downlink edge, so the uplink is 1920000 + 30000 = 1950000 kHz. The formula works
          // whichever side is higher, as in band 20, where the uplink sits above the downlink.
          f_up = f - band.down.min + band.up.min;
          n_up = freqToArfcn(f_up);
          nrArfcnInfo.f_down = f_down;
          nrArfcnInfo.n_down = n_down;
          nrArfcnInfo.f_up = f_up;
          nrArfcnInfo.n_up  = n_up;
        }
      }
      // TDD bands keep their single range in up, so only the uplink fields are set and desc prints
      // them without an arrow.
      if ("TDD".equals(band.mode)) {
        if (band.up.contains(f)) {
          nrArfcnInfo.bands.add(band);
          nrArfcnInfo.isTDD = true;
          f_up = f;
          n_up = n;
          nrArfcnInfo.f_up = f_up;
          nrArfcnInfo.n_up  = n_up;
        }
      }
    }
    // SDL and SUL bands are consulted only when no FDD or TDD band matched. Example: 390000 is
    // 1950000 kHz, outside every FDD downlink and TDD range, so it lands here and matches SUL band
    // 84 (1920 to 1980 MHz) as uplink only.
    if (nrArfcnInfo.bands.size() == 0) {
      for (Band band : bands) {
        if ("SDL".equals(band.mode)) {
          if (band.down.contains(f)) {
            nrArfcnInfo.bands.add(band);
            nrArfcnInfo.isTDD = false;
            f_down = f;
            n_down = n;
            nrArfcnInfo.f_down = f_down;
            nrArfcnInfo.n_down  = n_down;
          }
        }
        if ("SUL".equals(band.mode)) {
          if (band.up.contains(f)) {
            nrArfcnInfo.bands.add(band);
            nrArfcnInfo.isTDD = false;
            f_up = f;
            n_up = n;
            nrArfcnInfo.f_up = f_up;
            nrArfcnInfo.n_up  = n_up;
          }
        }
      }
    }
    // append is cheapest when keys arrive in ascending order and otherwise behaves like put.
    cache.append(n,nrArfcnInfo);
    return nrArfcnInfo;
  }

  /**
   * Returns one single-band NrArfcnInfo per matching band. FDD, TDD, SDL and SUL are all checked
   * in one pass, and nothing is cached, so each call builds new objects. An empty list means no
   * band holds the frequency, as for any channel that arfcnToFreq maps to -1.
   */
  public static ArrayList<NrArfcnInfo> getArfcnInfos(int n) {
    Integer n_down;
    Integer f_down;
    Integer n_up;
    Integer f_up;
    int f = arfcnToFreq(n);
    ArrayList<NrArfcnInfo> nrArfcnInfos = new ArrayList<NrArfcnInfo>();
    for (Band band : bands) {
      if ("FDD".equals(band.mode)) {
        if (band.down.contains(f)) {
          NrArfcnInfo nrArfcnInfo = new NrArfcnInfo();
          nrArfcnInfo.bands.add(band);
          nrArfcnInfo.isTDD = false;
          f_down = f;
          n_down = n;
          f_up = f - band.down.min + band.up.min;
          n_up = freqToArfcn(f_up);
          nrArfcnInfo.f_down = f_down;
          nrArfcnInfo.n_down = n_down;
          nrArfcnInfo.f_up = f_up;
          nrArfcnInfo.n_up  = n_up;
          nrArfcnInfos.add(nrArfcnInfo);
        } else if (band.up.contains(f)) {
          // An FDD band is also matched on its uplink, and the downlink is derived by the same
          // edge offset. Channel 390000 (1950000 kHz) in band 1 gives 1950000 - 1920000 + 2110000
          // = 2140000 kHz, channel 428000. That channel yields band 1, band 65 and SUL band 84
          // here.
          NrArfcnInfo nrArfcnInfo = new NrArfcnInfo();
          nrArfcnInfo.bands.add(band);
          nrArfcnInfo.isTDD = false;
          f_up = f;
          n_up = n;
          f_down = f - band.up.min + band.down.min;
          n_down = freqToArfcn(f_down);
          nrArfcnInfo.f_up = f_up;
          nrArfcnInfo.n_up  = n_up;
          nrArfcnInfo.f_down = f_down;
          nrArfcnInfo.n_down  = n_down;
          nrArfcnInfos.add(nrArfcnInfo);
        }
      }
      if ("TDD".equals(band.mode)) {
        if (band.up.contains(f)) {
          NrArfcnInfo nrArfcnInfo = new NrArfcnInfo();
          nrArfcnInfo.bands.add(band);
          nrArfcnInfo.isTDD = true;
          f_up = f;
          n_up = n;
          nrArfcnInfo.f_up = f_up;
          nrArfcnInfo.n_up  = n_up;
          nrArfcnInfos.add(nrArfcnInfo);
        }
      }
      // Unlike getArfcnInfo, SDL and SUL bands are added even when FDD or TDD bands already
      // matched.
      if ("SDL".equals(band.mode)) {
        if (band.down.contains(f)) {
          NrArfcnInfo nrArfcnInfo = new NrArfcnInfo();
          nrArfcnInfo.bands.add(band);
          nrArfcnInfo.isTDD = false;
          f_down = f;
          n_down = n;
          nrArfcnInfo.f_down = f_down;
          nrArfcnInfo.n_down  = n_down;
          nrArfcnInfos.add(nrArfcnInfo);
        }
      }
      if ("SUL".equals(band.mode)) {
        if (band.up.contains(f)) {
          NrArfcnInfo nrArfcnInfo = new NrArfcnInfo();
          nrArfcnInfo.bands.add(band);
          nrArfcnInfo.isTDD = false;
          f_up = f;
          n_up = n;
          nrArfcnInfo.f_up = f_up;
          nrArfcnInfo.n_up  = n_up;
          nrArfcnInfos.add(nrArfcnInfo);
        }
      }
    }
    return nrArfcnInfos;
  }
}
