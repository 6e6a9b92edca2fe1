/*
 * Builds one StripItem row per string in a floor list and reuses rows through a holder stored in
 * each row's tag. Callers set the list and the selected index, and the next getView pass paints
 * the row at that index as selected and every other row as unselected. Nothing here calls
 * notifyDataSetChanged, so the owning list only redraws when the caller triggers it.
 */
package make.more.r2d2.cellular_z.view.indoorview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BaseStripAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private List<String> floorList = new ArrayList<String>();
    /**
     * Starts at 0, so the first row is drawn selected until changed; an index outside the list
     * leaves every row unselected.
     */
    private int selectedPosition;

    /**
     * Both the background and the selected flag are set on every bind, because a recycled row
     * still carries the state of the position it showed before.
     */
    private void applySelection(TextView textView, boolean selected) {
        if (selected) {
            textView.setBackgroundColor(StripItem.selectedColor);
        } else {
            textView.setBackgroundColor(StripItem.unselectedColor);
        }
        textView.setSelected(selected);
    }

    public void setFloorList(List<String> floorList) {
        this.floorList = floorList;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public BaseStripAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void replaceFloorList(List<String> mFloorList) {
        this.floorList = mFloorList;
    }

    @Override
    public int getCount() {
        return floorList.size();
    }

    @Override
    public Object getItem(int position) {
        return floorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteViewHolder holder;
        // A StripItem is created only when no recycled view is offered, and its TextView is cached
        // in the holder so later binds skip the lookup.
        if (convertView == null) {
            StripItem item = new StripItem(context);
            convertView = item;
            holder = new NoteViewHolder();
            holder.mFloorTextTV = item.getText();
            convertView.setTag(holder);
        } else {
            holder = (NoteViewHolder) convertView.getTag();
        }
        String item = floorList.get(position);
        // A null entry leaves the text view as it was.
        if (item != null) {
            holder.mFloorTextTV.setText(item);
        }
        if (selectedPosition == position) {
            applySelection(holder.mFloorTextTV, true);
        } else {
            applySelection(holder.mFloorTextTV, false);
        }
        return convertView;
    }

    private class NoteViewHolder {
        private TextView mFloorTextTV;
    }
}
