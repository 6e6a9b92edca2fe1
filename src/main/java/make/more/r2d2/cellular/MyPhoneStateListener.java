/*
 * A telephony listener for one SIM slot that copies each state callback into the shared SlotInfo
 * and then signals a RefreshListener with a numeric code. Cell info arrives either from
 * onCellInfoChanged or, on API 29 and later, from requestCellInfo, whose answer comes back through
 * MyCellInfoCallback on the main executor. Both paths only store the raw list; sortCellInfo must
 * run afterwards to split it into the slot's registered and neighbor lists, and nothing in this
 * class calls it.
 */
package make.more.r2d2.cellular;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Handles telephony callbacks/observers based on API level.
 */
public class MyPhoneStateListener extends PhoneStateListener {
  private Executor executor;
  private TelephonyManager telephonyManager;
  private MyCellInfoCallback cellInfoCallback;
  /**
   * Latest raw cell list, written by both the listener callback and MyCellInfoCallback; null
   * before the first report and after resetCellInfo.
   */
  private List<CellInfo> cellInfos;
  private SlotInfo slot;
  private RefreshListener refreshListener;

  public MyPhoneStateListener(SlotInfo _slotInfo, Context ctx, TelephonyManager _telManager, RefreshListener listener) {
    slot = _slotInfo;
    refreshListener = listener;
    // bind this listener to the slot's subscription id via reflection
    for (Field field : PhoneStateListener.class.getDeclaredFields()) {
      // Every declared field whose name contains subid is set; a failed set is printed and
      // construction continues.
      if (field.getName().toLowerCase().contains("subid")) {
        try {
          field.set(this, slot.subId);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // Below API 29 these three stay null, and requestCellInfo checks the same level before using
    // them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      executor = ctx.getMainExecutor();
      telephonyManager = _telManager;
      cellInfoCallback = new MyCellInfoCallback();
    }
  }

  /**
   * Reset the cell info lists
   */
  public void resetCellInfo() {
    cellInfos = null;
    slot.clearCellInfos();
  }

  /**
   * Get the cellInfos
   *
   * @return the list basically
   */
  public List<CellInfo> getCellInfos() {
    return cellInfos;
  }

  /**
   * Make a request to update cell info
   */
  @SuppressLint("MissingPermission")
  public void requestCellInfo() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      try {
        // The call returns at once; the list arrives later in MyCellInfoCallback.onCellInfo.
        telephonyManager.requestCellInfoUpdate(executor, cellInfoCallback);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Checks for attached cell information and sorts the result into appropriate lists
   */
  @SuppressLint("NewApi")
  public void sortCellInfo() {
    // Registered cells go to slot.cellInfos and the rest go to neighborCellInfos; a null or empty
    // list clears the slot instead.
    if (cellInfos != null && cellInfos.size() >= 1) {
      slot.clearCellInfoLists();
      for (CellInfo cellInfo : cellInfos) {
        if (cellInfo.isRegistered()) {
          slot.cellInfos.add(cellInfo);
        } else {
          slot.neighborCellInfos.add(cellInfo);
        }
      }
    } else {
      slot.clearCellInfos();
    }
  }

  @Override
  public void onCallStateChanged(int state, String incomingNumber) {
    // Each callback sends the same code to the slot and to the listener: 5 for call state, 3 for
    // location, 2 for service state, and 4 for signal strength.
    slot.refresh(5);
    refreshListener.refresh(5);
  }

  @Override
  public void onCellInfoChanged(List<CellInfo> _cellInfos) {
    super.onCellInfoChanged(_cellInfos);
    // The list is kept on every level: below API 29 it is the only source, as requestCellInfo
    // does nothing there.
    this.cellInfos = _cellInfos;
    // Only the listener is told here, not the slot, because the slot's lists change only when
    // sortCellInfo runs.
    refreshListener.refresh(4);
  }

  @Override
  public void onCellLocationChanged(CellLocation location) {
    super.onCellLocationChanged(location);
    slot.cellLocation = location;
    slot.refresh(3);
    refreshListener.refresh(3);
  }

  @Override
  public void onDataConnectionStateChanged(int state, int networkType) {
    super.onDataConnectionStateChanged(state, networkType);
  }

  @Override
  public void onServiceStateChanged(ServiceState _serviceState) {
    super.onServiceStateChanged(_serviceState);
    slot.serviceState = _serviceState;
    slot.refresh(2);
    refreshListener.refresh(2);
  }

  @Override
  public void onSignalStrengthsChanged(SignalStrength _signalStrength) {
    super.onSignalStrengthsChanged(_signalStrength);
    slot.signalStrength = _signalStrength;
    // Stamped with the monotonic since-boot clock on signal updates, not when cell lists arrive.
    slot.lastCellInfoTime = SystemClock.elapsedRealtimeNanos();
    slot.refresh(4);
    refreshListener.refresh(4);
  }

  /**
   * API 29 implementation of CellInfoCallback
   */
  @SuppressLint("NewApi")
  class MyCellInfoCallback extends TelephonyManager.CellInfoCallback {
    @Override
    public void onCellInfo(List<CellInfo> _cellInfos) {
      cellInfos = _cellInfos;
      refreshListener.refresh(4);
    }
  }
}
