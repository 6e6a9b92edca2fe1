/*
 * Converts between WGS-84 and GCJ-02. The forward direction adds a polynomial offset in closed
 * form. The inverse searches for the WGS-84 point whose forward result lands on the given one.
 * Both return a point outside the outOfChina rectangle as it is.
 */
package make.more.r2d2.cellular;

/**
 * WGS-84 and GCJ-02 (the offset coordinates Chinese maps use). Results are {lat, lon}; points
 * outside China are returned unchanged.
 */
public class CoordinateConverter {
    private static final double A = 6378245.0; // Krasovsky 1940 semi-major axis
    private static final double EE = 0.00669342162296594323; // its eccentricity squared

    private static boolean outOfChina(double lat, double lon) {
        // A plain rectangle in degrees; a point exactly on an edge counts as inside.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    public static double[] wgs84ToGcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) return new double[]{lat, lon};
        // Offsets from 105°E, 35°N, around which both polynomials are built.
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Turns the lengths into degrees by dividing by the ellipsoid's radius of curvature.
        // Latitude uses the meridian radius and longitude the parallel radius (N·cos lat); both
        // are built from magic.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }

    /** The inverse, refined until the forward offset of the result matches (well under a metre). */
    public static double[] gcj02ToWgs84(double lat, double lon) {
        double[] wgs = {lat, lon};
        // Runs five fixed passes with no convergence test: each pass shifts the guess by how far
        // its forward result misses the input.
        for (int i = 0; i < 5; i++) {
            double[] gcj = wgs84ToGcj02(wgs[0], wgs[1]);
            wgs = new double[]{wgs[0] - (gcj[0] - lat), wgs[1] - (gcj[1] - lon)};
        }
        // Like the forward method, tests the input point, not the refined one.
        return outOfChina(lat, lon) ? new double[]{lat, lon} : wgs;
    }
}
