// Stands in for the Baidu map SDK (map.MapView): a plain view showing its BaiduMap, with the info
// window as its child. A one-finger drag pans the map, a tap clicks what lies under it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The plain map draws no scale bar and no zoom buttons. */
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    /** The plain map keeps nothing across a rebuild and holds nothing to pause or release. */
    public void onCreate(Context context, Bundle state) {
    }

    public void onSaveInstanceState(Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (map.loadedCallback != null && w > 0 && h > 0) {
            BaiduMap.OnMapLoadedCallback callback = map.loadedCallback;
            map.loadedCallback = null;
            post(callback::onMapLoaded);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.layoutInfoWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (map.getUiSettings().scrollEnabled && (dragging
                        || Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
                    dragging = true;
                    map.pan(lastX - x, lastY - y);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) map.panEnded();
                else map.tap(x, y);
                return true;
        }
        return super.onTouchEvent(e);
    }
}
