/*
 * Hosts a map screen whose behaviour the map subclasses share. At layout time it picks a MapBox or
 * MapBaidu layer and matching layout, then overlays a strip list of bases on the map's parent
 * view. Drawing calls (bases, paths, highlight, clear) and the activity lifecycle are forwarded to
 * that layer. The geo button opens the selected base in an external map app, and the satellite
 * button checks VipUtil.vipState before redrawing. onCreate registers the activity in
 * CellularCollector.listeners and onDestroy removes it; update() is an empty hook here, so
 * collector updates only do something in subclasses that override it.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.CoordinateConverter;
import make.more.r2d2.cellular.RefreshListener;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.app.InitConfigLoader;
import make.more.r2d2.cellular_z.base.Base;
import make.more.r2d2.cellular_z.map.MapBaidu;
import make.more.r2d2.cellular_z.map.MapBox;
import make.more.r2d2.cellular_z.map.MapLayer;
import make.more.r2d2.cellular_z.map.Refreshable;
import make.more.r2d2.cellular_z.view.indoorview.BaseStripAdapter;
import make.more.r2d2.cellular_z.view.indoorview.StripListView;
import make.more.r2d2.cellular_z.vip.VipInfo;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class MapBaseActivity extends BaseActivity implements View.OnClickListener, Refreshable, RefreshListener {

    /**
     * Created in setupLayout and replaced on every configuration change; each draw and lifecycle
     * method dereferences it, so it can only be used after onCreate has run setupLayout.
     */
    protected MapLayer<?> mapView;
    public Button locButton;
    public Button satButton;
    public Button geoButton;
    public TextView geoText;
    public int mode;

    public BaseStripAdapter stripAdapter;
    public StripListView stripList;
    /**
     * Read by the strip click handler, which ignores a click while this is null or has no entry at
     * the clicked position.
     */
    public ArrayList<? extends Base> bases;
    /**
     * Target of the geo button; while it is null that button does nothing.
     */
    public Base selectedBase;

    private void setupLayout() {

        // Evaluated before mapView is replaced below: on first creation mapView is null and the
        // config loader decides, while on a configuration change an existing MapBaidu layer keeps
        // the Baidu layout.
        boolean boxEnabled = isMapBoxEnabled();

        if (boxEnabled) {
            setContentView(R.layout.activity_map_box);
        } else {
            setContentView(R.layout.activity_map);
        }

        this.applyBottomInset(boxEnabled ? R.id.bto_sat : R.id.bto_loc);
        this.applyBottomInset(R.id.bto_geo);
        this.applyBottomInset(R.id.text_geo);

        this.geoButton = this.findViewById(R.id.bto_geo);
        this.geoButton.setOnClickListener(this);

        this.geoText = this.findViewById(R.id.text_geo);

        this.satButton = this.findViewById(R.id.bto_sat);
        this.satButton.setOnClickListener(this);
        this.satButton.setText(R.string.SAT_MAP);

        this.locButton = this.findViewById(R.id.bto_loc);

        // The layer class must match the layout chosen above, because init is handed that layout's
        // bMapView.
        this.mapView = boxEnabled ? new MapBox() : new MapBaidu();
        MapLayer<?> mapView = this.mapView;

        mapView.init(this.findViewById(R.id.bMapView), this);

        this.stripList = new StripListView(this);
        this.stripList.alignRight();

        // The strip list here and the subclass overlays are all added to the map view's parent, so
        // both layouts must give it a RelativeLayout parent or this cast fails.
        RelativeLayout viewGroup = (RelativeLayout) mapView.getView().getParent();

        viewGroup.addView(this.stripList);

        this.stripAdapter = new BaseStripAdapter(this);
        this.stripList.setStripAdapter(this.stripAdapter);

        this.stripList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<? extends Base> bases = MapBaseActivity.this.bases;
                // Guards against clicks that arrive before bases is filled or after it has shrunk.
                if (bases != null && bases.size() > position) {
                    MapBaseActivity.this.showBase(MapBaseActivity.this.bases.get(position), false, false);
                    // The adapter stores the selection, and invalidating the data set makes the
                    // strip rebuild so the highlight moves to the clicked item.
                    MapBaseActivity.this.stripAdapter.setSelectedPosition(position);
                    MapBaseActivity.this.stripAdapter.notifyDataSetInvalidated();
                }
            }
        });

    }

    /**
     * jump and focus reach highlightBase unchanged; strip clicks pass false for both, and search
     * result clicks in MapBasesActivity pass true for both.
     */
    public void showBase(Base base, boolean jump, boolean focus) {
        MapLayer<?> mapLayer = this.mapView;
        mapLayer.highlightBase(base, jump, focus);
    }

    protected void clearMap() {
        MapLayer<?> mapLayer = this.mapView;
        mapLayer.removeOverlays();
    }

    /**
     * A null map is ignored, so callers may pass a lookup result directly.
     */
    public void showPaths(HashMap<Base, List<LatLng>> disPathsList) {
        if (disPathsList != null) {
            MapLayer<?> mapLayer = this.mapView;
            mapLayer.drawPaths(disPathsList);
        }
    }

    /**
     * A null list is ignored rather than clearing the map; callers clear explicitly with clearMap.
     */
    public void showBases(List<? extends Base> bases) {
        if (bases != null) {
            MapLayer<?> mapLayer = this.mapView;
            mapLayer.drawBases(bases);
        }
    }

    /**
     * Once a Baidu layer exists the answer stays false, so onCreate and onResume in subclasses
     * keep using GCJ-02 coordinates for it.
     */
    boolean isMapBoxEnabled() {
        if (this.mapView instanceof MapBaidu) return false;
        return InitConfigLoader.isBoxAdEnabled();
    }

    public void onBackClick(boolean showNotice) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bto_geo: {
                if (this.selectedBase != null) {

                    // Generic map apps get GCJ-02 coordinates (cast to float), while packages
                    // whose name contains "baidu" get the stored lat/lon in uriBd.
                    double[] latlon = CoordinateConverter.wgs84ToGcj02(selectedBase.lat, selectedBase.lon);

                    Uri uriTx = Uri.parse(String.format(Locale.US, "geo:0,0?q=%f,%f(%s)",
                            (float) latlon[0], (float) latlon[1], this.selectedBase.name));
                    Uri uriBd = Uri.parse(String.format(Locale.US, "geo:0,0?q=%f,%f(%s)",
                            this.selectedBase.lat, this.selectedBase.lon, this.selectedBase.name));

                    Intent genericMapIntent = new Intent(Intent.ACTION_VIEW, uriTx);
                    List<ResolveInfo> infoList = this.getPackageManager().queryIntentActivities(genericMapIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    // No handler shows an install hint, one handler is launched directly with the
                    // URI that suits its package, and several handlers get a chooser with one
                    // package-bound intent each.
                    if (infoList.size() == 0) {
                        Toast.makeText(this.getBaseContext(), R.string.install_map_app, Toast.LENGTH_SHORT).show();
                    } else if (infoList.size() == 1) {
                        if (infoList.get(0).activityInfo.packageName.contains("baidu")) {
                            this.startActivity(new Intent(Intent.ACTION_VIEW, uriBd));
                        } else {
                            this.startActivity(genericMapIntent);
                        }
                    } else {
                        List<Intent> targetIntents = new ArrayList<Intent>();
                        for (ResolveInfo info : infoList) {
                            final ActivityInfo activity = info.activityInfo;
                            Intent i = activity.packageName.contains("baidu") ? new Intent(Intent.ACTION_VIEW, uriBd) : new Intent(Intent.ACTION_VIEW, uriTx);
                            i.setPackage(activity.packageName);
                            targetIntents.add(i);
                        }
                        // The first intent becomes the chooser's main target and the rest go in
                        // EXTRA_INITIAL_INTENTS; this branch has at least two handlers, so the
                        // extra array is never empty.
                        Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), this.getString(R.string.choose_map_app));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                targetIntents.toArray(new Parcelable[]{}));
                        try {
                            this.startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(this, "Can't find share component to share", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            break;

            case R.id.bto_sat: {

                // 1 and 5: VIP required; 2 and 3: VIP state still being checked; 4: VIP active
                switch (VipUtil.vipState) {
                    case 1:
                    case 5: {
                        VipUtil.shouldBlockVip();

                        // The satellite map label is formatted into the need-VIP notice before the
                        // VIP screen is opened.
                        Toast.makeText(this, String.format(this.getString(R.string.notice_need_vip), this.getString(R.string.SAT_MAP_NOTICE)), Toast.LENGTH_SHORT).show();

                        try {
                            this.startActivity(new Intent(this, VipActivity.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }

                    case 2:
                    case 3: {
                        Toast.makeText(this, R.string.notice_checking, Toast.LENGTH_SHORT).show();
                        VipUtil.clearState();

                        try {
                            this.startActivity(new Intent(this, VipActivity.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }

                    case 4: {
                        VipInfo vip = VipUtil.currentVip;
                        // An active state without a VipInfo object leaves the map as it is.
                        if (vip == null) return;
                        this.mapView.redraw();
                        break;
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Rebuilds the content view and creates a new map layer and strip list before the
        // framework handles the change; the old layer is no longer referenced.
        this.setupLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Baidu map is initialised before setupLayout inflates a layout that contains its
        // view.
        if (!isMapBoxEnabled()) {
            ApplicationZ.getApplication().initMap();
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setupLayout();
        // listeners is static, so this registration is paired with the removal in onDestroy to
        // stop the collector from holding the finished activity.
        CellularCollector.listeners.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mapView.onResume2();
        CellularCollector.listeners.remove(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mapView.onPause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mapView.onStart();

    }

    @Override
    protected void onStart() {
        super.onStart();
        this.mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mapView.onLayout();
    }

    @Override
    public void refresh(int zoom) {
        this.mapView.refresh(zoom);
    }

    protected void resetMapView() {
        this.mapView.reset();
    }

    /**
     * Empty hook called through RefreshListener; subclasses override it to react to collector
     * updates.
     */
    @Override
    public void update() {

    }

}
