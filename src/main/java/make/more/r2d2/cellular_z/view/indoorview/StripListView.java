/*
 * Configures a ListView as a narrow floor strip. It starts hidden and draws no divider, scrollbar
 * or press highlight. It is 36 dp wide and pinned to the left edge of a RelativeLayout parent with
 * an 8 dp margin. alignRight moves it to the right edge, and updateHeight fits its height to the
 * adapter's rows. Both methods edit and reapply the single layoutParams instance.
 */
package make.more.r2d2.cellular_z.view.indoorview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class StripListView extends ListView {
    RelativeLayout.LayoutParams layoutParams;

    public StripListView(Context context) {
        super(context);
        configure(context);
    }

    private void configure(Context context) {
        setBackgroundColor(0x88dddddd);
        setVisibility(View.GONE);
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        setScrollingCacheEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);
        setCacheColorHint(Color.TRANSPARENT);
        // The selector draws nothing, so pressing or focusing a row adds no highlight over the
        // colors the adapter paints.
        setSelector(new Drawable() {
            @Override
            public void draw(Canvas canvas) {

            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.OPAQUE;
            }
        });

        layoutParams = new RelativeLayout.LayoutParams(StripItem.dpToPx(context, 36), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(StripItem.dpToPx(context, 8), 0, 0, 0);
        setLayoutParams(layoutParams);
    }

    /**
     * Needs an adapter with at least one item, because it inflates row 0 to measure it; measure(0,
     * 0) passes unspecified specs, so the row reports its own height.
     */
    public void updateHeight() {
        View listItem = getAdapter().getView(0, null, this);
        listItem.measure(0, 0);
        // Show at most five and a half rows
        if (getAdapter().getCount() > 5) {
            layoutParams.height = (int) ((float) listItem.getMeasuredHeight() * 5.5f);
        } else {
            layoutParams.height = getAdapter().getCount() * listItem.getMeasuredHeight();
        }
        requestLayout();
    }

    public void alignRight() {
        // Passing 0 removes the left rule, so only the right-edge rule positions the strip
        // afterward.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, StripItem.dpToPx(getContext(), 8), 0);
        setLayoutParams(layoutParams);
    }

    public void setStripAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    public StripListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(context);
    }

    public StripListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure(context);
    }
}
