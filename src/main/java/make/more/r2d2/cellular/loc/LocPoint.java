/*
 * A serializable point holding a latitude, a longitude and an optional address. The constructors
 * and setters clamp latitude to [-90, 90] and longitude to [-180, 180], so a latitude of 95 is
 * stored as 90. LocMgrBase stores these points in LocationCache.
 */
package make.more.r2d2.cellular.loc;

import java.io.Serializable;

public class LocPoint implements Serializable {
    private double longitude;
    private double latitude;
    private String address;

    /**
     * Leaves the address null.
     */
    public LocPoint(double latitude, double longitude) {
        this(latitude, longitude, null);
    }

    public String getAddress() {
        return this.address;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setLatitude(final double latitude) {
        double val = latitude;
        if (val > 90.0) {
            val = 90.0;
        }
        if (val < -90.0) {
            val = -90.0;
        }
        this.latitude = val;
    }

    public void setLongitude(final double longitude) {
        double val = longitude;
        if (val > 180.0) {
            val = 180.0;
        }
        if (val < -180.0) {
            val = -180.0;
        }
        this.longitude = val;
    }

    /**
     * Clamps longitude first and then latitude, so (-100, 200) is stored as latitude -90,
     * longitude 180. NaN passes through unchanged because every comparison with it is false.
     */
    public LocPoint(double latitude, double longitude, final String address) {
        double limit = 180.0;
        final double maxLongitude = 180.0;
        int outOfRange = (longitude > maxLongitude) ? 1 : 0;
        if (outOfRange != 0) {
            longitude = limit;
        }
        outOfRange = ((longitude < -maxLongitude) ? 1 : 0);
        if (outOfRange != 0) {
            longitude = -maxLongitude;
        }
        limit = 90.0;
        final double maxLatitude = 90.0;
        outOfRange = ((latitude > maxLatitude) ? 1 : 0);
        if (outOfRange != 0) {
            latitude = limit;
        }
        outOfRange = ((latitude < -maxLatitude) ? 1 : 0);
        if (outOfRange != 0) {
            latitude = -90.0;
        }
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }
}
