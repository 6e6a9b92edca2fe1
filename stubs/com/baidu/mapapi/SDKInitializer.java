// Stands in for the Baidu map SDK (SDKInitializer). The plain map needs no set-up and takes
// every coordinate it is given as it is, so these calls have no effect.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
