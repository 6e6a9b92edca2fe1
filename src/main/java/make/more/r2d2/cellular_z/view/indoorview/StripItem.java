/*
 * Builds one fixed-height strip row in code: a frame holding a centered horizontal LinearLayout
 * that wraps a single-line TextView ellipsized at the end. Every constructor runs initLayout. The
 * static colors and dpToPx are shared with the adapter and the strip list.
 */
package make.more.r2d2.cellular_z.view.indoorview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StripItem extends FrameLayout {
    /**
     * The selected color is fully opaque and the unselected one has alpha 155, so unselected rows
     * let the strip background show through.
     */
    public static final int selectedColor = Color.argb(255, 190, 190, 190);
    public static final int unselectedColor = Color.argb(155, 211, 211, 211);
    private static final int rowHeightDp = 36;
    private static final int textPaddingDp = 2;
    private TextView textView;

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; for example, 36 dp at density
     * 2.625 is 94.5, plus 0.5 gives 95.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public StripItem(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        // Row height is fixed at rowHeightDp in pixels, and StripListView.updateHeight measures
        // this height to size the whole strip.
        FrameLayout.LayoutParams linearMatchParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(getContext(), rowHeightDp));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        addView(linearLayout, linearMatchParams);

        textView = new TextView(getContext());
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        // The size is in dp rather than sp, so the system font scale does not enlarge the text
        // inside the fixed-height row.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        final int padding = dpToPx(getContext(), textPaddingDp);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(unselectedColor);
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.addView(textView, linearParams);
    }

    public TextView getText() {
        return textView;
    }

    public void setText(CharSequence str) {
        textView.setText(str);
    }

    public StripItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public StripItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }
}
