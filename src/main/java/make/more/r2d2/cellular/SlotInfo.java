/*
 * Collects the telephony state of one SIM slot and turns it into a Slot record holding a serving
 * Cell and a list of neighbour cells. refresh(step) reads subscription, operator, network type and
 * call state from the platform into this object's fields. fillSlot(step) then copies those fields
 * into the Slot. Both switches fall through from the given step to every later case, so step 1
 * does the full pass. The serving Cell is merged from CellInfo entries, a SignalStrength snapshot
 * and the legacy CellLocation, and most fill helpers only set fields that are still null, so the
 * call order in fillSlot decides which source wins.
 */
package make.more.r2d2.cellular;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular.pojo.CacheStrength;
import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular.pojo.Slot;
import make.more.r2d2.cellular.telephony.CellInfoUtils;
import make.more.r2d2.cellular.telephony.SignalStrengthUtils;
import make.more.r2d2.cellular.telephony.SubscriptionUtils;

/**
 * Holds one slot's raw snapshot. cellLocation, signalStrength and the two cell-info lists are read
 * here, but this class's own methods only ever clear them. The Slot it owns is reused across
 * fillSlot calls rather than replaced.
 */
@SuppressLint("MissingPermission")
public class SlotInfo {

    /**
     * Wall-clock milliseconds of the latest refresh that saw a non-idle call state; it is left
     * unchanged while the call state is idle.
     */
    public transient long callStateTime;
    boolean simActive;
    int simState;
    /** Set by CellularCollector when this is the only slot whose SIM is ready. */
    boolean soleSimReady;
    /**
     * Resolved from simState by reflection at the end of refresh; callStateName is resolved from
     * callState the same way.
     */
    String simStateName;
    int callState;
    String callStateName;
    /**
     * The output record returned by getSlot; fillSlot writes into this same instance, and its
     * cache lists keep growing across calls until resetCache or resetCacheNetStates.
     */
    private transient Slot slot = new Slot();
    int slotIndex;
    int subId;
    int phoneId;
    /**
     * When true, isDataSlot and isVoiceSlot both report this slot without consulting the default
     * subscriptions.
     */
    boolean alwaysActive;
    /**
     * Turns on appending changed signal readings and network-state names to slot.cache in
     * fillSlot.
     */
    private transient boolean needCache = false;
    /**
     * Set above SDK 21 and cast to SubscriptionInfo where it is read; legacySubInfo below is set
     * only on SDK 21, and its fields are read by reflection.
     */
    Object subscriptionInfo;
    Object legacySubInfo;
    /**
     * Recomputed in refresh only when the ICCID string changes, and set to null when no ICCID is
     * found.
     */
    IccidAnalyser.IccidInfo iccidInfo;

    String imei, meid, imsi /* Subscription Id */, iccid,
            msisdnFallback, msisdn,
            simOperatorCode, simOperatorName;

    String cellOperator, //numeric MCC+MNC string
            netOperatorName;
    ServiceState serviceState;
    CellLocation cellLocation;
    SignalStrength signalStrength;

    int dataType, voiceType, defaultType;
    String dataNetType, voiceNetType, defaultNetType;

    /**
     * fillSlot merges every entry of this list into the one serving Cell, and isServingCell scans
     * it for ID collisions.
     */
    List<CellInfo> cellInfos;
    /**
     * fillSlot turns each entry into its own Cell in slot.ncells when that entry yields an
     * identity field.
     */
    List<CellInfo> neighborCellInfos;
    /**
     * fillSlot compares this with the first cellInfos timestamp plus one second, so it must be in
     * the same nanosecond base as CellInfo.getTimeStamp.
     */
    long lastCellInfoTime = 0;

    private transient Context context;

    public enum CELL_TYPE { TYPE_GSM, TYPE_CDMA, TYPE_WCDMA, TYPE_LTE, TYPE_NR, TYPE_UNKNOWN }

    /**
     * Marks a cell whose technology was not determined; fillFromCellInfo treats it like null and
     * may overwrite it.
     */
    private static final String  NONE_TYPE = "NONE";
    /**
     * Exclusion lists: toIntExcluding or toLongExcluding turn a reading equal to any entry, or to
     * the type's MAX_VALUE, into null, so that reading counts as not reported.
     */
    private static long[] nciExcludes = { -1L, 0L , 268435455L};
    private static int[] nrarfcnExcludes = { -1, Integer.MAX_VALUE };
    /**
     * fillCellSignal negates NR RSRP and RSRQ by absolute value before checking them against these
     * lists; NR SINR is checked as reported.
     */
    private static final int[] nrRsrpExcludes = {-2147483647, -65535, -255, -44, -1, 0, 255, 65535, -2147483647};
    private static final int[] nrRsrqExcludes = {-2147483647, -65535, -255, -3, -1, 0, 255, 65535, -2147483647};
    private static final int[] nrSinrExcludes = {-2147483647, -65535, -255, -1, 0, 40, 255, 65535, -2147483647};

    private static int[] tacExcludes = { -1, 0, 65535 };
    private static int[] pciExcludes = { -1 };
    private static int[] eciExcludes = { -1, 0, 268435455 };
    private static int[] earfcnExcludes = { -1, 0, 268435455 };
    /**
     * Checked after the ASU conversion: a positive reading of 20 becomes 20*2-113 = -73 and is
     * then compared with this list.
     */
    private static int[] rssiExcludes = { -120, -115, -113, -1, 0, 99, 85, 255 };
    private static int[] rsrpExcludes = { -1, 0, 4, 255 };
    private static int[] rsrqExcludes = { -1, 0, 4, 255, -225 };
    private static int[] sinrExcludes = { 0, 255, 268435455 };
    private static int[] cqiExcludes = { -1, 268435455 };
    private static int[] bandWidthExcludes = { -1, 0, 268435455, Integer.MAX_VALUE };

    private static int[] lacExcludes = { -1, 0 };
    private static int[] ciExcludes = { -1 };
    private static int[] rxlevExcludes = { -120, -115, -113, -1, 0 };
    private static int[] arfcnExcludes = { -1, 0 };
    private static int[] bsicExcludes = { -1, 0, 99 };
    private static int[] pscExcludes = { -1 };
    private static int[] uarfcnExcludes = { -1, 0 };

    private static int[] nidExcludes = { -1, 65535 };
    private static int[] bidExcludes = { -1 };
    private static int[] sidExcludes = { -1 };

