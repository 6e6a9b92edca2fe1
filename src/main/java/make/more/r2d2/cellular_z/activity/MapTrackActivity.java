/*
 * Shows the live track from Memento.cacheCells on the map, with a TrackControlView overlay whose
 * toast depends on VIP status. The "slot2" intent extra preselects a slot, and radio changes store
 * the control's slot index in mode before refreshing. Each refresh forwards to the base map
 * refresh, updates the control's info, and rebinds the track at most every 700 ms unless a full
 * refresh (-1) is requested. Resume and collector updates both request -1.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.IdRes;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.TrackControlView;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class MapTrackActivity extends MapBaseActivity implements RadioGroup.OnCheckedChangeListener, TrackControlView.ButtonBackListener, TrackControlView.ScreenShotListener {
    private TrackControlView trackControlView;
    /**
     * Starts at 0, so the first refresh always rebinds the track.
     */
    private long lastRefreshTime = 0L;

    private void setupLayout() {
        TrackControlView buttonListener = new TrackControlView(this, this, this, this, false);
        this.trackControlView = buttonListener;

        View controlView = buttonListener.createView();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int padding = (int) ViewUtils.dpToPx(this, 5.0f);
        controlView.setPadding(padding, ViewUtils.getStatusBarHeight(this), padding, padding);
        RelativeLayout mapParent = (RelativeLayout) this.mapView.getView().getParent();
        mapParent.addView(controlView, params);

        // VIP users get a different opening notice than other users.
        if (VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            Toast.makeText(this, R.string.map_notice_vip, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.map_notice, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void update() {
        this.refresh(-1);
    }

    @Override
    public void onBackClick(boolean showNotice) {
        this.finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        if (checkedId != -1) {
            this.resetMapView();
        }

        // mode is read from the control after the reset, so the following refresh uses the newly
        // chosen slot.
        this.mode = this.trackControlView.getSlotIndex();
        this.refresh(-1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupLayout();

        Intent intent = this.getIntent();
        // Without the extra, the control keeps its own default slot.
        if (intent.hasExtra("slot2")) {
            boolean isSlot2 = intent.getBooleanExtra("slot2", false);

            if (isSlot2) {
                this.trackControlView.selectSlot2();
            } else {
                this.trackControlView.selectSlot1();
            }
        }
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
        // The base class forwards the value to the map layer's refresh before the track is
        // rebound.
        super.refresh(time);

        this.trackControlView.refreshInfo();

        // redraw the track at most every 700 ms unless a full refresh (-1) is requested
        long now = System.currentTimeMillis();
        // For example, a refresh 500 ms after the last bind is skipped unless time is -1, while
        // one 800 ms after it rebinds and restarts the interval.
        if (now - this.lastRefreshTime > 700 || time == -1) {
            this.mapView.bindPlayback(make.more.r2d2.cellular_z.app.Memento.cacheCells, this.trackControlView, null);
            this.lastRefreshTime = System.currentTimeMillis();
        }
    }
}
