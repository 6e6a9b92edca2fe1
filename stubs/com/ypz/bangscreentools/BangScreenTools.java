// Stands in for BangScreenTools (status bar over a display cutout): no effect.
package com.ypz.bangscreentools;

import android.content.Context;
import android.view.Window;

public class BangScreenTools {
    private static final BangScreenTools INSTANCE = new BangScreenTools();

    public static BangScreenTools getBangScreenTools() {
        return INSTANCE;
    }

    public void transparentStatusCutout(Window window, Context context) {
    }

    public void windowChangeTransparentStatusCutout(Window window) {
    }
}