    private static int[] cdmaDbmExcludes = {-1, 0, 17410, -120, 16384};
    private static int[] cdmaEcioExcludes = {-1, 0, -160, 255, 32767};
    private static int[] evdoDbmExcludes = {-1, -3, -7, 0, -120, Integer.MIN_VALUE, -2147483647, 32767};
    private static int[] evdoEcioExcludes = {-160, -1, 0, 32767, Integer.MIN_VALUE, -2147483647, 255};
    private static int[] evdoSnrExcludes = {-1, 0, 255, 32767 };

    /**
     * Static, so every slot shares one scaling choice. fillSinr may load it from SharedPreferences
     * and may store false there, and fillCellSignal may set it back to true.
     */
    private static boolean sinrScaled = true; //whether small SINR readings are multiplied by 10
    /**
     * The key includes the SDK level, so a separate stored choice is kept for each platform
     * version.
     */
    private static final String SINR_PLUS_10_KEY = "KEY_PLUS_10__"+ Build.VERSION.SDK_INT;
    /**
     * Opened lazily on the first fillSinr call on a special-brand device.
     */
    private transient SharedPreferences sinrPrefs;
    /**
     * Static, so the stored value is read at most once per process, even when several instances
     * exist.
     */
    private static boolean sinrPrefsRead = false; //whether the stored format choice was loaded

    /**
     * Uses the first subscription ID reported for the slot, or -1 when there is none, and derives
     * phoneId from it; refresh(1) repeats this so that a SIM change is picked up later.
     */
    public SlotInfo(Context context, int slotIndex, boolean cache) {
        this.context = context;
        this.slotIndex = slotIndex;
        this.needCache = cache;
        int[] subs = SubMgrUtil.getSubIds( context, slotIndex );
        this.subId = (subs != null && subs.length > 0) ? subs[0] : -1;
        this.phoneId = SubMgrUtil.getPhoneId(subId);
    }

    /**
     * Returns null for Long.MAX_VALUE or for any listed value, and otherwise the boxed input; for
     * example, an NCI of 0 yields null with nciExcludes.
     */
    private static Long toLongExcluding(final long input, final long... exclusions) {
        if (input == Long.MAX_VALUE) return null;
        if (null != exclusions)
            for (long exclusion : exclusions) if (input == exclusion) return null;
        return input;
    }

