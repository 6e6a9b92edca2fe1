// Stands in for the Baidu map SDK (map.MapBaseIndoorMapInfo): a building's indoor map and floors.
// The plain map has no indoor maps, so it reports none.
package com.baidu.mapapi.map;

import java.util.ArrayList;

public class MapBaseIndoorMapInfo {
    private final String id;
    private final ArrayList<String> floors;

    MapBaseIndoorMapInfo(String id, ArrayList<String> floors) {
        this.id = id;
        this.floors = floors;
    }

    public String getID() {
        return id;
    }

    public ArrayList<String> getFloors() {
        return floors;
    }
}
