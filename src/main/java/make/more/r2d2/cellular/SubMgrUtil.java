/*
 * Wraps SubscriptionManager calls across API levels. Where the running level has a public method
 * it is called directly; otherwise the hidden method of that name is invoked through
 * ReflectionUtil, and levels where neither applies yield -1 or null. addListeners and
 * removeListeners share state through the OnSubChangedListener object: addListeners stores the
 * manager, listener, context and receiver in it, and removeListeners reads those fields back.
 * removeListeners therefore needs the same object that was passed to addListeners.
 */
package make.more.r2d2.cellular;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

public class SubMgrUtil {
    /**
     * Only above API 21. On 21 and below it returns null, as it does when the reflective call
     * gives null.
     */
    public static SubscriptionInfo getActiveSubInfo(int simId, SubscriptionManager sm) {
        if (Build.VERSION.SDK_INT > 21) {
            Object callResult = ReflectionUtil.invokeInstance(sm,
                    "getActiveSubscriptionInfo", simId);
            if (callResult != null) {
                return (SubscriptionInfo) callResult;
            }
        }
        return null;
    }

    public static Object getSubInfo(int subscriptionId) {
        // Only on API 21, where the id is passed widened to long; every other level gets null.
        if (Build.VERSION.SDK_INT == 21) {
            return ReflectionUtil.invokeStatic(SubscriptionManager.class,
                    "getSubInfoForSubscriber", (long)subscriptionId);
        }

        return null;
    }

    public static int getDefaultDataSubId() {
        // From API 24 the public static getter is used. Below that, the hidden method goes through
        // callStaticInt, which gives -1 before API 21 or when the call returns no number.
        if (Build.VERSION.SDK_INT >= 24) {
            return SubscriptionManager.getDefaultDataSubscriptionId();
        } else {
            return callStaticInt("getDefaultDataSubId");
        }
    }

    public static int getDefaultSmsSubId() {
        if (Build.VERSION.SDK_INT >= 24) {
            return SubscriptionManager.getDefaultSmsSubscriptionId();
        } else {
            return callStaticInt("getDefaultSmsSubId");
        }
    }

    public static int getDefaultSubId() {
        if (Build.VERSION.SDK_INT >= 24) {
            return SubscriptionManager.getDefaultSubscriptionId();
        } else {
            return callStaticInt("getDefaultSubId");
        }
    }

    public static int getDefaultVoiceSubId() {
        if (Build.VERSION.SDK_INT >= 24) {
            return SubscriptionManager.getDefaultVoiceSubscriptionId();
        } else {
            return callStaticInt("getDefaultVoiceSubId");
        }
    }

    public static int getPhoneId(int subscriptionId) {
        // Above API 21 the id is passed as int and on 21 as long. Below 21 the result is -1.
        if (Build.VERSION.SDK_INT > 21) {
            return callStaticInt("getPhoneId", subscriptionId);
        } else if (Build.VERSION.SDK_INT == 21) {
            return callStaticInt("getPhoneId", (long)subscriptionId);
        }
        return -1;
    }

    /**
     * Has no level check of its own; callStaticInt supplies -1 below API 21.
     */
    public static int getSlotId(int subId) {
        return callStaticInt("getSlotId", subId);
    }

    /**
     * Any result that is not a Number, null included, leaves -1. A Long result is narrowed with
     * intValue.
     */
    private static int callStaticInt(String methodName, Object... args) {
        int result = -1;
        if (Build.VERSION.SDK_INT >= 21) {
            Object callResult = ReflectionUtil.invokeStatic(
                    SubscriptionManager.class, methodName, args);
            if (callResult instanceof Number) {
                result = ((Number) callResult).intValue();
            }
        }
        return result;
    }

