/*
 * Holds one location fix with address fields, using gcj02 as the default coordinate type. The
 * transient time, speed and bearing fields are left out by serializers that honor transient.
 */
package make.more.r2d2.cellular.pojo;

/**
 * 定位信息
 */

public class LocationInfo {
	public String coordType = "gcj02";
	public double latitude;
	public double longitude;
	public double altitude;
	public float accuracy;
	public String address;
	public String province;
	public String city;
	public String district;
	public String country;
	public String street;
	public String streetnum;
	public String locationType;
	transient public long time;
	transient public float speed;
	transient public float bearing;

	/**
	 * Both coordinates must keep a nonzero value after scaling by 10000 and truncating, e.g.
	 * 0.00005 becomes 0 and counts as invalid.
	 */
	public boolean valid() {
		return (int)(latitude * 10000) != 0 && (int)(longitude * 10000) != 0;
	}
}
