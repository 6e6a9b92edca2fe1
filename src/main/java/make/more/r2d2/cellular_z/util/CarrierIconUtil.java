/*
 * Looks up an icon name for a mobile operator id in a read-only SQLite database kept in the app's
 * databases folder. When that file is missing, cannot be opened or has a user version below 4,
 * queryIconName closes it, overwrites it with the bundled asset through copyAsset and opens it
 * again. It then runs one parameterised query and closes the cursor and the database before
 * returning, so no handle outlives a call.
 */
package make.more.r2d2.cellular_z.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CarrierIconUtil {

    /**
     * 从assets目录中复制单个文件到本地路径
     */
    public static boolean copyAsset(Context context, String assetsSrc, String des) {
        InputStream is = null;
        OutputStream fos = null;

        try {
            //原文件
            is = context.getAssets().open(assetsSrc);
            //目标文件
            fos = new FileOutputStream(des);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read.
            while ((byteCount = is.read(buffer)) > 0) {//循环从输入流读取数据
                fos.write(buffer, 0, byteCount);//将读取的数据写入到输出流中
            }
            //关闭输入输出流
            is.close();
            fos.close();
        } catch (Exception e) {
            // Any failure closes whichever streams were opened and returns false, which makes
            // queryIconName give up with null.
            e.printStackTrace();
            try {
                //关闭输入输出流
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        return true;
    }


    public static String queryIconName(Context mContext, String operatorid) {
        //查询数据库
        String iconDBFile = "carrier_icon.db";
        String iconPath = mContext.getFilesDir().getPath();
        // Drops the last path segment of the files folder, so "/x/files" becomes "/x" and the
        // database path becomes "/x/databases/carrier_icon.db".
        String parentPath = iconPath.substring(0, iconPath.lastIndexOf("/"));
        iconPath = parentPath + "/databases/" + iconDBFile;
        SQLiteDatabase dbCarrierIcon = null;
        try {
            // An open failure, such as no file on first run, is swallowed and leaves the handle
            // null, which sends control into the copy branch below.
            dbCarrierIcon = SQLiteDatabase.openDatabase(iconPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {

        }
        if (dbCarrierIcon == null || dbCarrierIcon.getVersion() < 4) {
            //复制数据库
            if (dbCarrierIcon != null) {
                // The stale handle is closed before copyAsset overwrites the same file.
                dbCarrierIcon.close();
                dbCarrierIcon = null;
            }
            String iconDBName = "carrier_icon" + "/" + iconDBFile;
            new File(iconPath).getParentFile().mkdirs(); // no database has made the folder yet on a first run
            if (copyAsset(mContext, iconDBName, iconPath)) {
                try {
                    dbCarrierIcon = SQLiteDatabase.openDatabase(iconPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                } catch (SQLiteException e) {

                }
            } else {
                // A failed copy returns null, the same result a caller gets for an operator with
                // no row.
                return null;
            }
        }
        if (dbCarrierIcon != null) {
            // String.valueOf turns a null id into the text "null", so a null argument is matched
            // as that string.
            Cursor cursor = dbCarrierIcon.rawQuery("select iconname from carrier_icon where operatorid = ?", new String[]{String.valueOf(operatorid)});
            String iconName = null;
            // Only the first matching row is read, so duplicate operator ids yield whichever row
            // SQLite returns first.
            if (cursor.getCount() > 0) {
                if (cursor.isBeforeFirst()) {
                    cursor.moveToFirst();
                }
                int columnIndex = cursor.getColumnIndex("iconname");
                iconName = cursor.getString(columnIndex);
            }
            cursor.close();
            dbCarrierIcon.close();
            return iconName;
        } else {
            return null;
        }
    }
}
