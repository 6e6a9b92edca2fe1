/*
 * Lets the user browse external storage and pick a CSV file, returning it to the caller as a file
 * URI through the activity result. Browsing state lives in currentDir, depth and entries:
 * loadFiles rebuilds entries from currentDir and refreshes the adapter, tapping a directory row
 * descends one level, and finishActivity or the back key climbs one level until depth is zero,
 * then closes. Each row's click handler reads the File stored in the row's tag, so clicks go
 * through the tag rather than the adapter position.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import lib.view.bind.annotation.ViewInject;
import lib.view.bind.annotation.OnViewClick;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.SafeLinearLayoutManager;

/**
 * 选择CSV文件
 */
public class CsvSelectActivity extends BaseActivity {
    @ViewInject(R.class)
    RecyclerView recycler_view;
    @ViewInject(R.class)
    TextView tv_no_data;

    /**
     * Browsing starts at the external storage root; a directory tap replaces this, and going back
     * walks up with getParentFile.
     */
    File currentDir = Environment.getExternalStorageDirectory();
    /**
     * Counts levels entered below the starting directory, so finishActivity only climbs while it
     * is positive and never goes above the start.
     */
    int depth = 0;

    /**
     * Backing list the adapter reads; loadFiles clears and refills this same object before
     * notifying, so the adapter never needs a new reference.
     */
    private final ArrayList<File> entries = new ArrayList<>();

    RecyclerView.Adapter<MyViewHolder> adapter = new RecyclerView.Adapter<MyViewHolder>() {
        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            File file = entries.get(position);
            holder.tv_name.setText(file.getName());
            // The click handler reads this tag back, so each row carries its own File.
            holder.itemView.setTag(file);
            if (file.isDirectory()) {
                holder.img_folder.setVisibility(View.VISIBLE);
                holder.img_file.setVisibility(View.GONE);
                holder.img_next.setVisibility(View.VISIBLE);

                // Counts every child, including hidden and non-CSV ones, so the number can be
                // larger than the rows shown after entering; a null listing counts as 0.
                File[] files = file.listFiles();
                holder.tv_name.append(String.format(getString(R.string.files_count), (files != null ? files.length : 0)));
            } else {
                // Sizes below 1 MiB show in KB, larger ones in MB, with at most two decimals: 2048
                // bytes gives "2KB" and 1572864 bytes gives "1.5MB".
                DecimalFormat decimalFormat = new DecimalFormat("0.##");
                if (file.length() < 1024 * 1024) {
                    holder.tv_name.append("    " + decimalFormat.format(file.length() / 1024f) + "KB");
                } else {
                    holder.tv_name.append("    " + decimalFormat.format(file.length() / 1024f / 1024f) + "MB");
                }
                holder.img_folder.setVisibility(View.GONE);
                holder.img_file.setVisibility(View.VISIBLE);
                holder.img_next.setVisibility(View.GONE);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(CsvSelectActivity.this, R.layout.activity_csv_select_item, null);
            MyViewHolder holder = new MyViewHolder(inflate);
            // The holder is the row's click listener, so onClick receives the row view and its
            // tag.
            inflate.setOnClickListener(holder);
            return holder;
        }
    };

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @ViewInject(R.class)
        TextView tv_name;
        @ViewInject(R.class)
        ImageView img_file;
        @ViewInject(R.class)
        ImageView img_folder;
        @ViewInject(R.class)
        ImageView img_next;

        MyViewHolder(View itemView) {
            super(itemView);
            new CsvSelectMyViewHolderBinder().bindFrom(this, itemView);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof File) {
                File tagItem = (File) tag;
                if (tagItem.isDirectory()) {
                    // Entering a directory: the new level is counted before the reload so a later
                    // back step returns here.
                    currentDir = tagItem;
                    depth++;
                    loadFiles();
                } else {
                    Intent intent = new Intent();
                    // The chosen file goes back as the result's data URI; the activity closes
                    // right after setting RESULT_OK.
                    intent.setData(Uri.fromFile(tagItem));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Rebuilds the visible list from currentDir: lists, sorts, filters, then refreshes the adapter
     * and list visibility.
     */
    private void loadFiles() {
        entries.clear();
        File[] allFiles = currentDir.listFiles();
        List<File> asList;
        // listFiles returns null for a directory that cannot be read, which is shown as an empty
        // list.
        if (allFiles == null) {
            asList = new ArrayList<>();
        } else {
            asList = Arrays.asList(allFiles);
        }
        // Sorts in place with directories ahead of files and then by case-sensitive name, so
        // "B.csv" sorts before "a.csv".
        Collections.sort(asList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.isDirectory() && o2.isFile()) {
                    return -1;
                } else if (o1.isFile() && o2.isDirectory()) {
                    return 1;
                }
                return o1.getName().compareTo(o2.getName());
            }
        });


        for (File file : asList) {
            // Directories are kept unless their name starts with a dot; files are kept only when
            // the name ends in ".csv" in any case, so "Log.CSV" is listed.
            if (file.isDirectory() && !file.getName().startsWith(".")) {
                entries.add(file);
            } else {
                if (file.getName().toLowerCase().endsWith(".csv")) {
                    entries.add(file);
                }
            }
        }

        adapter.notifyDataSetChanged();

        // With no entries the list is hidden entirely.
        if (entries.size() > 0) {
            recycler_view.setVisibility(View.VISIBLE);
        } else {
            recycler_view.setVisibility(View.GONE);
        }
    }

    /**
     * Goes up one level while inside a subdirectory; at the starting directory it closes the
     * activity with no result set.
     */
    public void finishActivity(View ignored) {
        if (depth > 0) {
            depth--;
            currentDir = currentDir.getParentFile();
            loadFiles();
        } else {
            finish();
        }
    }

    @OnViewClick(R.class)
    void img_info() {
        Toast.makeText(this, R.string.csv_notice, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binder must run before recycler_view is used, and the adapter is attached before the
        // first loadFiles so its notify reaches the list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv_select);
        applyBottomInset(R.id.recycler_view);
        new CsvSelectActivityBinder().bind(this);

        recycler_view.setLayoutManager(new SafeLinearLayoutManager(this));
        recycler_view.setAdapter(adapter);

        loadFiles();
        Toast.makeText(this, R.string.csv_notice, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes up a directory level first, and only closes the activity from the starting
        // directory.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity(null);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
