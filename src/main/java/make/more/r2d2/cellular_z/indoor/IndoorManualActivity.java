/*
 * Lets the user pick a floor-plan image and mark a test track by hand on a ManualTrackRecordView,
 * with a TrackControlView bar added above it. Here the refresh loop only updates the bar's info
 * every 500 ms, and it is tied to visibility: onResume restarts it and onPause removes it. This
 * means it also stops while the gallery is in front. The OK button, the back key and the bar's
 * back button all go to onBackClick, which asks first and then freezes the view and hides the OK
 * and revert buttons. Once those are hidden, back finishes the page.
 */
package make.more.r2d2.cellular_z.indoor;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.inject.view.annotation.OnClick;
import com.inject.view.annotation.ViewInject;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.BaseActivity;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.CustomAlertDialog;
import make.more.r2d2.cellular_z.view.TrackControlView;

/**
 * 输入地图，在地图上手动标记测试&记录开始界面
 */
public class IndoorManualActivity extends BaseActivity implements
        TrackControlView.ButtonBackListener, TrackControlView.ScreenShotListener {
    @ViewInject(R.class)
    Button button_ok;
    @ViewInject(R.class)
    Button button_revert;

    /**
     * Built on the main thread, so the posted task may update views.
     */
    Handler handler = new Handler();
    /**
     * Reposts itself every 500 ms. Unlike the interpolation screen, it records no state and only
     * refreshes the bar's info.
     */
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            trackControl.refreshInfo();
            IndoorManualActivity.this.handler.postDelayed(IndoorManualActivity.this.refreshTask, 500);
        }

    };
    @ViewInject(R.class)
    ManualTrackRecordView record_view;
    TrackControlView trackControl;
    /**
     * Matched in onRequestPermissionsResult, where a grant reopens the picker.
     */
    public static final int REQUEST_PERMISSION_CODE = 1024;

    private void openImagePicker() {//打开系统相册
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 1 is not checked when the result comes back; any RESULT_OK is used.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadTrack(String folder, String name) {
        record_view.saveBitmap(folder, name);
    }

    @OnClick(R.class)
    void button_ok() {
        // onBackClick ignores its flag, so OK behaves like the back key.
        onBackClick(false);
    }

    @OnClick(R.class)
    void button_revert() {
        record_view.undo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the record view without an image.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();//content://xxx/xx/1611
            Log.e("uri", uri.toString());
            ContentResolver contentResolver = getContentResolver();
            // The stream is closed by try-with-resources. A null bitmap from an undecodable file
            // is still handed to setBitMap.
            try (InputStream in = contentResolver.openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                record_view.setBitMap(bitmap);
                record_view.invalidate();
            } catch (IOException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackClick(boolean finish) {
        // A GONE OK button marks a stopped test, as set in the dialog listener below, so back then
        // finishes at once.
        if (button_ok.getVisibility() == View.GONE) {
            finish();//no step now
            return;
        }

        // The dialog listener freezes the view and hides both buttons, which flips the check above
        // to the finish path on the next back.
        new CustomAlertDialog(this, getString(R.string.alert_stop), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                record_view.freeze();
                IndoorManualActivity.this.button_revert.setVisibility(View.GONE);
                IndoorManualActivity.this.button_ok.setVisibility(View.GONE);
                Toast.makeText(IndoorManualActivity.this, R.string.test_stop, Toast.LENGTH_SHORT).show();
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_indoor_manual);
        // Must run before record_view is passed to TrackControlView and used for the parent
        // lookup.
        new IndoorManualBinder().bind(this);

        trackControl = new TrackControlView(this, record_view, this,
                this, true);
        View trackControlView = trackControl.createView();
        // On API 19 and up, the bar gets top padding equal to the status bar height and 5 dp on
        // the other sides.
        if (Build.VERSION.SDK_INT > 18) {
            int dp = (int) ViewUtils.dpToPx(this, 5);
            int statusBarHeight = ViewUtils.getStatusBarHeight(this);
            trackControlView.setPadding(dp, statusBarHeight, dp, dp);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The layout must place record_view inside a RelativeLayout for this cast.
        RelativeLayout parent = (RelativeLayout) record_view.getParent();
        parent.addView(trackControlView, lp);

        Toast.makeText(this, R.string.alert_choose_pic, Toast.LENGTH_LONG).show();
        // Opening the gallery pauses this activity. The refresh loop started in onResume stops
        // until the user returns.
        openImagePicker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true keeps the system from finishing the activity before the dialog is shown.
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
            // Pairs with onResume, so the loop runs only while the page is in front.
            handler.removeCallbacks(refreshTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only the first result is looked at, since a single permission is handled here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                Toast.makeText(this, R.string.storage_permission_read, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before posting keeps one loop, even if onResume runs twice without onPause
        // between.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    @Override
    public void onScreenShotClick() {
        saveIndoorShot(record_view);
    }
}
