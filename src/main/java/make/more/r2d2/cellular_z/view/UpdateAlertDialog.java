/*
 * Builds a two-button alert from an inflated layout. The constructor binds the layout's views
 * through UpdateAlertDialogBinder, fills in the given texts and adapts the buttons to the
 * cancelable flag. The binder then routes button clicks to btn_alert_left() and btn_alert_right(),
 * which dismiss the dialog as needed and forward to the caller's listeners.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import inject.view.bind.api.ViewInject;
import inject.view.bind.api.OnClick;

import make.more.r2d2.cellular_z.R;

/**
 * 更新弹出对话框
 */
public class UpdateAlertDialog extends AlertDialog {
	
	@ViewInject(R.class) Button btn_alert_left;
	@ViewInject(R.class) Button btn_alert_right;
	@ViewInject(R.class) TextView tv_alert_title;
	@ViewInject(R.class) TextView tv_alert_desc;

	View.OnClickListener leftListener, rightListener;
	boolean cancelable;
	View contentView ;
	/**
	 * 
	 * @param activity
	 * @param title - title
	 * @param desc - description
	 * @param cancelable - 是否允许自动关闭对话框
	 * @param btn_left - 左按钮名称
	 * @param btn_right - 右按钮名称
	 * @param leftListener - 左按钮事件监听器
	 * @param rightListener - 右按钮事件监听器
	 */
	public UpdateAlertDialog(Activity activity
			,String title, String desc, boolean cancelable,
			String btn_left, String btn_right
			,View.OnClickListener leftListener, View.OnClickListener rightListener) {
		super(activity);
		
		this.leftListener = leftListener;
		this.rightListener = rightListener;
		
		contentView = View.inflate(activity, R.layout.layout_alert_update_dialog, null);

        UpdateAlertDialogBinder viewBinder = new UpdateAlertDialogBinder();

        // Binding must come before the setText and visibility calls below, which use the fields it
        // fills.
        viewBinder.bindFrom(this, contentView);
		
		// A null title, desc or button text keeps the text the layout already has.
		if (title != null) {
			tv_alert_title.setText(title);
		}
		
		if (desc != null) {
			tv_alert_desc.setText(desc);
		}
		
		this.cancelable = cancelable;
		// When not cancelable, back and outside cancel are turned off, and only the right button
		// remains, with the bottom-button background.
		if (!cancelable) {
			setCancelable(false);
			btn_alert_left.setVisibility(View.GONE);
			btn_alert_right.setBackgroundResource(R.drawable.alert_btn_bottom);
		}
		
		if (btn_left != null) {
			btn_alert_left.setText(btn_left);
		}
		
		if (btn_right != null) {
			btn_alert_right.setText(btn_right);
		}
		
	}
	
	@OnClick(R.class) void btn_alert_left() {
		// Every left click dismisses the dialog before the listener runs.
		dismiss();
		if (leftListener != null) {
			leftListener.onClick(btn_alert_left);
		}
	}
	
	@OnClick(R.class) void btn_alert_right() {
		// A non-cancelable dialog stays open after a right click, so closing it is left to
		// rightListener.
		if (cancelable) {
			dismiss();
		}
		
		if (rightListener != null) {
			rightListener.onClick(btn_alert_right);
		}
	}
	
	@Override
	public void show() {
		super.show();
		
		Window window = getWindow();
		
		if (window != null) {
			window.setContentView(contentView);
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
		
	}
}
