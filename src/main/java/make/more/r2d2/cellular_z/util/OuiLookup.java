package make.more.r2d2.cellular_z.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Vendor names by MAC prefix (OUI). The table is the asset oui.txt, one line per prefix:
 * six uppercase hex digits, a tab, the vendor. It is read once and kept.
 */
public class OuiLookup {
    private static Map<String, String> vendors;

    private static synchronized Map<String, String> table(Context context) {
        if (vendors == null && context != null) {
            vendors = new HashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("oui.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 7 && line.charAt(6) == '\t') {
                        vendors.put(line.substring(0, 6).toUpperCase(Locale.ROOT), line.substring(7).trim());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return vendors;
    }

    /**
     * The vendor of the MAC's first three bytes (any separators), else the fallback.
     */
    public static String lookupVendor(Context context, String mac, String fallback) {
        if (mac == null) {
            return fallback;
        }
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        Map<String, String> table = table(context);
        String vendor = hex.length() >= 6 && table != null ? table.get(hex.substring(0, 6)) : null;
        return vendor != null ? vendor : fallback;
    }
}
