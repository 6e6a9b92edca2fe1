/*
 * Shows the privacy policy in a transparent WebView, choosing between two remote pages based on
 * carrier, locale country and the localized title string; the refresh button reloads that page
 * without the cache.
 */
package make.more.r2d2.cellular_z.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.inject.view.annotation.ViewInject;

import java.util.Locale;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.ApplicationZ;

public class PrivacyActivity extends BaseActivity {

    @ViewInject(R.class)
    WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        applyBottomInset(R.id.web_view);
        new PrivacyActivityBinder().bind(this);

        web_view.getSettings().setSupportZoom(true);
        web_view.getSettings().setBuiltInZoomControls(true);
        web_view.getSettings().setDisplayZoomControls(false);
        // Wide viewport is off, so the page is laid out at device width.
        web_view.getSettings().setUseWideViewPort(false);
        web_view.getSettings().setLoadWithOverviewMode(true);

        // Transparent background so the activity's own background shows through the page.
        web_view.setBackgroundColor(0);
        if (web_view.getBackground() != null)
            web_view.getBackground().setAlpha(0);
        loadPrivacyUrl();
    }

    private void loadPrivacyUrl() {
        // The China page is chosen when the app reports a China carrier, the default locale
        // country is CN, or the localized privacy_policy string equals the fixed Chinese label.
        // Any one of these is enough.
        boolean useChinaPrivacy = ApplicationZ.instance.isChinaCarrier();
        if (!useChinaPrivacy && "CN".equalsIgnoreCase(Locale.getDefault().getCountry())) {
            useChinaPrivacy = true;
        }
        if (!useChinaPrivacy && "隐私政策".equals(getString(R.string.privacy_policy))) {
            useChinaPrivacy = true;
        }
        String privacyUrl = useChinaPrivacy
                ? "https://docs.example/cellular-z/privacy.html"
                : "https://docs.example/cellular-z/";
        web_view.loadUrl(privacyUrl);
    }

    public void finishActivity(View v) {
        finish();
    }

    public void refresh(View v) {
        // Bypasses the cache, stops any load in progress and clears history before reloading the
        // chosen page.
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web_view.stopLoading();
        web_view.clearHistory();
        loadPrivacyUrl();
    }
}
