/*
 * Binds the NR-ARFCN query activity: bindFrom stores a query layout group, a KeyValueFormView for
 * results, an input field and a web view, then makes this binder the listener for the info icon
 * and the query text. onClick forwards those two ids to img_info and tv_query on the saved
 * activity.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.view.KeyValueFormView;

public class NrArfcnActivityBinder implements ViewBinder<NrArfcnActivity>, View.OnClickListener {
  private NrArfcnActivity target;

  public <T extends View> T findView(Object container, int id) {
    if (container instanceof View) {
      return ((View) container).findViewById(id);
    } else if (container instanceof Activity) {
      return ((Activity) container).findViewById(id);
    } else if (container instanceof Dialog) {
      return ((Dialog) container).findViewById(id);
    } else {
      return null;
    }
  }

  /**
   * Using the activity as container requires its content view to be set; otherwise the lookups
   * return null and setting the info listener throws NullPointerException.
   */
  public void bind(NrArfcnActivity target) {
    bindFrom(target, target);
  }

  public void bindFrom(NrArfcnActivity target, Object container) {
    this.target = target;
    target.layout_query = (ViewGroup) findView(container, R.id.layout_query);
    target.key_value_result = (KeyValueFormView) findView(container, R.id.key_value_result);
    target.edit_text = (EditText) findView(container, R.id.edit_text);
    target.web_view = (WebView) findView(container, R.id.web_view);
    findView(container, R.id.img_info).setOnClickListener(this);
    findView(container, R.id.tv_query).setOnClickListener(this);
  }

  public void onClick(View v) {
    // Clicks from any other id fall to default and are dropped.
    switch (v.getId()) {
      case R.id.img_info: {
        this.target.img_info();
        break;
      }
      case R.id.tv_query: {
        this.target.tv_query();
        break;
      }
      default: {
        break;
      }
    }
  }
}
