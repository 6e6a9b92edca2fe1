package make.more.r2d2.cellular_z.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

/**
 * System bar sizes, read from the platform's own dimensions.
 */
public class NavigationBarUtils {

    private static int getSystemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    /**
     * The navigation bar height while the bar takes screen height from the window, else 0 (hidden
     * bar, gesture-free full screen or a bar at the side in landscape).
     */
    public static int getVisibleNavBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return real.y > usable.y ? getSystemDimen(activity, "navigation_bar_height") : 0;
    }
}
