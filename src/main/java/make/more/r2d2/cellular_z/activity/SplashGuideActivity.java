/*
 * First-run screen that shows the privacy text and leads the user through granting permissions and
 * turning on GPS before location collection starts. tv_set, the permission callback, onResume and
 * the GPS dialog all reach enableLocation only after permissions are held. enableLocation starts
 * collection, opens MonitorActivity with KEY_IGNORE_GPS set, and finishes this screen.
 */
package make.more.r2d2.cellular_z.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import inject.view.bind.annotation.OnClick;
import inject.view.bind.annotation.ViewInject;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.app.InitConfigLoader;
import make.more.r2d2.cellular_z.fragment.GpsLocationListener;
import make.more.r2d2.cellular_z.util.AppStateUtil;
import make.more.r2d2.cellular_z.view.CustomAlertDialog;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class SplashGuideActivity extends BaseActivity {
    @ViewInject(R.class)
    TextView text_privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_guide);
        new SplashGuideActivityBinder().bind(this);

        text_privacy.setText(Html.fromHtml(getString(R.string.splash_ps)));

        // Setting the movement method first makes the TextView hold its text as a Spannable, which
        // the cast below relies on. It also makes the HTML links clickable.
        text_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        NoUnderLineSpan span = new NoUnderLineSpan();
        Spannable spanText = (Spannable) text_privacy.getText();
        // One NoUnderLineSpan over the whole text suppresses the underline on the links.
        spanText.setSpan(span, 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.class)
    void text_privacy() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        startActivity(intent);
    }

    public void tv_set(View view) {
        // The result of the permission request arrives in onRequestPermissionsResult, not here.
        if (!AppStateUtil.hasPermissions(this)) {
            AppStateUtil.requestPermissions(this);
        } else {

            if (!AppStateUtil.isGpsEnabled(this)) {
                showGpsDialog();
            } else {
                enableLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or a request that left permissions missing, ends in the
        // permission toast.
        if (requestCode == AppStateUtil.permissionRequestCode && AppStateUtil.hasPermissions(this)) {
            if (!AppStateUtil.isGpsEnabled(this)) {
                showGpsDialog();
            } else {
                enableLocation();
            }
        } else {
            Toast.makeText(this, R.string.permission, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Also covers the return from the location settings screen. Once both conditions hold, the
        // flow continues without another tap.
        if (AppStateUtil.hasPermissions(this) && AppStateUtil.isGpsEnabled(this)) {
            enableLocation();
        }
    }

    private void showGpsDialog() {
        // The first listener continues location setup with GPS still off. The second opens the
        // system location settings, and onResume continues once GPS is on.
        new CustomAlertDialog(this, getString(R.string.alert_gps), getString(R.string.skip), getString(R.string.set), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableLocation();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }).show();
    }

    /**
     * Every caller reaches this only after hasPermissions returned true, which is why the lint
     * check on requestLocationUpdates is silenced.
     */
    @SuppressLint("MissingPermission")
    private void enableLocation() {
        ApplicationZ.getApplication().initIdentity();
        CellularCollector.start(ApplicationZ.getApplication(), InitConfigLoader.getLocCode());

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            GpsLocationListener locationListener = new GpsLocationListener();
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
                locationManager.addGpsStatusListener(locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        Intent intent = new Intent(this, MonitorActivity.class);
        // Set on every path out of this screen, including the one that continues without GPS.
        intent.putExtra("KEY_IGNORE_GPS", true);
        startActivity(intent);
        VipUtil.checkSafely(null);
        this.finish();
    }

    /**
     * Underline span whose draw step turns underlining off. It strips the link underline while the
     * links stay clickable.
     */
    public static class NoUnderLineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

}
