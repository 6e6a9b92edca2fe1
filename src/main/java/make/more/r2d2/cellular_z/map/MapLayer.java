/*
 * Base class for a map layer wrapped around a view of type T. Subclasses supply the camera,
 * drawing, playback and highlight operations as abstract methods. This class holds the shared view
 * references, the visibility flags and the paints and pixel sizes computed once per instance.
 * Lifecycle hooks default to empty bodies, so a subclass overrides only the ones it needs.
 * collectBases is the one concrete lookup: it turns a Cell into the matching base records from
 * CellBaseDao.
 */
package make.more.r2d2.cellular_z.map;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import make.more.r2d2.cellular.RefreshListener;
import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular_z.activity.MapBaseActivity;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.app.CacheCell;
import make.more.r2d2.cellular_z.base.Base;
import make.more.r2d2.cellular_z.base.CdmaBase;
import make.more.r2d2.cellular_z.base.CellBaseDao;
import make.more.r2d2.cellular_z.base.GsmBase;
import make.more.r2d2.cellular_z.base.LteBase;
import make.more.r2d2.cellular_z.base.NrBase;
import make.more.r2d2.cellular_z.base.WcdmaBase;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.KeyValueFormView;
import make.more.r2d2.cellular_z.view.PlayBackView;
import make.more.r2d2.cellular_z.view.TrackControlView;

/**
 * 地图实现类，提供地图相关的数据填充及操作
 *
 * @param <T> 地图控件
 */
public abstract class MapLayer<T extends View> implements RefreshListener, View.OnClickListener {
    /**
     * Returned as-is by getView; nothing in this class assigns it, so it stays null until
     * something else sets it.
     */
    T view;
    View rootView;
    MapBaseActivity activity;

    TextView titleView;
    View footerView;
    KeyValueFormView keyValueForm;

    /**
     * Public flags, both true by default; no method in this class reads them.
     */
    public boolean markersVisible = true, linesVisible = true;

    /**
     * 计算相关参数
     */
    int paddingSmall = (int) ViewUtils.dpToPx(ApplicationZ.getApplication(), 10);
    /**
     * Field initializers convert dp to whole pixels with the application context, so
     * ApplicationZ.getApplication() must already be available when a layer is constructed; the int
     * cast drops any fraction, e.g. 2.6 px becomes 2.
     */
    int paddingLarge = (int) ViewUtils.dpToPx(ApplicationZ.getApplication(), 15);
    int strokeWidth = (int) ViewUtils.dpToPx(ApplicationZ.getApplication(), 1.3f);

    /**
     * 文本画笔
     */
    TextPaint textPaint = new TextPaint();

    /**
     * Created once per layer instance, next to textPaint.
     */
    Paint paint = new Paint();

    public abstract void moveCenter(double lat, double lng);

    /**
     * 概要：加载地图
     */
    public abstract void load();

    /**
     * 概要：获取地图视图
     *
     * @return map 地图视图
     */
    public T getView() {
        return view;
    }

    /**
     * 概要：获取地图当前缩放
     *
     * @return 缩放
     */
    public abstract float getZoom();

    /**
     * 概要：地图初始化
     */
    public abstract void init(T view, MapBaseActivity activity);

    /**
     * 概要：清空overlay
     */
    public abstract void removeOverlays();

    /**
     * 概要：绑定详细信息面板
     */
    public abstract void bindView(View view);

    /**
     * Empty so that subclasses override only the lifecycle steps they care about.
     */
    public void onResume2() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onLayout() {

    }

    public abstract void setMode(int mode);

    /**
     * 概要：绘制标记线条
     * 参数：paths 线条
     */
    public abstract void drawPaths(HashMap<Base, List<LatLng>> paths);

    /**
     * 概要：绘制基站
     * 参数：bases 基站集合
     */
    public abstract void drawBases(List<? extends Base> bases);

    /**
     * 概要：重设视图
     */
    public abstract void reset();

    /**
     * 概要：绑定回看数据
     */
    public abstract void bindPlayback(List<CacheCell> cells, TrackControlView trackControl, PlayBackView playBackView);

    /**
     * 概要：获取地图中心点
     */
    public abstract LatLng getCenter();

    /**
     * 概要：高亮指定基站
     */
    public abstract void highlightBase(Base base, boolean center, boolean zoom);

    /**
     * 概要：重绘
     */
    public abstract void redraw();

    /**
     * 概要：显示指定缓存
     */
    public abstract void showCache(CacheCell cell);

    public abstract int getTrackCount();

    public abstract LatLng getCurrentPosition();

    /**
     * 收集符合当前制式的基站
     *
     * @param cell 连接
     * @return 基站集合
     */
    List<Base> collectBases(Cell cell) {
        // Returned even when cell is null or nothing matches, so callers always get a list and
        // never null.
        List<Base> bases = new ArrayList<>();

        if (cell != null) {
            NrBase nrBase;
            LteBase lteBase;
            GsmBase gsmBase;
            WcdmaBase wcdmaBase;
            CdmaBase cdmaBase;

            // Lookups run in a fixed order (NR by nci, LTE by eci, then WCDMA or GSM, then CDMA),
            // so the list holds at most four bases in that order. Only the WCDMA/GSM choice
            // depends on the cell's type.
            if ((nrBase = CellBaseDao.findNr(cell.nci)) != null) {
                bases.add(nrBase);
            }

            if ((lteBase = CellBaseDao.findLte(cell.eci)) != null) {
                bases.add(lteBase);
            }

            // lac and ci go to the WCDMA table for type WCDMA or TDSCDMA, and to the GSM table for
            // any other type, including null; e.g. an LTE cell still tries findGsm with its lac
            // and ci.
            if ("WCDMA".equals(cell.type) || "TDSCDMA".equals(cell.type)) {
                if ((wcdmaBase = CellBaseDao.findWcdma(cell.lac, cell.ci)) != null) {
                    bases.add(wcdmaBase);
                }
            } else {
                if ((gsmBase = CellBaseDao.findGsm(cell.lac, cell.ci)) != null) {
                    bases.add(gsmBase);
                }
            }

            // Keyed on nid, bid and sid together, and tried for every cell type.
            if ((cdmaBase = CellBaseDao.findCdma(cell.nid, cell.bid, cell.sid)) != null) {
                bases.add(cdmaBase);
            }
        }

        return bases;
    }
}
