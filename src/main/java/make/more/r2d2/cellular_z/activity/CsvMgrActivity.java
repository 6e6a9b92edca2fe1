/*
 * Hub screen for five cell-base tables, coded 1 LTE, 2 GSM, 3 WCDMA/TD, 4 CDMA and 5 NR, matching
 * the countTable calls in refreshTitles. Each technology has map, add, delete and search buttons
 * that pass its code to another activity or dialog. The "add" buttons first require all-files
 * storage access on Android 11 and later. Row counts are re-read on every resume and whenever a
 * delete dialog is cancelled.
 */
package make.more.r2d2.cellular_z.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.binder.view.annotation.ViewInject;
import com.binder.view.annotation.ClickInject;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.base.CellBaseDao;
import make.more.r2d2.cellular_z.view.CustomAlertDialog;
import make.more.r2d2.cellular_z.view.DeleteDbDialog;

public class CsvMgrActivity extends BaseActivity implements DialogInterface.OnCancelListener {

    @ViewInject(R.class)
    TextView wcdma_title;
    @ViewInject(R.class)
    TextView gsm_title;
    @ViewInject(R.class)
    TextView lte_title;
    @ViewInject(R.class)
    TextView cdma_title;
    @ViewInject(R.class)
    TextView nr_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv_mgr);
        // Binding fills the title fields and click handlers and must run before refreshTitles in
        // onResume.
        new CsvMgrActivityBinder().bind(this);
    }

    /**
     * The map, search and add handlers differ only by the code they pass: 3 for WCDMA, 5 for NR, 1
     * for LTE, 2 for GSM and 4 for CDMA.
     */
    @ClickInject(R.class)
    void wcdma_map() {
        Intent intent = new Intent(this, MapBasesActivity.class);
        intent.putExtra(CsvQueryActivity.QUERY_TYPE_KEY, 3);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void nr_map() {
        Intent intent = new Intent(this, MapBasesActivity.class);
        intent.putExtra(CsvQueryActivity.QUERY_TYPE_KEY, 5);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void lte_map() {
        Intent intent = new Intent(this, MapBasesActivity.class);
        intent.putExtra(CsvQueryActivity.QUERY_TYPE_KEY, 1);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void gsm_map() {
        Intent intent = new Intent(this, MapBasesActivity.class);
        intent.putExtra(CsvQueryActivity.QUERY_TYPE_KEY, 2);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void cdma_map() {
        Intent intent = new Intent(this, MapBasesActivity.class);
        intent.putExtra(CsvQueryActivity.QUERY_TYPE_KEY, 4);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void wcdma_add() {
        // Stops here when the permission dialog was shown instead.
        if (checkManageStoragePermission()) {
            return;
        }
        Intent intent = new Intent(this, CsvLoadActivity.class);
        // The load screen reads its code under the plain key "LOAD_TYPE", not QUERY_TYPE_KEY.
        intent.putExtra("LOAD_TYPE", 3);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void nr_add() {
        if (checkManageStoragePermission()) {
            return;
        }
        Intent intent = new Intent(this, CsvLoadActivity.class);
        intent.putExtra("LOAD_TYPE", 5);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void lte_add() {
        if (checkManageStoragePermission()) {
            return;
        }
        Intent intent = new Intent(this, CsvLoadActivity.class);
        intent.putExtra("LOAD_TYPE", 1);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void gsm_add() {
        if (checkManageStoragePermission()) {
            return;
        }
        Intent intent = new Intent(this, CsvLoadActivity.class);
        intent.putExtra("LOAD_TYPE", 2);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void cdma_add() {
        if (checkManageStoragePermission()) {
            return;
        }
        Intent intent = new Intent(this, CsvLoadActivity.class);
        intent.putExtra("LOAD_TYPE", 4);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void wcdma_del() {
        // This activity is passed as the third argument; it is an OnCancelListener, and its
        // onCancel re-reads the counts.
        new DeleteDbDialog(this, 3, this).show();
    }

    @ClickInject(R.class)
    void nr_del() {
        new DeleteDbDialog(this, 5, this).show();
    }

    @ClickInject(R.class)
    void lte_del() {
        new DeleteDbDialog(this, 1, this).show();
    }

    @ClickInject(R.class)
    void gsm_del() {
        new DeleteDbDialog(this, 2, this).show();
    }

    @ClickInject(R.class)
    void cdma_del() {
        new DeleteDbDialog(this, 4, this).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the counts when returning from the load screen or any other screen.
        refreshTitles();
    }

    @ClickInject(R.class)
    void nr_search() {
        Intent intent = new Intent(this, CsvQueryActivity.class);
        intent.putExtra(CsvQueryActivity.QUERY_TYPE_KEY, 5);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void lte_search() {
        Intent intent = new Intent(this, CsvQueryActivity.class);
        intent.putExtra(CsvQueryActivity.QUERY_TYPE_KEY, 1);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void gsm_search() {
        Intent intent = new Intent(this, CsvQueryActivity.class);
        intent.putExtra(CsvQueryActivity.QUERY_TYPE_KEY, 2);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void wcdma_search() {
        Intent intent = new Intent(this, CsvQueryActivity.class);
        intent.putExtra(CsvQueryActivity.QUERY_TYPE_KEY, 3);
        startActivity(intent);
    }

    @ClickInject(R.class)
    void cdma_search() {
        Intent intent = new Intent(this, CsvQueryActivity.class);
        intent.putExtra(CsvQueryActivity.QUERY_TYPE_KEY, 4);
        startActivity(intent);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        refreshTitles();
    }

    public void finishActivity(View v) {
        finish();
    }

    @SuppressLint("SetTextI18n")
    private void refreshTitles() {
        // Each title is the technology name, the row count and the localized unit, e.g. "NR 120 "
        // followed by the item string.
        nr_title.setText(String.format("NR %d " + getString(R.string.item), CellBaseDao.countTable(5)));
        lte_title.setText(String.format("LTE %d " + getString(R.string.item), CellBaseDao.countTable(1)));
        gsm_title.setText(String.format("GSM %d " + getString(R.string.item), CellBaseDao.countTable(2)));
        wcdma_title.setText(String.format("WCDMA/TD %d " + getString(R.string.item), CellBaseDao.countTable(3)));
        cdma_title.setText(String.format("CDMA %d " + getString(R.string.item), CellBaseDao.countTable(4)));
    }

    @ClickInject(R.class)
    void img_info() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * Returns true when the caller must stop, meaning on API 30 and later without
     * external-storage-manager access, after showing a dialog whose confirm button opens the
     * system settings page; otherwise returns false.
     */
    private boolean checkManageStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            new CustomAlertDialog(
                    this,
                    getString(R.string.storage_permission_manage),
                    getString(R.string.cancel),
                    getString(R.string.set),
                    this::openManageStorageSettings).show();
            return true;
        }
        return false;
    }

    private void openManageStorageSettings(View v) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        startActivity(intent);
    }
}
