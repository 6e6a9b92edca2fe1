package make.more.r2d2.cellular_z.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.QueryListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.activity.AboutActivity;
import make.more.r2d2.cellular_z.activity.VipActivity;

/** Membership with the refusing server and unpaid billing: the check, the gates, buying and the trial. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp-xhdpi") // the start's screen: the trial button is above the fold
public class VipCheckTest {

    @Test
    public void refusingServerLeavesEveryGateClosed() throws Exception {
        Launch phone = new Launch().exec("grant").exec("sim 0 460 00 CMCC")
                .exec("cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrp=-95 rsrq=-10")
                .exec("start").exec("wait 6000").exec("dialog negative"); // the network alert (no server answers)
        assertEquals(VipUtil.STATE_TRIAL, VipUtil.vipState); // no stored record: none
        assertFalse(VipUtil.couldTry); // the count was refused: no trial offered

        phone.exec("click tv_export"); // an export goes through the video
        assertTrue(phone.screen(), phone.screen().contains("toast: Watch a short video to continue"));

        phone.exec("click tv_title").exec("click tv_title"); // two title taps: the membership entry is no more hidden
        assertTrue(phone.screen(), phone.exec("click btn_about").screen().contains("Membership\n  Not a member\n"));
        phone.exec("click layout_base_data").exec("click buy_year").exec("wait 1000");
        String screen = phone.screen();
        assertEquals(VipActivity.class, phone.top().getClass());
        assertTrue(screen, screen.contains("toast: Base-station data is for members only") && screen.contains("Not a member"));
        assertFalse(screen, screen.contains("Trial"));

        // a record id stored by an earlier answer: the server refuses it, so the check fails
        List<Integer> seen = new ArrayList<>();
        VipUtil.addListener(() -> seen.add(VipUtil.vipState));
        VipUtil.prefs.edit().putString(VipUtil.KEY_OBJECT_ID, "a1b2c3d4e5").commit();
        phone.exec("back").exec("click layout_base_data"); // state none: the notice and the page, whose check fails
        phone.exec("back").exec("click layout_base_data"); // check failed: "checking" and a fresh check
        assertEquals(Arrays.asList(3, 2, 3), seen);
        assertTrue(phone.screen(), phone.screen().contains("toast: Checking membership, please wait"));
        assertTrue(phone.screen(), phone.screen().contains("Check failed"));
        phone.exec("back");
        assertEquals(AboutActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("Check failed"));

        int[] asked = {0}; // the record query: asked again once, then failed
        BmobQuery<VipInfo> query = new BmobQuery<VipInfo>() {
            @Override
            public void getObject(String objectId, QueryListener<VipInfo> listener) {
                asked[0]++;
                super.getObject(objectId, listener);
            }
        };
        query.getObject("a1b2c3d4e5", new VipQueryRetryListener(query, "a1b2c3d4e5"));
        phone.exec("wait 100");
        assertEquals(2, asked[0]);

        // the server counted no record for this device: a trial is offered, and the server refuses it
        new VipCountListener(null).done(0, null);
        phone.exec("am .activity.VipActivity");
        assertTrue(phone.screen(), phone.screen().contains("Trial"));
        phone.exec("click reg_try");
        assertTrue(phone.screen(), phone.screen().contains("toast: Check failed"));
        assertEquals(VipUtil.STATE_INVALID, VipUtil.vipState);
    }

    @Test
    public void recordInUseUntilTheEndOfItsLastDayByTheServerClock() {
        assertTrue(record(1, 0, "2024-01-31 10:15:00", "2024-02-29 23:59:58").inUse()); // a month: to Feb 29
        assertFalse(record(1, 0, "2024-01-31 10:15:00", "2024-03-01 00:00:00").inUse());
        assertTrue(record(0, 1, "2024-01-10 10:15:00", "2024-01-17 23:00:00").inUse()); // a week: 168 h on
        assertFalse(record(0, 1, "2024-01-10 10:15:00", "2024-01-18 00:00:01").inUse());
        VipInfo both = record(1, 2, "2024-01-10 10:15:00", "2024-02-25 00:00:00"); // months, then weeks
        assertFalse(both.inUse());
        assertEquals("2024-02-24", both.formatExpirationDate());
        assertFalse(record(0, 0, "2024-01-10 10:15:00", "2024-01-11 00:00:00").inUse()); // nothing bought: that day
        assertTrue(record(0, 0, null, "2024-01-11 00:00:00").inUse()); // dates unreadable: in use
    }

    private static VipInfo record(int month, int week, String created, String updated) {
        return new Gson().fromJson(String.format("{month:%d,week:%d,createdAt:%s,updatedAt:'%s'}", month, week,
                created == null ? null : "'" + created + "'", updated), VipInfo.class);
    }
}
