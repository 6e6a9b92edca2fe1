/*
 * Dialog offering five base types: each choice dismisses the dialog and reports a fixed integer to
 * the listener, while cancel dismisses it and also finishes the hosting activity. The layout is
 * inflated and bound in the constructor, but it only goes into the window when the dialog is
 * shown.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import inject.view.bind.annotation.OnClick;

import make.more.r2d2.cellular_z.R;

public class AlertBaseType extends AlertDialog {
    View contentView;
    OnClickListener listener;

    public AlertBaseType(Activity context, OnClickListener listener) {
        super(context);
        this.listener = listener;
        contentView = View.inflate(context, R.layout.layout_alert_base_type, null);
        new AlertBaseTypeBinder().bindFrom(this, contentView);
    }

    /**
     * Reports 4. The other handlers report gsm 2, lte 1, nr 5 and wcdma 3, so listeners must
     * switch on these exact integers.
     */
    @OnClick(R.class)
    void base_cdma() {
        dismiss();
        listener.onClick(4);
    }

    @OnClick(R.class)
    void base_gsm() {
        dismiss();
        listener.onClick(2);
    }

    @OnClick(R.class)
    void base_lte() {
        dismiss();
        listener.onClick(1);
    }

    @OnClick(R.class)
    void base_nr() {
        dismiss();
        listener.onClick(5);
    }

    @OnClick(R.class)
    void base_wcdma() {
        dismiss();
        listener.onClick(3);
    }

    /**
     * The content is set after super.show() so that it replaces the dialog's default layout. The
     * transparent background leaves only the inflated view's own drawing visible.
     */
    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setContentView(contentView);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Finishing relies on the content view's context being the Activity that was passed to the
     * constructor and used for inflation.
     */
    @OnClick(R.class)
    void tv_cancel() {
        dismiss();
        ((Activity) contentView.getContext()).finish();
    }

    public interface OnClickListener {
        void onClick(int baseType);
    }
}
