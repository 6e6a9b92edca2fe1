/*
 * Fills ColorPickerDialog's picker and sv_bar fields with views found in a source. It also becomes
 * the click listener of the two alert buttons and forwards each click to the dialog method of the
 * same name. bindFrom must run before the dialog reads those fields or a button is clicked.
 */
package make.more.r2d2.cellular_z.view;

import android.view.View;

import inject.view.bind.api.ViewBinder;

import make.more.r2d2.cellular_z.R;

public class ColorPickerDialogBinder implements ViewBinder<ColorPickerDialog>, View.OnClickListener {

    private ColorPickerDialog target;

    /**
     * Looks the id up on a View, an Activity or a Dialog, in that order, and returns null for any
     * other source type.
     */
    public <T extends View> T findView(final Object source, final int id) {
        if (source instanceof View) {
            return ((View) source).findViewById(id);
        } else if (source instanceof android.app.Activity) {
            return ((android.app.Activity) source).findViewById(id);
        } else if (source instanceof android.app.Dialog) {
            return ((android.app.Dialog) source).findViewById(id);
        }
        return null;
    }

    @Override
    public void bind(final ColorPickerDialog target) {
        bindFrom(target, target);
    }

    @Override
    public void bindFrom(final ColorPickerDialog target, final Object source) {
        // Kept for onClick, which has no other reference to the dialog.
        this.target = target;

        // Explicit casts into the dialog's typed fields; a view of a different class under this id
        // fails here.
        target.picker = (com.larswerkman.holocolorpicker.ColorPicker) findView(source, R.id.picker);
        target.sv_bar = (com.larswerkman.holocolorpicker.SVBar) findView(source, R.id.sv_bar);
        findView(source, R.id.btn_alert_left).setOnClickListener(this);
        findView(source, R.id.btn_alert_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id does nothing.
        switch (v.getId()) {
        	case R.id.btn_alert_left:
            target.btn_alert_left();
            break;

        	case R.id.btn_alert_right:
            target.btn_alert_right();
            break;

        }
    }
}
