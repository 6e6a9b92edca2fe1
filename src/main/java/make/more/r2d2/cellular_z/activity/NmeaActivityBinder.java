/*
 * Binds the NMEA activity's list and auto-refresh check box, and routes clicks on the refresh
 * button and share icon to btn_refresh and img_share. The check box is only stored, not given a
 * listener, so changes to it reach no method through this binder.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class NmeaActivityBinder implements ViewBinder<NmeaActivity>, View.OnClickListener {
  private NmeaActivity target;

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

  public void bind(NmeaActivity target) {
    bindFrom(target, target);
  }

  public void bindFrom(NmeaActivity target, Object container) {
    this.target = target;
    target.recycler_view = (RecyclerView) findView(container, R.id.recycler_view);
    target.cbox_refresh = (CheckBox) findView(container, R.id.cbox_refresh);
    // Both listener lookups must succeed; a null result throws NullPointerException, and a failure
    // on the first leaves the share icon without a listener.
    findView(container, R.id.btn_refresh).setOnClickListener(this);
    findView(container, R.id.img_share).setOnClickListener(this);
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_refresh: {
        this.target.btn_refresh();
        break;
      }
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
