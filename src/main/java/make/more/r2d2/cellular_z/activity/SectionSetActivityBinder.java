package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import binder.view.core.api.ViewBinder;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.round_corner.RoundFrame;

/**
 * Binds SectionSetActivity. bind stores twelve views on the target: the title, tv_1, tv_6, five
 * round frames and four edit fields. It also registers this object for clicks on the five frames,
 * img_info and tv_save. onClick maps each of those seven ids to the target method with the same
 * name. The target reference set in bind is the binder's only state, and every click uses it.
 */
public class SectionSetActivityBinder implements ViewBinder<SectionSetActivity>, View.OnClickListener{
    private SectionSetActivity sectionSetActivity;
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
        // Null for any other source; the registration calls below would then throw
        // NullPointerException.
        return null;
    }
    @Override
    public void bind(SectionSetActivity target){
    // The activity is its own lookup root, so its content view must be set first.
    bind(target, target);}
    @Override
    public void bind(SectionSetActivity target, Object source){
        this.sectionSetActivity = target;
        target.tv_title = findView(source,R.id.tv_title);
        target.tv_1 = findView(source,R.id.tv_1);
        target.tv_6 = findView(source,R.id.tv_6);
        // Each round frame is stored and later made clickable under the same id, so field and
        // listener refer to one view.
        target.round_0 = findView(source,R.id.round_0);
        target.round_1 = findView(source,R.id.round_1);
        target.round_2 = findView(source,R.id.round_2);
        target.round_3 = findView(source,R.id.round_3);
        target.round_4 = findView(source,R.id.round_4);
        // The edit fields are numbered from 2 to 5; no edit_text1 is bound here.
        target.edit_text2 = findView(source,R.id.edit_text2);
        target.edit_text3 = findView(source,R.id.edit_text3);
        target.edit_text4 = findView(source,R.id.edit_text4);
        target.edit_text5 = findView(source,R.id.edit_text5);
        // All seven ids must be present: the first missing one stops the binding with a
        // NullPointerException, and the listeners after it are never set.
        findView(source,R.id.round_0).setOnClickListener(this);
        findView(source,R.id.round_1).setOnClickListener(this);
        findView(source,R.id.round_2).setOnClickListener(this);
        findView(source,R.id.round_3).setOnClickListener(this);
        findView(source,R.id.round_4).setOnClickListener(this);
        findView(source,R.id.img_info).setOnClickListener(this);
        findView(source,R.id.tv_save).setOnClickListener(this);
    }
    @Override
    public void onClick(View view){
        // Each frame has its own case; for example, a tap on round_3 calls round_3() and no other
        // frame method.
        switch (view.getId()){
            case R.id.img_info:{
                sectionSetActivity.img_info();
            } break;
            case R.id.round_0:{
                sectionSetActivity.round_0();
            } break;
            case R.id.round_1:{
                sectionSetActivity.round_1();
            } break;
            case R.id.round_2:{
                sectionSetActivity.round_2();
            } break;
            case R.id.round_3:{
                sectionSetActivity.round_3();
            } break;
            case R.id.round_4:{
                sectionSetActivity.round_4();
            } break;
            case R.id.tv_save:{
                sectionSetActivity.tv_save();
            } break;
            // Ids that were never registered are ignored.
            default:break;
        }
    }
}
