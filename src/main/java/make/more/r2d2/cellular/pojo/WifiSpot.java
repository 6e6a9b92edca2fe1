/*
 * One scanned Wi-Fi access point; width defaults to empty, not null.
 */
package make.more.r2d2.cellular.pojo;

public class WifiSpot {
	public String ssid;
	public String bssid;
	public String capabilities;
	public int frequency;
	public int rssi;
	public int speed;
	public String company;
	public String width = "";
}
