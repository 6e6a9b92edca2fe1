/*
 * Holds the shared VipGuard instance that ExitGuard.Holder runs enforce on.
 */
package make.more.r2d2.cellular_z.vip;

public class GuardHolder {
    public VipGuard guard = new VipGuard();

}
