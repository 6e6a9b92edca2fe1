package make.more.r2d2.cellular_z.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * A CheckBox that shows the view after it while checked and hides it (GONE) while unchecked. The
 * view after it is its next sibling; when it is its parent's last child, the parent's next sibling.
 */
public class NextViewVisibleController extends CheckBox {

    public NextViewVisibleController(Context context) {
        super(context);
    }

    public NextViewVisibleController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View nextView() {
        View view = this;
        while (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            int index = parent.indexOfChild(view);
            if (index + 1 < parent.getChildCount()) {
                return parent.getChildAt(index + 1);
            }
            view = parent;
        }
        return null;
    }

    private void applyVisibility() {
        View next = nextView();
        if (next != null) {
            next.setVisibility(isChecked() ? VISIBLE : GONE);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        applyVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyVisibility();
    }
}
