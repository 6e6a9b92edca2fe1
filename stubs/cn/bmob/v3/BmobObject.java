// Stands in for Bmob's BmobObject (a server table row): save and update are refused (see Bmob).
package cn.bmob.v3;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {
    private String objectId, createdAt, updatedAt; // set by the server, so never here

    public String getObjectId() {
        return objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void save(SaveListener<String> listener) {
        Bmob.refuse(e -> listener.done(null, e));
    }

    public void update(UpdateListener listener) {
        Bmob.refuse(listener::done);
    }

    public void update(String objectId, UpdateListener listener) {
        Bmob.refuse(listener::done);
    }
}
