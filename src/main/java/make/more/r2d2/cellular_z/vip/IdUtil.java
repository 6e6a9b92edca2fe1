/*
 * Obtains the device's OAID and VAID through a singleton created the first time getInstance loads
 * Holder. init stores the context and starts the MdidSdkHelper SDK, whose listener later fills the
 * cached oaid and vaid fields. Each read method first tries a system IdProviderImpl class by
 * reflection and falls back to the cached SDK value. init must run first, because the reflected
 * call receives the stored context and the cached values stay null until the listener fires.
 */
package make.more.r2d2.cellular_z.vip;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.ErrorCode;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class IdUtil {
    private Context context;
    private String oaid, vaid;

    /**
     * A null supplier leaves earlier values in place, and the supported flag is not consulted.
     */
    private void onIdsAvailable(boolean supported, IdSupplier idSupplier) {
        if (idSupplier == null) return;
        vaid = idSupplier.getVAID();
        oaid = idSupplier.getOAID();
    }

    public static class Holder {
        private static IdUtil util = new IdUtil();
    }

    private IdUtil() {

    }

    public static IdUtil getInstance() {
        return Holder.util;
    }

    // Tries the system id provider first, then falls back to the value from the MSA SDK
    public String readOaid() {
        try {
            final String classPath = "com.android.id.impl.IdProviderImpl";
            Object obj = Class.forName(classPath).newInstance();
            Method method = Class.forName(classPath).getMethod("getOAID", Context.class);
            Object o = method.invoke(obj, context);

            // The reflected result is accepted only as a String longer than one character; any
            // exception, including a missing class, falls through to the cached SDK value.
            if (o instanceof String && ((String) o).length() > 1)
                return (String) o;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return oaid;
    }

    public String readVaid() {
        try {
            final String classPath = "com.android.id.impl.IdProviderImpl";
            Object obj = Class.forName(classPath).newInstance();
            Method method = Class.forName(classPath).getMethod("getVAID", Context.class);
            Object o = method.invoke(obj, context);

            if (o instanceof String && ((String) o).length() > 1)
                return (String) o;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return vaid;
    }

    public void init(Context _context) {
        context = _context;
        IIdentifierListener listener = (supported, supplier) -> onIdsAvailable(supported, supplier);
        try {
            int code = MdidSdkHelper.InitSdk(context, true, listener);
            Field[] fields = ErrorCode.class.getFields();
            for (Field f : fields) {
                try {
                    // The code is compared with every public ErrorCode constant by boxed value;
                    // constants of other types never equal an Integer, so they are silently
                    // skipped.
                    if (f.get(null).equals(Integer.valueOf(code))) {
                        // log the name of the matching error code
                        Log.d("Jooo", "MSA " + f.getName());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
