/*
 * Classifies the device's current connection for display as a generation label, an estimated speed
 * in Kb/s, a numeric type code, a type name and an operator label. Each classifier switches on
 * TelephonyManager or NetworkInfo type constants. For constants it does not list, it falls back to
 * prefix tests on a type name read from TelephonyManager through ReflectionUtil, or from
 * NetworkInfo. The label methods report an active Wi-Fi connection as WLAN. Otherwise
 * getSlotNetworkType first uses the name stored in the subscription slot from CellularCollector,
 * and maps the live type only when that name is missing.
 */
package make.more.r2d2.cellular;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import make.more.r2d2.cellular.pojo.Slot;

/**
 * Telephony related util functions
 */
public class TelephonyUtil {

  public static String getNetworkGeneration(Context context) {
    String generation;

    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String networkTypeName = (String) ReflectionUtil.invokeInstance(tm, "getNetworkTypeName");

    switch (tm.getNetworkType()) {
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        generation = "2G";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        generation = "3G";
        break;
      case TelephonyManager.NETWORK_TYPE_LTE:
        generation = "4G";
        break;
      // Constants not listed above, such as NETWORK_TYPE_GSM or NETWORK_TYPE_TD_SCDMA, land here
      // and are classified by name: a TD prefix gives 3G, GSM gives 2G and a name containing LTE
      // gives 4G. The name is compared as returned, without the upper-casing getSlotNetworkType
      // applies.
      default:
        if (networkTypeName.startsWith("TD")) {
          generation = "3G";
        } else if (networkTypeName.startsWith("GSM")) {
          generation = "2G";
        } else if (networkTypeName.contains("LTE")) {
          generation = "4G";
        } else {
          generation = "Unknown";
        }
    }
    return generation;
  }

  /**
   * 按网络类型估算网络速度,单位 Kb/s
   */
  public static int getNetworkSpeed(Context context) {
    // Stays 0 when there is no active network, when an unlisted subtype has no matching name, or
    // when any step throws.
    int networkSpeed = 0;

    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      if (networkInfo != null) {
        int netType = networkInfo.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
          // Wi-Fi is given a flat 10240 Kb/s, whatever the link.
          networkSpeed = 1024 * 10;
        } else {
          String subTypeName = networkInfo.getSubtypeName();
          int subType = networkInfo.getSubtype();
          // Per-subtype estimates: HSDPA gives 14 * 1024 = 14336 Kb/s and LTE gives 50 * 1024 =
          // 51200.
          switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
              networkSpeed = 115;
              break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_UMTS:
              networkSpeed = 384;
              break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
              networkSpeed = 64;
              break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
              networkSpeed = 1024;
              break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
              networkSpeed = 100;
              break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
              networkSpeed = 14 * 1024;
              break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
              networkSpeed = 11 * 1024;
              break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
              networkSpeed = 1700;
              break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
              networkSpeed = 25;
              break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
              networkSpeed = 5 * 1024;
              break;
            case TelephonyManager.NETWORK_TYPE_LTE:
              networkSpeed = 50 * 1024;
              break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
              networkSpeed = 2 * 1024;
              break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
              networkSpeed = 21 * 1024;
              break;
            default:
              // subTypeName is compared as NetworkInfo reports it, without upper-casing, so these
              // prefix tests are case-sensitive.
              if (subTypeName.startsWith("TD")) {
                // ~ 1.6Mbps
                networkSpeed = 1638;
              } else if (subTypeName.startsWith("GSM")) {
                networkSpeed = 384;
              } else if(subTypeName.contains("LTE")) {
                networkSpeed = 1024 * 50;
              }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return networkSpeed;
  }

  public static final String WLAN_TYPE = "WLAN";

  public static String getNetworkTypeLabel(Context context) {
    String typeLabel = "";
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
      // No active network (type -1) is treated like mobile data and resolved through the slot, so
      // the label can be non-empty while offline. An exception leaves the empty string.
      int type = activeNetInfo == null ? -1 : activeNetInfo.getType();
      if (type == ConnectivityManager.TYPE_WIFI) {
        typeLabel = WLAN_TYPE;
      } else {
        typeLabel = getSlotNetworkType(context);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return typeLabel;
  }

  private static boolean isSimReady(TelephonyManager telManager) {
    return telManager.getSimState() == TelephonyManager.SIM_STATE_READY;
  }

  public static String[] getNetworkTypeAndName(Context context) {
    // Returns {type label, name}. The name is the SSID for Wi-Fi, the NetworkInfo extra info for
    // another active network, or empty when nothing is active. An exception leaves whatever
    // entries were already set, and both entries start as empty strings.
    String[] typeInfo = {"", ""};
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
      int type = activeNetInfo != null ? activeNetInfo.getType() : -1;

      if (type == ConnectivityManager.TYPE_WIFI) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        typeInfo[0] = WLAN_TYPE;
        typeInfo[1] = wifiInfo.getSSID();
      } else if (activeNetInfo != null) {
        typeInfo[0] = getNetworkTypeOf(activeNetInfo);
        typeInfo[1] = activeNetInfo.getExtraInfo();
      } else {
        String slotNetworkType = getSlotNetworkType(context);
        typeInfo[0] = slotNetworkType;
        typeInfo[1] = "";
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return typeInfo;
  }

  @SuppressLint("InlinedApi")
  public static int getNetworkTypeCode(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String networkTypeName = (String) ReflectionUtil.invokeInstance(tm, "getNetworkTypeName");

    // Listed constants are returned unchanged. Unlisted ones become 8, 2 or 13 according to the
    // name prefix, and keep their own value when no prefix matches.
    int type  = tm.getNetworkType();
    switch (type) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_IDEN:
      case TelephonyManager.NETWORK_TYPE_LTE:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        break;

      default:
        if (networkTypeName.startsWith("TD")) {
          type = 8;
        } else if (networkTypeName.startsWith("GSM")) {
          type = 2;
        } else if(networkTypeName.contains("LTE")) {
          type = 13;
        }
    }

    return type;
  }

  /**
   * typeName may be null. Callers pass it upper-cased, and the tests are case-sensitive. A GSM
   * name is reported as EDGE, and anything unmatched as UNKNOWN.
   */
  public static String mapNetworkType(String typeName, int type) {
    String typeLabel = "UNKNOWN";
    switch (type) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
        typeLabel = "GPRS";
        break;
      case TelephonyManager.NETWORK_TYPE_EDGE:
        typeLabel = "EDGE";
        break;
      case TelephonyManager.NETWORK_TYPE_UMTS:
        typeLabel = "UMTS";
        break;
      case TelephonyManager.NETWORK_TYPE_CDMA:
        typeLabel = "CDMA";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
        typeLabel = "EVDO";
        break;
      case TelephonyManager.NETWORK_TYPE_1xRTT:
        typeLabel = "1xRTT";
        break;
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        typeLabel = "HSDPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSUPA:
        typeLabel = "HSUPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSPA:
        typeLabel = "HSPA";
        break;
      case TelephonyManager.NETWORK_TYPE_IDEN:
        typeLabel = "IDEN";
        break;
      case TelephonyManager.NETWORK_TYPE_LTE:
        typeLabel = "LTE";
        break;
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        typeLabel = "EHRPD";
        break;
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        typeLabel = "HSPAP";
        break;

      default:
        if (typeName != null && typeName.startsWith("TD")) {
          typeLabel = "TD_SCDMA";
        } else if (typeName != null && typeName.startsWith("GSM")) {
          typeLabel = "EDGE";
        } else if(typeName != null && typeName.contains("LTE")) {
          typeLabel = "LTE";
        }
    }
    return typeLabel;
  }

