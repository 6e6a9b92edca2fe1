/*
 * Looks up cell-base rows by their identifying numbers for one technology, chosen by the
 * QUERY_TYPE extra (1 LTE, 2 GSM, 3 WCDMA, 4 CDMA, 5 NR). onCreate sets the title, the field hints
 * and how many input fields are visible for that type. tv_query parses each field, stops at the
 * first invalid one, queries CellBaseDao and shows the rows in a four-column key/value form. The
 * last result list is kept in a static field, and the map button opens the map for the same type.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.binder.view.annotation.ViewInject;
import com.binder.view.annotation.ClickInject;

import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.base.Base;
import make.more.r2d2.cellular_z.base.CellBaseDao;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.KeyValueFormView;

public class CsvQueryActivity extends BaseActivity {

    /**
     * Intent extra key shared with CsvMgrActivity and MapBasesActivity launches.
     */
    public static final String QUERY_TYPE_KEY = "QUERY_TYPE";
    int queryType;
    /**
     * Static, so it outlives this activity instance; showResults overwrites it on every query,
     * including with an empty or null list.
     */
    public static List<? extends Base> lastResults;

    @ViewInject(R.class)
    ViewGroup layout_query;
    @ViewInject(R.class)
    TextView tv_title;
    @ViewInject(R.class)
    EditText edit_text1;
    @ViewInject(R.class)
    EditText edit_text2;
    @ViewInject(R.class)
    EditText edit_text3;
    @ViewInject(R.class)
    KeyValueFormView key_value_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv_query);
        applyBottomInset(R.id.layout_query);
        new CsvQueryActivityBinder().bind(this);

        // With no extra the screen defaults to LTE (1); a code outside 1 to 5 leaves the default
        // layout and title, and tv_query then does nothing.
        queryType = getIntent().getIntExtra(QUERY_TYPE_KEY, 1);
        if (queryType == 5) {
            tv_title.setText(String.format(getString(R.string.base_query), "NR"));
            edit_text1.setHint("NCI");
            edit_text2.setVisibility(View.GONE);
            edit_text3.setVisibility(View.GONE);
        } else if (queryType == 1) {
            tv_title.setText(String.format(getString(R.string.base_query), "LTE"));
            edit_text1.setHint("ECI");
            edit_text2.setVisibility(View.GONE);
            edit_text3.setVisibility(View.GONE);
        } else if (queryType == 2) {
            tv_title.setText(String.format(getString(R.string.base_query), "GSM"));
            edit_text1.setHint("LAC");
            edit_text2.setHint("CI");
            edit_text3.setVisibility(View.GONE);
        } else if (queryType == 3) {
            tv_title.setText(String.format(getString(R.string.base_query), "WCDMA"));
            edit_text1.setHint("LAC");
            edit_text2.setHint("CI");
            edit_text3.setVisibility(View.GONE);
        } else if (queryType == 4) {
            tv_title.setText(String.format(getString(R.string.base_query), "CDMA"));
            edit_text1.setHint("NID");
            edit_text2.setHint("BID");
            edit_text3.setHint("SID");
        }
        // Four equal columns; showResults pads its text list to match this width.
        key_value_result.setColumnWeights(new int[]{1, 1,1,1});
        key_value_result.setDrawDivider(true);
        key_value_result.setDrawBorder(true);
        key_value_result.setEmptyMsg(getResources().getString(R.string.not_found));
        TextPaint keyPaint = key_value_result.getKeyPaint();
        keyPaint.setTextSize(ViewUtils.dpToPx(this, 12.0F));
        key_value_result.setKeyPaint(keyPaint);
        TextPaint valuePaint = key_value_result.getValuePaint();
        valuePaint.setTextSize(ViewUtils.dpToPx(this, 12.0F));
        key_value_result.setValuePaint(valuePaint);
    }

    @ClickInject(R.class)
    void tv_query() {
        // Fields are parsed in order, and any negative value, including the -1 failure result,
        // ends the query with no lookup.
        if (queryType == 5) {
            // NR cell ids are parsed as long, so values beyond the int range are accepted.
            long nci = parseLongInput("NCI", edit_text1);
            if (nci < 0) {
                return;
            }
            showResults(CellBaseDao.queryNrList(nci));
        } else if (queryType == 1) {
            int eci = parseIntInput("ECI", edit_text1);
            if (eci < 0) {
                return;
            }
            showResults(CellBaseDao.queryLteList(eci));
        } else if (queryType == 2) {
            int lac = parseIntInput("LAC", edit_text1);
            if (lac < 0) {
                return;
            }
            int ci = parseIntInput("CI", edit_text2);
            if (ci < 0) {
                return;
            }
            showResults(CellBaseDao.queryGsmList(lac, ci));
        } else if (queryType == 3) {
            int lac = parseIntInput("LAC", edit_text1);
            if (lac < 0) {
                return;
            }
            int ci = parseIntInput("CI", edit_text2);
            if (ci < 0) {
                return;
            }
            showResults(CellBaseDao.queryWcdmaList(lac, ci));
        } else if (queryType == 4) {
            int nid = parseIntInput("NID", edit_text1);
            if (nid < 0) {
                return;
            }
            int bid = parseIntInput("BID", edit_text2);
            if (bid < 0) {
                return;
            }
            int sid = parseIntInput("SID", edit_text3);
            if (sid < 0) {
                return;
            }
            showResults(CellBaseDao.queryCdmaList(nid, bid, sid));
        }
    }

    private void showResults(List<? extends Base> results) {
        lastResults = results;

        ArrayList<String> texts = new ArrayList<>();
        // Before each row after the first, a count that is two past a multiple of four gets two
        // blanks. For example, 6 texts become 8, so the next row starts at column one.
        if (results != null && results.size() != 0) {
            for (Base base : results) {
                if (texts.size() % 4 == 2) {
                    texts.add("");
                    texts.add("");
                }
                base.getBaseDesc("", texts);
            }

            key_value_result.setContent(texts);
            key_value_result.setVisibility(View.VISIBLE);
        }else {
            // An empty or null result clears the form, which then shows the not-found message set
            // in onCreate.
            key_value_result.setContent(texts);
        }
    }

    /**
     * Returns the parsed value, or shows a toast naming the field and returns -1 when the text is
     * empty or not a number.
     */
    private long parseLongInput(String name, EditText editText) {
        CharSequence sequence = editText.getText();
        if (sequence != null && sequence.length() > 0) {
            try {
                return Long.parseLong(sequence.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(this, String.format(getString(R.string.input_notice), name), Toast.LENGTH_SHORT).show();
        return -1;
    }

    /**
     * Same as parseLongInput, but for int; a value beyond the int range, such as 3000000000,
     * throws, shows the toast and returns -1.
     */
    private int parseIntInput(String name, EditText editText) {
        CharSequence sequence = editText.getText();
        if (sequence != null && sequence.length() > 0) {
            try {
                return Integer.parseInt(sequence.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(this, String.format(getString(R.string.input_notice), name), Toast.LENGTH_SHORT).show();
        return -1;
    }

    /**
     * Opens the base map for the current technology code; only queryType is put in the intent.
     */
    @ClickInject(R.class)
    void img_map() {
        if (lastResults != null) {
            lastResults.size();
        }
        Intent intent = new Intent(this, MapBasesActivity.class);
        intent.putExtra(CsvQueryActivity.QUERY_TYPE_KEY, queryType);
        startActivity(intent);
    }

    public void finishActivity(View view) {
        finish();
    }
}
