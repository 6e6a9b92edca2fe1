/*
 * Binds the CSV selection activity's list and empty-state text, and forwards clicks on the info
 * icon to the activity's img_info. When bind is used, the activity serves as its own lookup
 * container, so its layout must already be in place.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class CsvSelectActivityBinder implements ViewBinder<CsvSelectActivity>, View.OnClickListener {
  private CsvSelectActivity target;

  /**
   * Lookups go through View, Activity or Dialog in that order; anything else gives null, which the
   * casts in bindFrom pass through unchanged.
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

  public void bind(CsvSelectActivity target) {
    bindFrom(target, target);
  }

  public void bindFrom(CsvSelectActivity target, Object container) {
    this.target = target;
    target.recycler_view = (RecyclerView) findView(container, R.id.recycler_view);
    target.tv_no_data = (TextView) findView(container, R.id.tv_no_data);
    findView(container, R.id.img_info).setOnClickListener(this);
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.img_info: {
        this.target.img_info();
        break;
      }
      default: {
        break;
      }
    }
  }
}
