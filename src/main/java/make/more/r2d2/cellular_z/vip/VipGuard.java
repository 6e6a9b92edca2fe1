/*
 * When membership is active, exits the process if couldTry is null, no record is loaded, or the
 * record's matchUuid against prefs returns null.
 */
package make.more.r2d2.cellular_z.vip;

public class VipGuard {
    public ExitGuard exiter = new ExitGuard();

    public void enforce() {
        if (VipUtil.vipState == VipUtil.STATE_ACTIVE) {
            if (VipUtil.couldTry == null) {
                exiter.exit2();
            }
            if (VipUtil.currentVip == null) {
                exiter.exit2();
            }
            if (VipUtil.currentVip.matchUuid(VipUtil.prefs) == null) {
                exiter.exit2();
            }

        }
    }
}
