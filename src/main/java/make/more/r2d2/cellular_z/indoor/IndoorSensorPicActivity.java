/*
 * Records a walk measured by device sensors on a floor-plan image the user picks. onCreate binds
 * the views, adds the TrackControlView toolbar, starts SensorLocationMgr, adds touchImageView to
 * its fixedLocationListeners and opens the picker; onDestroy stops the manager and removes the
 * listener. toggle_btn_correct switches between two modes. When checked, the view is in fix mode
 * and the seekbar sets the scale, from 10 upward. When unchecked, tracking runs: the azimuth and
 * origin are set and step points are added. A 100 ms loop runs between onResume and onPause,
 * refreshing the toolbar and, while unchecked, rotating the view to the current azimuth.
 */
package make.more.r2d2.cellular_z.indoor;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.baidu.mapapi.model.LatLng;
import com.binder.view.annotation.OnClick;
import com.binder.view.annotation.ViewInject;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.BaseActivity;
import make.more.r2d2.cellular_z.app.SensorLocationMgr;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.CustomAlertDialog;
import make.more.r2d2.cellular_z.view.TrackControlView;

public class IndoorSensorPicActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, TrackControlView.ButtonBackListener, TrackControlView.ScreenShotListener {
    TrackControlView controlView;
    @ViewInject(R.class)
    SensorTrackRecordView touchImageView;

    @ViewInject(R.class)
    TextView tv_info;
    @ViewInject(R.class)
    TextView tv_step_length;

    @ViewInject(R.class)
    SeekBar seekbar;
    @ViewInject(R.class)
    ToggleButton toggle_btn_correct;
    @ViewInject(R.class)
    ImageView img_pointer;

    /**
     * Created in onCreate because it needs the bound views; posted in onResume and removed in
     * onPause, so it runs only while the screen is resumed.
     */
    private Runnable refreshTask;
    /**
     * SensorLocationMgr.stepCount captured at the moment tracking is switched on.
     */
    private int lockedStep;
    private Handler handler = new Handler();

    /**
     * The refresh loop is not started here; onResume posts it, including when the picker returns.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
            intent.setType("image/*");
            /* 使用Intent.ACTION_GET_CONTENT这个Action */
            intent.setAction(Intent.ACTION_GET_CONTENT);
            /* 取得相片后返回本画面 */
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadRecord(String folder, String name) {
        touchImageView.saveBitmapWithTracks(folder, name);
    }

    /**
     * 图片选择结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            ContentResolver cr = this.getContentResolver();
            try (InputStream in = cr.openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                touchImageView.setBitMap(bitmap);
                touchImageView.invalidate();

            } catch (IOException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set the first time the toggle is unchecked and not reset in this class; it decides whether
     * back asks for confirmation.
     */
    boolean tracking = false;

