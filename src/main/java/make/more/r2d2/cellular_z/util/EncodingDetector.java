/*
 * Feeds a stream to juniversalchardet in 8 KB chunks until the detector is sure, the data ends or
 * about a megabyte has been read. It then maps the detected name to its position in
 * EncodingTable.NAMES, and read failures and unknown names both fall back to 0.
 */
package make.more.r2d2.cellular_z.util;

import android.net.Uri;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import make.more.r2d2.cellular_z.app.ApplicationZ;

/**
 * Guesses a text file's charset with juniversalchardet from its first megabyte and answers an
 * index into EncodingTable.NAMES (0, UTF-8, when it is unreadable or not recognised).
 */
public class EncodingDetector {
    private static final int SAMPLE_BYTES = 1 << 20;

    public int guessUriEncoding(Uri uri) {
        try (InputStream in = ApplicationZ.getApplication().getContentResolver().openInputStream(uri)) {
            return guess(in);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int guessFileEncoding(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return guess(in);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private int guess(InputStream in) throws IOException {
        UniversalDetector detector = new UniversalDetector();
        byte[] buffer = new byte[8192];
        int total = 0;
        int n;
        // The limit is checked before each read, so the sample can run past SAMPLE_BYTES by less
        // than one buffer.
        while (total < SAMPLE_BYTES && !detector.isDone() && (n = in.read(buffer)) > 0) {
            detector.handleData(buffer, 0, n);
            total += n;
        }
        // dataEnd lets the detector settle on a best guess when it stopped before it was done.
        // getDetectedCharset is null when nothing was found, and the loop is then skipped.
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        // Names are matched case-insensitively; a charset that the detector reports but the table
        // lacks ends at 0.
        for (int i = 0; charset != null && i < EncodingTable.NAMES.length; i++) {
            if (EncodingTable.NAMES[i].equalsIgnoreCase(charset)) {
                return i;
            }
        }
        return 0;
    }
}
