/*
 * Stops the app when it runs under a debugger or is traced by another process. startGuard checks
 * the debuggable flag once, starts a thread that polls every 300 ms for a connected debugger and a
 * nonzero TracerPid, and also runs one tracer check on the caller's thread. Each detection goes
 * through killApp, which moves to the main looper if needed, shows a toast and exits the process.
 */
package make.more.r2d2.cellular_z.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

import make.more.r2d2.cellular_z.app.ApplicationZ;

public class DebugDetector {

    public static void startGuard(final Context mCtx) {
        if (isDebuggable(mCtx)) {
            killApp("已被动态调试");
        }
        // The loop has no exit condition, so the thread ends only when killApp stops the process.
        // An interrupt is printed and polling goes on.
        Thread guardThread = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(300);
                    if (Debug.isDebuggerConnected()) {
                        killApp("已被动态调试");
                    }
                    if (isTracerAttached()) {
                        killApp("已被其他恶意进程跟踪");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, "SafeGuardThread");
        guardThread.start();
        if (isTracerAttached()) {
            killApp("已被其他恶意进程跟踪");
        }
    }

    static void killApp(String why) {
        // Toast needs a thread with a Looper, so a call from the guard thread is re-posted to the
        // main thread and runs again there.
        if (Looper.myLooper() == null) {
            new Handler(Looper.getMainLooper()).post(() -> killApp(why));
            return;
        }
        Toast.makeText(ApplicationZ.getApplication(), why, Toast.LENGTH_LONG).show();
        java.lang.Runtime.getRuntime().exit(0);
    }
    public static boolean isDebuggable(Context mContext) {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = mContext.getApplicationInfo();
            // Reads FLAG_DEBUGGABLE from this app's ApplicationInfo; any exception yields false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return debuggable;
    }

    static boolean isTracerAttached() {

        // The kernel status file for this process holds a line such as "TracerPid:\t0"; a nonzero
        // pid there means some process is tracing this one.
        File file = new File(String.format(Locale.US,
                "/proc/%d/status", android.os.Process.myPid()));
        BufferedReader bufferedReader;
        String line;

        try {
            bufferedReader = new BufferedReader(new FileReader(file));

            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("TracerPid")) {
                    Log.v("Joooo", "readLine " + line);
                    String[] pair = line.split(":");
                    // The line must split on the colon into exactly two parts, and the value is
                    // trimmed of its tab before parsing. Read or parse errors are printed and
                    // reported as not traced.
                    if (pair.length == 2 && Integer.parseInt(pair[1].trim()) != 0) {
                        return true;
                    }
                }
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
