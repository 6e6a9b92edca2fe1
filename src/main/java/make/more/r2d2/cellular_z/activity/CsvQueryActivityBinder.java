/*
 * Binds the CSV query activity: bindFrom fills a title, a query layout group, a KeyValueFormView
 * for results and three edit texts, and registers this binder on the map icon and the query text
 * view. onClick turns those two clicks into calls to img_map and tv_query on the activity.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.view.KeyValueFormView;

public class CsvQueryActivityBinder implements ViewBinder<CsvQueryActivity>, View.OnClickListener {
  private CsvQueryActivity target;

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

  public void bind(CsvQueryActivity target) {
    bindFrom(target, target);
  }

  public void bindFrom(CsvQueryActivity target, Object container) {
    this.target = target;
    target.tv_title = (TextView) findView(container, R.id.tv_title);
    target.layout_query = (ViewGroup) findView(container, R.id.layout_query);
    // KeyValueFormView is an app view type; the cast throws ClassCastException if the layout puts
    // a different view class under this id.
    target.key_value_result = (KeyValueFormView) findView(container, R.id.key_value_result);
    target.edit_text1 = (EditText) findView(container, R.id.edit_text1);
    target.edit_text2 = (EditText) findView(container, R.id.edit_text2);
    target.edit_text3 = (EditText) findView(container, R.id.edit_text3);
    findView(container, R.id.img_map).setOnClickListener(this);
    findView(container, R.id.tv_query).setOnClickListener(this);
  }

  public void onClick(View v) {
    // Any id besides the two registered ones is ignored by the default branch.
    switch (v.getId()) {
      case R.id.img_map: {
        this.target.img_map();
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
