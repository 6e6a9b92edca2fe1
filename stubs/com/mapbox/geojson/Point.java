// Stand-in for the Mapbox Maps SDK (its GeoJSON types): a longitude/latitude point.
package com.mapbox.geojson;

public final class Point {
    private final double longitude, latitude;

    private Point(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public static Point fromLngLat(double longitude, double latitude) {
        return new Point(longitude, latitude);
    }

    public double longitude() {
        return longitude;
    }

    public double latitude() {
        return latitude;
    }
}
