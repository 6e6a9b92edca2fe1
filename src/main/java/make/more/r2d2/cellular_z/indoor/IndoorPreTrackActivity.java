/*
 * Lets the user pick a floor-plan image and step through a preset route drawn on it, with each
 * step labelled by a letter. onCreate binds the views, adds the TrackControlView toolbar above
 * record_view and opens the image picker. onActivityResult decodes the chosen picture and hands it
 * to record_view. button_step first calls startRecording and then advanceStep, while button_revert
 * calls undo; both relabel button_step by comparing the returned index with totalSteps, and the
 * finished flag turns the next press into ending the run. A 500 ms handler loop refreshes the
 * toolbar info and captures record_view's state until onDestroy removes it.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.binder.view.annotation.OnClick;
import com.binder.view.annotation.ViewInject;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.BaseActivity;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.CustomAlertDialog;
import make.more.r2d2.cellular_z.view.TrackControlView;

public class IndoorPreTrackActivity extends BaseActivity implements TrackControlView.ButtonBackListener, TrackControlView.ScreenShotListener {
    /**
     * Built in onCreate after binding because it wraps record_view; it is set before pickImage
     * starts the refresh loop that calls it.
     */
    TrackControlView controlView;
    @ViewInject(R.class)
    PresetTrackRecordView record_view;

    @ViewInject(R.class)
    Button button_step;
    @ViewInject(R.class)
    Button button_revert;

    public static final int PERMISSION_REQUEST_CODE = 1024;
    Handler handler = new Handler();
    /**
     * Step count returned by startRecording, which every later step index is compared against; it
     * stays 0 until the first button_step press.
     */
    private int totalSteps;
    /**
     * Reposts itself every 500 ms, so once posted it keeps running until removeCallbacks in
     * onDestroy.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            controlView.refreshInfo();
            record_view.captureState();
            handler.postDelayed(this, 500);
        }
    };

    // Replaces '#' in the notice with the step letter (A, B, ...)
    private String getStepLabel(int index) {
        // Example: index 2 gives 'A' + 2 = 'C'.
        return getResources().getString(R.string.step_notice).replace('#', (char) ('A' + index));
    }

    /**
     * 选择相册图片
     */
    private void pickImage() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 1 is passed, but onActivityResult checks only resultCode.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the refresh loop as soon as the picker is launched, before the picked image
        // arrives, so captureState also runs on the view without a bitmap.
        handler.post(refreshTask);
    }

    public void loadRecord(String folder, String name) {
        record_view.saveBitmapTo(folder, name);
    }

    /**
     * Set once advanceStep reaches totalSteps; while it is true, button_step ends the run and
     * onBackClick hides the buttons without asking.
     */
    private boolean finished = false;

    @OnClick(R.class)
    void button_revert() {
        // Only 0 < i < totalSteps relabels: with totalSteps 4, a return of 2 shows "C" and clears
        // finished; -1 restores the path_set text; 0 leaves the label as it is.
        int i = record_view.undo();
        if (i > 0 && i < totalSteps) {
            button_step.setText(getStepLabel(i));
            finished = false;
        } else if (i == -1) {
            button_step.setText(R.string.path_set);
        }
    }

    @OnClick(R.class)
    void button_step() {
        if (finished) {
            onBackClick(false);
        } else {
            if (!record_view.isRecording()) {
                // The first press starts recording, and at least two steps are needed; with 3 the
                // label becomes "B" (index 1).
                totalSteps = record_view.startRecording();
                if (totalSteps > 1) {
                    button_step.setText(getStepLabel(1));
                    return;
                }
                Toast.makeText(this, R.string.alert_path_set_valid, Toast.LENGTH_SHORT).show();
                return;
            }
            // With totalSteps 3, a return of 2 shows "C", and a return of 3 shows finish and sets
            // finished.
            int currentStep = record_view.advanceStep();
            if (currentStep < totalSteps) {
                button_step.setText(getStepLabel(currentStep));
            } else {
                button_step.setText(R.string.finish);
                finished = true;
            }
        }
    }

    /**
     * 图片选择结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick leaves record_view without a bitmap while the refresh loop keeps
        // running.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();

            Toast.makeText(IndoorPreTrackActivity.this, R.string.alert_path_set, Toast.LENGTH_SHORT).show();
            ContentResolver cr = this.getContentResolver();
            // try-with-resources closes the stream; an IOException, including
            // FileNotFoundException, is only logged and the previous bitmap stays.
            try (InputStream in = cr.openInputStream(uri)) {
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
        // Confirmation is needed only while recording with the step button still shown; once both
        // buttons are GONE, the next back press closes the activity.
        if (button_step.getVisibility() != View.GONE && record_view.isRecording()) {
            if (finished) {
                button_revert.setVisibility(View.GONE);
                button_step.setVisibility(View.GONE);
                return;
            }
            CustomAlertDialog dialog = new CustomAlertDialog(this, getString(R.string.alert_stop), v -> {
                button_revert.setVisibility(View.GONE);
                button_step.setVisibility(View.GONE);
                Toast.makeText(this, R.string.test_stop, Toast.LENGTH_SHORT).show();
            });
            dialog.show();
        } else {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_indoor_pre_track);

        applyBottomInset(R.id.button_step);
        applyBottomInset(R.id.button_revert);

        // Fills the @ViewInject fields; record_view and the buttons are used only after this call.
        new IndoorPreTrackBinder().bind(this);

        controlView = new TrackControlView(this, record_view, this, this, true);
        View toolbar = controlView.createView();
        // Above API 18 the toolbar's top padding equals the status bar height, and the sides and
        // bottom get 5 dp.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final int margin = (int) ViewUtils.dpToPx(IndoorPreTrackActivity.this, 5);
            toolbar.setPadding(margin, ViewUtils.getStatusBarHeight(this), margin, margin);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Assumes the layout puts record_view inside a RelativeLayout; any other parent makes this
        // cast throw.
        RelativeLayout container = (RelativeLayout) record_view.getParent();
        container.addView(toolbar, layoutParams);
        Toast.makeText(this, R.string.alert_choose_pic, Toast.LENGTH_SHORT).show();
        pickImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            handler.removeCallbacks(refreshTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key here keeps the default back handling from closing the screen
        // before onBackClick decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick(true);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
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
    }

    @Override
    public void onScreenShotClick() {
        saveIndoorShot(record_view);
    }
}
