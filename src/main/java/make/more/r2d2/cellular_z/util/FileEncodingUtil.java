/*
 * Reports a text file's character encoding by name and prints a file's text in a chosen encoding.
 * Both detect methods create a fresh EncodingDetector, ask it for a numeric code for a content Uri
 * or a file path, and use that code as an index into EncodingTable.NAMES. main chains detection
 * and printing for a fixed path.
 */
package make.more.r2d2.cellular_z.util;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileEncodingUtil {

	/**
	 * 识别URI对应文件的编码
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 编码
	 */
	public static String detectUriEncoding(Uri filePath) {
		EncodingDetector encodingDetector = new EncodingDetector();
		int code = encodingDetector.guessUriEncoding(filePath);
		return EncodingTable.NAMES[code];
	}

	/**
	 * 识别文件的编码
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 编码
	 */
	public static String detectFileEncoding(String filePath) {
		EncodingDetector encodingDetector = new EncodingDetector();
		int code = encodingDetector.guessFileEncoding(new File(filePath));
		return EncodingTable.NAMES[code];
	}

	/**
	 * 测试用
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		String strFile = "E:/test.xml";

		String encoding = FileEncodingUtil.detectFileEncoding(strFile);
		System.out.println(encoding);
		FileEncodingUtil.printFile(strFile, encoding);
	}

	public static void printFile(String strFile, String encoding) {

		String enc = encoding;

		// A null or empty encoding falls back to "UTF8".
		if (encoding == null || "".equals(encoding)) {
			enc = "UTF8";
		}

		try (FileInputStream fis = new FileInputStream(strFile)) {
			InputStreamReader isReader = new InputStreamReader(fis, enc);
			boolean head = true;
			BufferedReader bufReader = new BufferedReader(isReader);
			String strLine;
			while ((strLine = bufReader.readLine()) != null) {
				// Printing stops at the first empty or whitespace-only line, so any text after it
				// is not shown.
				if (strLine.trim().length() > 0) {
					// the first character of the first line is skipped
					if (head) {
						strLine = strLine.substring(1);
						head = false;
					}
					System.out.println(strLine);
				} else
					break;
			}
			bufReader.close();
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
