/*
 * Dialog with one text field for a URL and two buttons: the left one only closes it, and the right
 * one validates the text and hands it to the listener. Null constructor arguments leave the
 * layout's own text and button labels in place. The inflated view goes into the window only on
 * show, as in the base-type dialog.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import inject.view.bind.annotation.OnClick;
import inject.view.bind.annotation.ViewInject;

import make.more.r2d2.cellular_z.R;

public class AlertEdit extends AlertDialog {
    @ViewInject(R.class)
    Button btn_alert_left;
    @ViewInject(R.class)
    Button btn_alert_right;
    EditListener listener;
    View contentView;
    @ViewInject(R.class)
    EditText edit_text_url;

    /**
     * Shortcut that keeps the layout's default button labels.
     */
    public AlertEdit(Activity context, String content, EditListener listener) {
        this(context, content, null, null, listener);
    }

    public AlertEdit(Activity context, String content, String leftText, String rightText, EditListener listener) {
        super(context);
        this.listener = listener;
        contentView = View.inflate(context, R.layout.layout_alert_edit_dialog, null);
        new AlertEditBinder().bindFrom(this, contentView);
        if (content != null) {
            edit_text_url.setText(content);
        }
        if (leftText != null) {
            btn_alert_left.setText(leftText);
        }
        if (rightText != null) {
            btn_alert_right.setText(rightText);
        }
    }

    @OnClick(R.class)
    void btn_alert_left() {
        dismiss();
    }

    @OnClick(R.class)
    void btn_alert_right() {
        String content = edit_text_url.getText().toString();
        if (!TextUtils.isEmpty(content) && !URLUtil.isHttpUrl(content) && !URLUtil.isHttpsUrl(content)) {
            Toast.makeText(getContext(), R.string.save_url_error, Toast.LENGTH_LONG).show();
            return;
        }
        dismiss();
        if (listener != null) {
            listener.onEdit(content);
        }
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setContentView(contentView);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // AlertDialog sets this flag when its own layout has no editable views, which keeps the
        // soft keyboard from appearing. Clearing it lets the EditText raise the keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public interface EditListener {
        void onEdit(String content);
    }
}
