/*
 * Drives the cellular collector against Robolectric's telephony shadows, with two SIMs in two
 * slots. It then checks what the collector filled into each slot: operator, data slot, serving
 * cell, neighbours and the number derived from the ICCID. The tests also check that Cell compares
 * by value and that the subscription slot follows the default data SIM. Further checks cover
 * TelephonyInfo returning null when the phone-state permission is refused, and ReflectionUtil
 * reading nested number fields and calling static methods with boxed arguments.
 */
package make.more.r2d2.cellular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;

import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular.pojo.Slot;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    /** A SIM in slot/subId whose manager reports operator, network and network type. */
    private void sim(int slot, int subId, String plmn, String name, int type) {
        // Builds a per-subscription TelephonyManager through its hidden constructor, so each SIM
        // reports its own operator and network types. Registering it on the main manager makes it
        // the one returned for that subscription id.
        TelephonyManager sub = ReflectionHelpers.callConstructor(TelephonyManager.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(int.class, subId));
        ShadowTelephonyManager s = shadowOf(sub);
        s.setSimOperator(plmn);
        s.setSimOperatorName(name);
        s.setNetworkOperator(plmn);
        s.setNetworkOperatorName(name);
        s.setNetworkType(type);
        s.setDataNetworkType(type);
        s.setVoiceNetworkType(type);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(subId, sub);
        shadowOf(tm).setSimState(slot, TelephonyManager.SIM_STATE_READY);
    }

    /**
     * An LTE cell on EARFCN 1300 with fixed readings; only registration, PCI and cell id vary. The
     * band of EARFCN 1300 is asserted below as band 3.
     */
    private static CellInfo lte(boolean registered, int pci, int ci) {
        return CellInfoLteBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00")
                        .setTac(6330).setCi(ci).setPci(pci).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-10).build())
                .build();
    }

    @Test
    public void collectionFillsBothSlots() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId("89860091011921234567").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setIccId("89860119123456789012").buildSubscriptionInfo());
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(tm).setPhoneCount(2);
        sim(0, 1, "46000", "CMCC", TelephonyManager.NETWORK_TYPE_LTE);
        sim(1, 2, "46001", "CUCC", TelephonyManager.NETWORK_TYPE_GSM);

        // Set before start, so no cell reaches the slots until the refresh below.
        shadowOf(tm).setAllCellInfo(null); // the SIMs' listeners hear no cells of their own
        CellularCollector.start(app, "s");
        // The collector then asks for all cells and sorts them into the slots.
        shadowOf(tm).setAllCellInfo(Arrays.asList(lte(true, 100, 123456), lte(false, 200, Integer.MAX_VALUE),
                CellInfoGsmBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                        .setMcc("460").setMnc("01").setLac(4100).setCid(5001).setArfcn(600).build()).build()));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // refresh(1) makes the collector re-read getAllCellInfo and sort the three cells. As the
        // asserts show, both LTE cells go to slot 0 and the GSM cell goes to slot 1.
        CellularCollector.refreshListener.refresh(1);

        Slot s0 = CellularCollector.getSubscriptionSlot();
        Slot s1 = CellularCollector.slot1Info.getSlot();
        // getSubscriptionSlot returns the same Slot object as slot 0, which belongs to the default
        // data subscription, 1.
        assertSame(CellularCollector.slot0Info.getSlot(), s0);
        assertEquals("460", s0.mcc);
        assertTrue(s0.isCMCC() && s1.isCUCC() && !s1.isCMCC());
        assertEquals("CMCC", s0.simoperator);
        assertEquals("1391*******", s0.msisdn); // from the ICCID: no number on the SIM
        assertEquals(1, s0.is_data_slot);
        assertEquals(0, s1.is_data_slot);
        // The identity is the radio type, then the area code and cell id: TAC 6330 and CI 123456.
        assertEquals("LTE 6330-123456", s0.cell.getIdentity());
        assertEquals(100, (int) s0.cell.pci);
        assertEquals(-95, (int) s0.cell.rsrp);
        assertEquals(3, EarfcnUtil.findInfo(s0.cell.earfcn).band.band);
        // Only the unregistered LTE cell becomes a neighbour. Its CI is Integer.MAX_VALUE, the
        // platform's "unavailable" value.
        assertEquals(1, s0.ncells.size());
        assertEquals(200, (int) s0.ncells.get(0).pci);
        assertEquals("GSM 4100-5001", s1.cell.getIdentity());
        // ARFCN 600 matches two GSM bands, and index 0 of the result is DCS 1800.
        assertEquals("DCS 1800", ArfcnUtil.getArfcnInfos(s1.cell.arfcn)[0].designation.band);
        assertTrue(s1.ncells.isEmpty());

        // Memento compares cells by value; a clone is equal until a reading changes.
        Cell copy = s0.cell.clone();
        assertEquals(s0.cell, copy);
        copy.rsrp = -96;
        assertFalse(s0.cell.equals(copy));
        // A freshly built Cell has no identity.
        assertFalse(new Cell().hasId());

        // The default data SIM decides the subscription slot.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2);
        assertSame(s1, CellularCollector.getSubscriptionSlot());
        CellularCollector.stop(app);
    }

    @Test
    public void refusedCallsGiveNull() {
        shadowOf(tm).setImei(0, "860000000000001");
        // While the permission is refused, getImei returns null instead of throwing. Granting it
        // on the same TelephonyInfo then returns the IMEI, so the permission is checked on each
        // call.
        shadowOf(tm).setReadPhoneStatePermission(false);
        TelephonyInfo info = new TelephonyInfo(app);
        assertNull(info.getImei(0));
        shadowOf(tm).setReadPhoneStatePermission(true);
        assertEquals("860000000000001", info.getImei(0));
        assertEquals("TD_SCDMA", TelephonyInfo.getNetworkTypeName(TelephonyManager.NETWORK_TYPE_TD_SCDMA));
        // A network type code with no name maps to "UNKNOWN".
        assertEquals("UNKNOWN", TelephonyInfo.getNetworkTypeName(99));
    }

    @Test
    public void reflectionReadsNestedCellFields() {
        CellInfo info = lte(true, 100, 123456);
        // Case-sensitive suffix: "Ci" is mCi of the nested identity, not mPci.
        assertEquals(123456, ReflectionUtil.readNumberField(info, "Ci").intValue());
        // Rsrp is found in the nested signal-strength object, not on the CellInfo itself.
        assertEquals(-95, ReflectionUtil.readNumberField(info, "Rsrp").intValue());
        // An unknown field name gives null, not an exception.
        assertNull(ReflectionUtil.readNumberField(info, "NoSuchField"));
        // Boxed Integer arguments reach an int parameter.
        assertEquals("ff", ReflectionUtil.invokeStatic(Integer.class, "toHexString", 255));
        assertNull(ReflectionUtil.invokeStatic(Integer.class, "toHexString", 255L)); // no long form
    }
}
