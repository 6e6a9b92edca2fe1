/*
 * Draws a cell-survey map on the Baidu map view. It shows base-station markers with sector wedges,
 * lines from stations to the track points that heard them, a playback track of cached cell
 * samples, and an info window for a tapped marker. init wires the map's listeners back into this
 * class, so marker taps reach showCache or highlightBase, map taps close the window, and status
 * changes rewrite the activity's coordinate text. Stored WGS-84 positions are converted to GCJ-02
 * before drawing, and map coordinates are converted back before they are shown or returned. The
 * view and activity fields are set only in init, so init has to run before the other methods.
 */
package make.more.r2d2.cellular_z.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapBaseIndoorMapInfo;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.CoordinateConverter;
import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular.pojo.LocationInfo;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.MapBaseActivity;
import make.more.r2d2.cellular_z.activity.MapBasesActivity;
import make.more.r2d2.cellular_z.activity.MapPlayBackActivity;
import make.more.r2d2.cellular_z.app.CacheCell;
import make.more.r2d2.cellular_z.app.Memento;
import make.more.r2d2.cellular_z.base.Base;
import make.more.r2d2.cellular_z.base.CdmaBase;
import make.more.r2d2.cellular_z.base.CellBaseDao;
import make.more.r2d2.cellular_z.base.GsmBase;
import make.more.r2d2.cellular_z.base.LteBase;
import make.more.r2d2.cellular_z.base.NrBase;
import make.more.r2d2.cellular_z.base.WcdmaBase;
import make.more.r2d2.cellular_z.util.CellInfoText;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.util.NavigationBarUtils;
import make.more.r2d2.cellular_z.util.SignalColors;
import make.more.r2d2.cellular_z.view.PlayBackView;
import make.more.r2d2.cellular_z.view.TrackControlView;
import make.more.r2d2.cellular_z.view.indoorview.BaseStripAdapter;
import make.more.r2d2.cellular_z.view.indoorview.StripListView;

/**
 * Registers itself as the map's marker, click and status listener and as the location button's
 * click handler, so every callback lands in the methods below.
 */
