/*
 * Lists files under the app's external "export" folder, or under the shared storage root in root
 * mode, and lets the user browse, open, share, replay and delete them. refreshList rebuilds the
 * shared files list from currentDir and redraws the adapter. Navigation first changes currentDir
 * and depth and then calls refreshList. finishActivity climbs one level while depth is positive
 * and closes the screen at depth 0. rootMode hides some buttons, hides .jpg files and reverses the
 * folder sort. Most actions first pass the vipState/currentVip check.
 */
package make.more.r2d2.cellular_z.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.binder.view.annotation.ViewInject;
import com.binder.view.annotation.ClickInject;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.util.ExportHelper;
import make.more.r2d2.cellular_z.util.SafeLinearLayoutManager;
import make.more.r2d2.cellular_z.view.CustomAlertDialog;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class CacheFileMgrActivity extends BaseActivity {

    @ViewInject(R.class)
    RecyclerView recycler_view;
    @ViewInject(R.class)
    TextView tv_no_data;

    /**
     * Starting directory; a row tap replaces it with a child folder, and finishActivity replaces
     * it with the parent again.
     */
    File currentDir = ApplicationZ.getApplication().getExternalFilesDir("export");
    /**
     * How many folders the user has entered below the starting directory; back and finishActivity
     * undo one level per call.
     */
    int depth = 0;
    /**
     * Rows now shown, in sorted and filtered order; refreshList refills it, and the adapter and
     * img_clean read it.
     */
    private final ArrayList<File> files = new ArrayList<>();
    /**
     * Set once by switchToStorageRoot and never cleared on this screen; it changes button
     * visibility, the .jpg filter and the folder sort order.
     */
    boolean rootMode = false;

    RecyclerView.Adapter<FileViewHolder> adapter = new RecyclerView.Adapter<FileViewHolder>() {

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            // The row view's tag holds its File, so onClick can find the file for the tapped row.
            File file = files.get(position);
            holder.tv_name.setText(file.getName());
            holder.itemView.setTag(file);
            if (file.isDirectory()) {
                holder.img_folder.setVisibility(View.VISIBLE);
                holder.img_file.setVisibility(View.GONE);
                holder.img_next.setVisibility(View.VISIBLE);
                holder.img_del.setVisibility(rootMode?View.GONE:View.VISIBLE);
                holder.img_share.setVisibility(View.GONE);
                holder.img_play.setVisibility(View.GONE);
                // Counts every entry in the folder, including hidden and filtered ones; an
                // unreadable folder gives null and shows 0.
                File[] dirs = file.listFiles();
                holder.tv_name.append(String.format(
                        getString(R.string.files_count),
                        dirs != null ? dirs.length : 0
                ));
            } else {
                // Shows at most two decimals and drops trailing zeros, e.g. 1536 bytes gives 1.5KB
                // and 2621440 bytes gives 2.5MB; anything under 1048576 bytes is shown in KB.
                DecimalFormat df = new DecimalFormat("0.##");
                if (file.length() < 1024 * 1024) {
                    holder.tv_name.append("    " + df.format(file.length() / 1024f) + "KB");
                }else {
                    holder.tv_name.append("    " + df.format(file.length() / 1024f / 1024f) + "MB");
                }
                holder.img_folder.setVisibility(View.GONE);
                holder.img_file.setVisibility(View.VISIBLE);
                holder.img_next.setVisibility(View.GONE);
                holder.img_del.setVisibility(View.VISIBLE);
                holder.img_share.setVisibility(rootMode?View.GONE:View.VISIBLE);
                // Only CSV files get the playback button, matched without regard to case.
                holder.img_play.setVisibility(
                        file.getName().toLowerCase().endsWith(".csv")
                                ? View.VISIBLE : View.GONE
                );
            }
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = View.inflate(CacheFileMgrActivity.this, R.layout.activity_csv_mgr_item, null);
            FileViewHolder fileViewHolder = new FileViewHolder(v);
            // The holder itself handles taps on the whole row; its annotated methods handle the
            // buttons.
            v.setOnClickListener(fileViewHolder);
            return fileViewHolder;
        }

    };

    class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @ViewInject(R.class)
        ImageView img_folder;
        @ViewInject(R.class)
        ImageView img_file;
        @ViewInject(R.class)
        TextView tv_name;
        @ViewInject(R.class)
        ImageView img_play;
        @ViewInject(R.class)
        ImageView img_share;
        @ViewInject(R.class)
        ImageView img_next;
        @ViewInject(R.class)
        ImageView img_del;

        FileViewHolder(View v) {
            super(v);
            new CacheFileViewHolderBinder().bindFrom(this, v);
        }

        /**
         * Deletes a file, or a folder with all its contents, after confirmation; the button's
         * grandparent view is the row, whose tag the adapter set to the File.
         */
        @ClickInject(R.class)
        void img_del(View view) {
            if (VipUtil.vipState != 4 || VipUtil.currentVip == null) {
                showVipNotice();
                return;
            }
            Object tag = ((ViewGroup) view.getParent().getParent()).getTag();
            if (!(tag instanceof File)) {
                return;
            }
            final File file = (File) tag;
            showConfirmDialog(file.isDirectory() ? R.string.alert_del_dir : R.string.alert_del, v -> {
                del(file);
                refreshList();
                Toast.makeText(CacheFileMgrActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
            });
        }

        /**
         * The name check comes before the VIP check, so these four CSV kinds show the limit toast
         * to every user; the suffix match is case-sensitive here.
         */
        @ClickInject(R.class)
        void img_play(View view) {
            Object tag = ((ViewGroup) view.getParent().getParent()).getTag();
            if (!(tag instanceof File)) {
                return;
            }
            final File file = (File) tag;
            String name = file.getName();
            if (name.endsWith("INDOOR.CSV") ||
                    name.endsWith("WiFi.CSV") ||
                    name.endsWith("NMEA.CSV") ||
                    name.endsWith("SATELLITE.CSV")) {
                Toast.makeText(CacheFileMgrActivity.this, R.string.play_back_limit, Toast.LENGTH_SHORT).show();
                return;
            }
            if (VipUtil.vipState != 4 || VipUtil.currentVip == null) {
                showVipNotice();
                return;
            }
            Intent intent = new Intent(view.getContext(), MapPlayBackActivity.class);
            intent.setData(Uri.fromFile(file));
            startActivity(intent);
        }

        /**
         * A folder row is opened as if the row were tapped; .jpg goes through shareImage and all
         * other files through shareFile, with the suffix matched case-sensitively.
         */
        @ClickInject(R.class)
        void img_share(View v) {
            if (VipUtil.vipState != 4 || VipUtil.currentVip == null) {
                showVipNotice();
                return;
            }
            Object tag = ((ViewGroup) v.getParent().getParent()).getTag();
            if (!(tag instanceof File)) {
                return;
            }
            final File file = (File) tag;

            if(file.isDirectory()){
                currentDir = file;
                depth++;
                refreshList();
                return;
            }
            if(file.getName().endsWith(".jpg")){
                ExportHelper.shareImage(v.getContext(),file);
            }else {
                ExportHelper.shareFile(v.getContext(),file);
            }
        }

        /**
         * Row tap: a folder is entered one level deeper and the list is rebuilt; a file is handed
         * to ExportHelper.openFile.
         */
        @Override
        public void onClick(View v) {
            if (VipUtil.vipState != 4 || VipUtil.currentVip == null) {
                showVipNotice();
                return;
            }
            Object tag = v.getTag();
            if (!(tag instanceof File)) {
                return;
            }
            final File file = (File) tag;

            if(file.isDirectory()){
                currentDir = file;
                depth++;
                refreshList();
                return;
            }
            ExportHelper.openFile(v.getContext(), file);
        }
    }

    private void showConfirmDialog(int msg_id, View.OnClickListener clickListener) {
        new CustomAlertDialog(
                this,
                getString(msg_id),
                getString(R.string.cancel),
                getString(R.string.delete),
                null,
                clickListener)
                .show();
    }

    /**
     * Asks for confirmation before removing every listed row; an empty list only shows a toast.
     */
    @ClickInject(R.class)
    void img_clean() {
        if (VipUtil.vipState != 4 || VipUtil.currentVip == null) {
            showVipNotice();
            return;
        }
        if (files == null || files.size() == 0) {
            Toast.makeText(this, R.string.empty_folder, Toast.LENGTH_SHORT).show();
            return;
        }

        showConfirmDialog(R.string.alert_del_all, this::deleteAllFiles);
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete fails on a non-empty
     * directory; failures are ignored, and a folder whose listing returns null is deleted only if
     * it is already empty.
     */
    private void del(File file){
        if(file.isDirectory() && file.listFiles() != null){
            for(File sub:file.listFiles()){
                del(sub);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * In root mode a folder goes only when empty, as there its own delete button is hidden too.
     */
    private void deleteAllFiles(View v) {
        for (File file : files) {
            if (rootMode) file.delete(); else del(file);
        }
        // After deleting, goes up one level, or closes the screen when already at the start
        // folder.
        finishActivity(null);
        Toast.makeText(this, R.string.del_success, Toast.LENGTH_SHORT).show();
    }

    @ClickInject(R.class)
    void img_refresh() {
        refreshList();
        Toast.makeText(this, R.string.refresh_success, Toast.LENGTH_SHORT).show();
    }

    // 文件排序规则：1目录优先 2最新修改优先
    private int compareFiles(File f1, File f2) {
        if (f1.isDirectory() && f2.isFile()) {
            return -1;
        } else if (f1.isFile() && f2.isDirectory()) {
            return 1;
        } else if (f1.isDirectory() && f2.isDirectory()) {
            // File.compareTo orders by path text, so in root mode folder "a" comes before "b", and
            // elsewhere "b" comes before "a".
            return rootMode? f1.compareTo(f2):f2.compareTo(f1);
        }
        // Two files, or any pair not matched above, are ordered by newest modification time first.
        return Long.compare(f2.lastModified(), f1.lastModified());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshList() {
        files.clear();
        File[] listed = currentDir.listFiles();
        // A null listing, such as for an unreadable folder, becomes an empty list and shows the
        // no-data text.
        List<File> fileList = listed == null ? new ArrayList<File>() : Arrays.asList(listed);

        Collections.sort(fileList, CacheFileMgrActivity.this::compareFiles);
        for (File hold : fileList) {
            // Only folders are checked for a leading dot; a file such as ".x.csv" is still listed.
            if (hold.isDirectory() && !hold.getName().startsWith(".")) {
                files.add(hold);
            }else if (hold.getName().toLowerCase().endsWith(".csv")) {
                files.add(hold);
            }else if (hold.getName().toLowerCase().endsWith(".json")) {
                files.add(hold);
            }else if (!rootMode && hold.getName().toLowerCase().endsWith(".jpg")) {
                files.add(hold);
            }
        }
        adapter.notifyDataSetChanged();
        if (files.size() > 0) {
            recycler_view.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
        } else {
            recycler_view.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_file_mgr);
        applyBottomInset(R.id.recycler_view);
        applyBottomInset(R.id.tv_root);
        // Binding must run before recycler_view is used below.
        new CacheFileMgrActivityBinder().bind(this);

        recycler_view.setLayoutManager(new SafeLinearLayoutManager(this));
        recycler_view.setAdapter(adapter);

        refreshList();
    }

    public void finishActivity(View view) {
        if (depth > 0) {
            depth--;
            currentDir = currentDir.getParentFile();
            refreshList();
        } else {
            finish();
        }
    }

    private void showVipNotice() {
        String msg = String.format(getString(R.string.notice_need_vip), getString(R.string.cache_file_mgr));
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        if (!VipUtil.shouldBlockVip()) {
            startActivity(new Intent(this, VipActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity(null);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1024 is the request code passed by tv_root.
        if(requestCode == 1024){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switchToStorageRoot();
            } else {
                Toast.makeText(this, R.string.storage_permission_read, Toast.LENGTH_LONG).show();
            }
        }

    }

    private void switchToStorageRoot() {
        // The root button is hidden so root mode cannot be entered a second time.
        findViewById(R.id.tv_root).setVisibility(View.GONE);
        currentDir = Environment.getExternalStorageDirectory();
        rootMode = true;
        depth = 0; // 从存储空间调用起始需要置0，且屏蔽删除按钮，防止误删除sdcard目录
        refreshList();
    }

    /**
     * Switches to the shared storage root; on API 23 and later it first asks for read permission
     * and waits for onRequestPermissionsResult, while older versions go straight on.
     */
    public void tv_root(View view){
        if (VipUtil.vipState != 4 || VipUtil.currentVip == null) {
            showVipNotice();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1024);
                return;
            }
        }
        switchToStorageRoot();
    }
}
