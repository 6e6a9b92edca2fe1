/*
 * A dialog that deletes stored cell records for the table type given at construction. It can
 * remove either the expired rows or all rows, through CellBaseDao. After either deletion it
 * dismisses itself, shows a success toast and calls the listener's onCancel. The constructor hands
 * the inflated layout to DeleteDialogBinder, and show() installs that layout in the window.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import inject.view.bind.api.OnClick;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.base.CellBaseDao;

public class DeleteDbDialog extends AlertDialog {
    View contentView;
    /**
     * Passed unchanged to CellBaseDao to choose the table.
     */
    int dbType;
    DialogInterface.OnCancelListener listener;

    public DeleteDbDialog(Activity activity, int type, OnCancelListener listener) {
        super(activity);
        dbType = type;
        this.listener = listener;
        contentView = View.inflate(activity, R.layout.layout_alert_db_delete, null);
        new DeleteDialogBinder().bindFrom(this, contentView);
    }

    @OnClick(R.class)
    void del_1hour() {
        dismiss();
        // The deletion runs on the thread that delivers the click, after the dialog is dismissed.
        CellBaseDao.clearExpired(dbType);
        Toast.makeText(getContext(), R.string.del_success, Toast.LENGTH_LONG).show();
        // The listener is called without a null check, so callers must pass a non-null one when
        // they use either delete option.
        listener.onCancel(this);
    }

    @OnClick(R.class)
    void del_all() {
        dismiss();
        // Removes every row of the table, not only the expired ones.
        CellBaseDao.clearTable(dbType);
        Toast.makeText(getContext(), R.string.del_success, Toast.LENGTH_LONG).show();
        listener.onCancel(this);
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

    @OnClick(R.class)
    void tv_cancel() {
        // Cancel only dismisses; the listener is not called and nothing is deleted.
        dismiss();
    }
}