    @Override
    public void onBackClick(boolean finish) {
        // Both sides of & are evaluated, with the same result as &&. The activity closes directly
        // only for a back key (finish true) after a stop has made the toggle INVISIBLE; a tv_info
        // tap passes false and goes on to the dialog or finish check.
        if (finish & toggle_btn_correct.getVisibility() == View.INVISIBLE) {
            finish();
            return;
        }
        if (tracking) {
            CustomAlertDialog dialog = new CustomAlertDialog(this, getString(R.string.alert_stop), v -> {
                // setChecked(true) fires onCheckedChanged, which re-shows tv_info, seekbar and
                // tv_step_length; the GONE calls after it must come later to hide them again.
                toggle_btn_correct.setChecked(true);
                toggle_btn_correct.setVisibility(View.INVISIBLE);
                img_pointer.setVisibility(View.GONE);
                tv_info.setVisibility(View.GONE);
                tv_step_length.setVisibility(View.GONE);
                seekbar.setVisibility(View.GONE);
                Toast.makeText(this, R.string.test_stop, Toast.LENGTH_SHORT).show();
            });
            dialog.show();
        } else finish();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means fix mode, and unchecked means tracking with step points added.
        touchImageView.setUserFixMode(isChecked);
        if (!isChecked) {
            // The starting azimuth is taken when tracking begins; after that, the refresh loop
            // keeps rotating to new readings.
            touchImageView.setAzimuth(SensorLocationMgr.computeAzimuth());
            // The plan has no map position: the start under the pointer is its origin, so each step is reported.
            SensorLocationMgr.location = new LatLng(0, 0);

            if (!tracking) {
                tracking = true;
            }
            touchImageView.setAddStepPoint(true);
            seekbar.setVisibility(View.GONE);
            tv_step_length.setVisibility(View.GONE);
            tv_info.setText(R.string.finish);
            lockedStep = SensorLocationMgr.stepCount;
            // The seekbar is offset by 10: progress 15 gives scale 25, so the smallest scale is
            // 10.
            touchImageView.scale = seekbar.getProgress() + 10;
        } else {
            tv_info.setVisibility(View.VISIBLE);
            tv_info.setText(R.string.sensor_init_guide);
            seekbar.setVisibility(View.VISIBLE);
            // The inverse mapping restores the bar: scale 25 gives progress 15.
            seekbar.setProgress(touchImageView.scale - 10);
            tv_step_length.setVisibility(View.VISIBLE);
            // "##" in the template is replaced by the current scale, e.g. 25.
            tv_step_length.setText(getResources().getString(R.string.map_width_step).replace("##", "" + touchImageView.scale));
            touchImageView.setAddStepPoint(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_pic);

        applyBottomInset(R.id.toggle_btn_correct);
        applyBottomInset(R.id.tv_info);

        // Fills the @ViewInject fields; every view used below depends on this call.
        new IndoorSensorPicBinder().bind(this);

        controlView = new TrackControlView(this, touchImageView, this, this, true);
        View toolbar = controlView.createView();
        // Above API 18 the toolbar's top padding equals the status bar height, and the sides and
        // bottom get 5 dp.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final int margin = (int) ViewUtils.dpToPx(IndoorSensorPicActivity.this, 5);
            toolbar.setPadding(margin, ViewUtils.getStatusBarHeight(this), margin, margin);
        }
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Assumes the image view sits in a RelativeLayout; any other parent makes this cast throw.
        RelativeLayout container = (RelativeLayout) touchImageView.getParent();
        container.addView(toolbar, layoutParams);

        // Started before the refresh loop can call computeAzimuth.
        SensorLocationMgr.start(this);
        // The initial progress is set before the listener is attached, so the plain "scale step"
        // text below is not overwritten by onProgressChanged.
        seekbar.setProgress(touchImageView.scale - 10);
        tv_step_length.setText(touchImageView.scale + " " + getString(R.string.step));
        seekbar.setOnSeekBarChangeListener(this);
        // Attached after setup, so the toggle's initial checked state from the layout does not
        // trigger onCheckedChanged.
        toggle_btn_correct.setOnCheckedChangeListener(this);

        refreshTask = new Runnable() {
            @Override
            public void run() {
                // Reschedules before working, which keeps a 100 ms cadence.
                handler.postDelayed(this, 100);
                controlView.refreshInfo();
                // Rotation runs only while the toggle is unchecked, that is, while tracking.
                if (!toggle_btn_correct.isChecked())
                    touchImageView.rotateToAzimuth(SensorLocationMgr.computeAzimuth());
            }
        };
        // Registered here and removed in onDestroy.
        SensorLocationMgr.fixedLocationListeners.add(touchImageView);
        Toast.makeText(this, R.string.alert_choose_pic, Toast.LENGTH_SHORT).show();
        pickImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SensorLocationMgr.stop();
        SensorLocationMgr.fixedLocationListeners.remove(touchImageView);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick(true);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Stops the loop while paused; onResume posts it again.
            handler.removeCallbacks(refreshTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the label follows the bar live (progress 0 shows 10); touchImageView.scale changes
        // only when the toggle is unchecked.
        tv_step_length.setText(getResources().getString(R.string.map_width_step).replace("##", "" + (progress + 10)));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @OnClick(R.class)
    void tv_info() {
        // Passes false, so while tracking the tap opens the stop dialog, and otherwise it closes
        // the screen.
        onBackClick(false);
    }

    @OnClick(R.class)
    void tv_step_length() {
        Toast.makeText(this, R.string.step_length_guide, Toast.LENGTH_SHORT).show();
    }

    public static final int PERMISSION_REQUEST_CODE = 1024;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Reopens the picker once storage access is granted; a denial only shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            } else {
                Toast.makeText(this, R.string.storage_permission_read, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        handler.post(refreshTask);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScreenShotClick() {
        // Saves a screenshot of touchImageView through BaseActivity's saveIndoorShot.
        saveIndoorShot(touchImageView);
    }
}
