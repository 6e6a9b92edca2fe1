/*
 * Binds the privacy activity's single web view by id; there are no clickable views, so onClick has
 * nothing to route.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class PrivacyActivityBinder implements ViewBinder<PrivacyActivity>, View.OnClickListener {
  private PrivacyActivity target;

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

  public void bind(PrivacyActivity target) {
    bindFrom(target, target);
  }

  /**
   * With the activity as container, web_view is null if its content view has not been set yet, and
   * a non-WebView under the id throws ClassCastException.
   */
  public void bindFrom(PrivacyActivity target, Object container) {
    this.target = target;
    target.web_view = (WebView) findView(container, R.id.web_view);
  }

  public void onClick(View v) {
  }
}
