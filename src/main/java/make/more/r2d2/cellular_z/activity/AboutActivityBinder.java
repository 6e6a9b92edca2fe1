/*
 * Connects the AboutActivity layout to the activity. bind looks up views by resource id, stores
 * eight of them in the target's fields, and registers this object as the click listener on
 * twenty-one views. onClick then routes each click by view id to the target method with the same
 * name. The target reference that bind saves is the only state shared between the two methods.
 * bind must run after the layout is set and before any click, and because listeners are attached
 * only inside bind, after the target is saved, that order holds.
 */
package make.more.r2d2.cellular_z.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import binder.view.core.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class AboutActivityBinder implements ViewBinder<AboutActivity>, View.OnClickListener{
    /**
     * Set by bind before any listener is attached and read by onClick on every click, so clicks on
     * views wired by this instance find it set.
     */
    private AboutActivity aboutActivity;
    // Resolves a view by id from a View, Activity or Dialog source.
    public <T extends View> T findView(Object source, int id){
        // The checks run View, then Activity, then Dialog; none of these types extends another, so
        // the order does not change the result. T is inferred from the caller's assignment, so a
        // view of the wrong class fails with ClassCastException at that assignment rather than
        // here.
        if (source instanceof View){
            return ((View)source).findViewById(id);
        }
        if (source instanceof Activity){
            return ((Activity)source).findViewById(id);
        }
        if (source instanceof Dialog){
            return ((Dialog)source).findViewById(id);
        }
        // Any other source, including null, yields null. bind dereferences the result at once, so
        // source must be one of the three types and must contain every id it asks for.
        return null;
    }
    @Override
    public void bind(AboutActivity target){
    // The activity is its own lookup root, so its content view must already be set; otherwise
    // findViewById finds nothing.
    bind(target, target);}
    @Override
    public void bind(AboutActivity target, Object source){
        this.aboutActivity = target;
        // Fields are filled first. Ids such as imageView, layout_base_vip, tv_version, tv_pro and
        // tv_qq_group are looked up a second time below, only to attach the listener.
        target.tv_version = findView(source,R.id.tv_version);
        target.tv_member_state = findView(source,R.id.tv_member_state);
        target.tv_pro = findView(source,R.id.tv_pro);
        target.tv_qq_group = findView(source,R.id.tv_qq_group);
        target.imageView = findView(source,R.id.imageView);
        target.layout_base_vip = findView(source,R.id.layout_base_vip);
        target.layout_base_data = findView(source,R.id.layout_base_data);
        target.layout_auto_save = findView(source,R.id.layout_auto_save);
        // Every id here must exist in the layout: a missing one returns null, the chained
        // setOnClickListener throws NullPointerException, and the remaining listeners are never
        // attached.
        findView(source,R.id.imageView).setOnClickListener(this);
        findView(source,R.id.bto_manual).setOnClickListener(this);
        findView(source,R.id.bto_pre_path).setOnClickListener(this);
        findView(source,R.id.bto_sensor).setOnClickListener(this);
        findView(source,R.id.read_map).setOnClickListener(this);
        findView(source,R.id.speed_test).setOnClickListener(this);
        findView(source,R.id.nrarfcn_query).setOnClickListener(this);
        findView(source,R.id.earfcn_query).setOnClickListener(this);
        findView(source,R.id.arfcn_query).setOnClickListener(this);
        findView(source,R.id.layout_base_vip).setOnClickListener(this);
        findView(source,R.id.layout_base_data).setOnClickListener(this);
        findView(source,R.id.layout_auto_save).setOnClickListener(this);
        findView(source,R.id.layout_play_back).setOnClickListener(this);
        findView(source,R.id.tv_version).setOnClickListener(this);
        findView(source,R.id.tv_pro).setOnClickListener(this);
        findView(source,R.id.img_share).setOnClickListener(this);
        findView(source,R.id.tv_feedback).setOnClickListener(this);
        findView(source,R.id.tv_help).setOnClickListener(this);
        findView(source,R.id.tv_doc).setOnClickListener(this);
        findView(source,R.id.tv_qq_group).setOnClickListener(this);
        findView(source,R.id.tv_privacy_policy).setOnClickListener(this);
    }
    @Override
    public void onClick(View view){
        // The case order differs from the registration order, but the ids are distinct, so each
        // registered view reaches exactly one target method; for example, a tap on tv_feedback
        // calls tv_feedback().
        switch (view.getId()){
            case R.id.imageView:{
                aboutActivity.imageView();
            } break;
            case R.id.layout_base_vip:{
                aboutActivity.layout_base_vip();
            } break;
            case R.id.layout_base_data:{
                aboutActivity.layout_base_data();
            } break;
            case R.id.layout_auto_save:{
                aboutActivity.layout_auto_save();
            } break;
            case R.id.bto_manual:{
                aboutActivity.bto_manual();
            } break;
            case R.id.bto_pre_path:{
                aboutActivity.bto_pre_path();
            } break;
            case R.id.bto_sensor:{
                aboutActivity.bto_sensor();
            } break;
            case R.id.read_map:{
                aboutActivity.read_map();
            } break;
            case R.id.speed_test:{
                aboutActivity.speed_test();
            } break;
            case R.id.nrarfcn_query:{
                aboutActivity.nrarfcn_query();
            } break;
            case R.id.earfcn_query:{
                aboutActivity.earfcn_query();
            } break;
            case R.id.arfcn_query:{
                aboutActivity.arfcn_query();
            } break;
            case R.id.layout_play_back:{
                aboutActivity.layout_play_back();
            } break;
            case R.id.tv_version:{
                aboutActivity.tv_version();
            } break;
            case R.id.tv_pro:{
                aboutActivity.tv_pro();
            } break;
            case R.id.img_share:{
                aboutActivity.img_share();
            } break;
            case R.id.tv_feedback:{
                aboutActivity.tv_feedback();
            } break;
            case R.id.tv_help:{
                aboutActivity.tv_help();
            } break;
            case R.id.tv_doc:{
                aboutActivity.tv_doc();
            } break;
            case R.id.tv_qq_group:{
                aboutActivity.tv_qq_group();
            } break;
            case R.id.tv_privacy_policy:{
                aboutActivity.tv_privacy_policy();
            } break;
            // Ids that bind never registered land here and are ignored.
            default:break;
        }
    }
}
