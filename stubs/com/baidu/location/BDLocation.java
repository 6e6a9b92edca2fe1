// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
package com.baidu.location;

/** One fix: coordinates, accuracy, motion and address; fields left unset read as 0 or null. */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private int locType;
    private double latitude, longitude, altitude;
    private float radius, direction, speed;
    private String addrStr, country, province, city, district, street, streetNumber;

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    /** Accuracy radius, metres. */
    public float getRadius() { return radius; }
    public float getDirection() { return direction; }
    /** km/h. */
    public float getSpeed() { return speed; }
    public String getAddrStr() { return addrStr; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
}
