// Stands in for the Baidu map SDK (map.Marker): the marker handed to a click listener.
package com.baidu.mapapi.map;

import android.os.Bundle;

public final class Marker {
    private final MarkerOptions options;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public Bundle getExtraInfo() {
        return options.extraInfo;
    }
}
