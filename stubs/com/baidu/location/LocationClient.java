// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its option, listeners and started state. It has no positioning engine: it delivers no fix
 * by itself, and its listeners hear only what other code hands them.
 */
public class LocationClient {
    private static boolean agreePrivacy;
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    /** Refused until the user's privacy consent is set. */
    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) throw new Exception("privacy not agreed");
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
