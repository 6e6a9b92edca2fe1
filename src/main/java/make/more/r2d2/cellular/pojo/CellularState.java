package make.more.r2d2.cellular.pojo;

import android.os.Build;

/**
 * 设备状态格式
 */
public class CellularState{
	//设备品牌
	public String brand = android.os.Build.BRAND;
	//设备型号
	public String model = android.os.Build.MODEL;
	//fac版本号
	public String facver = android.os.Build.DISPLAY;
	//设备sdk int
	public int sdkint = android.os.Build.VERSION.SDK_INT;
	//sdk版本号  Build.VERSION.RELEASE
	public String sdkrelease = Build.VERSION.RELEASE;
	//时间戳
	public long timemills;
	//设备标识
	public String uid;
	//外网ip
	public String outer_ip;
	//内网ip
	public String inner_ip;
	//gps信息
	public LocationInfo locationinfo;
	//cpu使用率
	public String cpu_rate;
	//总共ram 已用ram
	public String total_ram,rest_ram;
	//总共内置内存 已用内置内存
	public String total_internalstorage,rest_internalstorage;
	//wifi状态 true/false
	public String wifi_status;
	//数据网络状态 true/false
	public String data_status;
	//gps状态 true/false
	public String gps_status;
	//电池信息
	public String battery_status;
	//卡槽0
	public Slot slot0;
	//卡槽1
	public Slot slot1;
	//wifi列表
	public WifiInfo wifiinfo;
}