  public static String getSlotNetworkType(Context context) {
    String slotType;

    // A stored slot name takes precedence over the live TelephonyManager type.
    Slot slot = CellularCollector.getSubscriptionSlot();
    if (slot != null && slot.stNetName != null) {
      slotType = slot.stNetName;
    } else {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      // Upper-cased before mapping so the prefix tests in mapNetworkType match whatever case the
      // platform returns.
      String networkTypeName = ((String) ReflectionUtil.invokeInstance(tm, "getNetworkTypeName")).toUpperCase();

      int type  = tm.getNetworkType();
      slotType = mapNetworkType(networkTypeName, type);
    }

    return slotType;
  }

  public static String getNetworkTypeOf(NetworkInfo netInfo) {
    return mapNetworkType(netInfo.getSubtypeName().toUpperCase(), netInfo.getSubtype());
  }

  /**
   * Fixed labels returned by getOperatorName for the mcc 460 codes it recognises.
   */
  interface OPERATORS_TYPE {
    String OPERATORS_CMCC = "移动";
    String OPERATORS_CUCC = "联通";
    String OPERATORS_CNCC = "电信";
  }

  public static String getOperatorName(Context context) {
    // Defaults used when the SIM is not ready or parsing fails. mcc 460 with mnc 1 falls into the
    // second group, so an unready SIM still yields that label rather than the platform's operator
    // name.
    int mnc = 1;
    int mcc = 460;
    TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (TelephonyUtil.isSimReady(telManager)) {
      try {
        // The operator string is read as a 3-digit mcc followed by a 2-digit mnc, so 46000 gives
        // 460 and 0. A shorter string throws, is printed and keeps the defaults; if only the mnc
        // fails, the parsed mcc stays with mnc 1. A third mnc digit is not read, so 310260 gives
        // 310 and 26.
        mcc = Integer.parseInt(telManager.getNetworkOperator().substring(0, 3));
        mnc = Integer.parseInt(telManager.getNetworkOperator().substring(3, 5));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Only mcc 460 is mapped. Any other mcc, or an mnc outside the three groups, falls through to
    // the platform's operator name.
    if (mcc == 460) {
      switch (mnc) {
        case 0:
        case 2:
        case 4:
        case 7:
        case 20:
          return OPERATORS_TYPE.OPERATORS_CMCC;
        case 1:
        case 6:
        case 9:
          return OPERATORS_TYPE.OPERATORS_CUCC;
        case 3:
        case 5:
        case 11:
          return OPERATORS_TYPE.OPERATORS_CNCC;
      }
    }

    return telManager.getNetworkOperatorName();
  }

}
