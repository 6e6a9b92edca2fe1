/*
 * Base for beans that can print every public field as name[value] lines, one per line. toString
 * walks getFields on the runtime class, so subclass fields come out alongside the inherited
 * primaryKey. Each field is also logged at debug level while the string is built. Public static
 * fields such as VERSION are included too, because Field.get ignores the instance for static
 * fields.
 */
package make.more.r2d2.cellular_z.autodb;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * 说明： 自动把自己的属性的所有属性的变量名和值按照 变量名[值]的格式输出成字符串的bean对象
 */
public class DumpableBean {
    /**
     * Marked as an auto-incrementing primary key, so a table built for a subclass has the database
     * assign this id on insert.
     */
    @AutoIncrement
    @PrimaryKey
    public int primaryKey;

    public static final int VERSION = 1;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Field[] fAry = this.getClass().getFields();
        try {
            for (Field f : fAry) {
                // isAccessible reports false even for public fields, so this call normally runs
                // once per field.
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                String name = f.getName();
                Object value = f.get(this);
                Log.d(DumpableBean.class.getName(), "name:" + name + " " + value);
                // Values of any type not listed here, and null values, produce no line at all.
                if (value instanceof Byte) {
                    sb.append(name + "[" + (Byte) value + "]" + "\n");
                } else if (value instanceof Short) {
                    sb.append(name + "[" + (Short) value + "]" + "\n");
                } else if (value instanceof Integer) {
                    sb.append(name + "[" + (Integer) value + "]" + "\n");
                } else if (value instanceof Long) {
                    sb.append(name + "[" + (Long) value + "]" + "\n");
                } else if (value instanceof String) {
                    sb.append(name + "[" + (String) value + "]" + "\n");
                } else if (value instanceof byte[]) {
                    // A byte array prints only its length; for a 16-byte array this gives
                    // name[][16].
                    sb.append(name + "[][" + ((byte[]) value).length + "]" + "\n");
                } else if (value instanceof Boolean) {
                    sb.append(name + "[" + (Boolean) value + "]" + "\n");
                } else if (value instanceof Float) {
                    sb.append(name + "[" + (Float) value + "]" + "\n");
                } else if (value instanceof Double) {
                    sb.append(name + "[" + (Double) value + "]" + "\n");
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
