/*
 * Maps a bean class's public fields onto one SQLite table by reflection. The constructor first
 * collects columns from the class and then opens the writable database, which may run onCreate or
 * onUpgrade; both build the CREATE statement from those columns. Writes turn a bean into
 * ContentValues through toContentValues, which leaves out the primary key. Reads turn cursor rows
 * back into new bean instances through readBeans. The query and write methods catch exceptions and
 * report failure as -1, false or null rather than throwing.
 */
package make.more.r2d2.cellular_z.autodb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AutoSaveDBHelper<T> extends SQLiteOpenHelper {

    /**
     * Filled once by collectColumns in the constructor. Its order, taken from getFields, sets the
     * column order of the CREATE statement.
     */
    private ArrayList<Column> columns = new ArrayList<Column>();
    protected String tableName;//表名
    /**
     * Opened in the constructor and shared by every query and write method; onCreate and onUpgrade
     * use the db they are handed instead.
     */
    public SQLiteDatabase database;

    /**
     * Keyed by a field's exact declared type. Boxed types such as Integer are not keys, so fields
     * of those types never become columns.
     */
    public static final Map<Class<?>, String> SQL_TYPES = new HashMap<Class<?>, String>();

    static {
        SQL_TYPES.put(byte.class, "BYTE");
        // Booleans are stored in an integer column and read back by readBeans as getInt(index) ==
        // 1.
        SQL_TYPES.put(boolean.class, "INTEGER");
        SQL_TYPES.put(short.class, "SHORT");
        SQL_TYPES.put(int.class, "INTEGER");
        SQL_TYPES.put(long.class, "LONG");
        SQL_TYPES.put(String.class, "TEXT");
        SQL_TYPES.put(byte[].class, "BLOB");
        SQL_TYPES.put(float.class, "FLOAT");
        SQL_TYPES.put(double.class, "DOUBLE");
    }

    /**
     * One table column per accepted field. The field name is used as both the SQL column name and
     * the ContentValues key.
     */
    static class Column {
        String name;
        String type;
        Field field;
        boolean isPrimary;

        Column(String type, Field field) {
            this.type = type;
            this.field = field;
            this.name = field.getName();
            this.isPrimary = field.isAnnotationPresent(PrimaryKey.class);
        }
    }

    /**
     * Must have a no-argument constructor that newInstance can call, or readBeans gets a null bean
     * for every row.
     */
    private Class<T> beanClass;

    public AutoSaveDBHelper(Context context, String name, Class<T> beanClass, int version) {
        // The table name defaults to the simple class name, so a class Foo maps to table Foo.
        this(context, name, beanClass.getSimpleName(), beanClass, version);
    }

    public AutoSaveDBHelper(Context context, String name,
                            String tableName, Class<T> beanClass, int version) {
        super(context, name, null, version);
        this.beanClass = beanClass;
        this.tableName = tableName;
        // Columns must be collected before getWritableDatabase, because that call may run onCreate
        // or onUpgrade, and buildCreateSql reads both columns and tableName.
        this.collectColumns();
        this.database = this.getWritableDatabase();
    }

    private void collectColumns() {
        // getFields returns public fields only, inherited ones included, so a subclass of
        // DumpableBean also gets its primaryKey column.
        Field[] fields = this.beanClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            String sqlType = SQL_TYPES.get(f.getType());
            // A field is kept only if its type is mapped and it is not final, static or transient;
            // DumpableBean.VERSION, for example, is skipped for being static final.
            if (sqlType != null &&
                    (f.getModifiers() & (Modifier.FINAL | Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                Column column = new Column(sqlType, f);
                this.columns.add(column);
            }
        }
        // Construction still goes on after this log, leaving a column list that is empty.
        if (this.columns.size() == 0) {
            Log.e("AutoSaveDBHelper", this.beanClass.getName() + "没有可以用作column的public字段！");
        }
    }

    /**
     * For fields primaryKey (INTEGER, both markers) and name (String), this yields CREATE TABLE IF
     * NOT EXISTS Foo(primaryKey INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT).
     */
    private String buildCreateSql() {
        StringBuilder sb = new StringBuilder(
                "CREATE TABLE IF NOT EXISTS ");
        sb.append(this.tableName).append("(");
        boolean isFirst = true;
        for (Column c : this.columns) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(",");
            }
            sb.append(c.name + " " + c.type);
            if (c.isPrimary) {
                sb.append(" PRIMARY KEY");
                if ("INTEGER".equals(c.type) && c.field.isAnnotationPresent(AutoIncrement.class)) {
                    sb.append(" AUTOINCREMENT");
                }
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void createTable() {
        String sql = this.buildCreateSql();
        this.database.execSQL(sql);
    }

    /**
     * Field.get returns primitives boxed, which is why the instanceof checks on Integer, Long and
     * the rest match primitive fields.
     */
    public ContentValues toContentValues(T t) {
        ContentValues values = new ContentValues();
        try {
            for (Column column : this.columns) {
                // The primary key is left out so that an insert lets SQLite assign it and an
                // update does not overwrite it.
                if (column.isPrimary) {
                    continue;
                }
                String name = column.name;
                Object value = column.field.get(t);
                if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value);
                } else if (value instanceof Byte) {
                    values.put(name, (Byte) value);
                } else if (value instanceof Short) {
                    values.put(name, (Short) value);
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else if (column.field.getType() == String.class) {
                    values.put(name, "");
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Returns the number of rows deleted, or -1 if the call threw.
     */
    public synchronized int delete(String whereClause, String[] whereArgs) {
        int count = -1;
        try {
            count = this.database.delete(this.tableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取某个table的行数
     *
     * @return 失败时，返回-1
     */
    public synchronized int count2() {
        // COUNT(*) always yields exactly one row, so the first row holds the result.
        String sql = "select count(*) as countNum from " + tableName;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            // A fresh cursor sits before the first row, so this branch is the normal path. -1 is
            // returned only when this check fails or an exception is caught.
            if (cursor.isBeforeFirst()) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
        return -1;
    }


    public synchronized long insert(ContentValues values) {
        long id = -1;
        try {
            id = this.database.insert(this.tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }


    /**
     * Returns the new row id; -1 comes from SQLite refusing the row or from a caught exception.
     */
    public synchronized long insert(T t) {
        long id = -1;
        try {
            id = this.database.insert(this.tableName, null, this.toContentValues(t));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * The caller owns the cursor and must close it. If the cursor is already on a row, reading
     * starts there rather than at the first row.
     */
    public ArrayList<T> readBeans(Cursor cursor) {
        if (cursor.isBeforeFirst()) {
            cursor.moveToFirst();
        }
        ArrayList<T> entities = new ArrayList<T>();
        // A do-while is used so the row moved to above is read before moveToNext advances the
        // cursor.
        do {
            T t = null;
            try {
                t = this.beanClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Column column;
                int index;
                Field field;
                Class<?> cls;
                for (Iterator<Column> it = this.columns.iterator(); it.hasNext(); ) {
                    column = it.next();
                    String name = column.name;
                    field = column.field;
                    // A column missing from the result, as with a custom select listing fewer
                    // columns, gives -1; the field then keeps its default value.
                    index = cursor.getColumnIndex(name);
                    if (index != -1) {
                        cls = field.getType();
                        if (cls == String.class) {
                            field.set(t, cursor.getString(index));
                        } else if (cls == int.class) {
                            field.set(t, cursor.getInt(index));
                        } else if (cls == double.class) {
                            field.set(t, cursor.getDouble(index));
                        } else if (cls == long.class) {
                            field.set(t, cursor.getLong(index));
                        } else if (cls == float.class) {
                            field.set(t, cursor.getFloat(index));
                        } else if (cls == boolean.class) {
                            field.set(t, cursor.getInt(index) == 1);
                        } else if (cls == byte.class) {
                            // SQLite has no byte read, so the value is read as a short and
                            // narrowed, keeping only the low 8 bits.
                            field.set(t, (byte) cursor.getShort(index));
                        } else if (cls == short.class) {
                            field.set(t, cursor.getShort(index));
                        } else if (cls == byte[].class) {
                            field.set(t, cursor.getBlob(index));
                        }
                    }
                }
                // A bean is added only if every field was set without an exception; a failing row
                // is logged and skipped.
                entities.add(t);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (cursor.moveToNext());
        return entities;
    }

    /**
     * Returns a list that may be empty, or null if the query or reading threw.
     */
    public synchronized ArrayList<T> queryAll() {
        String query = "select * from " + this.tableName;
        Cursor cursor = null;
        ArrayList<T> entities = null;
        try {
            cursor = this.database.rawQuery(query, null);

            entities = this.readBeans(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
        return entities;
    }

    public synchronized ArrayList<T> queryAllOrderedBy(String column) {
        // Sorting is always descending. The column text is put into the SQL as given.
        String query = "select * from " + this.tableName + " order by " + column + " desc";
        Cursor cursor = null;
        ArrayList<T> entities = null;
        try {
            cursor = this.database.rawQuery(query, null);
            entities = this.readBeans(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
        return entities;
    }

    /**
     * Unlike queryAll, this returns null when no row matches, not an empty list.
     */
    public synchronized ArrayList<T> query(String sql, String[] args) {
        Cursor cursor = null;
        ArrayList<T> entities = null;
        try {
            //如果sql语句不是select开头的，则当作where条件拼接
            if (!sql.startsWith("select") && !sql.startsWith("SELECT")) {
                sql = "select * from " + this.tableName + " where " + sql;
            }
            cursor = this.database.rawQuery(sql, args);
            if (cursor != null && cursor.getCount() > 0) {
                entities = this.readBeans(cursor);
            } else {
                // This return still runs the finally block, so the cursor is closed.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
        return entities;
    }

    public synchronized int update(T t, String whereClause, String[] whereArgs) {
        int count = -1;
        try {
            // Every non-key column is written from the bean, so a null String field overwrites the
            // stored value with an empty string.
            count = this.database.update(this.tableName, this.toContentValues(t), whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /*
     * -------------------------------下面是继承自SQLiteOpenHelper-------------------------------
     */

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = this.buildCreateSql();
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored row; the table is then rebuilt from the current columns.
        db.execSQL("DROP TABLE IF EXISTS " + this.tableName);
        onCreate(db);
    }

    /**
     * 用来把一个Collection<T>中的数据在一个事务中插入数据库中。
     *
     * @param lists 要插入的数据
     * @return 出现异常或插入失败时返回false，否则返回true
     */
    public synchronized boolean insertAll(Collection<T> lists) {
        // Nothing is written and no transaction is started when there is nothing to insert.
        if (lists == null || lists.isEmpty()) {
            return true;
        } else {
            //下面这段数据库事务确保插入多条数据时，所有数据全部插入成功或者全部不成功
            try {
                database.beginTransaction();
                // A failed insert stops the loop and leaves the transaction unmarked, so
                // endTransaction rolls back all rows. A failed insert or an exception makes the
                // method return false.
                boolean bool = true;
                for (T t : lists) {
                    ContentValues values = this.toContentValues(t);
                    if (database.insert(this.tableName, null, values) < 0) {
                        bool = false;
                        break;
                    }
                }
                if (bool) {
                    database.setTransactionSuccessful();
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (database != null) {
                        database.endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Applies the same select-or-where rule as query. Returns true when at least one row matches,
     * and false when none match or an exception is caught.
     */
    public boolean exists(String sql, String[] args) {
        Cursor cursor = null;
        boolean b = false;
        try {
            //如果sql语句不是select开头的，则当作where条件拼接
            if (!sql.startsWith("select") && !sql.startsWith("SELECT")) {
                sql = "select * from " + this.tableName + " where " + sql;
            }
            cursor = this.database.rawQuery(sql, args);
            if (cursor != null && cursor.getCount() > 0) {
                b = true;
            } else {
                b = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
        return b;
    }
}
