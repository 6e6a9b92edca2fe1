/*
 * A two-button confirmation dialog with a title, optional button labels and an optional listener
 * for each button. Every constructor leads to the six-argument one. That one inflates the layout,
 * lets CustomAlertDialogBinder fill the three view fields and route both buttons here, then
 * applies whichever texts are non-null. A button press dismisses the dialog first and then calls
 * that button's listener, if one is set. show() installs the inflated layout in the window.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import inject.view.bind.api.OnClick;
import inject.view.bind.api.ViewInject;

import make.more.r2d2.cellular_z.R;

public class CustomAlertDialog extends AlertDialog {

    View contentView;

    @ViewInject(R.class)
    TextView tv_alert_title;

    @ViewInject(R.class)
    Button btn_alert_left;

    @ViewInject(R.class)
    Button btn_alert_right;

    /**
     * Either may be null; a button without a listener only dismisses.
     */
    View.OnClickListener leftListener, rightListener;

    public CustomAlertDialog(Activity activity, String title, View.OnClickListener rightListener) {
        // Keeps the layout's default button texts and sets no left listener, so the left button
        // only closes.
        this(activity, title, null, null, null, rightListener);
    }

    @OnClick(R.class)
    void btn_alert_left() {
        this.dismiss();
        if (leftListener != null) {
            // The listener receives the Button itself as the clicked view.
            leftListener.onClick(btn_alert_left);
        }
    }

    @OnClick(R.class)
    void btn_alert_right() {
        this.dismiss();
        if (rightListener != null) {
            rightListener.onClick(btn_alert_right);
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // The layout is set after super.show(), and the transparent background shows only the
            // layout's own drawing.
            window.setContentView(contentView);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public CustomAlertDialog(Activity activity, String title, String left, String right, View.OnClickListener rightListener) {
        // Custom button texts with no left listener.
        this(activity, title, left, right, null, rightListener);
    }

    public CustomAlertDialog(Activity activity, String title, String left, String right,
                             View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(activity);
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        contentView = View.inflate(activity, R.layout.layout_alert_dialog, null);
        // Must come before the setText calls, because the binder assigns tv_alert_title and both
        // buttons.
        new CustomAlertDialogBinder().bindFrom(this, contentView);
        // A null text leaves the text from the layout in place.
        if (title != null) {
            tv_alert_title.setText(title);
        }
        if (left != null) {
            btn_alert_left.setText(left);
        }
        if (right != null) {
            btn_alert_right.setText(right);
        }
    }
}
