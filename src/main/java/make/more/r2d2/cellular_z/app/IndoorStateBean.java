/*
 * Extends a cell-and-position snapshot with the currently connected Wi-Fi spot and an optional
 * point on a picture. The private constructor forces creation through the get factories.
 */
package make.more.r2d2.cellular_z.app;

import android.graphics.PointF;

import make.more.r2d2.cellular.WifiMgrUtil;
import make.more.r2d2.cellular.pojo.WifiInfo;
import make.more.r2d2.cellular.pojo.WifiSpot;

public class IndoorStateBean extends CacheCell {

    public WifiSpot connected;

    public PointF locOnPic;

    /**
     * The implicit super() first captures cells, position and time, and only then is the Wi-Fi
     * lookup run.
     */
    private IndoorStateBean() {
        // 添加wifi信息
        this.connected = WifiMgrUtil.fillWifiInfo(new WifiInfo(), ApplicationZ.getApplication()).connected;
    }


    public static IndoorStateBean get() {
        return new IndoorStateBean();
    }

    public static IndoorStateBean get(PointF point) {
        final IndoorStateBean indoorStateBean = get();
        indoorStateBean.locOnPic = point;
        return indoorStateBean;
    }

}
