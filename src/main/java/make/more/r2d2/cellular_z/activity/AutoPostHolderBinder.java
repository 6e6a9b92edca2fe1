/*
 * Wires a post list holder to its layout: bindFrom looks up three text views by id into the
 * holder's fields and makes this binder the click listener of the delete icon, and onClick routes
 * that click back to the holder's img_del with the clicked view. bindFrom must run before any
 * click, since onClick reads the stored target.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class AutoPostHolderBinder implements ViewBinder<AutoPostMgrActivity.PostHolder>, View.OnClickListener {
  private AutoPostMgrActivity.PostHolder target;

  /**
   * Picks the lookup by container kind, checking View, then Activity, then Dialog; any other
   * object yields null.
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

  public void bind(AutoPostMgrActivity.PostHolder target) {
    bindFrom(target, target);
  }

  public void bindFrom(AutoPostMgrActivity.PostHolder target, Object container) {
    this.target = target;
    target.tv_type = (TextView) findView(container, R.id.tv_type);
    target.tv_count = (TextView) findView(container, R.id.tv_count);
    target.tv_url = (TextView) findView(container, R.id.tv_url);
    findView(container, R.id.img_del).setOnClickListener(this);
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.img_del: {
        this.target.img_del(v);
        break;
      }
      default: {
        break;
      }
    }
  }
}
