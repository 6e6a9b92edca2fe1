/*
 * Thin helpers that convert dp to pixels by the display density, and that pass status bar and view
 * lookups on to NavigationBarUtils and the activity.
 */
package make.more.r2d2.cellular_z.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Unit conversion and view lookups shared by activities and custom views.
 */
public class ViewUtils {

    public static float dpToPx(Context context, float dp) {
        // With density 2.0, 16 dp gives 32.0 px; the result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        return NavigationBarUtils.getStatusBarHeight(context);
    }

    public static View findViewById(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
