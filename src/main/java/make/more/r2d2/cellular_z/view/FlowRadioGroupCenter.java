/*
 * Lays out a radio group's children in wrapped rows and centres each row horizontally. onMeasure
 * measures every visible child without limits and adds up the row heights and the vertical spacing
 * between rows. onLayout repeats the same wrapping, collects each row's children in rowChildren
 * and passes them to layoutRow once the row is closed. Between these steps each child's tag holds
 * its right edge within the row, which replaces any tag set on the child elsewhere. Left and right
 * padding are not used in either pass.
 */
package make.more.r2d2.cellular_z.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;

import make.more.r2d2.cellular_z.R;

public class FlowRadioGroupCenter extends RadioGroup {
    /**
     * Pixel gap added between rows in both passes; the attribute constructor replaces this default
     * with the styled value, or with 0 when the attribute is absent.
     */
    private int verticalSpacing = 10; // 垂直间距
    ArrayList<View> rowChildren = new ArrayList<>();
    public FlowRadioGroupCenter(Context context) {
        super(context);
    }


    /**
     * Places each collected child so that it ends at its stored right edge and starts one measured
     * width before it, then shifts it right by half of paddingLeft, which the caller passes as the
     * row's unused width. Example: width 300 with children of 100 and 120 px leaves 80, so they go
     * to 40..140 and 140..260.
     */
    private void layoutRow(int extraTop, int paddingLeft) {
        for (View child : rowChildren) {
            int usedWidth = ((int) child.getTag());
            int left = usedWidth - child.getMeasuredWidth();
            child.layout(left + paddingLeft / 2, extraTop, usedWidth + paddingLeft / 2, extraTop + child.getMeasuredHeight());
        }
        // Emptied so the next row starts from no children.
        rowChildren.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r-l;
        int left = 0;
        int extraTop = getPaddingTop();
        int extraLeft = 0;
        int extraHeight = 0;
        for(int i = 0;i<count;i++){
            View child = getChildAt(i);
            if(child.getVisibility()==GONE){
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            int marginLeft = layoutParams.leftMargin;
            int marginRight = layoutParams.rightMargin;
            if(left+childWidth+marginLeft+marginRight>width){
                // Closes the finished row before the current child is added, passing the free
                // space left on that row.
                layoutRow(extraTop, width - extraLeft);
                left = childWidth+layoutParams.leftMargin+layoutParams.rightMargin;
                extraLeft = left;
                extraTop += extraHeight+verticalSpacing;
                extraHeight = childHeight;
            }else{
                left += childWidth+marginLeft+marginRight;
                extraLeft = left;
                if(childHeight>extraHeight){
                    extraHeight = childHeight;
                }
            }

            // Right edge without the right margin, from which layoutRow derives the left edge.
            child.setTag(left-layoutParams.rightMargin);
            rowChildren.add(child);

        }
        // The last row is never closed inside the loop, so it is placed here.
        layoutRow(extraTop, width - extraLeft);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int left = 0;
        int extraTop = 0;
        int extraHeight = 0;
        for(int i = 0;i<count;i++){
            View child = getChildAt(i);
            if(child.getVisibility()==GONE){
                continue;
            }
            //以不限制的方式单独测量每个子View
            child.measure(0,0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            int marginLeft = layoutParams.leftMargin;
            int marginRight = layoutParams.rightMargin;
            // The width is added before the check, so an overflowing child starts a new row that
            // holds only its own width.
            left = left+childWidth+marginLeft+marginRight;
            if(left>width){
                left = childWidth+marginLeft+marginRight;
                // The closed row's height and the spacing are added; extraHeight then restarts
                // from this child.
                extraTop+=extraHeight+verticalSpacing;
            }else{
                // Within a row, extraHeight only grows to the tallest child.
                if(childHeight<=extraHeight){
                    continue;
                }
            }
            extraHeight = childHeight;

        }
        int verticalPadding = getPaddingBottom() + getPaddingTop();
        // extraHeight is the last row's height, never added to extraTop. Example: two rows of 40
        // px with spacing 10 and no padding give 90.
        setMeasuredDimension(width, (extraHeight + verticalPadding + extraTop));

    }

    public FlowRadioGroupCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlowViewGroup);
        verticalSpacing = (int) attributes.getDimension(0, 0);
        attributes.recycle();
    }
}
