/*
 * Shows documentation pages in a WebView, starting from a URL passed in the intent or the main
 * document. Links under the documentation prefix stay in the WebView, and any other link is handed
 * to an external app; the title bar follows each page's title. Share sends the current page URL,
 * and refresh reloads the page with caching turned off.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import lib.view.bind.annotation.ViewInject;
import lib.view.bind.annotation.OnViewClick;

import make.more.r2d2.cellular_z.R;

/**
 * 文档
 */
public class DocActivity extends BaseActivity {
    /** 基础URl */
    public static final String MAIN_DOC_URL = "https://docs.example/cellular-doc/2022/07/28/MAIN.html";
    /** CELL URL */
    public static final String CELL_DOC_URL = "https://docs.example/cellular-doc/2022/07/28/CELL.html";
    /** CSV文档URL */
    public static final String CSV_DOC_URL = "https://docs.example/cellular-doc/2022/07/28/CSV.html";
    /** JSON文档URL */
    public static final String JSON_DOC_URL = "https://docs.example/cellular-doc/2022/07/28/JSON.html";

    /**
     * Intent extra naming the page to open first.
     */
    public static final String EXTRA_URL_KEY = "EXTRA_URL";

    @ViewInject(R.class)
    WebView web_view;
    @ViewInject(R.class)
    TextView tv_title;

    /**
     * 加载初始URL
     */
    private void loadInitialUrl() {
        String extraUrl = getIntent().getStringExtra(EXTRA_URL_KEY);
        // A missing or empty extra falls back to the main document.
        if (TextUtils.isEmpty(extraUrl)) {
            extraUrl = MAIN_DOC_URL;
        }
        web_view.loadUrl(extraUrl);
    }

    public void finishActivity(View ignored) {
        finish();
    }

    @OnViewClick(R.class)
    void img_share() {
        // Shares the address of the page now loaded, which may differ from the initial one after
        // following links.
        String url = web_view.getUrl();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");// 用于纯文本
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share));
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc);
        applyBottomInset(R.id.web_view);
        new DocActivityBinder().bind(this);

        // Fixed title shown until the first page reports its own title.
        tv_title.setText("Cellular-Z");

        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                tv_title.setText(title);
            }
        });
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL outside the documentation prefix opens in an external app instead of
                // this view.
                if (!url.startsWith("https://docs.example/cellular-doc/")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link; stay on the current page.
                    }
                    // Returning true stops the WebView from loading the external URL itself.
                    return true;
                } else {
                    // Documentation URLs are loaded explicitly in this view and the default
                    // handling is skipped.
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        web_view.getSettings().setSupportZoom(true);
        web_view.getSettings().setBuiltInZoomControls(true);
        web_view.getSettings().setDisplayZoomControls(false);
        // Layout follows the device width, with the page zoomed out to fit and pinch zoom allowed
        // without on-screen buttons.
        web_view.getSettings().setUseWideViewPort(false);
        web_view.getSettings().setLoadWithOverviewMode(true);
        // The background is made transparent so the activity's background shows through the page.
        web_view.setBackgroundColor(Color.TRANSPARENT);
        if (web_view.getBackground() != null) {
            web_view.getBackground().setAlpha(0);
        }

        loadInitialUrl();
    }

    public void refresh(View view) {
        // Cache mode stays at LOAD_NO_CACHE for every later load, not only this reload.
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        web_view.stopLoading();
        // History is cleared before reloading, so back navigation inside the view starts over.
        web_view.clearHistory();
        web_view.reload();
    }
}
