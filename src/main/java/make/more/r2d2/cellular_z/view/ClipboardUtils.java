/*
 * Puts plain text on the system clipboard through the application context, so callers need no
 * Context of their own.
 */
package make.more.r2d2.cellular_z.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import make.more.r2d2.cellular_z.app.ApplicationZ;

@SuppressLint("NewApi")
public class ClipboardUtils {
    /**
     * 复制到剪切板
     */
    public static void copyToClipboard(String value) {
        ClipboardManager c = (ClipboardManager) ApplicationZ.instance
                .getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and value as its only item; ApplicationZ.instance must already
        // be set.
        c.setPrimaryClip(ClipData.newPlainText(null, value));
    }
}
