/*
 * Shows an indoor Baidu map on which the user sets a start point, facing and step length, then
 * follows dead reckoning from SensorLocationMgr. While the toggle is checked, the map can be
 * dragged and rotated, and the seekbar sets step length as 50 cm plus its progress. Unchecking the
 * toggle hands the map's rotation, centre and step length to SensorLocationMgr.resetPosition and
 * starts step recording. A 100 ms loop, running between onResume and onPause, rotates the map to
 * the computed azimuth, recentres it on each new location and drops a marker when the step count
 * rises. SensorLocationMgr is static state started in onCreate and stopped in onDestroy.
 */
package make.more.r2d2.cellular_z.indoor;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import com.inject.view.annotation.OnClick;
import com.inject.view.annotation.ViewInject;
import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.BaseActivity;
import make.more.r2d2.cellular_z.app.SensorLocationMgr;

/**
 * Acts as listener for the seekbar, the correction toggle and the map-loaded event, all registered
 * in onCreate.
 */
public class IndoorMapActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener, BaiduMap.OnMapLoadedCallback {
    @ViewInject(R.class)
    MapView bMapView;
    @ViewInject(R.class)
    ToggleButton toggle_btn_correct;
    @ViewInject(R.class)
    TextView tv_info;
    @ViewInject(R.class)
    SeekBar seekbar;
    @ViewInject(R.class)
    TextView tv_step_length;

    BaiduMap baiduMap;

    private Handler handler = new Handler();
    private Runnable refreshTask;
    /**
     * Compared by reference with SensorLocationMgr.location, so the map recentres only when a
     * different object is stored.
     */
    private LatLng lastPosition;
    /**
     * Step count at the last marker. It is set when recording starts, so steps taken before that
     * add no marker.
     */
    private int lastStepCount;
    /**
     * Only ever set to true here, so after the first start, markers resume whenever the toggle is
     * unchecked again.
     */
    boolean recordingSteps = false;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Drag and rotate work only in correction mode, so the user can align the map by hand.
        baiduMap.getUiSettings().setScrollGesturesEnabled(isChecked);
        baiduMap.getUiSettings().setRotateGesturesEnabled(isChecked);

        if (isChecked == false) {
            recordingSteps = true;
            seekbar.setVisibility(View.GONE);
            tv_step_length.setVisibility(View.GONE);
            tv_info.setVisibility(View.GONE);
            tv_info.setText("步数：" + SensorLocationMgr.stepCount);
            lastStepCount = SensorLocationMgr.stepCount;

            // Progress is an offset from 50 cm: for example, progress 20 gives 70 cm.
            int stepLength = 50 + seekbar.getProgress();
            MapStatus mapStatus = baiduMap.getMapStatus();
            // Rotation and target are read from the map as the user left it, so the map centre
            // becomes the start point and its rotation the heading.
            SensorLocationMgr.resetPosition(mapStatus.rotate, mapStatus.target, stepLength);
        } else {
            tv_info.setVisibility(View.VISIBLE);
            tv_info.setText("单指拖动地图中心点到当前位置\n双指旋转地图使箭头与站立方向一致");
            seekbar.setVisibility(View.VISIBLE);
            // Inverse of the mapping above: a stored 65 cm sets progress 15.
            seekbar.setProgress(SensorLocationMgr.stepLength - 50);
            tv_step_length.setVisibility(View.VISIBLE);
            tv_step_length.setText("步长\n" + SensorLocationMgr.stepLength + " cm");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indoormap_activity);
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        new IndoorMapBinder().bind(this);
        // Started before the seekbar reads stepLength below.
        SensorLocationMgr.start(this);
        seekbar.setProgress(SensorLocationMgr.stepLength - 50);
        tv_step_length.setText(SensorLocationMgr.stepLength + " cm");
        seekbar.setOnSeekBarChangeListener(this);
        // MapView needs this call and the saved state before getMap is used.
        bMapView.onCreate(this, savedInstanceState);
        baiduMap = bMapView.getMap();
        baiduMap.setIndoorEnable(true);
        // All gestures start off; only the toggle turns scroll and rotate back on.
        baiduMap.getUiSettings().setZoomGesturesEnabled(false);//双击放大地图
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);//双指向下滑动俯视地图
        baiduMap.getUiSettings().setScrollGesturesEnabled(false);
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);

        baiduMap.setOnMapLoadedCallback(this);
        toggle_btn_correct.setOnCheckedChangeListener(this);

        // Built in onCreate, which runs before onResume posts it.
        refreshTask = new Runnable() {

            @Override
            public void run() {
                // Reposted before the work, so the 100 ms loop continues on every branch below.
                IndoorMapActivity.this.handler.postDelayed(this, 100);
                // Skips all updates while the user corrects, so the sensor azimuth does not fight
                // their drag or rotation.
                if (!toggle_btn_correct.isChecked()) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.rotate(SensorLocationMgr.computeAzimuth());
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    if (SensorLocationMgr.location != null) {
                        // Reference check: each newly stored location object triggers one recentre
                        // animation.
                        if (lastPosition != SensorLocationMgr.location) {
                            lastPosition = SensorLocationMgr.location;
                            MapStatus.Builder builder2 = new MapStatus.Builder();
                            builder2.target(new com.baidu.mapapi.model.LatLng(lastPosition.latitude, lastPosition.longitude));
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder2.build()));
                        }

                        // One marker per tick, however many steps passed. For example, a count
                        // going from 10 to 12 within 100 ms adds one marker and sets lastStepCount
                        // to 12.
                        if (lastStepCount < SensorLocationMgr.stepCount && IndoorMapActivity.this.recordingSteps) {
                            lastStepCount = SensorLocationMgr.stepCount;

                            // Decodes the tracker bitmap again for each marker.
                            baiduMap.addOverlay(new MarkerOptions().position(SensorLocationMgr.location)
                                    .icon(BitmapDescriptorFactory
                                            .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.tracker)))
                                    .draggable(false));
                        }
                    }
                }
            }

        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bMapView.onDestroy();
        // Stops the shared sensor tracking that onCreate started.
        SensorLocationMgr.stop();
    }

    // *****************定位*****************

    /**
     * 只执行一次，地图加载后执行。
     */
    @Override
    public void onMapLoaded() {
        // Runs once after the map loads: if a cached display point exists, the map centres on it
        // at zoom 19; otherwise it keeps its default view.
        if (LocationCache.displayPoint != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(new com.baidu.mapapi.model.LatLng(LocationCache.displayPoint.getLatitude(), LocationCache.displayPoint.getLongitude()));
            builder.zoom(19f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bMapView.onPause();
        // Stops the update loop while the page is not in front.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only updates the label. The new length reaches SensorLocationMgr when the toggle is
        // unchecked.
        tv_step_length.setText("步长\n" + (progress + 50) + " cm");
    }

    @Override
    protected void onResume() {
        super.onResume();
        bMapView.onResume();
        handler.post(refreshTask);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        bMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @OnClick(R.class)
    void tv_step_length() {
        // Tapping the step-length label shows the rule of thumb: about height × 0.413 for women
        // and height × 0.415 for men.
        Toast.makeText(this, "女性约：身高 x 0.413\n" + "男性约：身高 x 0.415", Toast.LENGTH_SHORT).show();
    }

}
