/*
 * Adds an owned purchase to the billing client's test list, starts the app with a SIM and cell,
 * and dismisses the network alert. The member state is then checked as ACTIVE and through its
 * gates: an export offers no video and hands a SEND intent out, the about page shows Member, base
 * data opens the CSV manager, and the membership page's own check leaves the state ACTIVE and
 * shows the order id with the purchase date.
 */
package make.more.r2d2.cellular_z.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.vip.VipUtil;

/** Billing made paid by test code: the member state holds through checks and the gates open. */
@RunWith(RobolectricTestRunner.class)
public class VipPaidTest {

    @Test
    public void paidBillingMakesAMemberAndOpensTheGates() throws Exception {
        BillingClient.TEST_OWNED_PURCHASES.add(new Purchase("GPA.1", "token-1", 1700000000000L, Purchase.PurchaseState.PURCHASED, "vip"));
        Launch phone = new Launch().exec("grant").exec("sim 0 460 00 CMCC")
                .exec("cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-95 rsrq=-10")
                .exec("start").exec("wait 6000").exec("dialog negative"); // the network alert (no server answers)
        assertEquals(VipUtil.STATE_ACTIVE, VipUtil.vipState);
        assertEquals(MonitorActivity.class, phone.top().getClass());

        phone.exec("click tv_export"); // an export: no video for a member
        assertFalse(phone.screen(), phone.screen().contains("video"));
        assertTrue(phone.screen(), phone.screen().contains("handed to another app: android.intent.action.SEND"));

        assertTrue(phone.screen(), phone.exec("click btn_about").screen().contains("Membership\n  Member\n"));
        phone.exec("click layout_base_data");
        assertEquals(CsvMgrActivity.class, phone.top().getClass());

        phone.exec("back").exec("click layout_base_vip"); // the page's own check keeps the membership
        String screen = phone.screen();
        // vipState is read after the page opened, so its own purchase check must not reset it.
        assertEquals(VipUtil.STATE_ACTIVE, VipUtil.vipState);
        assertTrue(screen, screen.contains("GPA.1") && screen.contains("Member  2023.11.14"));
    }
}
