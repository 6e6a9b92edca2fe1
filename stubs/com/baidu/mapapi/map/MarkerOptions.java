// Stands in for the Baidu map SDK (map.MarkerOptions): a marker, drawn as its icon (or a dot)
// with the anchor point of the icon on the position.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorX = 0.5f, anchorY = 1f;
    boolean clickable = true;
    Bundle extraInfo;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float x, float y) {
        anchorX = x;
        anchorY = y;
        return this;
    }

    public MarkerOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    /** The plain map has no drag gesture for markers. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /** Where the icon lies on the screen; a marker without icon is a 12 px dot. */
    RectF screenRect(BaiduMap map) {
        PointF p = map.toScreen(position);
        float w = icon != null ? icon.bitmap.getWidth() : 12, h = icon != null ? icon.bitmap.getHeight() : 12;
        return new RectF(p.x - anchorX * w, p.y - anchorY * h, p.x + (1 - anchorX) * w, p.y + (1 - anchorY) * h);
    }

    @Override
    void draw(Canvas canvas, BaiduMap map, Paint paint) {
        RectF r = screenRect(map);
        if (icon != null) {
            canvas.drawBitmap(icon.bitmap, r.left, r.top, null);
        } else {
            paint.setColor(0xffe04040);
            canvas.drawOval(r, paint);
        }
    }
}
