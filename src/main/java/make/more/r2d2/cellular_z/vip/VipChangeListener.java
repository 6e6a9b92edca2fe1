/*
 * Notified by VipUtil and its query listeners whenever the membership state changes.
 */
package make.more.r2d2.cellular_z.vip;

public interface VipChangeListener {
    void onVipChanged();
}