    public static int[] getSubIds(Context ctx, int slot) {
        // From API 29 the public getSubscriptionIds is used, and whatever array the platform gives
        // for the slot is returned.
        if (Build.VERSION.SDK_INT >= 29) {
            SubscriptionManager subscriptionManager = (SubscriptionManager)ctx.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            return subscriptionManager.getSubscriptionIds(slot);
        } else if (Build.VERSION.SDK_INT >= 21) {
            // the hidden getSubId returns either int[] or long[]
            Object callResult = ReflectionUtil.invokeStatic(SubscriptionManager.class,
                    "getSubId", slot);
            if (callResult != null) {
                if (callResult instanceof int[]) {
                    return (int[])callResult;
                } else if (callResult instanceof long[]) {
                    // long[] results are narrowed to int. The first entry is copied, and for a
                    // two-entry array the second as well, so long[]{3, 4} becomes int[]{3, 4}.
                    long[] result = (long[])callResult;
                    int[] subIds = new int[result.length];
                    subIds[0] = (int) result[0];
                    if (result.length == 2) {
                        subIds[1] = (int) result[1];
                    }
                    return subIds;
                }
            }
        }
        return null;
    }

    public static SubscriptionManager getSubManager(Context ctx) {
        SubscriptionManager sm = null;
        // Above API 21 the public factory is used. On 21 the class is instantiated reflectively,
        // and either failure is printed and gives null. Below 21 the result is null.
        if (Build.VERSION.SDK_INT > 21) {
            sm = SubscriptionManager.from(ctx);
        } else if (Build.VERSION.SDK_INT == 21) {
            try {
                sm = SubscriptionManager.class.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return sm;
    }

    /**
     * Holds the handles addListeners registers so that removeListeners can undo them. Subclasses
     * supply onSubscriptionsChanged; it is package-private, so only a subclass in this package can
     * implement it.
     */
    public static abstract class OnSubChangedListener {
        public SubscriptionManager mgr;
        public Object mgrListener;
        public Context context;
        public BroadcastReceiver bReceiver;

        abstract void onSubscriptionsChanged();
    }

    /**
     * Exceptions are printed and swallowed. The stored fields are not cleared, so a second call
     * unregisters the same receiver again, and the IllegalArgumentException that
     * unregisterReceiver then throws is caught here.
     */
    public static void removeListeners(OnSubChangedListener callBack) {
        try {
            if (Build.VERSION.SDK_INT > 21) {
                SubscriptionManager sm = callBack.mgr;
                if (sm != null && callBack.mgrListener != null) {
                    sm.removeOnSubscriptionsChangedListener((SubscriptionManager.OnSubscriptionsChangedListener) callBack.mgrListener);
                }
            }
            if (Build.VERSION.SDK_INT >= 21) {
                Context ctx = callBack.context;
                if (ctx != null && callBack.bReceiver != null) {
                    ctx.unregisterReceiver(callBack.bReceiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true whenever the broadcast receiver is registered, that is on API 21 and above,
     * even if the manager listener could not be added. Below 21 nothing is registered and false is
     * returned.
     */
    public static boolean addListeners(Context context, final OnSubChangedListener callBack) {
        if (Build.VERSION.SDK_INT > 21) {
            SubscriptionManager sm = getSubManager(context);
            if (sm != null) {
                SubscriptionManager.OnSubscriptionsChangedListener
                        smListener = new SubscriptionManager.OnSubscriptionsChangedListener() {
                    @Override
                    public void onSubscriptionsChanged() {
                        super.onSubscriptionsChanged();
                        callBack.onSubscriptionsChanged();
                    }
                };
                // The handles are stored before registering, so removeListeners sees them even
                // when addOnSubscriptionsChangedListener throws.
                callBack.mgr = sm;
                callBack.mgrListener = smListener;
                try {
                    sm.addOnSubscriptionsChangedListener(smListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // also listen for default subscription change broadcasts
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SUB_DEFAULT_CHANGED");
            // Both the manager listener and this receiver call the same callback, so one change
            // can reach onSubscriptionsChanged by either path. onReceive runs on the main thread,
            // since no handler is given at registration.
            BroadcastReceiver bReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    callBack.onSubscriptionsChanged();
                }
            };
            callBack.context = context;
            callBack.bReceiver = bReceiver;
            // The sender is the phone process, so from API 33 the receiver is declared exported.
            if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(bReceiver, filter, Context.RECEIVER_EXPORTED);
            else context.registerReceiver(bReceiver, filter);
            return true;
        }
        return false;
    }
}
