package make.more.r2d2.cellular_z.util;

/**
 * Java charset names that EncodingDetector can answer, by index. Index 0 (UTF-8) is the answer when
 * nothing else is recognised.
 */
public class EncodingTable {
    public static final String[] NAMES = {"UTF-8", "GB18030", "GBK", "Big5", "UTF-16LE", "UTF-16BE", "UTF-32LE",
            "UTF-32BE", "Shift_JIS", "EUC-JP", "ISO-2022-JP", "EUC-KR", "windows-1252", "windows-1251", "KOI8-R",
            "ISO-8859-5", "ISO-8859-7", "US-ASCII"};
}
