package make.more.r2d2.cellular_z.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Wi-Fi channel numbers and chart colours.
 */
public class WifiTools {
    private static final int[] COLORS = {0xFFFF5252, 0xFF448AFF, 0xFF69F0AE, 0xFFFFD740, 0xFFE040FB, 0xFF18FFFF,
            0xFFFF6E40, 0xFFB2FF59, 0xFF536DFE, 0xFFFF4081, 0xFF64FFDA, 0xFFFFAB40};
    private static final Map<String, Integer> ssidColors = new HashMap<>();

    /**
     * Forgets the colours handed out, so a new chart starts again at the first colour.
     */
    public static synchronized void initialize() {
        ssidColors.clear();
    }

    /**
     * The same SSID keeps its colour; new SSIDs take the palette in turn.
     */
    public static synchronized int getSsidColor(String ssid) {
        Integer color = ssidColors.get(ssid);
        if (color == null) {
            color = COLORS[ssidColors.size() % COLORS.length];
            ssidColors.put(ssid, color);
        }
        return color;
    }

    /**
     * IEEE channel of a centre frequency in MHz (2.4, 4.9/5, 6 and 60 GHz bands), -1 if none.
     */
    public static int getChannel(int mhz) {
        if (mhz == 2484) return 14;
        if (mhz >= 2412 && mhz <= 2472) return (mhz - 2407) / 5;
        if (mhz >= 4910 && mhz <= 4980) return (mhz - 4000) / 5;
        if (mhz >= 5000 && mhz <= 5925) return (mhz - 5000) / 5;
        if (mhz >= 5955 && mhz <= 7115) return (mhz - 5950) / 5;
        if (mhz >= 58320 && mhz <= 70200) return (mhz - 56160) / 2160;
        return -1;
    }
}
