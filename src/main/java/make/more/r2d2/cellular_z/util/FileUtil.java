/*
 * Downloads a URL to a local file with an optional MD5 check and progress callbacks, and computes
 * MD5 hashes of files. download first hashes any existing file and finishes at once if it matches.
 * Otherwise it recreates the file, streams the response into it in 64 KB chunks while reporting
 * progress, then hashes the result again. The outcome goes to OnDownloadProgress and to the
 * boolean return, never as a thrown exception.
 */
package make.more.r2d2.cellular_z.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Objects;

import org.apache.commons.codec.binary.Hex;

public class FileUtil {

    /**
     * Every callback runs on the thread that called download, which blocks on the network;
     * onDownloaded fires once per chunk read.
     */
    public interface OnDownloadProgress {

        public void onDownloaded(long cur, long total);

        public void onCompleted(String localPath);

        public void onFailed();
    }

    public static boolean download(String url, String md5, final File f, OnDownloadProgress _callback) {
        // 本地文件已存在且校验一致时直接完成
        if (f.exists() && Objects.equals(md5, md5(f))) {
            if (_callback != null) {
                _callback.onCompleted(f.getAbsolutePath());
            }
            return true;
        }

        InputStream is = null;
        OutputStream os = null;

        try {

            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (f.exists()) {
                f.delete();
            }

            // The old file is deleted and an empty one created before connecting, so a failed
            // connection leaves an empty or partial file behind.
            f.createNewFile();
            os = new FileOutputStream(f);

            //建立一个远程连接句柄，此时尚未真正连接
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);//设置连接主机超时（单位：毫秒）
            conn.setReadTimeout(READ_TIMEOUT);//设置从主机读取数据超时（单位：毫秒）

            HttpURLConnection.setFollowRedirects(true);
            //发出连接
            conn.connect();

            is = conn.getInputStream();

            int byteCount = 1024 * 64;
            byte[] bufferBytes = new byte[byteCount];
            long offset = 0;
            int rt = 0;
            // getContentLength gives -1 when the server sends no length, and that -1 is passed to
            // onDownloaded unchanged as total.
            long total = conn.getContentLength();

            // A 200,000-byte body takes at least four reads of up to 65,536 bytes each; offset
            // climbs to 200,000 while total stays fixed.
            while ((rt = is.read(bufferBytes)) != -1) {
                os.write(bufferBytes, 0, rt);//写入输出流
                offset += rt;//循环一次，偏移量增加rt个字节
                if (_callback != null) {
                    _callback.onDownloaded(offset, total); //通过此方法调用者就可以及时获取下载的进度
                }
            }

            os.flush();
            // This check ignores case, unlike the exact match above. A mismatch throws into the
            // IOException catch, so onFailed runs, false is returned and the file stays on disk.
            if (md5 != null && !md5.equalsIgnoreCase(md5(f))) {
                throw new IOException("MD5 mismatch for " + f.getAbsolutePath());
            }

            if (_callback != null) {
                _callback.onCompleted(f.getAbsolutePath()); //下载完毕后的文件路径
            }

            return true;
        } catch (IOException e) {
            if (_callback != null) {
                _callback.onFailed(); // 下载失败
            }
        } catch (Throwable throwable) {
            if (_callback != null) {
                _callback.onFailed(); // 下载失败
            }
        } finally {
            // Close errors are swallowed so they cannot change the returned result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }

        return false;
    }

    /**
     * Reads the file in 8 KB chunks and returns the 128-bit digest as 32 lowercase hex characters;
     * any exception, such as a missing file, is logged and yields null.
     */
    public static String md5(File file) {
        FileInputStream fis = null;
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buff = new byte[8192];
            int len = 0;
            while ((len = fis.read(buff)) != -1) {
                md5.update(buff, 0, len);
            }

            return new String(Hex.encodeHex(md5.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The read timeout is 150 s and the connect timeout 6 s, both in milliseconds as
     * HttpURLConnection expects.
     */
    public static final int READ_TIMEOUT = 150000;
    public static final int CONNECT_TIMEOUT = 6000;
}
