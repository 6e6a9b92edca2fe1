/*
 * Connects a cached-file row holder to its views: bindFrom fills six image fields and one text
 * field by id, then registers this binder as click listener on the play, share and delete icons.
 * onClick sends each click to the holder method of the same name, passing the clicked view.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class CacheFileViewHolderBinder implements ViewBinder<CacheFileMgrActivity.FileViewHolder>, View.OnClickListener {
  private CacheFileMgrActivity.FileViewHolder target;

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

  public void bind(CacheFileMgrActivity.FileViewHolder target) {
    // The holder is passed as its own container, so lookups only succeed when it is itself a View,
    // Activity or Dialog; otherwise findView returns null and the first setOnClickListener throws
    // NullPointerException.
    bindFrom(target, target);
  }

  public void bindFrom(CacheFileMgrActivity.FileViewHolder target, Object container) {
    this.target = target;
    target.img_folder = (ImageView) findView(container, R.id.img_folder);
    target.img_file = (ImageView) findView(container, R.id.img_file);
    target.img_next = (ImageView) findView(container, R.id.img_next);
    target.img_del = (ImageView) findView(container, R.id.img_del);
    target.img_share = (ImageView) findView(container, R.id.img_share);
    target.img_play = (ImageView) findView(container, R.id.img_play);
    target.tv_name = (TextView) findView(container, R.id.tv_name);
    // This second lookup for the same id returns the view already stored in img_play, so the field
    // and the listener refer to one view.
    findView(container, R.id.img_play).setOnClickListener(this);
    findView(container, R.id.img_share).setOnClickListener(this);
    findView(container, R.id.img_del).setOnClickListener(this);
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.img_del: {
        this.target.img_del(v);
        break;
      }
      case R.id.img_play: {
        this.target.img_play(v);
        break;
      }
      case R.id.img_share: {
        this.target.img_share(v);
        break;
      }
      default: {
        break;
      }
    }
  }
}
