/*
 * Shows cell bases of one radio type on the map, chosen by the QUERY_TYPE intent extra. When
 * CsvQueryActivity.lastResults holds entries, those bases are shown as handed over and the search
 * bar is hidden. Otherwise each resume and each collector update queries CellBaseDao for the map
 * area, and only at a high enough zoom. A search bar overlaid on the map runs name searches as the
 * text changes and lists matches in a RecyclerView; tapping one highlights and focuses that base.
 * The results field is shared by the search, the area query, the adapter and the map drawing.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.inject.view.annotation.ViewInject;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

import make.more.r2d2.cellular.CoordinateConverter;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.base.Base;
import make.more.r2d2.cellular_z.base.CellBaseDao;
import make.more.r2d2.cellular_z.util.SafeLinearLayoutManager;
import make.more.r2d2.cellular_z.util.ViewUtils;

public class MapBasesActivity extends MapBaseActivity implements TextWatcher {
    public static final String QUERY_TYPE_KEY = "QUERY_TYPE";
    /**
     * Written by onCreate (preset list), queryBases and afterTextChanged, and read by the adapter
     * and displayResults, so whatever was stored last is what the next displayResults draws.
     */
    List<? extends Base> results;
    @ViewInject(R.class)
    RecyclerView recycler_view;

    @ViewInject(R.class)
    RelativeLayout headLayout;
    @ViewInject(R.class)
    EditText edit_text;
    @ViewInject(R.class)
    ImageView img_del;
    @ViewInject(R.class)
    TextView tv_no_data;
    /**
     * Set only in onCreate; while true, queryBases never queries the database and the preset list
     * stays on the map.
     */
    boolean hasPresetResults = false;


    /**
     * 1 to 5 select the LTE, GSM, WCDMA, CDMA and NR bounds queries in queryBases; it defaults to
     * 1.
     */
    int queryType;

    RecyclerView.Adapter<MyHolder> resultAdapter = new RecyclerView.Adapter<MyHolder>() {

        @Override
        public int getItemCount() {
            return results == null ? 0 : results.size();
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            Base base = results.get(position);
            holder.tv_name.setText(base.name);
            // The tag carries the base to MyHolder.onClick, which reads it back instead of using
            // the position.
            holder.itemView.setTag(base);
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inf = View.inflate(MapBasesActivity.this, R.layout.activity_map_base_select_item, null);
            MyHolder h = new MyHolder(inf);
            inf.setOnClickListener(h);
            return h;
        }
    };

    private void showResultList(View ignored) {
        recycler_view.setVisibility(View.VISIBLE);
    }

    private void clearInput(View ignored) {
        edit_text.setText("");
    }


    private void queryBases() {
        if (!hasPresetResults) {
            float zoom = this.mapView.getZoom();
            int trackCount = this.mapView.getTrackCount();

            // The area query runs only when zoom is at least trackCount - 1; for example, with
            // trackCount 16 it runs from zoom 15 upward. Below that a toast is shown and the
            // previous results are redrawn unchanged.
            if (zoom >= trackCount - 1) {

                // The two points passed to every bounds query come from getCenter and
                // getCurrentPosition, in that order.
                LatLng southwest = this.mapView.getCenter();
                LatLng northeast = this.mapView.getCurrentPosition();

                // A queryType outside 1 to 5 matches no branch and leaves results as it was.
                if (queryType == 5)
                    this.results = CellBaseDao.queryNrInBounds(southwest, northeast);
                else if (queryType == 1)
                    this.results = CellBaseDao.queryLteInBounds(southwest, northeast);
                else if (queryType == 2)
                    this.results = CellBaseDao.queryGsmInBounds(southwest, northeast);
                else if (queryType == 3)
                    this.results = CellBaseDao.queryWcdmaInBounds(southwest, northeast);
                else if (queryType == 4)
                    this.results = CellBaseDao.queryCdmaInBounds(southwest, northeast);
            } else {
                Toast.makeText(this.getBaseContext(), R.string.bases_notice, Toast.LENGTH_SHORT).show();
            }
        }

        this.displayResults();
    }

    protected void displayResults() {
        // The map is cleared before drawing, so repeated refreshes replace the base overlays
        // instead of stacking them.
        this.mapView.load();
        this.clearMap();
        this.showBases(this.results);
    }

    @Override
    public void update() {
        this.queryBases();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String trimmed = s.toString().trim();
        if (trimmed.length() > 0) {
            // Splits on runs of whitespace, so "  a   b " becomes the keys ["a", "b"].
            String[] keys = trimmed.split("\\s+");
            if (keys.length > 0) {
                img_del.setVisibility(View.VISIBLE);
                // The current radio type and the number 11 are passed along with the keys.
                this.results = CellBaseDao.searchByName(keys, queryType, 11);
                if (results != null && results.size() > 0) {
                    this.recycler_view.setVisibility(View.VISIBLE);
                    this.resultAdapter.notifyDataSetChanged();
                    this.recycler_view.requestLayout();
                    return;
                }
            }
        }
        // Reached on empty input or when the search finds nothing; it hides the clear icon and
        // empties the list through a null results.
        img_del.setVisibility(View.INVISIBLE);
        this.results = null;
        this.resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void finishActivity(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handoff so that a later launch of this screen does not treat old CSV
        // results as a preset list.
        CsvQueryActivity.lastResults = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recentring happens only in preset mode and only once the map view exists, and it uses
        // the first preset base.
        if (this.mapView.getView() != null && this.hasPresetResults) {
            if (CsvQueryActivity.lastResults != null && CsvQueryActivity.lastResults.size() > 0) {
                Base base = CsvQueryActivity.lastResults.get(0);
                double lat = base.lat;
                double lon = base.lon;


                // MapBox takes the stored WGS-84 position, while the Baidu map needs it converted
                // to GCJ-02 first.
                if (isMapBoxEnabled()) {
                    this.mapView.moveCenter(lat, lon);
                } else {
                    double[] latlon = CoordinateConverter.wgs84ToGcj02(base.lat, base.lon);
                    lat = latlon[0];
                    lon = latlon[1];
                    this.mapView.moveCenter(lat, lon);
                }
            }
        }

        // Runs after super.onResume, so in preset mode the redraw uses the preset list and the
        // freshly centred map.
        this.queryBases();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.queryType = this.getIntent().getIntExtra(QUERY_TYPE_KEY, 1);

        View mapBasesView = View.inflate(this, R.layout.activity_map_bases, null);

        this.edit_text = mapBasesView.findViewById(R.id.edit_text);
        // Fills the other @ViewInject fields from the inflated view; recycler_view and img_del are
        // null until this line, so the listener setup must come after it.
        new MapBasesActivityBinder().bindFrom(this, mapBasesView);

        this.recycler_view.setLayoutManager(new SafeLinearLayoutManager(this));
        this.recycler_view.setAdapter(this.resultAdapter);

        this.edit_text.addTextChangedListener(this);
        this.edit_text.setOnClickListener(view -> showResultList(view));
        this.img_del.setOnClickListener(view -> clearInput(view));

        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // A 5 dp border at the sides and bottom, with top padding equal to the status bar
            // height, keeps the search bar below the system bar.
            int border = (int) ViewUtils.dpToPx(this, 5f);
            mapBasesView.setPadding(border, ViewUtils.getStatusBarHeight(this), border, border);
            // The search overlay is added to the same RelativeLayout that holds the map and the
            // strip list.
            RelativeLayout viewGroup = (RelativeLayout) this.mapView.getView().getParent();
            viewGroup.addView(mapBasesView, params);
        }

        List<? extends Base> presetResults = CsvQueryActivity.lastResults;

        // results handed over from the CSV query are shown as they are, without the search bar
        if (presetResults != null && presetResults.size() > 0) {
            this.hasPresetResults = true;
            this.results = CsvQueryActivity.lastResults;

            ViewGroup options = (ViewGroup) this.edit_text.getParent();
            options.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Row holder whose tv_name is filled by the generated binder; a click on a row selects that
     * base on the map.
     */
    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @ViewInject(R.class)
        public TextView tv_name;

        public MyHolder(View itemView) {
            super(itemView);
            new MapBasesMyHolderBinder().bindFrom(this, itemView);

            // The adapter also sets this holder as the item's click listener, so both
            // registrations point at the same handler.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Base b = (Base) v.getTag();

            // The list is hidden and the field unfocused before the keyboard is dismissed, so the
            // chosen base is not covered.
            MapBasesActivity.this.recycler_view.setVisibility(View.GONE);
            MapBasesActivity.this.edit_text.clearFocus();

            // Any exception from dismissing the keyboard, for example when no view holds focus, is
            // only logged so the base is still shown.
            try {
                InputMethodManager imm = (InputMethodManager) MapBasesActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(MapBasesActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            MapBasesActivity.this.showBase(b, true, true);

            // If the map is zoomed out below trackCount, setMode(trackCount) is called so the
            // selected base is shown at that level.
            if (MapBasesActivity.this.mapView.getZoom() < MapBasesActivity.this.mapView.getTrackCount()) {
                MapBasesActivity.this.mapView.setMode(MapBasesActivity.this.mapView.getTrackCount());
            }
        }
    }
}
