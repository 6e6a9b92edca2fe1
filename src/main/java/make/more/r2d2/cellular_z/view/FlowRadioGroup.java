package make.more.r2d2.cellular_z.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import make.more.r2d2.cellular_z.R;

/**
 * A RadioGroup that wraps its children into left-aligned rows at the view width, rows separated
 * by verticalSpacing (attribute 0 of FlowViewGroup). Gone children take no room.
 */
public class FlowRadioGroup extends RadioGroup {
    private int verticalSpacing = 10;

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlowViewGroup);
        verticalSpacing = (int) attributes.getDimension(0, 0);
        attributes.recycle();
    }

    /**
     * Places the children row by row (only when layout is true) and returns the height used,
     * padding included. Measure and layout share it, so both wrap at the same child.
     */
    private int flow(int width, boolean layout) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (left > getPaddingLeft() && left + childWidth > width - getPaddingRight()) {
                left = getPaddingLeft();
                top += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            if (layout) {
                int childLeft = left + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
            left += childWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        return top + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(0, 0);
            }
        }
        setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }
}
