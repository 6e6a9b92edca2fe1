/*
 * Makes RadioButtons nested anywhere inside this LinearLayout act as one exclusive group. After
 * inflation it walks the view tree, gives every RadioButton one shared listener and records any
 * button the layout already checks. A check by the user then goes through setCheckedId, which
 * unchecks the old button, checks the new one by id and notifies the group's listener. The
 * updating flag keeps the setChecked calls made inside setCheckedId from re-entering it.
 */
package make.more.r2d2.cellular_z.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout whose RadioButtons, nested at any depth (rows of buttons), are mutually
 * exclusive like those of a RadioGroup. Buttons are taken from the inflated layout.
 */
public class MultiLineRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiLineRadioGroup group, int checkedId);
    }

    /**
     * Holds the id of the checked button, or NO_ID. The button is looked up again by findViewById,
     * which returns the first descendant with that id.
     */
    private int checkedId = View.NO_ID;
    private boolean updating;
    private OnCheckedChangeListener listener;
    /**
     * Unchecks are ignored here. Only a check the user makes switches the selection, not one made
     * inside setCheckedId.
     */
    private final CompoundButton.OnCheckedChangeListener buttonListener = (button, isChecked) -> {
        if (isChecked && !updating) {
            setCheckedId(button.getId());
        }
    };

    public MultiLineRadioGroup(Context context) {
        super(context);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only buttons present when inflation finishes get the shared listener, because this walk
        // is the only place it is attached.
        hookButtons(this);
    }

    private void hookButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(buttonListener);
                // If the layout checks several buttons, each later one unchecks the earlier one,
                // so the last checked button in tree order wins.
                if (((RadioButton) child).isChecked()) {
                    setCheckedId(child.getId());
                }
            } else if (child instanceof ViewGroup) {
                hookButtons((ViewGroup) child);
            }
        }
    }

    /** Unchecks the previous button, checks the new one (NO_ID clears) and tells the listener. */
    private void setCheckedId(int id) {
        // Set before the two setChecked calls. Their change callbacks reach buttonListener, which
        // would otherwise call back into this method.
        updating = true;
        View previous = checkedId != View.NO_ID ? findViewById(checkedId) : null;
        // Checking the id that is already checked skips the uncheck, so that button is not toggled
        // off and on again.
        if (previous instanceof CompoundButton && checkedId != id) {
            ((CompoundButton) previous).setChecked(false);
        }
        View next = id != View.NO_ID ? findViewById(id) : null;
        if (next instanceof CompoundButton) {
            ((CompoundButton) next).setChecked(true);
        }
        updating = false;
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    public void check(int id) {
        // Checking the current id again does nothing and does not notify the listener.
        if (id != checkedId) {
            setCheckedId(id);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
