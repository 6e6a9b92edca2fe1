package make.more.r2d2.cellular_z.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives RecyclerView's "Inconsistency detected" exception, thrown
 * when the list changes under a running layout; the next layout pass draws the new data.
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
