/*
 * Binds a map bases list holder by looking up its single name text view; no click listener is
 * registered.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class MapBasesMyHolderBinder implements ViewBinder<MapBasesActivity.MyHolder>, View.OnClickListener {
  private MapBasesActivity.MyHolder target;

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
   * Passing the holder as container finds the view only if the holder is a View, Activity or
   * Dialog; for any other object findView returns null and tv_name is left null.
   */
  public void bind(MapBasesActivity.MyHolder target) {
    bindFrom(target, target);
  }

  public void bindFrom(MapBasesActivity.MyHolder target, Object container) {
    this.target = target;
    target.tv_name = (TextView) findView(container, R.id.tv_name);
  }

  public void onClick(View v) {
  }
}
