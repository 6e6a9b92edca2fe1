// Stands in for the Baidu map SDK (map.BitmapDescriptorFactory). It keeps a copy of the bitmap,
// since callers recycle theirs right after.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
