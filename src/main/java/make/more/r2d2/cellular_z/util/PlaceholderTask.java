/*
 * Single shared Runnable whose run calls DebugDetector.isTracerAttached and then throws a
 * NullPointerException, so it never returns normally.
 */
package make.more.r2d2.cellular_z.util;

public final class PlaceholderTask implements java.lang.Runnable {

    public static final make.more.r2d2.cellular_z.util.PlaceholderTask INSTANCE
        = new make.more.r2d2.cellular_z.util.PlaceholderTask();

    private PlaceholderTask() {

    }

    @Override
    public final void run() {
        make.more.r2d2.cellular_z.util.DebugDetector.isTracerAttached();
        throw null;
    }
}
