/*
 * Fills a CSV selection row holder with its folder, file and next icons and its name text, all by
 * id; no view in this holder gets a click listener, so binding only sets fields.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class CsvSelectMyViewHolderBinder implements ViewBinder<CsvSelectActivity.MyViewHolder>, View.OnClickListener {
  private CsvSelectActivity.MyViewHolder target;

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
   * With the holder as container, each field ends up null unless the holder is itself a View,
   * Activity or Dialog, because findView returns null for other objects and null casts to any view
   * type without error.
   */
  public void bind(CsvSelectActivity.MyViewHolder target) {
    bindFrom(target, target);
  }

  public void bindFrom(CsvSelectActivity.MyViewHolder target, Object container) {
    this.target = target;
    target.img_folder = (ImageView) findView(container, R.id.img_folder);
    target.img_file = (ImageView) findView(container, R.id.img_file);
    target.img_next = (ImageView) findView(container, R.id.img_next);
    target.tv_name = (TextView) findView(container, R.id.tv_name);
  }

  public void onClick(View v) {
  }
}