public class MapBaidu extends MapLayer<MapView> implements
        OnMarkerClickListener, OnMapClickListener,
        OnMapStatusChangeListener {

    /**
     * The popup currently on the map, or null when none is open; reset and onMapClick use null to
     * mean there is nothing to close.
     */
    private InfoWindow infoWindow;
    /**
     * Cycles NORMAL, FOLLOWING, COMPASS and back to NORMAL in onClick; init starts it at NORMAL to
     * match the button label.
     */
    private LocationMode locationMode;

    /**
     * The floor picker shown over the map while an indoor building is in view; it is filled by
     * updateIndoorFloors and read by onFloorSelected.
     */
    private StripListView mStripListView;
    private BaseStripAdapter stripAdapter;
    /**
     * The last building that reported indoor data. It stays set after leaving the building, so a
     * later floor tap still has an ID to switch on.
     */
    private MapBaseIndoorMapInfo mMapBaseIndoorMapInfo;

    /**
     * Turns a map-side GCJ-02 point into WGS-84; the converter returns latitude at index 0 and
     * longitude at index 1.
     */
    private static LatLng wgs84(LatLng latLng) {
        double[] coords = CoordinateConverter.gcj02ToWgs84(latLng.latitude, latLng.longitude);
        return new LatLng(coords[0], coords[1]);
    }

    /**
     * Runs from the map's indoor callback. A true flag with non-null info loads that building's
     * floors into the strip and shows it; any other call only hides the strip and keeps the stored
     * info.
     */
    private void updateIndoorFloors(boolean boolFun, MapBaseIndoorMapInfo info) {
        if (boolFun && info != null) {
            stripAdapter.replaceFloorList(info.getFloors());
            mStripListView.setVisibility(View.VISIBLE);
            mStripListView.updateHeight();
            mMapBaseIndoorMapInfo = info;
        } else {
            mStripListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ignored until some building has been seen. Otherwise the tapped position's floor name is
     * sent to the map with the building ID, and the adapter is invalidated so the highlighted row
     * follows the choice.
     */
    private void onFloorSelected(AdapterView adapterView, View view1, int i, long l) {
        if (mMapBaseIndoorMapInfo == null) return;
        String floor = (String) stripAdapter.getItem(i);
        view.getMap().switchBaseIndoorMapFloor(floor, mMapBaseIndoorMapInfo.getID()); // 室内定位切换楼层到指定楼层
        stripAdapter.setSelectedPosition(i);
        stripAdapter.notifyDataSetInvalidated();
    }

    /**
     * The visible bound is in map (GCJ-02) coordinates, so callers must pass GCJ-02 values;
     * bindPlayback passes each sample's gcjLoc.
     */
    public boolean isInView(double lat, double lon) {
        return view.getMap().getMapStatus().bound.contains(new LatLng(lat, lon));
    }

    @Override
    public void init(MapView mapView, MapBaseActivity mapActivity) {
        
        view = mapView;
        activity = mapActivity;
        
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        
        // A single popup layout is inflated once and reused by highlightBase and showCache. Only
        // its title, form content and sector footer change between uses.
        rootView = View.inflate(activity, R.layout.layout_map_info_window, null);
        footerView = rootView.findViewById(R.id.pop_sector_cover);
        keyValueForm = rootView.findViewById(R.id.pop_form);
        titleView = rootView.findViewById(R.id.pop_text);
        
        // Four equal-weight columns, with key and value text both at 11dp and values in a pale
        // yellow.
        keyValueForm.setColumnWeights(new int[]{1, 1, 1, 1});
        keyValueForm.getValuePaint().setColor(0xffffeebb);
        keyValueForm.getValuePaint().setTextSize(ViewUtils.dpToPx(activity, 11));
        keyValueForm.getKeyPaint().setTextSize(ViewUtils.dpToPx(activity, 11));
        
        // Bottom padding equal to the visible navigation bar keeps the map's own controls above
        // it.
        mapView.setPadding(0, 0, 0, NavigationBarUtils.getVisibleNavBarHeight(activity));
        
        View swipe = mapView.getChildAt(1);
        if (swipe instanceof ImageView || swipe instanceof ZoomControls) {
            swipe.setVisibility(View.INVISIBLE);
        }
        
		mapView.showScaleControl(false);
		mapView.showZoomControls(true);
		mapView.getMap().showMapPoi(true);
		mapView.getMap().setIndoorEnable(true);

		
		UiSettings settings = mapView.getMap().getUiSettings();
        settings.setCompassEnabled(false);
        settings.setAllGesturesEnabled(true);
        
        mapView.getMap().setMyLocationEnabled(true);
        // setMode treats its argument as a zoom level, so this animates the map to zoom 18.
        setMode(18);
        
        locationMode = LocationMode.NORMAL;
        // Button text is set to match the starting mode, so the first tap moves to FOLLOWING.
        activity.locButton.setText(R.string.NORMAL);
        activity.locButton.setOnClickListener(this);
        
        // The floor strip is added to the map view's parent, so that parent has to be a
        // RelativeLayout or the cast fails.
        mStripListView = new StripListView(activity);
        ((RelativeLayout) mapView.getParent()).addView(mStripListView);
        stripAdapter = new BaseStripAdapter(activity);
        mStripListView.setStripAdapter(stripAdapter);

        mapView.getMap().setOnBaseIndoorMapListener((boolFun, mapBaseIndoorMapInfo) -> {
            updateIndoorFloors(boolFun, mapBaseIndoorMapInfo);
        });

        mStripListView.setOnItemClickListener((adapterView, view1, i, l) -> {
            onFloorSelected(adapterView, view1, i, l);
        });

        mapView.getMap().setOnMarkerClickListener(this);
        mapView.getMap().setOnMapClickListener(this);
        // The location layer is drawn above other overlays, and status changes feed
        // onMapStatusChange so the coordinate text tracks panning.
        mapView.getMap().changeLocationLayerOrder(true);
        mapView.getMap().setOnMapStatusChangeListener(this);
        // Tapping the my-location marker reopens the newest cached sample; returning true marks
        // the click as handled.
        mapView.getMap().setOnMyLocationClickListener(() -> {
            return revertToLastCell();
        });
    }

    /**
     * Acts only when more than one sample is cached, then shows the last entry; it returns true
     * either way.
     */
    private boolean revertToLastCell() {
        if (Memento.cacheCells.size() > 1) {
            showCache(Memento.cacheCells.get(Memento.cacheCells.size() - 1));
        }
        return true;
    }

    @Override
    public void moveCenter(double lat, double lon) {
        // The coordinates go straight to the map, so they must already be GCJ-02; the coordinate
        // text is refreshed at once instead of waiting for the status callbacks.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lon));
        view.getMap().animateMapStatus(update);
        onMapStatusChange(view.getMap().getMapStatus());
    }

    @Override
    public void load() {
        try {
            // clear removes every marker, line and popup; any failure is printed and ignored so
            // loading carries on.
            view.getMap().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMode(int mode) {
        // The mode value is used directly as the zoom level.
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(mode);
        view.getMap().animateMapStatus(update);
    }

    @Override
    public float getZoom() {
        return view.getMap().getMapStatus().zoom;
    }

    @Override
    public void reset() {
        // Acts only while a popup is open. It hides the popup and the nearby-base strip, and puts
        // the coordinate text back in place of the geo button.
        if (infoWindow != null) {
            view.getMap().hideInfoWindow();
            infoWindow = null;
            activity.stripList.setVisibility(View.INVISIBLE);
            activity.geoButton.setVisibility(View.GONE);
            activity.geoText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public LatLng getCenter() {
        // Returns the northeast corner of the visible area in WGS-84. bindPlayback pairs it with
        // getCurrentPosition, the southwest corner, to measure the view diagonal.
        return wgs84(view.getMap().getMapStatus().bound.northeast);
    }

    @Override
    public void onResume2() {
        reset();
        view.getMap().removeMarkerClickListener(this);
        view.onDestroy();
        CellularCollector.listeners.remove(this);
    }

    @Override
    public void onDestroy() {
        view.onPause();
    }

    @Override
    public void onStart() {
        if (view != null) {
            view.onResume();
        }
        // One-shot: centres on the cached location once, then clears markersVisible so later starts
        // keep the user's position.
        if (markersVisible && view != null) {
            LocationInfo info = LocationCache.getLocationInfo();
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(info.latitude, info.longitude));
            view.getMap().animateMapStatus(update);
            markersVisible = false;
        }
        if (view != null) {
            // Refreshes the coordinate text for whatever the map now shows.
            onMapStatusChange(view.getMap().getMapStatus());
        }
        if (view != null) {
            // Posting defers the location push to the view's message queue, after the resume
            // above; refreshMyLocation is refresh(11).
            view.post(() -> refreshMyLocation());
        }
    }

    @Override
    public void highlightBase(Base base, boolean scroll, boolean move) {
        
        if (base == null) {
            return;
        }
        
        // Stations are stored in WGS-84 and converted to GCJ-02 for placement on the map.
        double[] loc = CoordinateConverter.wgs84ToGcj02(base.lat, base.lon);
        LatLng position = new LatLng(loc[0], loc[1]);

        List<String> details = new ArrayList<>();
        String type;
        
        if (base instanceof NrBase) {
            type = "NR";
        } else if (base instanceof LteBase) {
            type = "LTE";
        } else if (base instanceof WcdmaBase) {
            type = "WCDMA";
        } else if (base instanceof CdmaBase) {
            type = "CDMA";
        } else if (base instanceof GsmBase) {
            type = "GSM";
        } else {
            // Any station class not matched above is described as LTE.
            type = "LTE";
        }
        
        // getBaseDesc fills details. The first entry is dropped and the second becomes the title,
        // so the list needs at least two entries; the rest go into the form.
        base.getBaseDesc(type, details, true);
        
        titleView.setVisibility(View.VISIBLE);
        details.remove(0);
        titleView.setText(details.remove(0));
        
        // A negative azimuth means no sector direction: the footer is hidden and the window sits
        // 10dp lower. Otherwise the footer is rotated to the azimuth and the window is raised
        // 15dp, with the added 0.5 rounding the pixel value to the nearest integer (30.4px becomes
        // 30).
        if (base.azimuth < 0) {
            footerView.setVisibility(View.GONE);
            infoWindow = new InfoWindow(rootView, position, (int) ViewUtils.dpToPx(activity, -10));
        } else {
            footerView.setVisibility(View.VISIBLE);
            footerView.setRotation(base.azimuth);
            infoWindow = new InfoWindow(rootView, position, (int) (0.5f + ViewUtils.dpToPx(activity, 15)));
        }

        // The form content is set exactly once. This happens before the window is shown, or after
        // it when linesVisible is set, and in that case the flag is cleared.
        if (!linesVisible) {
            keyValueForm.setContent(details);
        }
        
        // Hiding first leaves only one popup on the map; errors from either call are printed and
        // ignored.
        try {
            view.getMap().hideInfoWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            view.getMap().showInfoWindow(infoWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (linesVisible) {
            linesVisible = false;
            keyValueForm.setContent(details);
        }
        
        // Records the station for the activity and swaps the coordinate text for the geo button;
        // removeOverlays reads selectedBase to restore the same state.
        activity.selectedBase = base;
        activity.geoButton.setVisibility(View.VISIBLE);
        activity.geoText.setVisibility(View.GONE);
        
        if (move) {
            MapStatus status = view.getMap().getMapStatus();
            double latitude = position.latitude;
            // On an unrotated map, the target is moved north by a sixth of the visible height. For
            // example, with a 0.06° visible span the centre lands 0.01° north of the station, so
            // the marker sits below centre with room for the popup above it. A rotated map skips
            // the shift.
            if (status.rotate == 0) {
                LatLngBounds bounds = status.bound;
                latitude += (bounds.northeast.latitude - bounds.southwest.latitude) / 6;
            }
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, position.longitude));
            view.getMap().animateMapStatus(update);
        }
        
        // Loads stations near this one into the activity's strip, numbered 1 to n, and selects
        // this station's index. With one station or none the strip is hidden.
        if (scroll) {
            activity.bases = CellBaseDao.queryNearbyByBase(base);
            if (activity.bases != null && activity.bases.size() > 1) {
                List<String> key = new ArrayList<>();
                for (int i = 0; i < activity.bases.size(); i++) {
                    key.add(String.valueOf(i + 1));
                }
                activity.stripAdapter.replaceFloorList(key);
                activity.stripList.setVisibility(View.VISIBLE);
                activity.stripAdapter.setSelectedPosition(activity.bases.indexOf(base));
                activity.stripAdapter.notifyDataSetChanged();
                activity.stripList.updateHeight();
            } else {
                activity.stripList.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap moves to the next mode, updates the label and reapplies the configuration with
        // direction shown and no custom icon; leaving NORMAL and leaving COMPASS also reset the
        // tilt to zero.
        switch (locationMode) {
            case NORMAL:
                // 普通模式时点击开启跟随模式并归正地图
                activity.locButton.setText(R.string.FOLLOW);
                locationMode = LocationMode.FOLLOWING;
                view.getMap().setMyLocationConfiguration(new MyLocationConfiguration(locationMode, true, null));
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.overlook(0);
                view.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                break;
            case FOLLOWING:
                // 跟随模式时点击开启罗盘模式
                activity.locButton.setText(R.string.COMPASS);
                locationMode = LocationMode.COMPASS;
                view.getMap().setMyLocationConfiguration(new MyLocationConfiguration(locationMode, true, null));
                break;
            case COMPASS:
                // 点击后变成普通模式并归正地图
                activity.locButton.setText(R.string.NORMAL);
                locationMode = LocationMode.NORMAL;
                view.getMap().setMyLocationConfiguration(new MyLocationConfiguration(locationMode, true, null));
                MapStatus.Builder builder0 = new MapStatus.Builder();
                builder0.overlook(0);
                view.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder0.build()));
                break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Same closing steps as reset: hide the popup, hide the nearby-base strip and show the
        // coordinate text again.
        if (infoWindow != null) {
            view.getMap().hideInfoWindow();
            infoWindow = null;
            activity.stripList.setVisibility(View.INVISIBLE);
            activity.geoButton.setVisibility(View.GONE);
            activity.geoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Required by the listener interface; POI taps and the start of a status change are ignored.
     */
    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
        // The centre of the visible bound is converted to WGS-84, and the text update is posted to
        // geoText's queue.
        LatLng center = status.bound.getCenter();
        double[] ds = CoordinateConverter.gcj02ToWgs84(center.latitude, center.longitude);
        activity.geoText.post(() -> showCoordinates(ds));
    }

    @SuppressLint("SetTextI18n")
    private void showCoordinates(double[] ds) {
        // Up to five decimals with trailing zeros dropped: 39.9 stays "39.9", and 116.123456
        // becomes "116.12346". Latitude is shown on the first line and longitude on the second.
        DecimalFormat format = new DecimalFormat("#.#####");
        activity.geoText.setText(format.format(ds[0]) + "\n" + format.format(ds[1]));
    }
    
    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // activity.update runs every time a movement ends; the coordinate text is refreshed only
        // for a non-null status.
        activity.update();
        if (status != null) {
            onMapStatusChange(status);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // "cell" extras come from playback dots made in bindPlayback, and "base" extras come from
        // station markers made in addBaseOverlay. The map only re-centres on a station when the
        // activity is a MapBasesActivity, and returning true consumes the tap.
        Bundle info = marker.getExtraInfo();
        if (info.containsKey("cell")) {
            showCache((CacheCell) info.get("cell"));
        }
        if (info.containsKey("base")) {
            highlightBase((Base) info.get("base"), true, activity instanceof MapBasesActivity);
        }
        return true;
    }

    @Override
    public int getTrackCount() {
        return 17;
    }

    @Override
    public void showCache(CacheCell cacheCell) {
        // Uses cell0 in mode 0 and cell1 in mode 1; any other mode shows only the TIME label and
        // the sample's HH:mm:ss time.
        if (cacheCell == null) return;
        Cell cell = activity.mode == 0 ? cacheCell.cell0 : (activity.mode == 1 ? cacheCell.cell1 : null);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        List<String> detail = new ArrayList<>();
        detail.add(activity.getResources().getString(R.string.TIME));
        detail.add(format.format(new Date(cacheCell.timeMillis)));
        if (cell != null)
            CellInfoText.appendCellInfo(detail, cell, false, true, true);
        // Samples have no title or sector footer, and the popup is anchored 6dp lower at the
        // sample's GCJ-02 position.
        titleView.setVisibility(View.GONE);
        if (!linesVisible)
            keyValueForm.setContent(detail);
        footerView.setVisibility(View.GONE);
        infoWindow = new InfoWindow(rootView, cacheCell.gcjLoc, (int) ViewUtils.dpToPx(activity, -6));
        view.getMap().hideInfoWindow();
        view.getMap().showInfoWindow(infoWindow);
        // Same ordering as highlightBase: the content is set before showing unless linesVisible is
        // set, in which case it is set after showing and the flag is cleared.
        if (linesVisible) {
            linesVisible = false;
            keyValueForm.setContent(detail);
        }
        // Clearing selectedBase stops removeOverlays from bringing back the geo button for a
        // sample popup.
        activity.selectedBase = null;
    }

    @Override
    public void removeOverlays() {
        // Re-shows the open popup. bindPlayback calls this right after clearing the map, and the
        // geo button returns only when a station is selected.
        if (infoWindow != null) {
            try {
                view.getMap().hideInfoWindow();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                view.getMap().showInfoWindow(infoWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activity.selectedBase != null) {
                activity.geoButton.setVisibility(View.VISIBLE);
                activity.geoText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bindView(View view) {
        // The snapshot arrives in a callback. The view parameter shadows the field, which is why
        // the map is reached through this.view.
        this.view.getMap().snapshot(bitmap -> composeSnapshot(view, bitmap));
    }

    private void composeSnapshot(View view, Bitmap bitmap) {
        // The map snapshot is copied into a new ARGB_4444 bitmap. When given, the view is drawn on
        // top, translated by its position in the window, and the combined image is handed to the
        // activity to save.
        Bitmap destBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        if (view != null) {
            canvas.save();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            canvas.translate(x, y);
            view.draw(canvas);
            canvas.restore();
        }
        activity.saveShotToFile(canvas, destBitmap);
    }

    @Override
    public void refresh(int type) {
        // Playback screens do not move the location marker.
        if (activity instanceof MapPlayBackActivity) {
            return;
        }
        // type 11 carries a new location fix
        if (type == 11 && view != null) {
            LocationInfo state = LocationCache.getLocationInfo();
            // Accuracy, bearing and position from the cache are passed to the location layer as
            // they are; failures are printed and ignored.
            MyLocationData data = new MyLocationData.Builder().accuracy(state.accuracy)
                .direction(state.bearing)
                .latitude(state.latitude)
                .longitude(state.longitude)
                .build();
            try {
                view.getMap().setMyLocationData(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshMyLocation() {
        refresh(11);
    }

    @Override
    public void drawPaths(HashMap<Base, List<LatLng>> maps) {
        
        // Text is white at 8dp and fills are anti-aliased yellow. Each station adds one marker
        // plus one line per listed point, and all are added in one call; a null or empty map adds
        // nothing.
        List<OverlayOptions> entrys = new ArrayList<>();
        
        textPaint.setTextSize(ViewUtils.dpToPx(activity, 8));
        textPaint.setColor(0xffffffff);

        paint.setColor(activity.getResources().getColor(R.color.yellow));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        if (maps != null && maps.size() > 0) {
            for (Map.Entry<Base, List<LatLng>> e : maps.entrySet()) {
                addBaseOverlay(e.getKey(), e.getValue(), entrys);
            }
            view.getMap().addOverlays(entrys);
        }
    }

    @Override
    public void drawBases(List<? extends Base> list) {
        // Same as drawPaths without lines; anti-alias and filter flags are left as the paint last
        // had them.
        List<OverlayOptions> entrys = new ArrayList<>();
        textPaint.setTextSize(ViewUtils.dpToPx(activity, 8));
        textPaint.setColor(0xffffffff);
        paint.setColor(activity.getResources().getColor(R.color.yellow));
        if (list != null && list.size() > 0) {
            for (Base items : list) {
                addBaseOverlay(items, null, entrys);
            }
            view.getMap().addOverlays(entrys);
        }
    }

    /**
     * Builds a station marker and optional lines into entrys: N, L, W, C or G for the station
     * class, and an empty label otherwise.
     */
    private void addBaseOverlay(Base base, List<LatLng> latLngs, List<OverlayOptions> entrys) {
        double[] ds = CoordinateConverter.wgs84ToGcj02(base.lat, base.lon);
        LatLng location = new LatLng(ds[0], ds[1]);
        Bitmap bitmap;
        String title;
        if (base instanceof NrBase) {
            title = "N";
        } else if (base instanceof LteBase) {
            title = "L";
        } else if (base instanceof WcdmaBase) {
            title = "W";
        } else if (base instanceof CdmaBase) {
            title = "C";
        } else if (base instanceof GsmBase) {
            title = "G";
        } else {
            title = "";
        }
        // Without a direction, the icon is a filled circle of radius paddingSmall with the letter
        // centred. Subtracting (ascent + descent) / 2 from the centre puts the text's middle on
        // it; with ascent -8 and descent 2 the baseline lands 3px below centre.
        if (base.azimuth < 0) {
            bitmap = Bitmap.createBitmap(paddingSmall * 2, paddingSmall * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawCircle(paddingSmall, paddingSmall, paddingSmall, paint);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            canvas.drawText(title, paddingSmall - textPaint.measureText(title) / 2, paddingSmall - (fontMetrics.ascent + fontMetrics.descent) / 2, textPaint);
        } else {
            bitmap = Bitmap.createBitmap(paddingLarge * 2, paddingLarge * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Canvas angles start at three o'clock, while azimuth starts at north, so azimuth
            // minus 90 is the bearing's canvas angle. The 60° wedge from azimuth-120 is centred on
            // that bearing; for azimuth 90 it spans -30 to 30 and points east.
            canvas.drawArc(new RectF(0, 0, paddingLarge * 2, paddingLarge * 2), base.azimuth - 120, 60, true, paint);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            double radian = base.azimuth * Math.PI / 180;
            // The letter sits three fifths of the radius out along the bearing, using sine for x
            // and minus cosine for y. For azimuth 90 that is 0.6r right of centre at centre
            // height.
            canvas.drawText(title, paddingLarge + paddingLarge * 3f / 5 * (float) Math.sin(radian) - textPaint.measureText(title) / 2, paddingLarge - paddingLarge * 3f / 5 * (float) Math.cos(radian) - (fontMetrics.ascent + fontMetrics.descent) / 2, textPaint);
        }
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmap.recycle();
        // onMarkerClick reads this "base" extra back; the centre anchor keeps the circle or wedge
        // hub on the station.
        Bundle bundle = new Bundle();
        bundle.putSerializable("base", base);
        OverlayOptions options = new MarkerOptions().position(location)
            .anchor(0.5f, 0.5f)
            .icon(descriptor)
            .clickable(true)
            .extraInfo(bundle);
        entrys.add(options);
        // Each point gets its own two-point line from the station, drawn in translucent yellow at
        // strokeWidth.
        if (latLngs != null && latLngs.size() > 0) {
            for (LatLng latLng : latLngs) {
                List<LatLng> line = new ArrayList<>();
                line.add(location);
                line.add(latLng);
                OverlayOptions lineOptions = new PolylineOptions().width(strokeWidth)
                    .color(activity.getResources().getColor(R.color.yellow_trans))
                    .points(line);
                entrys.add(lineOptions);
            }
        }
    }

    @Override
    public void bindPlayback(List<CacheCell> caches, TrackControlView trackControlView, PlayBackView playBackView) {
        
        // Nothing is drawn while the map has no status yet.
        if (view.getMap().getMapStatus() == null) {
            return;
        }
        
        List<OverlayOptions> polylineOptions = new ArrayList<>();
        int padding = (int) ViewUtils.dpToPx(activity, 6);
        
        textPaint.setTextSize(ViewUtils.dpToPx(activity, 6));
        textPaint.setColor(0xccffffff);
        
        CacheCell current, prev = null;
        LatLng center = getCenter();
        LatLng offset = getCurrentPosition();

        // points closer than 1/160 of the visible diagonal to the last drawn one are skipped
        double threshold = Math.sqrt(Math.pow(center.latitude - offset.latitude, 2) + Math.pow(center.longitude - offset.longitude, 2)) / 160;

        SignalColors.resetSectionCounts();
        HashMap<Base, List<LatLng>> maps = new HashMap<>();

        // Walks the samples from last to first and skips any without a WGS-84 position. prev
        // changes only when a dot is actually drawn, so distances are measured from the last drawn
        // dot. For example, a 0.16° diagonal gives a 0.001° threshold, and a point within 0.001°
        // in both latitude and longitude is skipped.
        for (int i = caches.size() - 1; i >= 0; i--) {
            
            current = caches.get(i);
            if (current.wgsLoc == null) continue;
            
            if (prev != null) {
                
                double deltaX = prev.wgsLoc.getLongitude() - current.wgsLoc.getLongitude();
                double deltaY = prev.wgsLoc.getLatitude() - current.wgsLoc.getLatitude();
                
                if (deltaX < 0) deltaX = -deltaX;
                if (deltaY < 0) deltaY = -deltaY;
                
                // These lookups run for every positioned sample after the first, including ones
                // then dropped by the threshold; drawn samples are looked up again below.
                if (trackControlView != null) {
                    trackControlView.getCellLevel(current);
                }

                if (playBackView != null) {
                    playBackView.getValue(current);
                }

                if (deltaX < threshold && deltaY < threshold) continue;
                
            }
            
            double latitude = current.gcjLoc.latitude;
            double longitude = current.gcjLoc.longitude;
            
            // Samples outside the visible area are skipped and do not become prev.
            if (!isInView(latitude, longitude)) continue;
            
            Bitmap bitmap = Bitmap.createBitmap(padding * 2, padding * 2, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            
            // The dot colour comes from the track view, or from the playback view when it is
            // present, since that call runs last.
            if (trackControlView != null) {
                int level = trackControlView.getCellLevel(current);
                paint.setColor(level);
            }
            if (playBackView != null) {
                int value = playBackView.getValue(current);
                paint.setColor(value);
            }
            canvas.drawCircle(padding, padding, padding, paint);
            
            // The track view's number takes priority; a dot gets a label only when one of the
            // views returns a non-null number.
            Integer index = null;
            if (trackControlView != null) {
                index = trackControlView.getCellNumber(current);
            } else if (playBackView != null) {
                index = playBackView.getNumber(current);
            }

            if (index != null) {
                String text = index.toString();
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                canvas.drawText(text, padding - textPaint.measureText(text) / 2, padding - (fontMetrics.ascent + fontMetrics.descent) / 2, textPaint);
            }
            
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmap.recycle();
            Bundle bundle = new Bundle();
            bundle.putSerializable("cell", current);
            
            OverlayOptions markerOptions = new MarkerOptions().position(current.gcjLoc)
                    .icon(descriptor)
                    .anchor(0.5f, 0.5f)
                    .clickable(true)
                    .extraInfo(bundle);
            
            polylineOptions.add(markerOptions);

            // Slot index 1 on the track view selects cell1, and every other case uses cell0. Each
            // station returned for that cell collects this sample's position, and drawPaths later
            // turns those into lines.
            boolean serving = (trackControlView != null && trackControlView.getSlotIndex() == 1);
            Cell cell = serving ? current.cell1 : current.cell0;
            
            for (Base baseValue : collectBases(cell)) {
                List<LatLng> baseLocations;
                if (maps.containsKey(baseValue)) {
                    baseLocations = maps.get(baseValue);
                } else {
                    baseLocations = new ArrayList<>();
                    maps.put(baseValue, baseLocations);
                }
                if (baseLocations != null) {
                    baseLocations.add(current.gcjLoc);
                }
            }
            
            prev = current;
        }
        // The map is cleared before the new dots are added, so old tracks don't stay. The open
        // popup is restored and the dots go in as one batch, then the views' static state is reset
        // and the stations with their lines are drawn last.
        try {
            view.getMap().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeOverlays();
        view.getMap().addOverlays(polylineOptions);
        TrackControlView.clearSections();
        PlayBackView.refreshIndicator();
        if (maps.size() > 0) {
            drawPaths(maps);
        }
    }

    @Override
    public LatLng getCurrentPosition() {
        // Returns the southwest corner of the visible area in WGS-84.
        return wgs84(view.getMap().getMapStatus().bound.southwest);
    }

    @Override
    public void redraw() {
        // The button label names the map type the next tap switches to. The normal map shows POIs
        // and indoor maps, and satellite turns both off.
        if (activity.satButton.getText().toString().equals(activity.getString(R.string.MAP))) {
            view.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
            view.getMap().showMapPoi(true);
            view.getMap().setIndoorEnable(true);
            activity.satButton.setText(R.string.SAT_MAP);
        } else {
            view.getMap().setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            view.getMap().showMapPoi(false);
            view.getMap().setIndoorEnable(false);
            activity.satButton.setText(R.string.MAP);
        }
    }

}
