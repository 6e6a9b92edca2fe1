package make.more.r2d2.cellular_z.util;

/**
 * Checks on text values from base-station CSV cells and stored records.
 */
public class CellValueUtil {

    public static boolean isNotEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * A cell worth keeping: not blank and not a placeholder ("-", "null").
     */
    public static boolean isUsable(String value) {
        return isNotEmpty(value) && !"-".equals(value.trim()) && !"null".equalsIgnoreCase(value.trim());
    }
}
