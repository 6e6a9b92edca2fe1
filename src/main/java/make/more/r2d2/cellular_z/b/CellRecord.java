/*
 * Plain data holder for one cell reading: carrier and SIM identifiers, network type, time,
 * position with accuracy, and region names.
 */
package make.more.r2d2.cellular_z.b;

public class CellRecord {
    String carrier;
    String mcc;
    String mnc;
    String operator;
    String networkType;
    String imei;
    String imsi;
    String simState;
    long timestamp;
    double longitude;
    double latitude;
    float accuracy;
    String province;
    String city;
    String district;
}
