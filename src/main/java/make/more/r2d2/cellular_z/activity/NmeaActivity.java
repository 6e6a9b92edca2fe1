/*
 * Shows a live list of NMEA sentences with their timestamps. While the activity is resumed,
 * refreshTask copies Memento.nmeaMessages into the static nmeaList every 500 ms and scrolls to the
 * newest entry. It skips the copy while the pause checkbox is checked or the list is scrolling.
 * The adapter reads nmeaList directly, and each change to it is followed by notifyDataSetChanged.
 * The clear button empties both the source and the copy; the share button hands the export to
 * ExportHelper.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.inject.view.annotation.OnClick;
import com.inject.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.CacheNmea;
import make.more.r2d2.cellular_z.app.Memento;
import make.more.r2d2.cellular_z.util.ExportHelper;
import make.more.r2d2.cellular_z.util.SafeLinearLayoutManager;
import make.more.r2d2.cellular_z.util.ViewUtils;

public class NmeaActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.class)
    RecyclerView recycler_view;
    @ViewInject(R.class)
    CheckBox cbox_refresh;

    /**
     * Formats entry times with milliseconds, for example 13:05:07.042.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Snapshot that the adapter reads. It is replaced wholesale on each refresh, so the list shown
     * stays fixed between ticks.
     */
    public static List<CacheNmea> nmeaList = Collections.synchronizedList(new ArrayList<CacheNmea>());

    static class NmeaHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.class)
        TextView tv_time;
        @ViewInject(R.class)
        TextView tv_message;

        public NmeaHolder(@NonNull View itemView) {
            super(itemView);
            // The generated binder assigns tv_time and tv_message from views in itemView.
            new NmeaHolderBinder().bindFrom(this, itemView);
        }
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (recycler_view != null) {
                try {
                    // A checked box pauses refresh, matching the refresh_off toast in
                    // onCheckedChanged.
                    if (recycler_view.getAdapter() != null && (!cbox_refresh.isChecked())) {
                        // Data is replaced only while the list is idle, so rows do not move under
                        // a scrolling finger.
                        if (recycler_view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                            nmeaList.clear();
                            nmeaList.addAll(Memento.nmeaMessages);
                            recycler_view.getAdapter().notifyDataSetChanged();
                            // Jumps to the last index, which holds the newest sentence.
                            recycler_view.scrollToPosition(recycler_view.getAdapter().getItemCount() - 1);
                        }
                    }
                } catch (Throwable e) {
                    // Catches Throwable so that a single failure does not end the loop, because
                    // the re-post below still runs.
                    e.printStackTrace();
                }
                // Re-posted whether or not data changed; onPause removes it and onResume posts it
                // again.
                recycler_view.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (recycler_view != null) recycler_view.removeCallbacks(refreshTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (recycler_view != null) recycler_view.post(refreshTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmea);
        applyBottomInset(R.id.recycler_view);
        new NmeaActivityBinder().bind(this);

        cbox_refresh.setOnCheckedChangeListener(this);
        recycler_view.setLayoutManager(new SafeLinearLayoutManager(this));
        // The divider colour 0x44FFFFFF is white with alpha 0x44 (68 of 255). Its height of 0.5 dp
        // is converted to pixels and truncated to an int.
        recycler_view.addItemDecoration(new DividerDecoration(0x44FFFFFF, (int) ViewUtils.dpToPx(this, 0.5f)));

        recycler_view.setAdapter(new RecyclerView.Adapter<NmeaHolder>() {
            @Override
            public int getItemCount() {
                return nmeaList.size();
            }

            @Override
            public void onBindViewHolder(@NonNull NmeaHolder holder, int position) {
                try {
                    CacheNmea nmeaEntity = nmeaList.get(position);
                    // timeMillis is rendered with timeFormat. Bind errors are swallowed, leaving
                    // the row with whatever text it held.
                    holder.tv_time.setText(timeFormat.format(new Date(nmeaEntity.timeMillis)));
                    holder.tv_message.setText(nmeaEntity.message);
                } catch (Throwable e) {
                }
            }

            @NonNull
            @Override
            public NmeaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflated without a parent, so the item's root layout params come from the
                // RecyclerView defaults.
                return new NmeaHolder(View.inflate(NmeaActivity.this, R.layout.item_nmea, null));
            }
        });
    }

    @OnClick(R.class)
    void btn_refresh() {
        // Clears both the source and the snapshot and unchecks the box, so refresh resumes on the
        // next tick.
        Memento.nmeaMessages.clear();
        nmeaList.clear();
        cbox_refresh.setChecked(false);
        if (recycler_view.getAdapter() != null)
            recycler_view.getAdapter().notifyDataSetChanged();
    }

    @OnClick(R.class)
    void img_share() {
        // Passes false and 4 to ExportHelper. onRequestPermissionsResult calls this again after
        // permissions are granted.
        ExportHelper.exportRecords(this, false, 4);
    }

    public void finishActivity(View v) {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        Toast.makeText(this, isChecked ? R.string.refresh_off : R.string.refresh_on, Toast.LENGTH_SHORT).show();
    }

    static class DividerDecoration extends RecyclerView.ItemDecoration {
        private Paint dividerPaint;
        private int dividerHeight;

        public DividerDecoration(int dividerColor, int dividerHeight) {
            this.dividerHeight = dividerHeight;
            dividerPaint = new Paint();
            dividerPaint.setColor(dividerColor);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Reserves dividerHeight pixels below every item for the line drawn in onDrawOver.
            outRect.set(0, 0, 0, dividerHeight);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            final int childSize = parent.getChildCount();
            // Stops one short, so no line is drawn under the last visible child.
            for (int i = 0; i < childSize - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts just below the child, including its bottom margin, and spans the
                // padded width.
                int top = child.getBottom() + layoutParams.bottomMargin;
                int bottom = top + dividerHeight;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean result = true;
        // Any denied permission makes result false. An empty permissions array leaves it true, so
        // the export is retried.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }

        if (result) {
            img_share();
        } else {
            Toast.makeText(this, R.string.storage_permission, Toast.LENGTH_LONG).show();
        }
    }
}
