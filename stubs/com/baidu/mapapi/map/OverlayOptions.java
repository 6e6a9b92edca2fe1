// Stands in for the Baidu map SDK (map.OverlayOptions): something drawn on the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class OverlayOptions {
    abstract void draw(Canvas canvas, BaiduMap map, Paint paint);
}
