/*
 * Wires the ArfcnActivity layout to the activity. bind stores four views, including the web view
 * and the key-value result view, in the target's fields. It also makes this object the click
 * handler for img_info and tv_query, and onClick forwards those two clicks to the target methods
 * with the same names, using the reference that bind saved.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import binder.view.core.api.ViewBinder;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.view.KeyValueFormView;

public class ArfcnActivityBinder implements ViewBinder<ArfcnActivity>, View.OnClickListener{
    private ArfcnActivity arfcnActivity;
    // Resolves a view by id from a View, Activity or Dialog source.
    public <T extends View> T findView(Object source, int id){
        if (source instanceof View){
            return ((View)source).findViewById(id);
        }
        if (source instanceof Activity){
            return ((Activity)source).findViewById(id);
        }
        if (source instanceof Dialog){
            return ((Dialog)source).findViewById(id);
        }
        // Null for any other source; bind would then fail on its first setOnClickListener, because
        // it uses the result directly.
        return null;
    }
    @Override
    public void bind(ArfcnActivity target){
    // Uses the activity itself as the lookup root, so its layout must be set before this call.
    bind(target, target);}
    @Override
    public void bind(ArfcnActivity target, Object source){
        this.arfcnActivity = target;
        target.layout_query = findView(source,R.id.layout_query);
        target.key_value_result = findView(source,R.id.key_value_result);
        target.edit_text = findView(source,R.id.edit_text);
        target.web_view = findView(source,R.id.web_view);
        // img_info and tv_query are not kept in fields; they are looked up here only to receive
        // clicks.
        findView(source,R.id.img_info).setOnClickListener(this);
        findView(source,R.id.tv_query).setOnClickListener(this);
    }
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.img_info:{
                arfcnActivity.img_info();
            } break;
            case R.id.tv_query:{
                arfcnActivity.tv_query();
            } break;
            // Any id other than the two registered ones is ignored.
            default:break;
        }
    }
}
