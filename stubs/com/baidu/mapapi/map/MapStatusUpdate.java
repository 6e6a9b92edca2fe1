// Stands in for the Baidu map SDK (map.MapStatusUpdate): a change of camera, applied by BaiduMap.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
