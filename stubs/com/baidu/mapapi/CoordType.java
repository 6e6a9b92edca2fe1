// Stands in for the Baidu map SDK (CoordType): the coordinate system handed to SDKInitializer.
package com.baidu.mapapi;

public enum CoordType {
    GCJ02
}
