/*
 * Shows a dialog with a custom layout holding one message text. The text view is bound from the
 * inflated layout in the constructor, so setMessage works both before and after show().
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import inject.view.bind.api.ViewInject;

import make.more.r2d2.cellular_z.R;

public class LoadingDialog extends AlertDialog {
	
	@ViewInject(R.class) TextView tv_msg;
	
	View contentView;
	
	public LoadingDialog(Activity activity) {
		super(activity);
		
		contentView = View.inflate(activity, R.layout.layout_alert_loading, null);

        LoadingDialogBinder viewBinder = new LoadingDialogBinder();

        viewBinder.bindFrom(this, contentView);
	}
	
	public void setMessage(String msg) {
		tv_msg.setText(msg);
	}
	
	@Override
	public void show() {
		super.show();
		
		Window window = getWindow();
		
		if (window != null) {
			// Setting the content after super.show() replaces the layout AlertDialog installs on
			// creation. The transparent background leaves only the inflated layout visible.
			window.setContentView(contentView);
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
		
	}
}