    /**
     * Fills only identity fields that are still null, so values set earlier from CellInfo entries
     * take precedence. For a GSM-style location, dataNetType decides how lac and cid are stored:
     * as tac/eci when the name contains lte, as nr_tac/ci when it contains nr, and otherwise as
     * lac/ci plus psc. lte is tested first, so a name containing both strings takes the LTE
     * branch.
     */
    private void fillCellIdentity(CellLocation cellLocation, Cell cell) {
        if (cellLocation != null && cell != null) {
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation loc = (GsmCellLocation) cellLocation;
                if (dataNetType != null && dataNetType.toLowerCase().contains("lte")) {
                    if (cell.tac == null)
                        cell.tac = toIntExcluding(loc.getLac(), tacExcludes);
                    if (cell.eci == null)
                        cell.eci = toIntExcluding(loc.getCid(), eciExcludes);
                } else if (dataNetType != null && dataNetType.toLowerCase().contains("nr")) {
                    if (cell.nr_tac == null)
                        cell.nr_tac = toIntExcluding(loc.getLac(), tacExcludes);
                    if (cell.ci == null)
                        cell.ci = toIntExcluding(loc.getCid(), ciExcludes);
                } else {
                    if (cell.lac == null)
                        cell.lac = toIntExcluding(loc.getLac(), lacExcludes);
                    if (cell.ci == null)
                        cell.ci = toIntExcluding(loc.getCid(), ciExcludes);
                    if (cell.psc == null && Build.VERSION.SDK_INT > 8)
                        cell.psc = toIntExcluding(loc.getPsc(), pscExcludes);
                }
            }//end if GSM
            // A location is an instance of only one of these two classes, so at most one of the
            // two blocks does any work.
            if (cellLocation instanceof CdmaCellLocation) {
                //3gpp2
                CdmaCellLocation loc = (CdmaCellLocation) cellLocation;
                if (cell.nid == null)
                    cell.nid = toIntExcluding(loc.getNetworkId(), nidExcludes);
                if (cell.bid == null)
                    cell.bid = toIntExcluding(loc.getBaseStationId(), bidExcludes);
                if (cell.sid == null)
                    cell.sid = toIntExcluding(loc.getSystemId(), sidExcludes);
            }

        }
    }

    /**
     * Merges a SignalStrength snapshot into the cell. On SDK 29+ each per-technology part goes
     * through fillCellSignal first. The CDMA/EVDO values below are then assigned without a null
     * check, so they replace anything fillCellSignal set. Most other fields are filled only while
     * empty.
     */
    private void fillSignalStrength(SignalStrength ss, Cell cell) {
        if (ss != null && cell != null) {
            if (Build.VERSION.SDK_INT >= 29) {
                List<CellSignalStrength> signals = ss.getCellSignalStrengths();
                if (signals != null && signals.size() > 0) {
                    for (CellSignalStrength signal : signals) {
                        fillCellSignal(signal, cell);
                    }
                }
            }

            cell.cdmadbm = toIntExcluding(ss.getCdmaDbm(), cdmaDbmExcludes);
            cell.cdmaecio = toIntExcluding(ss.getCdmaEcio(), cdmaEcioExcludes);
            cell.evdodbm = toIntExcluding(ss.getEvdoDbm(), evdoDbmExcludes);
            cell.evdoecio = toIntExcluding(ss.getEvdoEcio(), evdoEcioExcludes);
            cell.evdosnr = toIntExcluding(ss.getEvdoSnr(), evdoSnrExcludes);

            // Values 1 to 31 are read as ASU and converted, so 15 gives 15*2-113 = -83 dBm. Values
            // strictly between -113 and -1 are taken as dBm already. Any other value, such as 0,
            // -1 or 99, leaves rxlev untouched.
            int sig = ss.getGsmSignalStrength();
            if (sig > 0 && sig <= 31)
                cell.rxlev = (sig * 2) - 113;//ASU to dBm
            else if (sig < -1 && sig > -113)
                cell.rxlev = sig;

            // Scans the snapshot's declared fields by reflection and matches lower-cased names
            // against fragments: ltersrp, ltesignalstrength, ltersrq, lterssnr, and td together
            // with rscp. Only non-null Number fields are used. An IllegalAccessException abandons
            // the rest of the scan.
            try {
                for (Field f : ss.getClass().getDeclaredFields()) {
                    f.setAccessible(true);
                    String fieldName = f.getName().toLowerCase();
                    Object val = f.get(ss);
                    if (val != null && val instanceof Number) {
                        Number num = (Number) val;
                        // A name fragment can match several fields; the first matching field in
                        // declaration order fills rsrp, and later ones are ignored once it is set.
                        if (cell.rsrp == null && fieldName.contains("ltersrp"))
                            cell.rsrp = toIntExcluding(num.intValue(), rsrpExcludes);

                        if (fieldName.contains("ltesignalstrength")) {
                            // A positive value is treated as ASU and converted, so 20 becomes -73
                            // dBm; a zero or negative value is used as it is. An existing rssi is
                            // replaced only by a larger reading, and only when rsrp is known and
                            // is not below the current rssi.
                            Integer rssi = num.intValue()>0? toIntExcluding( ( num.intValue()*2 )-113, rssiExcludes) :
                                    toIntExcluding(num.intValue(), rssiExcludes);
                            if (rssi != null) {
                                if (cell.rssi == null)
                                    cell.rssi = rssi;
                                else if (cell.rsrp != null && cell.rsrp >= cell.rssi && rssi > cell.rssi) {
                                    //use bigger
                                    cell.rssi = rssi;
                                }
                            }
                        }
                        if (cell.rsrq == null && fieldName.contains("ltersrq"))
                            cell.rsrq = toIntExcluding(num.intValue(), rsrqExcludes);
                        // -10 counts as a placeholder, so a field holding -10 can still be
                        // overwritten by a real reading.
                        if ((cell.sinr == null || cell.sinr == -10) && fieldName.contains("lterssnr")) {
                            fillSinr(num, cell);
                        }
                        // A TD-SCDMA RSCP reading inside the dBm window overwrites rxlev,
                        // including a value set above from the GSM reading.
                        if (fieldName.contains("rscp") && fieldName.contains("td")) { //tdscdma
                            if ( num.intValue() < -1 && num.intValue() > -113)
                                cell.rxlev = num.intValue();
                        }
                    }
                }
            } catch (IllegalAccessException ignore) {
            }
        }
    }

    /**
     * Dispatches on the concrete signal class and fills only empty fields, so the first source to
     * report a value keeps it. The exceptions are rssi, which may grow, and sinr, which may
     * replace the -10 placeholder.
     */
    @SuppressLint("NewApi")
    private void fillCellSignal(CellSignalStrength css, Cell cell) {
        if (Build.VERSION.SDK_INT >= 17 && css != null && cell != null) {

            if (css instanceof CellSignalStrengthLte) {
                CellSignalStrengthLte ss = (CellSignalStrengthLte) css;
                if (cell.rsrp == null) {
                    // Below SDK 26 the LTE dBm reading stands in for RSRP.
                    if (Build.VERSION.SDK_INT >= 26)
                        cell.rsrp = toIntExcluding(ss.getRsrp(), rsrpExcludes);
                    else
                        cell.rsrp = toIntExcluding(ss.getDbm(), rsrpExcludes);
                }

                // Uses the same ASU/dBm conversion and larger-value rule as the reflection path in
                // fillSignalStrength.
                Number rssi = SignalStrengthUtils.getRssi(context, ss);
                if (rssi != null) {
                    rssi = rssi.intValue()>0? toIntExcluding( ( rssi.intValue()*2 )-113, rssiExcludes) :
                            toIntExcluding(rssi.intValue(), rssiExcludes);

                    if (rssi != null) {
                        if (cell.rssi == null)
                            cell.rssi = rssi.intValue();
                        else if (cell.rsrp != null && cell.rsrp >= cell.rssi && rssi.intValue() > cell.rssi) {
                            //use bigger
                            cell.rssi = rssi.intValue();
                        }
                    }
                }

                if (cell.rsrq == null) {
                    Number rsrq = SignalStrengthUtils.getRsrq(ss);
                    // A missing RSRQ becomes 0, which rsrqExcludes maps back to null.
                    cell.rsrq = toIntExcluding(rsrq != null ? rsrq.intValue() : 0, rsrqExcludes);
                }

                if (cell.sinr == null || cell.sinr == -10) {
                    Number sinr = SignalStrengthUtils.getRssnr(ss);
                    // Switches to the 10x format when the bar level implies a better SINR than the
                    // raw value shows. For example, level 3 with a raw 10 (below 13) sets
                    // sinrScaled, so fillSinr stores 100. This block only ever turns scaling on;
                    // only fillSinr turns it off.
                    if (SystemInfo.isSpecialBrand()) { //Auto detect SINR in 10x format
                        if (sinr != null && !sinrScaled) {
                            int bars = ss.getLevel();
                            if (bars == 4 && sinr.intValue() < 40)
                                sinrScaled = true;
                            if (bars == 3 && sinr.intValue() < 13)
                                sinrScaled = true;
                            if (bars == 2 && sinr.intValue() < 5)
                                sinrScaled = true;
                        }
                    }
                    fillSinr(sinr, cell);
                }
                // cqi has no null check, so the last LTE signal processed sets it.
                if (Build.VERSION.SDK_INT >= 26) {
                    cell.cqi = toIntExcluding(ss.getCqi(), cqiExcludes);
                }

            } else if (css instanceof CellSignalStrengthGsm) {
                CellSignalStrengthGsm ss = (CellSignalStrengthGsm) css;
                if (cell.rxlev == null)
                    cell.rxlev = toIntExcluding(ss.getDbm(), rxlevExcludes);
            } else if (Build.VERSION.SDK_INT > 17 && css instanceof CellSignalStrengthWcdma) {//Android 18
                // WCDMA dBm goes into the same rxlev field used for GSM, with the same exclusions.
                CellSignalStrengthWcdma ss = (CellSignalStrengthWcdma) css;
                if (cell.rxlev == null) {
                    Integer dbm = toIntExcluding(ss.getDbm(), rxlevExcludes);
                    if (dbm != null) {
                        cell.rxlev = dbm;
                    }
                }

            } else if (css instanceof CellSignalStrengthCdma) {
                CellSignalStrengthCdma ss = (CellSignalStrengthCdma) css;
                if (cell.cdmadbm == null)
                    cell.cdmadbm = toIntExcluding(ss.getCdmaDbm(), cdmaDbmExcludes);
                if (cell.cdmaecio == null)
                    cell.cdmaecio = toIntExcluding(ss.getCdmaEcio(), cdmaEcioExcludes);
                if (cell.evdodbm == null)
                    cell.evdodbm = toIntExcluding(ss.getEvdoDbm(), evdoDbmExcludes);
                if (cell.evdoecio == null)
                    cell.evdoecio = toIntExcluding(ss.getEvdoEcio(), evdoEcioExcludes);
                if (cell.evdosnr == null)
                    cell.evdosnr = toIntExcluding(ss.getEvdoSnr(), evdoSnrExcludes);
            } else if (Build.VERSION.SDK_INT >= 29 && css instanceof CellSignalStrengthNr) {
                // RSRP and RSRQ are forced negative before the exclusion check, so a reported 95
                // becomes -95; SINR keeps its sign.
                CellSignalStrengthNr ss = (CellSignalStrengthNr) css;
                if (cell.csi_rsrp == null)
                    cell.csi_rsrp = toIntExcluding(-1 * Math.abs(ss.getCsiRsrp()), nrRsrpExcludes);
                if (cell.csi_rsrq == null)
                    cell.csi_rsrq = toIntExcluding(-1 * Math.abs(ss.getCsiRsrq()), nrRsrqExcludes);
                if (cell.csi_sinr == null)
                    cell.csi_sinr = toIntExcluding(ss.getCsiSinr(), nrSinrExcludes);
                if (cell.ss_rsrp == null)
                    cell.ss_rsrp = toIntExcluding(-1 * Math.abs(ss.getSsRsrp()), nrRsrpExcludes);
                if (cell.ss_rsrq == null)
                    cell.ss_rsrq = toIntExcluding(-1 * Math.abs(ss.getSsRsrq()), nrRsrqExcludes);
                if (cell.ss_sinr == null)
                    cell.ss_sinr = toIntExcluding(ss.getSsSinr(), nrSinrExcludes);
            }
        }

    }

    /**
     * Works like toLongExcluding, for ints: Integer.MAX_VALUE or any listed value yields null. For
     * example, toIntExcluding(65535, tacExcludes) is null, while 12345 is returned as is.
     */
    private static Integer toIntExcluding(final int input, final int... exclusions) {
        if (input == Integer.MAX_VALUE) return null;
        if (null != exclusions)
            for (int exclusion : exclusions) if (input == exclusion) return null;
        return input;
    }

    /**
     * True when forced by alwaysActive, or when the default data subscription equals this slot's
     * subId.
     */
    private boolean isDataSlot() {
        if (alwaysActive) return true;

        // Skipping -1 keeps a slot without a subscription (subId -1) from matching an unset
        // default.
        final int activeSubId = SubMgrUtil.getDefaultDataSubId();
        if (activeSubId != -1 && activeSubId == subId)
            return true;
        //Without a matching default sub, the first slot counts on single-phone or older devices
        return (Build.VERSION.SDK_INT < 21 || new TelephonyInfo(context).getPhoneCount() == 1) && slotIndex == 0;
    }

    /**
     * Makes the same decision as isDataSlot, but keyed on the default voice subscription.
     */
    private boolean isVoiceSlot() {
        if (alwaysActive) return true;

        final int activeSubId = SubMgrUtil.getDefaultVoiceSubId();
        if (activeSubId != -1 && activeSubId == subId)
            return true;
        //Without a matching default sub, the first slot counts on single-phone or older devices
        return (Build.VERSION.SDK_INT < 21 || new TelephonyInfo(context).getPhoneCount() == 1) && slotIndex == 0;
    }

    /**
     * Stores a raw SINR in cell.sinr. On special-brand devices the format is detected. Values in
     * [-20, 40) are multiplied by 10 while sinrScaled is set, so 12 becomes 120. Values in [-200,
     * 400) outside that window are taken as already scaled, so 150 stays 150, and that sighting
     * turns sinrScaled off and stores false. On other devices, SDK 30+ multiplies by 10 and older
     * levels keep the raw value.
     */
    private void fillSinr(Number sinr, Cell cell) {
        if (sinr != null && cell != null) {

            final boolean hadPlaceHolder = cell.sinr != null && cell.sinr == -10;

            if (SystemInfo.isSpecialBrand()) { //Auto detect SINR
                if (sinrPrefs == null)
                    sinrPrefs = context.getSharedPreferences("SINR", Context.MODE_PRIVATE);
                // Loads the stored choice once per process; the current static value is the
                // default when nothing is stored.
                if (!sinrPrefsRead) {
                    sinrPrefsRead = true;
                    sinrScaled = sinrPrefs.getBoolean(SINR_PLUS_10_KEY, sinrScaled);
                }
                if (sinr.intValue() < 40 && sinr.intValue() >= -20)
                    cell.sinr = toIntExcluding(sinr.intValue() * ((sinrScaled) ? 10 : 1), sinrExcludes);
                else if (sinr.intValue() < 400 && sinr.intValue() >= -200) {
                    cell.sinr = toIntExcluding(sinr.intValue(), sinrExcludes);
                    if (cell.sinr != null && sinrScaled) {
                        sinrScaled = false;
                        if (SystemInfo.isSpecialBrand()) {
                            sinrPrefs.edit().putBoolean(SINR_PLUS_10_KEY, false).apply();
                        }
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= 30) { //Android 11+: multiply by 10
                    cell.sinr = toIntExcluding(sinr.intValue() * 10, sinrExcludes);
                } else {
                    cell.sinr = toIntExcluding(sinr.intValue(), sinrExcludes);
                }
            }
            // A reading that maps to null must not erase an earlier placeholder. For example, a
            // raw 0 becomes 0, which sinrExcludes drops, so -10 is restored.
            if (cell.sinr == null && hadPlaceHolder) {
                cell.sinr = -10; //keep the -10 placeholder
            }

        }
    }

    /**
     * Copies identity fields from one CellInfo into the cell and passes its signal part to
     * fillCellSignal. Identity fields are assigned without a null check, so a later entry replaces
     * an earlier one's values, even with null. The type is set only while it is null or NONE.
     * Returns whether any identity field of that technology is non-null. NR entries, unrecognised
     * classes and SDK levels below 17 return true; null arguments return false.
     */
    public boolean fillFromCellInfo(CellInfo cellInfo, Cell cell) {
        if (cellInfo != null && cell != null) {
            if (Build.VERSION.SDK_INT >= 17) {
                if (cellInfo instanceof CellInfoLte) {
                    if (cell.type == null || cell.type.equals(NONE_TYPE))
                        cell.type = "LTE";
                    CellInfoLte ltCellInfo = (CellInfoLte) cellInfo;
                    CellIdentityLte cellId = ltCellInfo.getCellIdentity();
                    if (cellId != null) {
                        cell.tac = toIntExcluding(cellId.getTac(), tacExcludes);
                        cell.pci = toIntExcluding(cellId.getPci(), pciExcludes);
                        cell.eci = toIntExcluding(cellId.getCi(), eciExcludes);
                        if (Build.VERSION.SDK_INT >= 28) {
                            cell.band_width = toIntExcluding(cellId.getBandwidth(), bandWidthExcludes);
                        }
                        if (Build.VERSION.SDK_INT >= 24) {
                            cell.earfcn = toIntExcluding(cellId.getEarfcn(), earfcnExcludes);
                        }
                    }

                    CellSignalStrengthLte cellSig = ltCellInfo.getCellSignalStrength();
                    fillCellSignal(cellSig, cell);
                    if (cell.tac!=null || cell.pci!=null || cell.eci!=null || cell.earfcn!=null)
                        return true;
                    return false;
                } else if (cellInfo instanceof CellInfoGsm) {
                    if (cell.type == null || cell.type.equals(NONE_TYPE))
                        cell.type = "GSM";
                    CellInfoGsm gsmCellInfo = (CellInfoGsm) cellInfo;
                    CellIdentityGsm cellId = gsmCellInfo.getCellIdentity();
                    if (cellId != null) {
                        cell.lac = toIntExcluding(cellId.getLac(), lacExcludes);
                        cell.ci = toIntExcluding(cellId.getCid(), ciExcludes);
                        if (Build.VERSION.SDK_INT >= 24) {
                            cell.arfcn = toIntExcluding(cellId.getArfcn(), arfcnExcludes);
                            cell.bsic = toIntExcluding(cellId.getBsic(), bsicExcludes);
                        }
                    }
                    CellSignalStrengthGsm sigGsm = gsmCellInfo.getCellSignalStrength();
                    fillCellSignal(sigGsm, cell);
                    if (cell.lac!=null || cell.ci!=null || cell.arfcn!=null || cell.bsic!=null)
                        return true;
                    return false;
                } else if (Build.VERSION.SDK_INT >= 18 && cellInfo instanceof CellInfoWcdma) {
                    // Labels the entry TDSCDMA or WCDMA according to the Slot's own isCMCC()
                    // result.
                    if (cell.type == null || cell.type.equals(NONE_TYPE))
                        if (slot.isCMCC())
                            cell.type = "TDSCDMA";
                        else
                            cell.type = "WCDMA";
                    CellInfoWcdma wcdmaCellInfo = (CellInfoWcdma) cellInfo;
                    CellIdentityWcdma cellId = wcdmaCellInfo.getCellIdentity();
                    if (cellId != null) {
                        cell.lac = toIntExcluding(cellId.getLac(), lacExcludes);
                        cell.ci = toIntExcluding((cellId.getCid()), ciExcludes);
                        cell.psc = toIntExcluding((cellId.getPsc()), pscExcludes);
                        if (Build.VERSION.SDK_INT >= 24) {
                            cell.uarfcn = toIntExcluding((cellId.getUarfcn()), uarfcnExcludes);
                        }
                    }

                    CellSignalStrengthWcdma sigWcdma = wcdmaCellInfo.getCellSignalStrength();
                    fillCellSignal(sigWcdma, cell);

                    if (cell.lac!=null || cell.ci!=null || cell.psc!=null || cell.uarfcn!=null)
                        return true;
                    return false;
                } else if (cellInfo instanceof CellInfoCdma) {
                    if (cell.type == null || cell.type.equals(NONE_TYPE))
                        cell.type = "CDMA";
                    CellInfoCdma cdmaCellInfo = (CellInfoCdma) cellInfo;
                    CellIdentityCdma cellId = cdmaCellInfo.getCellIdentity();
                    if (cellId != null) {
                        cell.nid = toIntExcluding(cellId.getNetworkId(), nidExcludes);
                        cell.bid = toIntExcluding(cellId.getBasestationId(), bidExcludes);
                        cell.sid = toIntExcluding(cellId.getSystemId(), sidExcludes);
                    }
                    CellSignalStrengthCdma sigCdma = cdmaCellInfo.getCellSignalStrength();
                    fillCellSignal(sigCdma, cell);

                    if (cell.nid!=null || cell.bid!=null || cell.sid!=null)
                        return true;
                    return false;
                } else if (Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoNr) {
                    if (cell.type == null || cell.type.equals(NONE_TYPE))
                        cell.type = "NR";
                    CellInfoNr nr = (CellInfoNr) cellInfo;
                    CellIdentityNr nrId = (CellIdentityNr) nr.getCellIdentity();
                    // Only the NRARFCN read is guarded; a failure there leaves nrarfcn unchanged,
                    // and the remaining fields are still read.
                    try {
                        cell.nrarfcn = toIntExcluding(nrId.getNrarfcn(), nrarfcnExcludes);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                    cell.nci = toLongExcluding(nrId.getNci(), nciExcludes);
                    cell.nr_tac = toIntExcluding(nrId.getTac(), tacExcludes);
                    cell.nr_pci = toIntExcluding(nrId.getPci(), pciExcludes);
                    CellSignalStrength ss = nr.getCellSignalStrength();
                    fillCellSignal(ss, cell);
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Appends obj only when the list is empty or its last element is not equal to it, so
     * consecutive duplicates collapse. With [-90], adding -90 does nothing and adding -95 gives
     * [-90, -95]. Equal values further back do not count, and a null list or object is ignored.
     */
    public void addIfChanged(final List list, final Object obj) {
        if (list != null && obj != null) {
            boolean isChanged = false;
            if (list.size() == 0)
                isChanged = true;
            else {
                final Object last = list.get(list.size() - 1);
                if (!last.equals(obj))
                    isChanged = true;
            }
            if (isChanged)
                list.add(obj);
        }

    }
    /**
     * Applies the same collapse rule, comparing net with the last NetState's net name and wrapping
     * a new name in a NetState.
     */
    public void addNetStateIfChanged(final List<CacheStrength.NetState> list, final String net) {
        if (list != null && net != null) {
            boolean isChanged = false;
            if (list.size() == 0)
                isChanged = true;
            else {
                final CacheStrength.NetState last = list.get(list.size() - 1);
                if (!last.net.equals(net))
                    isChanged = true;
            }
            if (isChanged)
                list.add(new CacheStrength.NetState(net));
        }

    }

    /**
     * Empties and then drops both lists, so later readers see null; clearCellInfoLists instead
     * leaves empty lists in place.
     */
    public void clearCellInfos() {
        if (cellInfos != null) {
            cellInfos.clear();
            cellInfos = null;
        }
        if (neighborCellInfos != null) {
            neighborCellInfos.clear();
            neighborCellInfos = null;
        }
    }

    /**
     * Classifies dataNetType by substring tests in a fixed order. The order matters: a name like
     * td_scdma passes the td+cdma test and maps to WCDMA before the plain cdma test is reached,
     * and an hspa name maps to WCDMA through hs+pa. nr is tried last, so only names matching
     * nothing else become NR. A null dataNetType is first replaced by defaultNetType, and that
     * replacement stays in the field. Returns null when the name is still null or matches nothing.
     */
    public CELL_TYPE getCellType() {
        if (dataNetType == null)
            dataNetType = defaultNetType;
        if (dataNetType != null) {
            String tp = dataNetType.toLowerCase();
            if (tp.contains("lte"))
                return CELL_TYPE.TYPE_LTE;
            else if (tp.contains("gsm"))
                return CELL_TYPE.TYPE_GSM;
            else if (tp.contains("gprs"))
                return CELL_TYPE.TYPE_GSM;
            else if (tp.contains("edge"))
                return CELL_TYPE.TYPE_GSM;
            else if (tp.contains("td") && tp.contains("cdma"))
                return CELL_TYPE.TYPE_WCDMA;
            else if (tp.contains("wcdma") || tp.contains("umts") || (tp.contains("hs") && tp.contains("pa")) )
                return CELL_TYPE.TYPE_WCDMA;
            else if (tp.contains("cdma"))
                return CELL_TYPE.TYPE_CDMA;
            else if (tp.contains("1xrtt"))
                return CELL_TYPE.TYPE_CDMA;
            else if (tp.contains("evdo"))
                return CELL_TYPE.TYPE_CDMA;
            else if (tp.contains("ehrpd"))
                return CELL_TYPE.TYPE_CDMA;
            else if (tp.contains("nr"))
                return CELL_TYPE.TYPE_NR;
        }
        return null;
    }

    /**
     * Prefers meid when it is non-empty; refresh fills meid from getImei(slot) and imei from
     * getDeviceId(slot).
     */
    public String getImei() {
        if (meid != null && meid.length() > 0)
            return meid;
        else
            return imei;
    }

    public String getCellOperator() {
        return cellOperator;
    }

    /**
     * Recomputes the data and voice flags as 1 or 0 on every call, then returns the shared Slot
     * instance.
     */
    public Slot getSlot() {

        if (isDataSlot())
            slot.is_data_slot = 1;
        else slot.is_data_slot = 0;

        if (isVoiceSlot())
            slot.is_voice_slot = 1;
        else slot.is_voice_slot = 0;

        return slot;
    }

    public boolean isCbn() {
        return slot.isCBN();
    }
    public boolean isCmcc() {
        return slot.isCMCC();
    }
    public boolean isCncc() {
        return slot.isCNCC();
    }
    public boolean isCucc() {
        return slot.isCUCC();
    }

    /**
     * Exact string match; a null cellOperator gives false.
     */
    public boolean isCellOperator(String op) {
        return (cellOperator != null) && cellOperator.equals(op);
    }

    /**
     * Matches a CellInfo against the legacy cellLocation by base station ID for CDMA, or by cell
     * ID otherwise. IDs that are not positive, or that equal Integer.MAX_VALUE, never match. After
     * a match it still returns false if any cellInfos entry carries the same ID, so true needs
     * both a match and no such entry. cellInfos must be non-null once an ID matches, because it is
     * iterated. Other pairings of classes return false.
     */
    @TargetApi(17)
    public boolean isServingCell(CellInfo cellInfo) {
        if (cellInfo != null && cellLocation != null) {

            if (cellInfo instanceof CellInfoCdma) {
                if (cellLocation instanceof CdmaCellLocation) {
                    //3gpp2
                    CellIdentityCdma cellId = ((CellInfoCdma) cellInfo).getCellIdentity();
                    int bid = cellId.getBasestationId();
                    if (bid > 0 && bid != 2147483647 && bid == ((CdmaCellLocation) cellLocation).getBaseStationId()) {
                        //match
                        for (CellInfo cellItem : cellInfos) {
                            if (cellItem instanceof CellInfoCdma && bid == ((CellInfoCdma) cellItem).getCellIdentity().getBasestationId())
                                return false;
                        }
                        return true;
                    }
                }
            } else if (cellLocation instanceof GsmCellLocation) {
                Number cellId = CellInfoUtils.getCellId(context, cellInfo);
                if (cellId != null) {
                    int cid = ((GsmCellLocation) cellLocation).getCid();
                    if ( cid > 0 && cid != 2147483647 && cellId.intValue() == cid) {
                        //match
                        for (CellInfo cellItem : cellInfos) {
                            // CDMA entries are skipped in this scan because their IDs come from a
                            // different identity type.
                            if (cellItem instanceof CellInfoCdma)
                                continue;
                            Number itemId = CellInfoUtils.getCellId(context, cellItem);
                            if (itemId != null && itemId.intValue() == cellId.intValue())
                                return false;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads state for the given step and falls through to every later case: 1 covers subscription,
     * SIM and operator data, 2 the network operator, 3 the network types, and 5 the call state.
     * Step 4 and any other value return at once without touching the state names.
     */
    @SuppressLint("HardwareIds")
    public void refresh(int step) {
        // Built with the subId current at entry, so a subId change made in step 1 only reaches
        // tMgr on the next call.
        TelephonyInfo tMgr = new TelephonyInfo(context, subId);
        switch (step) {
            case 1:
                // On SDK 26+ serviceState is fetched only while it is null, so the first result is
                // kept.
                if (Build.VERSION.SDK_INT >= 26 && serviceState == null)
                    serviceState = tMgr.getServiceState(subId);

                int[] subs = SubMgrUtil.getSubIds( context, slotIndex );
                subId = (subs != null && subs.length > 0) ? subs[0] : -1;
                phoneId = SubMgrUtil.getPhoneId(subId);

                String iccid = null;
                // Above SDK 21 the ICCID comes from the active SubscriptionInfo, and on SDK 21
                // exactly from the reflected ccId field. Below SDK 21 it stays null, which clears
                // iccidInfo.
                if (Build.VERSION.SDK_INT > 21) {
                    SubscriptionManager subMgr = SubMgrUtil.getSubManager(context);
                    subscriptionInfo = SubMgrUtil.getActiveSubInfo(subId, subMgr);
                    if (subscriptionInfo != null)
                        iccid = ((SubscriptionInfo) subscriptionInfo).getIccId();
                } else if (Build.VERSION.SDK_INT == 21) {
                    legacySubInfo = SubMgrUtil.getSubInfo(subId);
                    if (legacySubInfo != null) {
                        iccid = ReflectionUtil.getStringField(legacySubInfo, "ccId");
                    }
                }
                // Re-analyses only when the ICCID differs from the previous one, so an unchanged
                // ICCID keeps the earlier result.
                if (iccid != null) {
                    if ( ! iccid.equals(this.iccid))
                        iccidInfo = IccidAnalyser.analyse(iccid);
                } else {
                    iccidInfo = null;
                }
                this.iccid = iccid;

                imei = tMgr.getDeviceId(slotIndex);
                meid = tMgr.getImei(slotIndex);
                simState = tMgr.getSimState(slotIndex);
                imsi = tMgr.getSubscriberId(subId);
                msisdnFallback = tMgr.getLine1Number(subId);

                // msisdn is looked up again only while it is empty or shorter than 3 characters,
                // so a number once found is kept across refreshes. The line1 value is stored
                // separately as msisdnFallback.
                if (TextUtils.isEmpty(msisdn) || msisdn.length()<3) {
                    if (subscriptionInfo != null)
                        msisdn = SubscriptionUtils.getNumber2(subscriptionInfo);
                }

                if  (TextUtils.isEmpty(msisdn) || msisdn.length()<3) {
                    msisdn = tMgr.getMsisdn(subId);
                }

                // When the per-subscription code is null, the code is built from MCC and MNC,
                // padding a one-digit MNC: mcc 310 with mnc 5 gives 31005, and mnc 26 gives 31026.
                simOperatorCode = tMgr.getSimOperator(subId);
                if (simOperatorCode == null && subscriptionInfo != null) {
                    final Number mcc = SubscriptionUtils.getMcc2(subscriptionInfo);
                    final Number mnc = SubscriptionUtils.getMnc2(subscriptionInfo);
                    if (mcc != null && mnc != null)
                        simOperatorCode = "" + mcc +
                                (mnc.intValue() >= 10 ? "" : "0" ) +
                                mnc;
                }

                if (simOperatorCode == null && legacySubInfo != null) {
                    final Number mcc = ReflectionUtil.getNumberField(legacySubInfo, "mcc");
                    final Number mnc = ReflectionUtil.getNumberField(legacySubInfo, "mnc");
                    if (mcc != null && mnc != null)
                        simOperatorCode = "" + mcc +
                            (mnc.intValue() >= 10 ? "" : "0" ) +
                            mnc;
                }

                // The last fallback is the device-wide TelephonyManager value, which is not tied
                // to subId.
                if (simOperatorCode == null) {
                    simOperatorCode = tMgr.telephonyManager.getSimOperator();
                }

                simOperatorName = tMgr.getSimOperatorName(subId);
                if (simOperatorName == null && subscriptionInfo != null)
                    simOperatorName = SubscriptionUtils.getCarrierName2(subscriptionInfo);
                if (simOperatorName == null) {
                    simOperatorName = tMgr.telephonyManager.getSimOperatorName();
                }


            case 2:
                // Tries the per-subscription operator first, then the ServiceState numeric value,
                // then the device-wide value; the operator name falls back only to the device-wide
                // name.
                cellOperator = tMgr.getNetworkOperator(subId);
                if (cellOperator == null && serviceState != null) {
                    cellOperator = serviceState.getOperatorNumeric();
                }

                if (cellOperator == null) {
                    cellOperator = tMgr.telephonyManager.getNetworkOperator();
                }

                netOperatorName = tMgr.getNetworkOperatorName(subId);
                if (netOperatorName == null) { //backup
                    netOperatorName = tMgr.telephonyManager.getNetworkOperatorName();
                }

                simActive = tMgr.isNetworkRoaming(subId);

            case 3:
                dataType  = tMgr.getNetworkType(subId);
                voiceType = tMgr.getDataNetworkType(subId);
                defaultType  = tMgr.getVoiceNetworkType(subId);

                dataNetType = TelephonyInfo.getNetworkTypeName(dataType);

                voiceNetType = TelephonyInfo.getNetworkTypeName(voiceType);

                defaultNetType = TelephonyInfo.getNetworkTypeName(defaultType);

                // An empty or UNKNOWN data type name is replaced by the default pair; then an
                // empty or UNKNOWN voice name is replaced by the data pair, which may itself have
                // just been replaced.
                if (dataNetType == null || dataNetType.length() < 1 || dataNetType.equalsIgnoreCase("UNKNOWN")) {
                    dataType = defaultType;
                    dataNetType = defaultNetType;
                }
                if (voiceNetType == null || voiceNetType.length() < 1 || voiceNetType.equalsIgnoreCase("UNKNOWN")) {
                    voiceType = dataType;
                    voiceNetType = dataNetType;
                }

            // callStateTime is updated on every refresh that sees a non-idle call, so it tracks
            // the latest such sighting.
            case 5:
                callState = tMgr.getCallState(subId);
                if (callState != TelephonyManager.CALL_STATE_IDLE) {
                    callStateTime = System.currentTimeMillis();
                }
                break;
            default:
                return;

        }
        // Maps the numeric states to TelephonyManager constant names by reflection over its public
        // fields; when several constants share a value, the last in field order wins. When nothing
        // matches, the old name is kept. Any exception, including a failed Integer cast on a
        // matching field, sets both names to UNKNOWN.
        Field[] fields = TelephonyManager.class.getFields();
        try {
            for (Field field : fields) {

                if (field.getName().startsWith("SIM_STATE") && (Integer) field.get(null) == simState) {
                    simStateName = field.getName();
                }
                if (field.getName().startsWith("CALL_STATE") && (Integer) field.get(null) == callState) {
                    callStateName = field.getName();
                }
            }
        } catch (Exception e) {
            simStateName = callStateName = "UNKNOWN";
        }
    }



    /**
     * Copies the fields gathered by refresh into the shared Slot for the given step and every
     * later one: 1 identity, 2 operator, 3 network names, 4 and 5 cell data. It does not call
     * refresh, so the fields must already be current.
     */
    public void fillSlot(int step) {
        switch (step) {
            case 1:
                slot.slot_sn = slotIndex;
                slot.imei = (meid != null && meid.length() > 0) ? meid : imei;
                slot.imsi = imsi;
                slot.iccid = iccid;
                slot.simoperator = simOperatorName;
                // The number is chosen in this order: msisdn, then the line1 number, then the
                // number from the ICCID analysis.
                slot.msisdn = (msisdn != null && msisdn.length() > 0) ? msisdn : msisdnFallback;
                if ((slot.msisdn == null || slot.msisdn.length() < 1) && iccidInfo != null)
                    slot.msisdn = iccidInfo.msisdn;

            case 2:
                // Splits a numeric operator after its third character, so 31005 gives mcc 310 and
                // mnc 05; three characters or fewer clear both fields.
                if (cellOperator != null && cellOperator.length() > 3) {
                    slot.mcc = cellOperator.substring(0, 3);
                    slot.mnc = cellOperator.substring(3);
                } else {
                    slot.mcc = null;
                    slot.mnc = null;
                }

                slot.netoperator = netOperatorName;

            case 3:
                slot.datanet = voiceNetType;
                slot.voicenet = defaultNetType;
                // Only a usable data type name adds a net-state entry; the logged name falls back
                // to slot.stNetName when voicenet is null or UNKNOWN.
                if (needCache)  {
                    if (dataNetType != null && dataNetType.length() > 0 && !dataNetType.equalsIgnoreCase("UNKNOWN")) {
                        addNetStateIfChanged(slot.cache.cacheNetStates, slot.voicenet != null && !slot.voicenet.equals("UNKNOWN")? slot.voicenet : slot.stNetName);
                    }
                }

            case 4:
            case 5:
                boolean proceed = true;
                // Without any location or cell info, the serving cell is reset to NONE and the
                // neighbours are dropped.
                if (cellLocation == null &&
                        (cellInfos == null || cellInfos.size() == 0) &&
                        (neighborCellInfos == null || neighborCellInfos.size() == 0) ) {
                    proceed = false;
                }

                if (proceed) {

                    // A fresh Cell is created each time, so nothing carries over from the previous
                    // fill except through the cache lists.
                    slot.cell = new Cell();

                    CELL_TYPE ct = getCellType();
                    if ( ct == CELL_TYPE.TYPE_LTE) {
                        slot.cell.type = "LTE";
                    } else if (ct == CELL_TYPE.TYPE_WCDMA) {
                        if (slot.isCMCC()) {
                            slot.cell.type = "TDSCDMA";
                        } else {
                            slot.cell.type = "WCDMA";
                        }
                    } else if (ct == CELL_TYPE.TYPE_CDMA) {
                        slot.cell.type = "CDMA";
                    } else if (ct == CELL_TYPE.TYPE_GSM) {
                        slot.cell.type = "GSM";
                    } else if (ct == CELL_TYPE.TYPE_NR) {
                        slot.cell.type = "NR";
                    } else {
                        //NONE
                        slot.cell.type = NONE_TYPE;
                        // When the type name gives no match, the list decides. Any NR entry yields
                        // NR, and otherwise any LTE entry yields LTE. The second loop runs
                        // regardless, though, and the last GSM, CDMA or WCDMA entry overrides
                        // either.
                        if (Build.VERSION.SDK_INT >= 17) {
                            if (cellInfos != null && cellInfos.size() > 0) {
                                for (CellInfo cell : cellInfos) {
                                    if (Build.VERSION.SDK_INT >= 29 && cell instanceof CellInfoNr) {
                                        slot.cell.type = "NR";
                                        break;
                                    } else if (cell instanceof CellInfoLte) {
                                        slot.cell.type = "LTE";
                                        continue;
                                    }
                                }
                                for (CellInfo cell : cellInfos) {
                                    if (cell instanceof CellInfoGsm) {
                                        slot.cell.type = "GSM";
                                        continue;
                                    } else if (cell instanceof  CellInfoCdma) {
                                        slot.cell.type = "CDMA";
                                        continue;
                                    } else if (Build.VERSION.SDK_INT >= 18 && cell instanceof CellInfoWcdma) {
                                        if (slot.isCMCC()) {
                                            slot.cell.type = "TDSCDMA";
                                        } else {
                                            slot.cell.type = "WCDMA";
                                        }
                                        continue;
                                    }
                                }
                            }
                        }
                    }

                    //Fill signal strength first unless the cell infos are newer than the last update
                    boolean updateSS = true;
                    if (cellInfos != null && cellInfos.size() > 0) {
                        // Example: a first entry stamped 5,000,000,000 ns gives 6,000,000,000. If
                        // lastCellInfoTime is below that, the cell infos go first, and because
                        // most signal fields fill only when null, their readings win over the
                        // snapshot.
                        long firstTime = cellInfos.get(0).getTimeStamp() + 1000000000; //Add 1 sec (timestamps are in ns)
                        if (firstTime > lastCellInfoTime)
                            updateSS = false;
                    }
                    if (updateSS)
                        fillSignalStrength(signalStrength, slot.cell);

                    // Every entry is merged into the one serving Cell; fillFromCellInfo explains
                    // how identity fields get overwritten.
                    if (cellInfos != null) {
                        for (CellInfo cellInfo : cellInfos) {
                            fillFromCellInfo(cellInfo, slot.cell);
                        }
                    }
                        if (!updateSS)
                            fillSignalStrength(signalStrength, slot.cell); //Retry here
                    // The legacy location runs last and fills only identity fields that are still
                    // empty.
                    fillCellIdentity(cellLocation, slot.cell);

                    // Neighbours are rebuilt from scratch each time; an entry is kept only if
                    // fillFromCellInfo returns true, which NR entries always do.
                    slot.ncells = new ArrayList<>();
                    if (neighborCellInfos != null && neighborCellInfos.size() > 0) {
                        for (CellInfo neighbor : neighborCellInfos) {
                            Cell sc = new Cell();
                            if (fillFromCellInfo(neighbor, sc)) {
                                slot.ncells.add(sc);
                            }
                        }
                    }
                    // Each reading is logged only when it differs from the last value logged in
                    // its list.
                    if (needCache) {
                        if (slot.cell.rsrp != null) {
                            addIfChanged(slot.cache.cacheRsrp, slot.cell.rsrp);
                        }
                        if (slot.cell.rxlev != null) {
                            addIfChanged(slot.cache.cacheRxlev, slot.cell.rxlev);
                        }
                        if (slot.cell.sinr != null) {
                            addIfChanged(slot.cache.cacheSnr, slot.cell.sinr);
                        }
                    }
                } else {
                    slot.cell = new Cell();
                    slot.cell.type = NONE_TYPE;
                    if (slot.ncells != null) {
                        slot.ncells.clear();
                        slot.ncells = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the current serving-cell readings and network name to the cache. It needs slot.cell
     * to be set, which any fillSlot call with a step from 1 to 5 does.
     */
    public void resetCache() {
        slot.cache.resetCache(
                slot.cell.rsrp,
                slot.cell.rxlev,
                slot.cell.sinr,
                slot.voicenet != null && !slot.voicenet.equals("UNKNOWN")? slot.voicenet : slot.stNetName
        );
    }
    public void resetCacheNetStates() {
        // Guarded so that a missing Slot or cache is skipped rather than dereferenced.
        if (slot != null && slot.cache != null)
            slot.cache.resetCacheNetStates();
    }
    /**
     * Leaves both lists empty but non-null, ready to be filled; after clearCellInfos, by contrast,
     * fillSlot's checks treat them as absent.
     */
    public void clearCellInfoLists() {
        if (cellInfos == null)
            cellInfos = new ArrayList<>();
        else
            cellInfos.clear();
        if (neighborCellInfos == null)
            neighborCellInfos = new ArrayList<>();
        else
            neighborCellInfos.clear();
    }

}
