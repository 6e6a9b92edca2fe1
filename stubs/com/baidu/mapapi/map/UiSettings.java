// Stands in for the Baidu map SDK (map.UiSettings). The plain map's only gesture is the
// one-finger pan; it has no compass and no zoom, rotate or tilt gestures.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean scrollEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
