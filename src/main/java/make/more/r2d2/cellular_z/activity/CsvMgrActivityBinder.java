/*
 * Links the CSV management screen to its layout: bindFrom keeps the title text views for the NR,
 * LTE, GSM, WCDMA and CDMA sections and hooks up an info icon plus delete, search, add and map
 * buttons for each section, twenty-one clickable views in all. onClick maps each id to the
 * matching no-argument method on the activity. The target is stored before any listener is set, so
 * once bindFrom has registered a listener, onClick always has a target to call.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import lib.app.view.binding.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class CsvMgrActivityBinder implements ViewBinder<CsvMgrActivity>, View.OnClickListener {
  private CsvMgrActivity target;

  /**
   * The generic return type is inferred from the caller, so the result is unchecked until the cast
   * in bindFrom; a view of the wrong class under an id surfaces there as ClassCastException.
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

  /**
   * bind uses the activity itself as container, which fits a call after its content view is set;
   * before that, lookups return null and setting the first listener throws NullPointerException.
   */
  public void bind(CsvMgrActivity target) {
    bindFrom(target, target);
  }

  public void bindFrom(CsvMgrActivity target, Object container) {
    // Every listener registered below is this binder, and onClick resolves clicks through this
    // field; binding another activity with the same binder would send clicks from the earlier
    // views to the new target too.
    this.target = target;
    target.nr_title = (TextView) findView(container, R.id.nr_title);
    target.lte_title = (TextView) findView(container, R.id.lte_title);
    target.gsm_title = (TextView) findView(container, R.id.gsm_title);
    target.wcdma_title = (TextView) findView(container, R.id.wcdma_title);
    target.cdma_title = (TextView) findView(container, R.id.cdma_title);
    // Each lookup must find a view, since setOnClickListener on a null result throws
    // NullPointerException and leaves the remaining buttons without listeners.
    findView(container, R.id.img_info).setOnClickListener(this);
    findView(container, R.id.nr_del).setOnClickListener(this);
    findView(container, R.id.nr_search).setOnClickListener(this);
    findView(container, R.id.nr_add).setOnClickListener(this);
    findView(container, R.id.nr_map).setOnClickListener(this);
    findView(container, R.id.lte_del).setOnClickListener(this);
    findView(container, R.id.lte_search).setOnClickListener(this);
    findView(container, R.id.lte_add).setOnClickListener(this);
    findView(container, R.id.lte_map).setOnClickListener(this);
    findView(container, R.id.gsm_del).setOnClickListener(this);
    findView(container, R.id.gsm_search).setOnClickListener(this);
    findView(container, R.id.gsm_add).setOnClickListener(this);
    findView(container, R.id.gsm_map).setOnClickListener(this);
    findView(container, R.id.wcdma_del).setOnClickListener(this);
    findView(container, R.id.wcdma_search).setOnClickListener(this);
    findView(container, R.id.wcdma_add).setOnClickListener(this);
    findView(container, R.id.wcdma_map).setOnClickListener(this);
    findView(container, R.id.cdma_del).setOnClickListener(this);
    findView(container, R.id.cdma_search).setOnClickListener(this);
    findView(container, R.id.cdma_add).setOnClickListener(this);
    findView(container, R.id.cdma_map).setOnClickListener(this);
  }

  public void onClick(View v) {
    // Case order has no effect on dispatch; any id not listed falls to default and is ignored.
    switch (v.getId()) {
      case R.id.cdma_add: {
        this.target.cdma_add();
        break;
      }
      case R.id.cdma_del: {
        this.target.cdma_del();
        break;
      }
      case R.id.cdma_map: {
        this.target.cdma_map();
        break;
      }
      case R.id.cdma_search: {
        this.target.cdma_search();
        break;
      }
      case R.id.gsm_add: {
        this.target.gsm_add();
        break;
      }
      case R.id.gsm_del: {
        this.target.gsm_del();
        break;
      }
      case R.id.gsm_map: {
        this.target.gsm_map();
        break;
      }
      case R.id.gsm_search: {
        this.target.gsm_search();
        break;
      }
      case R.id.img_info: {
        this.target.img_info();
        break;
      }
      case R.id.lte_add: {
        this.target.lte_add();
        break;
      }
      case R.id.lte_del: {
        this.target.lte_del();
        break;
      }
      case R.id.lte_map: {
        this.target.lte_map();
        break;
      }
      case R.id.lte_search: {
        this.target.lte_search();
        break;
      }
      case R.id.nr_add: {
        this.target.nr_add();
        break;
      }
      case R.id.nr_del: {
        this.target.nr_del();
        break;
      }
      case R.id.nr_map: {
        this.target.nr_map();
        break;
      }
      case R.id.nr_search: {
        this.target.nr_search();
        break;
      }
      case R.id.wcdma_add: {
        this.target.wcdma_add();
        break;
      }
      case R.id.wcdma_del: {
        this.target.wcdma_del();
        break;
      }
      case R.id.wcdma_map: {
        this.target.wcdma_map();
        break;
      }
      case R.id.wcdma_search: {
        this.target.wcdma_search();
        break;
      }
      default: {
        break;
      }
    }
  }
}
