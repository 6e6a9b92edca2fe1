/*
 * Shows a web-based speed test in a WebView loaded from InitConfigLoader.getSpeedGgUrl(), with a
 * LoadView spinner while it loads. When a page whose URL contains "/result/" reaches 100 percent,
 * injected JavaScript reads the displayed figures and server details. It passes them back through
 * callJava, which only logs them. Links open in an external viewer, the back key walks the WebView
 * history first, and refresh reloads without the cache-first mode.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.InitConfigLoader;
import make.more.r2d2.cellular_z.view.LoadView;

public class SpeedTestActivity extends BaseActivity {
    WebView webView;
    LoadView loadView;

    /**
     * Called from page script as window.java.callJava with eight strings in this order: delay,
     * jitter, down, up, server name and address, ISP name and address. Methods exposed this way
     * run on a WebView thread, not the UI thread, so any view work added here must be posted to
     * the UI thread.
     */
    @JavascriptInterface
    public void callJava(String delay,String jitter,String down,String up,String server_name,String server_addr,String isp_name,String isp_addr) {
        String result="delay:"+delay+"\njitter:"+jitter+"\ndown:"+down+"\nup:"+up+"\n\nserver_name:"+server_name+"\nserver_addr:"+server_addr
                +"\nisp_name:"+isp_name+"\nisp_addr:"+isp_addr;
        Log.d("SpeedTest>>result", result);
    }

    public void finishActivity(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        applyBottomInset(R.id.webview);
        applyTopInset(R.id.webview);

        webView = (WebView) findViewById(R.id.webview);
        loadView = (LoadView) findViewById(R.id.load_view);

        webView.setBackgroundColor(0xFF333333);

        WebSettings settings = webView.getSettings();

        settings.setDatabaseEnabled(true);
        // Serves cached pages when available and fetches from the network only otherwise. refresh
        // switches this to LOAD_DEFAULT.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);


        webView.getSettings().setDomStorageEnabled(true);         // 开启 DOM storage API
        webView.getSettings().setJavaScriptEnabled(true);

        // setMixedContentMode exists only from API 21. Compatibility mode lets an HTTPS page load
        // some HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Above 80 percent the spinner stops. The result script is injected only at
                // exactly 100 and only on a result page, so partly loaded pages are not read.
                if (newProgress > 80) {
                    Log.d("SpeedTest>>", "Progress  100 :" + view.getUrl());
                    loadView.stopRotation();
                    if (view.getUrl().contains("/result/") && newProgress == 100) {
                        // The script takes the first four numbers in the finished results
                        // container as delay, jitter, down and up. It takes the primary and
                        // secondary headings of the host display as the server and ISP
                        // name/address pairs, then calls the bridge registered below.
                        view.loadUrl("javascript:function get_result(){var result = document.getElementsByClassName('results-container results-container-stage-finished')[0];var QUERY_BASES = result.getElementsByClassName('number monochrome-primary');var host = document.getElementsByClassName('host-display-transition')[0];var primary = host.getElementsByClassName('gauge-heading monochrome-primary');var secondary = host.getElementsByClassName('gauge-heading monochrome-secondary');window.java.callJava(QUERY_BASES[0].innerText,QUERY_BASES[1].innerText,QUERY_BASES[2].innerText,QUERY_BASES[3].innerText,primary[0].innerText,secondary[0].innerText,primary[1].innerText,secondary[1].innerText);}get_result();");
                    }
                }
            }

        });


        Log.d("SpeedTest>>", "Load start!");

        webView.addJavascriptInterface(this, "java");// exposes this activity to the page as window.java
        webView.loadUrl(InitConfigLoader.getSpeedGgUrl());





    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the previous WebView page when one exists. Only with no WebView history
        // left does it fall through and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void refresh(View view) {
        // Switches to normal caching and clears history so back will close the activity, then
        // reloads the start URL.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.stopLoading();
        webView.clearHistory();
        webView.loadUrl(InitConfigLoader.getSpeedGgUrl());
    }
}
