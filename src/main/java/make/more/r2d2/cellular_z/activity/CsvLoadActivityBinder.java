/*
 * Wires CsvLoadActivity. bind fills six of the target's fields, among them edit_text and the
 * layout_input, layout_key_need and layout_key_all containers, and registers this object for
 * clicks on img_info, tv_load and tv_load_data. onClick dispatches those clicks to the target
 * methods with matching names. The binder keeps the target from bind, and every click reads it.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import binder.view.core.api.ViewBinder;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.view.FlowRadioGroupCenter;

public class CsvLoadActivityBinder implements ViewBinder<CsvLoadActivity>, View.OnClickListener{
    private CsvLoadActivity csvLoadActivity;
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
        // Any source that is not a View, Activity or Dialog gives null, which bind dereferences at
        // once.
        return null;
    }
    @Override
    public void bind(CsvLoadActivity target){
    // Uses the activity as its own lookup root; its layout must already be set.
    bind(target, target);}
    @Override
    public void bind(CsvLoadActivity target, Object source){
        this.csvLoadActivity = target;
        target.edit_text = findView(source,R.id.edit_text);
        // tv_load_data is kept here and also made clickable below; the second lookup on the same
        // source finds the same view again.
        target.tv_load_data = findView(source,R.id.tv_load_data);
        target.tv_lte_notice = findView(source,R.id.tv_lte_notice);
        target.layout_input = findView(source,R.id.layout_input);
        target.layout_key_need = findView(source,R.id.layout_key_need);
        target.layout_key_all = findView(source,R.id.layout_key_all);
        // Each of these ids must exist: a null lookup makes setOnClickListener throw and leaves
        // the later views without listeners.
        findView(source,R.id.img_info).setOnClickListener(this);
        findView(source,R.id.tv_load).setOnClickListener(this);
        findView(source,R.id.tv_load_data).setOnClickListener(this);
    }
    @Override
    public void onClick(View view){
        // The case order (tv_load_data before tv_load) differs from the registration order, but
        // the ids are distinct, so each click reaches one method only; for example, tv_load calls
        // tv_load().
        switch (view.getId()){
            case R.id.img_info:{
                csvLoadActivity.img_info();
            } break;
            case R.id.tv_load_data:{
                csvLoadActivity.tv_load_data();
            } break;
            case R.id.tv_load:{
                csvLoadActivity.tv_load();
            } break;
            default:break;
        }
    }
}
