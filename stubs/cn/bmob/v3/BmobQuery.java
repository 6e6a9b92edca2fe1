// Stands in for Bmob's BmobQuery: every get, find and count is refused (see Bmob), so no condition
// is kept.
package cn.bmob.v3;

import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {
    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        return this;
    }

    public void getObject(String objectId, QueryListener<T> listener) {
        Bmob.refuse(e -> listener.done(null, e));
    }

    public void findObjects(FindListener<T> listener) {
        Bmob.refuse(e -> listener.done(null, e));
    }

    public void count(Class<T> table, CountListener listener) {
        Bmob.refuse(e -> listener.done(null, e));
    }
}
