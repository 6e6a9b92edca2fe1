/*
 * Describes one upload job: the target url, the slot and operator, a JSON flag, and a file path
 * whose text forms the body. Each job also carries a fresh uuid and a fixed version string.
 * getContent returns cacheContent if it is set; otherwise it reads the file, trimming JSON to
 * start at its first brace. delFile removes that file.
 */
package make.more.r2d2.cellular_z.pojo;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class PostData {

    public boolean isJson;
    public int slot;
    public String operator;
    public String url;
    public boolean del;
    public String path;

    public PostData(boolean isJson, int slot, String operator, String url, boolean del, String path) {
        this.isJson = isJson;
        this.slot = slot;
        this.operator = operator;
        this.url = url;
        this.del = del;
        this.path = path;
    }

    /**
     * Instance initializers run before the constructor body even though they appear after it, so
     * each PostData gets its own random uuid.
     */
    public String uuid = UUID.randomUUID().toString();
    public String version = "6.4.7";

    /**
     * Marked transient, so Java serialization leaves these runtime values out; nothing in this
     * class sets cacheContent.
     */
    public transient String cacheContent;
    public transient int serverRefuseCount = 0;
    public transient long postStart = 0;

    public void delFile() {
        try {
            // A null path makes new File throw, and the catch only logs it, as it does for any
            // failure here.
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getContent() {
        // A set cacheContent takes priority over the file, even if the file has since changed.
        if (cacheContent != null) {
            return cacheContent;
        }

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);

        if (file.exists()) {
            FileReader reader = null;
            BufferedReader buffer = null;
            StringBuilder content = new StringBuilder();

            try {
                reader = new FileReader(file);
                buffer = new BufferedReader(reader);
                String temp;

                while ((temp = buffer.readLine()) != null) {
                    // readLine strips line endings, so each line is rejoined with \r\n, including
                    // after the last one; "a\nb" becomes "a\r\nb\r\n".
                    content.append(temp).append("\r\n");
                }

                if (isJson) {
                    // 从第一个"{"开始截取
                    int pos = content.indexOf("{");
                    // For "xx{"a":1}" this yields "{"a":1}\r\n". With no "{" present, indexOf
                    // returns -1 and substring throws, so the catch leads to a null return.
                    String result = content.substring(pos, content.length());
                    return result;

                } else {
                    return content.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the BufferedReader also closes the FileReader it wraps.
                try {
                    if (buffer != null) {
                        buffer.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when the file does not exist or reading it failed.
        return null;
    }
}
