// Stands in for the Bmob SDK entry (the app's membership/licence server). No server answers here:
// every request made through BmobQuery or BmobObject is refused, on the main thread as the SDK answers.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import cn.bmob.v3.exception.BmobException;

public class Bmob {
    private static String domain, appId;

    public static void resetDomain(String url) {
        domain = url;
    }

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    static void refuse(Consumer<BmobException> done) {
        BmobException e = new BmobException(appId == null ? "Bmob not initialized"
                : "request to " + domain + " refused: no server answers");
        new Handler(Looper.getMainLooper()).post(() -> done.accept(e));
    }
}
