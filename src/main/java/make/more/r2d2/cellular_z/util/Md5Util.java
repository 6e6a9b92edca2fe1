/*
 * Hashes bytes with MD5 and writes the digest as hex, either for UTF-8 text or for the first
 * signing certificate of an installed package.
 */
package make.more.r2d2.cellular_z.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits.
 */
public class Md5Util {

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // Masking with 0xFF keeps negative bytes positive, and %02x pads, so 0x0A prints
                // as 0a; that gives two digits per byte and 32 for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this case is turned into an
            // unchecked exception rather than a null result.
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * MD5 of the package's signing certificate (DER bytes), or null when the package or its
     * certificate cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getPackageMd5(Context context, String pkg) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is hashed, so a package signed with several certificates
            // still yields a single value.
            return signatures == null || signatures.length == 0 ? null : md5Hex(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
