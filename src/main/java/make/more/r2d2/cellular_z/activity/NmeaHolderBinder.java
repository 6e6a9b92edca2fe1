/*
 * Binds an NMEA list holder by storing its time and message text views; no listeners are set.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class NmeaHolderBinder implements ViewBinder<NmeaActivity.NmeaHolder>, View.OnClickListener {
  private NmeaActivity.NmeaHolder target;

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

  public void bind(NmeaActivity.NmeaHolder target) {
    bindFrom(target, target);
  }

  /**
   * bindFrom accepts a separate container, such as a row view, when the holder itself is not a
   * View; the two fields end up null when the container lacks these ids or is not a View, Activity
   * or Dialog.
   */
  public void bindFrom(NmeaActivity.NmeaHolder target, Object container) {
    this.target = target;
    target.tv_time = (TextView) findView(container, R.id.tv_time);
    target.tv_message = (TextView) findView(container, R.id.tv_message);
  }

  public void onClick(View v) {
  }
}
