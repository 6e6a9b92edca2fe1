/*
 * Looks up the NR ARFCN the user types using NR_ArfcnUtil and lists each match as rows in a
 * two-column key/value form. img_info swaps between a bundled HTML reference page and the query
 * layout. The back key first closes that page before leaving the activity.
 */
package make.more.r2d2.cellular_z.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.inject.view.annotation.OnClick;
import com.inject.view.annotation.ViewInject;

import java.util.ArrayList;

import make.more.r2d2.cellular.NR_ArfcnUtil;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.KeyValueFormView;

public class NrArfcnActivity extends BaseActivity {

    @ViewInject(R.class)
    EditText edit_text;
    @ViewInject(R.class)
    KeyValueFormView key_value_result;
    @ViewInject(R.class)
    WebView web_view;
    @ViewInject(R.class)
    ViewGroup layout_query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nrarfcn);
        applyBottomInset(R.id.web_view);
        applyBottomInset(R.id.layout_query);
        new NrArfcnActivityBinder().bind(this);

        // Two equal columns without dividers; the not_found text is the form's empty message.
        key_value_result.setColumnWeights(new int[]{1, 1});
        key_value_result.setDrawDivider(false);
        key_value_result.setEmptyMsg(getResources().getString(R.string.not_found));

        // The key and value paints are fetched, set to 13 dp text size and written back.
        TextPaint keyPaint = key_value_result.getKeyPaint();
        keyPaint.setTextSize(ViewUtils.dpToPx(this, 13));
        key_value_result.setKeyPaint(keyPaint);
        TextPaint valuePaint = key_value_result.getValuePaint();
        valuePaint.setTextSize(ViewUtils.dpToPx(this, 13));
        key_value_result.setValuePaint(valuePaint);

        web_view.getSettings().setSupportZoom(true);
        web_view.getSettings().setBuiltInZoomControls(true);
        web_view.getSettings().setDisplayZoomControls(false);
        // Wide viewport with overview mode starts the page zoomed out to fit its width, and pinch
        // zoom works without on-screen controls.
        web_view.getSettings().setUseWideViewPort(true);
        web_view.getSettings().setLoadWithOverviewMode(true);

        web_view.loadUrl("file:///android_asset/NR_ARFCN.htm");
    }

    @OnClick(R.class)
    void tv_query() {
        Editable text = edit_text.getText();
        // Empty input does nothing. Non-numeric or out-of-range input logs the
        // NumberFormatException and clears the previous result.
        if (text != null && text.length() > 0) {
            // Made visible before parsing, so any non-empty query shows its outcome.
            key_value_result.setVisibility(View.VISIBLE);
            try {
                ArrayList<NR_ArfcnUtil.NrArfcnInfo> infos = NR_ArfcnUtil.getArfcnInfos(Integer.parseInt(text.toString()));
                if (infos != null && infos.size() > 0) {
                    ArrayList<String> data = new ArrayList<>();
                    for (int i = 0; i < infos.size(); i++) {
                        NR_ArfcnUtil.NrArfcnInfo info = infos.get(i);
                        // Every result after the first is preceded by two empty entries, one blank
                        // row across both columns.
                        if (i > 0) {
                            data.add("");
                            data.add("");
                        }
                        data.addAll(info.desc());
                    }
                    key_value_result.setContent(data);
                } else {
                    key_value_result.setContent(null);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                key_value_result.setContent(null);
            }
        }
    }

    @OnClick(R.class)
    void img_info() {
        // Exactly one of the web view and the query layout is visible after each toggle.
        if (web_view.getVisibility() == View.GONE) {
            web_view.setVisibility(View.VISIBLE);
            layout_query.setVisibility(View.GONE);
        } else {
            web_view.setVisibility(View.GONE);
            layout_query.setVisibility(View.VISIBLE);
        }
    }

    public void finishActivity(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the reference page is open, back returns to the query layout instead of closing
        // the activity.
        if (web_view.getVisibility() == View.VISIBLE) {
            img_info();
        } else {
            super.onBackPressed();
        }
    }
}
