/*
 * Binds the map bases activity's header layout, search edit text, list, empty-state text and
 * delete icon to its fields. No view here receives this binder as listener, so onClick has nothing
 * routed to it.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class MapBasesActivityBinder implements ViewBinder<MapBasesActivity>, View.OnClickListener {
  private MapBasesActivity target;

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

  public void bind(MapBasesActivity target) {
    bindFrom(target, target);
  }

  /**
   * Each cast accepts null, so a missing id leaves the matching field null without failing here,
   * while a view of another class under an id throws ClassCastException.
   */
  public void bindFrom(MapBasesActivity target, Object container) {
    this.target = target;
    target.headLayout = (RelativeLayout) findView(container, R.id.headLayout);
    target.edit_text = (EditText) findView(container, R.id.edit_text);
    target.recycler_view = (RecyclerView) findView(container, R.id.recycler_view);
    target.tv_no_data = (TextView) findView(container, R.id.tv_no_data);
    target.img_del = (ImageView) findView(container, R.id.img_del);
  }

  public void onClick(View v) {
  }
}
