/*
 * Offers two panels for LTE channel numbers: a bundled HTML reference table in a WebView and a
 * query form. The info button and the back key toggle between them, so back from the table returns
 * to the form. A query parses the typed number, looks it up with EarfcnUtil, and shows the
 * matching details as key/value rows with the band name added.
 */
package make.more.r2d2.cellular_z.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import lib.view.bind.annotation.ViewInject;
import lib.view.bind.annotation.OnViewClick;

import java.util.ArrayList;

import make.more.r2d2.cellular.EarfcnUtil;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.KeyValueFormView;

/**
 * EARFCN查询Activity
 */
public class EarfcnActivity extends BaseActivity {

    @ViewInject(R.class)
    WebView web_view;
    @ViewInject(R.class)
    ViewGroup layout_query;
    @ViewInject(R.class)
    EditText edit_text;
    @ViewInject(R.class)
    KeyValueFormView key_value_result;

    public void finishActivity(View ignored) {
        finish();
    }

    @OnViewClick(R.class)
    void img_info() {
        // Shows exactly one panel at a time, swapping the table and the query form.
        if (web_view.getVisibility() == View.GONE) {
            web_view.setVisibility(View.VISIBLE);
            layout_query.setVisibility(View.GONE);
        } else {
            web_view.setVisibility(View.GONE);
            layout_query.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the table is shown, back returns to the query form instead of leaving.
        if (web_view.getVisibility() == View.VISIBLE) {
            img_info();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earfcn);
        applyBottomInset(R.id.web_view);
        applyBottomInset(R.id.layout_query);
        new EarfcnActivityBinder().bind(this);

        // Two equal columns for keys and values, without divider lines, with 13dp text for both.
        key_value_result.setColumnWeights(new int[]{1, 1});
        key_value_result.setDrawDivider(false);
        key_value_result.setEmptyMsg(getResources().getString(R.string.not_found));
        TextPaint keyPaint = key_value_result.getKeyPaint();
        keyPaint.setTextSize(ViewUtils.dpToPx(this, 13.0F));
        key_value_result.setKeyPaint(keyPaint);
        TextPaint valuePaint = key_value_result.getValuePaint();
        valuePaint.setTextSize(ViewUtils.dpToPx(this, 13.0F));
        key_value_result.setValuePaint(valuePaint);

        web_view.getSettings().setSupportZoom(true);
        web_view.getSettings().setBuiltInZoomControls(true);
        web_view.getSettings().setDisplayZoomControls(false);
        // Wide viewport lets the bundled table be laid out at full width and zoomed out to fit.
        web_view.getSettings().setUseWideViewPort(true);
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.loadUrl("file:///android_asset/EARFCN.htm");
    }

    @OnViewClick(R.class)
    void tv_query() {
        Editable text = edit_text.getText();
        // Empty input does nothing, leaving any earlier result on screen.
        if (text == null || text.length() <= 0) {
            return;
        }
        key_value_result.setVisibility(View.VISIBLE);
        try {
            // Non-numeric input, or a number outside the int range, is printed and clears the
            // previous result.
            int earfcn = Integer.parseInt(text.toString());
            EarfcnUtil.EarfcnInfo earfcnInfo = EarfcnUtil.findInfo(earfcn);
            if (earfcnInfo != null) {
                // Both inserts use index 2, so "NAME" ends up before the band name: a list [a, b,
                // c, d] becomes [a, b, "NAME", band, c, d].
                ArrayList<String> desc = earfcnInfo.desc();
                desc.add(2, earfcnInfo.band.name);
                desc.add(2, "NAME");
                key_value_result.setContent(desc);
            } else {
                // No info for this number, so the form gets null content, the same as when parsing
                // fails.
                key_value_result.setContent(null);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            key_value_result.setContent(null);
        }
    }
}
