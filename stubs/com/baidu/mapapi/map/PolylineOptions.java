// Stands in for the Baidu map SDK (map.PolylineOptions): a line through points, drawn as strokes.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private int width = 5, color = 0xff000000;
    private List<LatLng> points;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * This stub accepts a null list or one with fewer than two points, unlike Baidu's, which
     * throws IllegalArgumentException for either.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    @Override
    void draw(Canvas canvas, BaiduMap map, Paint paint) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        for (int i = 1; i < points.size(); i++) {
            PointF a = map.toScreen(points.get(i - 1)), b = map.toScreen(points.get(i));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}
