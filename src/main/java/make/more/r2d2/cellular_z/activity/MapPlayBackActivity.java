/*
 * Replays cells loaded from a CSV file on the map, with a PlayBackView overlay. onCreate takes the
 * file from the intent data, or from EXTRA_STREAM when the data is absent, hands it to
 * CsvCacheLoader, and then adds the overlay. startPlayback needs VIP state 4 with a VipInfo.
 * Without them it registers as a VIP listener and retries from onVipChanged once the VIP is active
 * and in use. Playback data is rebound on refresh(-1), which resume, collector updates and radio
 * changes all trigger, and onDestroy empties the static cell cache and unregisters.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

import make.more.r2d2.cellular_z.app.CacheCell;
import make.more.r2d2.cellular_z.app.CsvCacheLoader;
import make.more.r2d2.cellular_z.map.MapLayer;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.PlayBackView;
import make.more.r2d2.cellular_z.vip.VipChangeListener;
import make.more.r2d2.cellular_z.vip.VipInfo;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class MapPlayBackActivity extends MapBaseActivity implements RadioGroup.OnCheckedChangeListener, PlayBackView.ButtonBackListener, PlayBackView.ScreenShotListener, VipChangeListener {
    private PlayBackView playBackView;

    /**
     * A private helper separate from the base class's own setupLayout; it runs after
     * super.onCreate has built the map layer that it attaches to.
     */
    private void setupLayout() {
        PlayBackView view = new PlayBackView(this, this, this, this);
        this.playBackView = view;

        View createdView = view.createView();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int border = (int) ViewUtils.dpToPx(this, 5.0f);
        createdView.setPadding(border, ViewUtils.getStatusBarHeight(this), border, border);
        RelativeLayout viewGroup = (RelativeLayout) this.mapView.getView().getParent();
        viewGroup.addView(createdView, params);

        this.mapView.markersVisible = false;
    }

    private void refreshPlayback() {
        this.refresh(11);
    }

    public void startPlayback() {

        // playback needs an active VIP (state 4); otherwise wait for a VIP change
        if (VipUtil.vipState != 4 || VipUtil.currentVip == null) {
            // The listener stays registered until onVipChanged starts playback or the activity is
            // destroyed.
            VipUtil.addListener(this);

            // While the state is 2 the VIP screen is not opened; the listener alone waits for the
            // result.
            if (VipUtil.vipState != 2) {
                Intent intent = new Intent(this, VipActivity.class);
                this.startActivity(intent);
            }
            return;
        }

        // Nothing happens while the map view is missing or no cells are cached.
        if (this.mapView.getView() != null && CsvCacheLoader.cacheCells.size() > 0) {
            List<CacheCell> blockCells = CsvCacheLoader.cacheCells;
            // Centres on the middle cached cell: 7 cells give index 3, and 1 cell gives index 0.
            final int longitude = blockCells.size() / 2;
            CacheCell block = blockCells.get(longitude);

            // gcjLoc is checked for both map types, even though the MapBox branch reads wgsLoc.
            if (block != null && block.gcjLoc != null) {

                if (isMapBoxEnabled()) {
                    this.mapView.moveCenter(block.wgsLoc.getLatitude(), block.wgsLoc.getLongitude());
                } else {
                    MapLayer<?> mapLayer = this.mapView;
                    LatLng latLng = block.gcjLoc;
                    double latitude = latLng.latitude;
                    double latitude1 = latLng.longitude;
                    mapLayer.moveCenter(latitude, latitude1);
                }

                // Queued on the map view so it runs after the current callback returns, once the
                // camera move has been issued.
                this.mapView.getView().post(() -> MapPlayBackActivity.this.refreshPlayback());

                this.playBackView.refreshButtons();
                this.mapView.bindPlayback(CsvCacheLoader.cacheCells, null, this.playBackView);
            }
        }
    }

    @Override
    public void update() {
        this.refresh(-1);
    }

    @Override
    public void onVipChanged() {
        if (VipUtil.vipState == 4) {
            VipInfo currentVip = VipUtil.currentVip;
            // The listener is removed only after a successful start, so a VIP that is active but
            // not in use keeps it waiting.
            if (currentVip != null && currentVip.inUse()) {
                this.startPlayback();
                VipUtil.removeListener(this);
            }
        }
    }

    @Override
    public void onBackClick(boolean arg3) {
        this.finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // RadioGroup reports -1 when the check is cleared; only a real selection resets the map
        // before the rebind.
        if (checkedId != -1) {
            this.resetMapView();
        }

        this.refresh(-1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.locButton.setVisibility(View.INVISIBLE);

        Intent intent = this.getIntent();
        Uri data = intent.getData();

        if (data == null) {
            Bundle extras = intent.getExtras();
            if (extras != null) data = (Uri) extras.get(Intent.EXTRA_STREAM);
        }

        CsvCacheLoader.loadCsv(data, this);
        this.setupLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is static, so it is emptied here to stop a later playback screen from starting
        // with these cells.
        CsvCacheLoader.cacheCells.clear();
        VipUtil.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.refresh(-1);
    }

    @Override
    public void onScreenShotClick() {
        this.mapView.bindView(this.geoText);
    }

    @Override
    public void refresh(int time) {
        // Only -1 rebinds the cached cells to the map; any other value is ignored here.
        if (time == -1) {
            this.mapView.bindPlayback(CsvCacheLoader.cacheCells, null, this.playBackView);
        }
    }
}
