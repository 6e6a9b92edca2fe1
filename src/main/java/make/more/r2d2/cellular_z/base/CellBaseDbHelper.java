/*
 * Passes its constructor arguments through to AutoSaveDBHelper and adds one schema step to
 * onUpgrade; every other upgrade goes to the parent.
 */
package make.more.r2d2.cellular_z.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import make.more.r2d2.cellular_z.autodb.AutoSaveDBHelper;

public class CellBaseDbHelper<T> extends AutoSaveDBHelper<T> {

    public CellBaseDbHelper(Context context, String dbName,
                            Class beanClass, int version) {
        super(context, dbName, beanClass, version);
    }

    public CellBaseDbHelper(Context context, String dbName, String tableName,
                            Class beanClass, int version) {
        super(context, dbName, tableName, beanClass, version);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Handles only the exact step from 2 to 3. The new azimuth column defaults to -1, the same
        // as Base.azimuth's "unknown" default. It then records the new version and runs onCreate.
        if (oldVersion == 2 && newVersion == 3) {//从版本2升级到版本3,新增azimuth列
            db.execSQL("ALTER TABLE '" + tableName
                    + "' ADD COLUMN azimuth INTEGER DEFAULT -1");
            db.setVersion(newVersion);
            onCreate(db);
        } else {
            super.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
