/*
 * Device address details plus the connected and scanned Wi-Fi spots.
 */
package make.more.r2d2.cellular.pojo;

import java.util.List;

public class WifiInfo {
	public String deviceIp;
	public String deviceMac;
	public String deviceCompany;
	public WifiSpot connected;
	public List<WifiSpot> wifiSpots;
}
