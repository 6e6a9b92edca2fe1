// Stands in for the Baidu map SDK (map.MapPoi): a point of interest; the plain map has none.
package com.baidu.mapapi.map;

public class MapPoi {
}
