/*
 * Peeks at up to four bytes, matches them against the BOM patterns, and pushes back whatever
 * follows the mark, so reads start at the first content byte.
 */
package make.more.r2d2.cellular_z.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads past a byte-order mark at the start of the stream and reports the charset it names, or
 * null when there is none (then nothing is skipped).
 */
public class BomDetectingStream extends PushbackInputStream {
    private String charset;

    public BomDetectingStream(InputStream in) throws IOException {
        super(in, 4);
        byte[] head = new byte[4];
        int n = 0;
        int r;
        // A read may return fewer bytes than asked, so this loops until four are in or the stream
        // ends; n stays below 4 for very short input.
        while (n < 4 && (r = super.read(head, n, 4 - n)) > 0) {
            n += r;
        }
        int bom = 0;
        if (startsWith(head, n, 0xEF, 0xBB, 0xBF)) {
            charset = "UTF-8";
            bom = 3;
        } else if (startsWith(head, n, 0x00, 0x00, 0xFE, 0xFF)) {
            charset = "UTF-32BE";
            bom = 4;
        } else if (startsWith(head, n, 0xFF, 0xFE, 0x00, 0x00)) {
            charset = "UTF-32LE";
            bom = 4;
        } else if (startsWith(head, n, 0xFE, 0xFF)) {
            charset = "UTF-16BE";
            bom = 2;
        } else if (startsWith(head, n, 0xFF, 0xFE)) {
            charset = "UTF-16LE";
            bom = 2;
        }
        // Only the bytes after the mark go back. The pushback size of 4 fits the largest case:
        // four bytes read and none of them a mark.
        if (n > bom) {
            unread(head, bom, n - bom);
        }
    }

    private static boolean startsWith(byte[] head, int length, int... mark) {
        // Too few bytes read counts as no match, so a two-byte input is never taken for a
        // four-byte mark.
        if (length < mark.length) return false;
        for (int i = 0; i < mark.length; i++) {
            if ((head[i] & 0xFF) != mark[i]) return false;
        }
        return true;
    }

    public String getCharset() {
        return charset;
    }
}
