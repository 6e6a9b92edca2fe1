/*
 * Lists the saved auto-post entries from the static AutoSaveService.postList, grouping entries
 * that share both the isJson flag and the url into one row, and lets the user delete one group,
 * delete everything, or change a group's url. reloadPosts rebuilds the row list from that shared
 * list and switches between the list and the empty-state text. Every edit writes back through
 * AutoSaveService.savePostList. Each edit action first checks the VIP state and shows a notice
 * instead when it fails. onResume keeps a weak static reference to the screen so refreshIfVisible
 * can reload the rows from elsewhere while it is not finishing.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.viewinject.bind.annotation.ViewInject;
import com.viewinject.bind.annotation.ClickEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.AutoSaveService;
import make.more.r2d2.cellular_z.pojo.PostData;
import make.more.r2d2.cellular_z.util.SafeLinearLayoutManager;
import make.more.r2d2.cellular_z.view.AlertEdit;
import make.more.r2d2.cellular_z.view.CustomAlertDialog;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class AutoPostMgrActivity extends BaseActivity {

    @ViewInject(R.class) TextView tv_title;
    @ViewInject(R.class) RecyclerView recycler_view;
    @ViewInject(R.class) TextView tv_no_data;

    public void finishActivity(View v) { finish(); }

    @ClickEvent(R.class)
    void img_clean() {
        // Clearing goes ahead only when VipUtil.vipState is 4 and currentVip is set; otherwise the
        // VIP notice is shown and nothing is deleted.
        if (VipUtil.vipState != 4 || VipUtil.currentVip == null) {
            showVipNotice();
            return;
        }
        // The clear runs only when the dialog's delete action fires, not when this handler is
        // entered.
        showDeleteDialog(R.string.alert_del_post_all, this::clearAllPosts);
    }

    /**
     * The dialog receives null in the slot before the given listener, so the listener passed here
     * is the only action attached.
     */
    private void showDeleteDialog(int stringId, android.view.View.OnClickListener listener) {
        new CustomAlertDialog(this,
                getString(stringId),
                getString(R.string.cancel),
                getString(R.string.delete),
                null,
                listener
        ).show();
    }

    /**
     * Only reloadPosts changes this list, by replacing its whole contents; the adapter reads it
     * directly.
     */
    ArrayList<Item> items = new ArrayList<>();
    RecyclerView.Adapter<PostHolder> adapter = new RecyclerView.Adapter<PostHolder>() {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(PostHolder holder, int position) {
            Item item = items.get(position);
            // The Item is kept as the row's tag so the click and delete handlers can reach the
            // group without needing an adapter position.
            holder.itemView.setTag(item);

            holder.tv_type.setText(item.isJson ? "JSON" : "CSV");
            holder.tv_url.setText(item.url);
            // The count is the number of PostData entries sharing this row's type and url.
            holder.tv_count.setText(String.valueOf(item.arr.size()));
        }

        @NonNull
        @Override
        public PostHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(AutoPostMgrActivity.this, R.layout.activity_post_mgr_item, null);
            PostHolder postHolder = new PostHolder(view);
            // The holder is also the row's click listener, which opens the url editor.
            view.setOnClickListener(postHolder);
            return postHolder;
        }
    };

    private void clearAllPosts(View view) {
        // This empties the shared list and persists it, but it does not call reloadPosts.
        AutoSaveService.postList.clear();
        AutoSaveService.savePostList();
        Toast.makeText(this, R.string.del_success, Toast.LENGTH_SHORT).show();
    }

    private void showVipNotice() {
        Toast.makeText(this, String.format(getString(R.string.notice_need_vip), getString(R.string.auto_post)), Toast.LENGTH_SHORT).show();
        // The toast is always shown; the VIP screen opens only when VipUtil.shouldBlockVip()
        // returns false.
        if (!VipUtil.shouldBlockVip()) {
            Intent intent = new Intent(AutoPostMgrActivity.this, VipActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Groups by (isJson, url) with a linear search over the groups built so far, keeping
     * first-seen order; e.g. A(json,u1), B(csv,u1), C(json,u1) give two rows: json u1 holding A
     * and C, then csv u1 holding B.
     */
    private void reloadPosts() {
        ArrayList<Item> arr = new ArrayList<>();

        for (PostData data : AutoSaveService.postList) {
            boolean find = false;
            for (Item item : arr) {
                // Objects.equals lets entries with a null url group together.
                if (item.isJson == data.isJson && Objects.equals(item.url, data.url)) {
                    item.arr.add(data);
                    find = true;
                    break;
                }
            }
            if (!find) {
                Item item = new Item();
                item.isJson = data.isJson;
                item.url = data.url;
                item.arr.add(data);
                arr.add(item);
            }
        }

        // The new grouping is built aside and swapped in just before notifyDataSetChanged, so the
        // adapter never sees a half-built list.
        items.clear();
        items.addAll(arr);
        adapter.notifyDataSetChanged();

        // Exactly one of the list and the empty-state text is visible.
        recycler_view.setVisibility(items.size() > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        tv_no_data.setVisibility(items.size() == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    @ClickEvent(R.class)
    void img_refresh() {
        // 重新加载
        reloadPosts();
        Toast.makeText(this, R.string.refresh_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // applyBottomInset runs after setContentView because it looks the list up by id in the
        // inflated layout.
        setContentView(R.layout.activity_cache_file_mgr);
        applyBottomInset(R.id.recycler_view);

        // 绑定View事件
        new AutoPostMgrActivityBinder().bind(this);


        // The binder call above must come first, since it fills tv_title, recycler_view and
        // tv_no_data.
        tv_title.setText(R.string.auto_post_mgr);
        findViewById(R.id.tv_root).setVisibility(View.GONE); // the shared layout's storage-root button is the file manager's

        recycler_view.setLayoutManager(new SafeLinearLayoutManager(this));
        recycler_view.setAdapter(adapter);

        reloadPosts();
    }

    /**
     * One row: an (isJson, url) key and every PostData with that key, in list order.
     */
    private static class Item {
        boolean isJson;
        String url;
        ArrayList<PostData> arr = new ArrayList<>();
    }

    class PostHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
        @ViewInject(R.class) TextView tv_type;
        @ViewInject(R.class) TextView tv_url;
        @ViewInject(R.class) TextView tv_count;

        PostHolder(View itemView) {
            super(itemView);
            // 绑定View事件
            new AutoPostHolderBinder().bindFrom(this, itemView);
        }

        @ClickEvent(R.class)
        void img_del(android.view.View v) {
            if (VipUtil.vipState != 4 || VipUtil.currentVip == null) {
                showVipNotice();
                return;
            }

            // The delete icon sits two levels below the row view, whose tag holds the Item set in
            // onBindViewHolder; if that tag is not an Item, nothing happens.
            ViewGroup parent = (ViewGroup) v.getParent().getParent();
            Object tag = parent.getTag();

            if (!(tag instanceof Item)) {
                return;
            }
            Item item = (Item) tag;
            // Each PostData of the group is removed from the shared list, then the list is saved
            // once.
            showDeleteDialog(R.string.alert_del_post, view -> {
                for (PostData f : item.arr) {
                    AutoSaveService.postList.remove(f);
                }
                AutoSaveService.savePostList();
                Toast.makeText(AutoPostMgrActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
            });
        }

        @Override
        public void onClick(View v) {
            // 弹窗，可以输入新的url
            if (VipUtil.vipState != 4 || VipUtil.currentVip == null) {
                showVipNotice();
                return;
            }

            // On confirm, the new url is written to the Item and to every PostData in it, and then
            // the list is saved.
            Object tag = itemView.getTag();

            if (tag instanceof Item) {
                Item item = (Item) tag;
                AlertEdit alertEdit = new AlertEdit(AutoPostMgrActivity.this, item.url, url -> {
                    item.url = url;

                    for (PostData f : item.arr) {
                        f.url = url;
                    }

                    AutoSaveService.savePostList();
                    Toast.makeText(AutoPostMgrActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                });
                alertEdit.show();
            }

            reloadPosts();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back finishes the screen directly and returns false, so super.onKeyDown is not called
        // for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finishActivity(null);
            return false;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Held weakly so this static field does not keep a finished activity in memory; it is set in
     * onResume.
     */
    private static WeakReference<AutoPostMgrActivity> currentInstance = null;
    public static void refreshIfVisible() {
        // The reload happens only when a resumed instance is still reachable and is not finishing.
        if (currentInstance != null && currentInstance.get() != null && !currentInstance.get().isFinishing()) {
            currentInstance.get().reloadPosts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentInstance = new WeakReference<>(this);
    }
}
