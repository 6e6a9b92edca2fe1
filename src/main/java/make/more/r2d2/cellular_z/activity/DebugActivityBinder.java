/*
 * Binds the debug activity: a slot radio group and a description text are stored on the activity,
 * and the loop and export icons get this binder as listener, which forwards their clicks to
 * img_loop and img_export. The fields are set before the listeners, so the radio group and text
 * are already assigned by the time either icon can be clicked.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class DebugActivityBinder implements ViewBinder<DebugActivity>, View.OnClickListener {
  private DebugActivity target;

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

  public void bind(DebugActivity target) {
    bindFrom(target, target);
  }

  public void bindFrom(DebugActivity target, Object container) {
    this.target = target;
    target.radio_group_slot = (RadioGroup) findView(container, R.id.radio_group_slot);
    target.tv_desc = (TextView) findView(container, R.id.tv_desc);
    findView(container, R.id.img_loop).setOnClickListener(this);
    findView(container, R.id.img_export).setOnClickListener(this);
  }

  public void onClick(View v) {
    // Unknown ids hit the default branch and do nothing.
    switch (v.getId()) {
      case R.id.img_export: {
        this.target.img_export();
        break;
      }
      case R.id.img_loop: {
        this.target.img_loop();
        break;
      }
      default: {
        break;
      }
    }
  }
}
