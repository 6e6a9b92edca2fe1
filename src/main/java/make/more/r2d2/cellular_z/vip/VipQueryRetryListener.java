/*
 * Verifies the stored member record fetched by checkSafely and sets VipUtil.vipState from it. A
 * record is accepted only if its uuid matches the stored current or next UUID, or is the literal
 * "1024". Below API 29 its imei must also be empty or match either device-key ordering. Acceptance
 * rotates the uuid and writes the record back before the state becomes active or expired. Every
 * rejection or failure ends in STATE_INVALID, and each outcome notifies all change listeners.
 */
package make.more.r2d2.cellular_z.vip;

import android.os.Build;
import android.text.TextUtils;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import java.util.UUID;

import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular_z.app.InitConfigLoader;
import make.more.r2d2.cellular_z.util.SignalColors;

class VipQueryRetryListener extends QueryListener<VipInfo> {
    /**
     * Allows exactly one re-query after a fetch error; it is cleared before re-querying, so a
     * second error falls through to STATE_INVALID.
     */
    boolean canRetry = true;
    final BmobQuery query;
    final String objectId;


    VipQueryRetryListener(BmobQuery query, String objectId) {
        this.query = query;
        this.objectId = objectId;
    }


    @Override
    public void done(final VipInfo vip, BmobException e) {
        if (e == null) {
            if (vip.getUuid().equals(VipUtil.prefs.getString(VipUtil.KEY_UUID, ""))
                    || vip.getUuid().equals(VipUtil.prefs.getString(VipUtil.KEY_NEXT_UUID, ""))
                    || "1024".equals(vip.getUuid())
            ) {
                // Device binding is only checked below API 29, where the device keys are built
                // from IMEIs; e.g. a stored imei "A#B" passes for key "A#B" or for the alternate
                // key "B#A".
                if (Build.VERSION.SDK_INT < 29 &&
                        !"1024".equals(vip.getUuid()) &&
                        !TextUtils.isEmpty(vip.getImei()) &&
                        (!VipUtil.getDeviceKey().equals(vip.getImei())) &&
                        !VipUtil.getDeviceKeyAlt().equals(vip.getImei())) {
                    VipUtil.vipState = VipUtil.STATE_INVALID;
                    for (VipChangeListener item : VipUtil.listeners) {
                        item.onVipChanged();
                    }
                } else {

                    vip.setImei();
                    vip.setImeiDual();

                    // The new uuid goes to the server first, and KEY_UUID is set from the record
                    // only after the update succeeds.
                    vip.setUuid(UUID.randomUUID().toString(), VipUtil.prefs);
                    vip.update(vip.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                // commit writes synchronously, so the new UUID is on disk before
                                // listeners react.
                                VipUtil.prefs.edit().putString(VipUtil.KEY_UUID, vip.getUuid()).commit();
                                VipUtil.currentVip = vip;
                                LocationCache.refresh(InitConfigLoader.getLocCode());
                                if (vip.inUse()) {
                                    VipUtil.vipState = VipUtil.STATE_ACTIVE;
                                    VipUtil.prefs.edit().putBoolean("OUT_DATE", false).apply();
                                    SignalColors.useSection = VipUtil.prefs.getBoolean(VipUtil.KEY_USE_SECTION, false);
                                } else {
                                    // A lapsed record with zero months and one week is
                                    // additionally flagged OUT_DATE.
                                    if (vip.getMonth() == 0 && vip.getWeek() == 1) {
                                        VipUtil.prefs.edit().putBoolean("OUT_DATE", true).apply();
                                    }
                                    VipUtil.vipState = VipUtil.STATE_EXPIRED;
                                }
                                for (VipChangeListener item : VipUtil.listeners) {
                                    item.onVipChanged();
                                }
                            } else {
                                VipUtil.vipState = VipUtil.STATE_INVALID;
                                for (VipChangeListener item : VipUtil.listeners) {
                                    item.onVipChanged();
                                }
                            }
                        }
                    });
                }


            } else {
                VipUtil.vipState = VipUtil.STATE_INVALID;
                for (VipChangeListener item : VipUtil.listeners) {
                    item.onVipChanged();
                }
            }
        } else {
            if (canRetry) {
                canRetry = false;
                // Reuses this listener, so the second result comes back to this same done method.
                query.getObject(objectId, this);
            } else {
                VipUtil.vipState = VipUtil.STATE_INVALID;
                for (VipChangeListener item : VipUtil.listeners) {
                    item.onVipChanged();
                }
            }
        }
    }
}
