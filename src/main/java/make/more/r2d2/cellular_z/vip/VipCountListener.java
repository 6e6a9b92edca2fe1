/*
 * Handles the result of counting server member records bound to this device's key: any match
 * withdraws the trial offer, and none enables it. It sets VipUtil.couldTry, mirrors it into the
 * "could_try" preference as a string, and reports to the optional result listener.
 */
package make.more.r2d2.cellular_z.vip;

import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;

import make.more.r2d2.cellular_z.app.ApplicationZ;

class VipCountListener extends CountListener {
    final VipResultListener safeListener;

    VipCountListener(VipResultListener safeListener) {
        this.safeListener = safeListener;
    }


    @Override
    public void done(Integer count, BmobException e) {
        if (e == null && count != null) {
            if (count > 0) {
                VipUtil.couldTry = false;
                VipUtil.prefs.edit().putString("could_try", "false").apply();
                if (safeListener != null) {
                    safeListener.done(false);
                }
            } else {
                VipUtil.couldTry = true;
                VipUtil.prefs.edit().putString("could_try", "true").apply();
                // Only the zero-count path notifies change listeners.
                for (VipChangeListener item : VipUtil.listeners) {
                    item.onVipChanged();
                }
                if (safeListener != null) {
                    safeListener.done(true);
                }
            }
        } else {
            // A failed count or a null count reports false; the error toast only shows when a
            // result listener was given.
            if (safeListener != null) {
                safeListener.done(false);
                if (e != null) {
                    Toast.makeText(ApplicationZ.getApplication(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
