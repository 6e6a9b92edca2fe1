// Stands in for the Baidu map SDK (map.MyLocationConfiguration): how the location layer moves the
// map: NORMAL not at all, FOLLOWING centres on each fix, COMPASS also turns to its direction.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {NORMAL, FOLLOWING, COMPASS}

    final LocationMode locationMode;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        locationMode = mode;
    }
}
