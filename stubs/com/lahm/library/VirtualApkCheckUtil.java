// Stands in for EasyProtector's VirtualApkCheckUtil: no effect, it never reports a suspect.
package com.lahm.library;

public class VirtualApkCheckUtil {
    private static final VirtualApkCheckUtil INSTANCE = new VirtualApkCheckUtil();

    public static VirtualApkCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public void checkByCreateLocalServerSocket(String uniqueMsg, VirtualCheckCallback callback) {
    }
}
