// Stands in for the Baidu map SDK (map.BaiduMap): the plain map behind a MapView. It keeps the
// camera, the overlays, the info window, the location fix and the listeners, and projects
// linearly: at zoom z a pixel spans 360 / (256 * 2^z) degrees both ways, turned by `rotate`.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnBaseIndoorMapListener {
        void onBaseIndoorMapMode(boolean on, MapBaseIndoorMapInfo info);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12, rotate, overlook;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled, locationOnTop;
    private MyLocationConfiguration locationConfig = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
    private MyLocationData myLocation;
    InfoWindow infoWindow;
    OnMapLoadedCallback loadedCallback;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationClickListener myLocationClickListener;
    private OnBaseIndoorMapListener indoorListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        int w = view.getWidth(), h = view.getHeight();
        LatLngBounds bound = new LatLngBounds.Builder().include(toLatLng(0, 0)).include(toLatLng(w, 0))
                .include(toLatLng(0, h)).include(toLatLng(w, h)).build();
        return new MapStatus(target, zoom, rotate, overlook, bound);
    }

    /** Applies the change at once; the listener hears of it from the view's queue. */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus s = update.status;
        if (s.target != null) target = s.target;
        if (!Float.isNaN(s.zoom)) zoom = s.zoom;
        if (!Float.isNaN(s.rotate)) rotate = s.rotate;
        if (!Float.isNaN(s.overlook)) overlook = s.overlook;
        changed();
        view.post(() -> {
            if (statusListener != null) {
                // Only the one-argument start is ever called here; the SDK also calls the
                // two-argument start, giving what caused the change.
                statusListener.onMapStatusChangeStart(getMapStatus());
                statusListener.onMapStatusChange(getMapStatus());
                statusListener.onMapStatusChangeFinish(getMapStatus());
            }
        });
    }

    private double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, zoom));
    }

    /**
     * Overlook is kept but ignored by both projections here, so a tilted camera draws flat, unlike
     * the SDK, which tilts the map.
     */
    LatLng toLatLng(float x, float y) {
        double dx = x - view.getWidth() / 2f, dy = view.getHeight() / 2f - y, r = Math.toRadians(rotate), d = degreesPerPixel();
        return new LatLng(target.latitude + (dy * Math.cos(r) - dx * Math.sin(r)) * d,
                target.longitude + (dx * Math.cos(r) + dy * Math.sin(r)) * d);
    }

    PointF toScreen(LatLng p) {
        double d = degreesPerPixel(), east = (p.longitude - target.longitude) / d, north = (p.latitude - target.latitude) / d;
        double r = Math.toRadians(rotate);
        return new PointF((float) (view.getWidth() / 2f + east * Math.cos(r) - north * Math.sin(r)),
                (float) (view.getHeight() / 2f - east * Math.sin(r) - north * Math.cos(r)));
    }

    private void changed() {
        view.invalidate();
        if (infoWindow != null) view.requestLayout();
    }

    /** A one-finger drag of (dx, dy) pixels; the listener hears of it while it goes on. */
    void pan(float dx, float dy) {
        target = toLatLng(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy);
        changed();
        // A drag here reports change and finish but never start, which the SDK sends when a
        // gesture begins.
        if (statusListener != null) statusListener.onMapStatusChange(getMapStatus());
    }

    void panEnded() {
        if (statusListener != null) statusListener.onMapStatusChangeFinish(getMapStatus());
    }

    /** A tap goes to the location dot, else to the top clickable marker under it, else to the map. */
    void tap(float x, float y) {
        if (myLocationEnabled && myLocation != null && myLocationClickListener != null) {
            PointF p = toScreen(new LatLng(myLocation.latitude, myLocation.longitude));
            if (Math.hypot(p.x - x, p.y - y) < 24 && myLocationClickListener.onMyLocationClick()) return;
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            OverlayOptions o = overlays.get(i);
            if (o instanceof MarkerOptions && ((MarkerOptions) o).clickable && ((MarkerOptions) o).screenRect(this).contains(x, y)) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(new Marker((MarkerOptions) o));
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(toLatLng(x, y));
    }

    void draw(Canvas canvas) {
        // The map type only picks a background colour here; the SDK draws street or satellite
        // tiles.
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xff34402f : 0xfff2efe9);
        paint.setStyle(Paint.Style.FILL);
        if (!locationOnTop) drawMyLocation(canvas);
        for (OverlayOptions o : overlays) o.draw(canvas, this, paint);
        if (locationOnTop) drawMyLocation(canvas);
    }

    private void drawMyLocation(Canvas canvas) {
        if (!myLocationEnabled || myLocation == null) return;
        PointF p = toScreen(new LatLng(myLocation.latitude, myLocation.longitude));
        // The location layer is always this fixed blue dot with an accuracy circle, whatever icon
        // or colours the configuration gives, unlike the SDK, which draws those.
        paint.setColor(0x302080ff);
        canvas.drawCircle(p.x, p.y, (float) (myLocation.accuracy / 111320 / degreesPerPixel()), paint);
        paint.setColor(0xff2080ff);
        canvas.drawCircle(p.x, p.y, 10, paint);
    }

    /** Puts the info window's bottom centre on its position, lifted by its offset. */
    void layoutInfoWindow() {
        if (infoWindow == null) return;
        PointF p = toScreen(infoWindow.position);
        int w = infoWindow.view.getMeasuredWidth(), h = infoWindow.view.getMeasuredHeight();
        int left = Math.round(p.x - w / 2f), top = Math.round(p.y) - h - infoWindow.yOffset;
        infoWindow.view.layout(left, top, left + w, top + h);
    }

    /**
     * Returns nothing here, where the SDK returns the added Overlay; a marker tap hands the
     * listener a new Marker around its options.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        changed();
    }

    public void addOverlays(List<OverlayOptions> options) {
        overlays.addAll(options);
        changed();
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
        changed();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        if (window.view.getParent() != null) ((ViewGroup) window.view.getParent()).removeView(window.view);
        infoWindow = window;
        view.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        window.view.measure(0, 0); // laid out at once, as the SDK draws the window when it is shown
        layoutInfoWindow();
    }

    public void hideInfoWindow() {
        if (infoWindow != null) view.removeView(infoWindow.view);
        infoWindow = null;
    }

    /** Hands back a bitmap of the map view as drawn now. */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The callback runs before this method returns, unlike the SDK, which delivers the
        // snapshot asynchronously.
        callback.onSnapshotReady(bitmap);
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    /** The plain map has no points of interest. */
    public void showMapPoi(boolean show) {
    }

    /** The plain map has no indoor maps, so the indoor listener never hears of one. */
    public void setIndoorEnable(boolean enable) {
    }

    public void switchBaseIndoorMapFloor(String floor, String buildingId) {
    }

    public void setOnBaseIndoorMapListener(OnBaseIndoorMapListener listener) {
        indoorListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    /** True draws the location dot above the overlays. */
    public void changeLocationLayerOrder(boolean onTop) {
        locationOnTop = onTop;
        changed();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfig = configuration;
    }

    /** Following and compass modes centre the map on the fix; compass mode also turns it. */
    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        if (locationConfig.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            MapStatus.Builder b = new MapStatus.Builder().target(new LatLng(data.latitude, data.longitude));
            if (locationConfig.locationMode == MyLocationConfiguration.LocationMode.COMPASS) b.rotate(data.direction);
            animateMapStatus(MapStatusUpdateFactory.newMapStatus(b.build()));
        }
        changed();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        if (markerClickListener == listener) markerClickListener = null;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        myLocationClickListener = listener;
    }

    /** Called once, when the view first has a size. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }
}
