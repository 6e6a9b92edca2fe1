/*
 * Binds the document activity's web view and title text and sends clicks on the share icon to its
 * img_share method. bindFrom records the activity before registering the listener, since onClick
 * calls through that stored reference.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class DocActivityBinder implements ViewBinder<DocActivity>, View.OnClickListener {
  private DocActivity target;

  /**
   * A container that is not a View, Activity or Dialog makes every lookup return null, and setting
   * the share icon's listener then throws NullPointerException.
   */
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

  public void bind(DocActivity target) {
    bindFrom(target, target);
  }

  public void bindFrom(DocActivity target, Object container) {
    this.target = target;
    target.web_view = (WebView) findView(container, R.id.web_view);
    target.tv_title = (TextView) findView(container, R.id.tv_title);
    findView(container, R.id.img_share).setOnClickListener(this);
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.img_share: {
        this.target.img_share();
        break;
      }
      default: {
        break;
      }
    }
  }
}
