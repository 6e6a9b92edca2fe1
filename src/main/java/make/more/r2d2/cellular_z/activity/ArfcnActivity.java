/*
 * Provides an ARFCN lookup screen. A typed number is passed to ArfcnUtil.getArfcnInfos, and the
 * returned entries are shown as text lines in a KeyValueFormView. An info button swaps between the
 * query layout and a bundled HTML reference page in the WebView. The back key returns from that
 * page to the query layout before it can close the activity.
 */
package make.more.r2d2.cellular_z.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import inject.view.binding.annotation.ClickInject;
import inject.view.binding.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular.ArfcnUtil;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.KeyValueFormView;

public class ArfcnActivity extends BaseActivity {

	@ViewInject(R.class)
	WebView web_view;
	@ViewInject(R.class)
	EditText edit_text;
	@ViewInject(R.class)
	KeyValueFormView key_value_result;
	@ViewInject(R.class)
	ViewGroup layout_query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arfcn);
		applyBottomInset(R.id.web_view);
		applyBottomInset(R.id.layout_query);
		new ArfcnActivityBinder().bind(this);

		// Two equal columns, no divider, and a not-found message for when there is nothing to
		// show.
		key_value_result.setColumnWeights(new int[]{1,1});
		key_value_result.setDrawDivider(false);
		key_value_result.setEmptyMsg(getResources().getString(R.string.not_found));
		// Each paint is fetched, resized to 13 dp converted to pixels, and then set back on the
		// view.
		TextPaint key_paint = key_value_result.getKeyPaint();
		key_paint.setTextSize(ViewUtils.dpToPx(this, 13.0f));
		key_value_result.setKeyPaint(key_paint);
		TextPaint value_paint = key_value_result.getValuePaint();
		value_paint.setTextSize(ViewUtils.dpToPx(this, 13.0f));
		key_value_result.setValuePaint(value_paint);

		web_view.getSettings().setSupportZoom(true);
		web_view.getSettings().setBuiltInZoomControls(true);
		web_view.getSettings().setDisplayZoomControls(false);

		// Wide viewport with overview mode opens the reference page fitted to the screen width.
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		web_view.getSettings().setUseWideViewPort(true);
		web_view.getSettings().setLoadWithOverviewMode(true);

		web_view.loadUrl("file:///android_asset/ARFCN.htm");
	}

	@ClickInject(R.class)
	void tv_query() {
		Editable editable = edit_text.getText();
		// Empty input is ignored. Non-numeric input throws NumberFormatException, which is
		// printed and clears the result view, after it has already been made visible.
		if(editable == null || editable.length() <= 0) {
			return;
		}
		key_value_result.setVisibility(View.VISIBLE);
		try {
			ArfcnUtil.ArfcnInfo[] infoMap = ArfcnUtil.getArfcnInfos(Integer.parseInt(editable.toString()));
			// Only the first entry decides whether anything is found; the second is appended only
			// when the first exists.
			if(infoMap[0] != null) {
				ArrayList<String> arrayList = new ArrayList<>();
				List<String> list = infoMap[0].desc();
				// Removing index 2 twice drops the third and fourth items, because the fourth
				// shifts into index 2 after the first removal; e.g. [a,b,c,d,e] becomes [a,b,e].
				// desc() must therefore return a list that allows removal and has at least four
				// items.
				list.remove(2);
				list.remove(2);
				arrayList.addAll(list);
				if(infoMap[1] != null) {
					// Two empty strings separate the second entry's items from the first entry's.
					arrayList.add("");
					arrayList.add("");
					list = infoMap[1].desc();
					list.remove(2);
					list.remove(2);
					arrayList.addAll(list);
				}
				key_value_result.setContent(arrayList);
			} else {
				key_value_result.setContent(null);
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			key_value_result.setContent(null);
		}
	}

	@ClickInject(R.class)
	void img_info() {
		if(web_view.getVisibility() == View.GONE) {
			web_view.setVisibility(View.VISIBLE);
			layout_query.setVisibility(View.GONE);
		} else {
			web_view.setVisibility(View.GONE);
			layout_query.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// While the reference page is showing, back toggles to the query layout instead of
		// leaving.
		if(web_view.getVisibility() == View.VISIBLE) {
			img_info();
		} else {
			super.onBackPressed();
		}
	}

	public void finishActivity(View view) {
		finish();
	}
}
