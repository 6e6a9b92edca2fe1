/*
 * Imports a CSV file of cell base stations into the local database for one radio type: 5 uses
 * NrBase, 1 LteBase, 2 GsmBase, 3 WcdmaBase and 4 CdmaBase. With EXTRA_LOAD_TYPE the type is fixed
 * up front and the file comes from CsvSelectActivity. Without it, the file comes from the
 * launching intent's data or EXTRA_STREAM, and an AlertBaseType dialog picks the type. In both
 * paths refreshBaseOptions must run before showHeaderChoices, because it builds the base-field
 * buttons and sizes columnMapping. The user then pairs each base field with a CSV header column,
 * and tv_load_data parses every data row on an AsyncTask and saves the records through CellBaseDao
 * in batches.
 */
package make.more.r2d2.cellular_z.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import au.com.bytecode.opencsv.CSVReader;

import viewinject.core.bind.annotation.ViewInject;
import viewinject.core.bind.annotation.OnClick;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.base.CdmaBase;
import make.more.r2d2.cellular_z.base.CellBaseDao;
import make.more.r2d2.cellular_z.base.GsmBase;
import make.more.r2d2.cellular_z.base.LteBase;
import make.more.r2d2.cellular_z.base.NrBase;
import make.more.r2d2.cellular_z.base.WcdmaBase;
import make.more.r2d2.cellular_z.util.BomDetectingStream;
import make.more.r2d2.cellular_z.util.CellValueUtil;
import make.more.r2d2.cellular_z.util.FileEncodingUtil;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.AlertBaseType;
import make.more.r2d2.cellular_z.view.FlowRadioGroupCenter;
import make.more.r2d2.cellular_z.view.LoadingDialog;
import make.more.r2d2.cellular_z.vip.VipUtil;

/**
 * Lists the required base fields in layout_key_need and the CSV header columns in layout_key_all.
 * Checking a header button while a base field is selected links the two in columnMapping.
 */
public class CsvLoadActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    public static final String EXTRA_LOAD_TYPE = "LOAD_TYPE";
    @ViewInject(R.class)
    LinearLayout layout_input;
    @ViewInject(R.class)
    TextView tv_load_data;
    @ViewInject(R.class)
    TextView tv_lte_notice;
    @ViewInject(R.class)
    FlowRadioGroupCenter layout_key_all;
    @ViewInject(R.class)
    RadioGroup layout_key_need;
    @ViewInject(R.class)
    EditText edit_text;

    public static final int REQUEST_STORAGE_PERMISSION = 1024;
    /**
     * Radio type chosen by the caller or the dialog. It selects both the base-name array and the
     * record class that each row becomes.
     */
    int loadType;

    /**
     * File opened from a path typed into edit_text. When set and still present, tv_load_data reads
     * it instead of dataUri; a successful picker result resets it to null.
     */
    File selectedFile;

    /**
     * First CSV row with more than three fields. Its index positions are the header button ids,
     * and data rows of any other length are skipped during import.
     */
    String[] headerNames;
    String[] baseNames;
    /**
     * Slot j holds the header column index linked to base field j, or -1 when the field is
     * unlinked; it is the same length as baseNames.
     */
    Integer[] columnMapping;
    /**
     * Splits a combined LTE cell id written as "eNB-cell", e.g. "100-3", into its two parts.
     */
    public static final String SEPARATOR = "-";

    /**
     * Content URI of the CSV when no typed file path is used; it is read both when headers are
     * shown and again during import.
     */
    Uri dataUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_csv_load);
        // The binder fills the @ViewInject fields, so it must run before any of them is used on
        // the next lines.
        new CsvLoadActivityBinder().bind(this);

        layout_key_all.setOnCheckedChangeListener(this);

        if (getIntent().hasExtra(EXTRA_LOAD_TYPE)) {
            // The default of 1 (LTE) only applies if the extra is present but not stored as an
            // int.
            loadType = getIntent().getIntExtra(EXTRA_LOAD_TYPE, 1);

            refreshBaseOptions();

            // Since Android 6 the read permission is granted at run time. Returning here leaves
            // opening the selector to onRequestPermissionsResult once the user answers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);
                return;
            }
            openCsvSelector();
        }else{
            Intent intent = getIntent();
            dataUri = intent.getData();
            // Share intents put the file in EXTRA_STREAM rather than in the data field, so that
            // extra is used as a fallback.
            if (dataUri == null && intent.getExtras() != null) {
                dataUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
            }

            // The dialog reports the chosen type to onLoadTypeSelected, which then reads headers
            // from dataUri.
            AlertBaseType alertBaseType = new AlertBaseType(this, this::onLoadTypeSelected);
            alertBaseType.show();
        }
    }

    /**
     * Launches {@link CsvSelectActivity} so the user can pick a CSV file.
     */
    private void openCsvSelector() {
        // Request code 0 is shared with the ACTION_GET_CONTENT picker in tv_load, so
        // onActivityResult handles both results alike.
        Intent i = new Intent(this, CsvSelectActivity.class);
        startActivityForResult(i, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // An empty result array, as returned when the request is interrupted, is treated as a
            // denial and only shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCsvSelector();
            } else {
                Toast.makeText(this, R.string.storage_permission_read, Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Updates the mandatory base column list and notice based on the load type. */
    private void refreshBaseOptions() {
        // Types 2 to 4 do not touch tv_lte_notice, so it stays in whatever state the layout or a
        // previous call left it.
        if (loadType == 5) {
            baseNames = getResources().getStringArray(R.array.nr_base_names);
            tv_lte_notice.setVisibility(View.GONE);
        } else if (loadType == 1) {
            baseNames = getResources().getStringArray(R.array.lte_base_names);
            tv_lte_notice.setVisibility(View.VISIBLE);
        } else if (loadType == 2) {
            baseNames = getResources().getStringArray(R.array.gsm_base_names);
        } else if (loadType == 3) {
            baseNames = getResources().getStringArray(R.array.wcdma_base_names);
        } else if (loadType == 4) {
            baseNames = getResources().getStringArray(R.array.cdma_base_names);
        }

        // Rebuilding starts with every field unlinked, because links made for a previous type
        // would index a different base-name list.
        layout_key_need.removeAllViews();
        columnMapping = new Integer[baseNames.length];
        for (int i = 0; i < columnMapping.length; ++i) columnMapping[i] = -1;

        for (int i = 0; i < baseNames.length; i++) {
            String baseName = baseNames[i];

            RadioButton radioButton = new RadioButton(this);
            radioButton.setButtonDrawable(null);
            // The button id equals the field's index, so onCheckedChanged can use
            // getCheckedRadioButtonId directly as an index into columnMapping and baseNames.
            radioButton.setId(i);
            // On KitKat and older the superclass's mButtonDrawable field is also set to null by
            // reflection; any failure is ignored and the button keeps its look.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                try {
                    Field f_btnDrawable = radioButton.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                    f_btnDrawable.setAccessible(true);
                    f_btnDrawable.set(radioButton, null);
                } catch (Exception e) {
                }
            }
            radioButton.setText(baseName);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            radioButton.setTypeface(Typeface.DEFAULT_BOLD);
            ColorStateList csl = getResources().getColorStateList(R.color.btn_radio_yellow);
            radioButton.setTextColor(csl);
            radioButton.setBackgroundResource(R.drawable.btn_radio_stroke);
            // The first field starts selected, so the first header tap links it without an extra
            // tap.
            radioButton.setChecked(i == 0);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    (int) ViewUtils.dpToPx(this, 40));
            layoutParams.setMargins(-1, 0, -1, 0);
            radioButton.setHeight((int) ViewUtils.dpToPx(this, 40));
            int n = (int) ViewUtils.dpToPx(this, 2);
            radioButton.setPadding(n, n , n, n);
            radioButton.setGravity(Gravity.CENTER);
            layout_key_need.addView(radioButton, layoutParams);
        }
    }

    /**
     * Runs when a type is picked in the AlertBaseType dialog; a failure to open dataUri is only
     * logged and leaves the header list empty.
     */
    private void onLoadTypeSelected(int type) {
        loadType = type;
        refreshBaseOptions();
        try {
            showHeaderChoices(openUriReader(dataUri));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.class)
    void img_info() {
        Toast.makeText(this, R.string.pair_fields, Toast.LENGTH_SHORT).show();
    }

    /**
     * Consumes the reader up to and including the header row, builds one header button per column
     * and always closes the reader in the finally block.
     */
    private void showHeaderChoices(InputStreamReader inputStreamReader) {
        CSVReader csvReader = new CSVReader(inputStreamReader);
        String[] data;
        // Lines with three or fewer fields, such as titles or blank lines, are skipped; the first
        // wider line is taken as the header. If none exists, data ends up null and the length
        // access below throws into the catch.
        try {
            while ((data = csvReader.readNext()) != null && data.length <= 3);
            layout_key_all.removeAllViews();

            headerNames = data;
            for (int i = 0; i < headerNames.length; i++) {
                String s = headerNames[i];
                // The button id is the column index, which onCheckedChanged uses both as the
                // stored column and as the child position in layout_key_all.
                addKeyRadioButton(layout_key_all, i, s, false);
            }
            layout_input.setVisibility(View.GONE);
            tv_load_data.setVisibility(View.VISIBLE);

            // Old links referred to the previous file's column positions, so they are cleared for
            // the new header.
            for (int i = 0; i < columnMapping.length; ++i) {
                columnMapping[i] = -1;
            }
        } catch (Exception e) {
            // No header at the end of the file (or the file could not be read): the path input
            // stays, and the user is asked for a CSV file.
            e.printStackTrace();
            Toast.makeText(this, R.string.csv_notice, Toast.LENGTH_SHORT).show();
        } finally {
            try {
                csvReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one header-column button. All sizes are multiples of 3 dp; e.g. if dpToPx yields 6
     * px, the layout height is 30 px, the margins are 6 px and the horizontal padding is 18 px.
     */
    private void addKeyRadioButton(RadioGroup layout_key_all, int id, String s, boolean isChecked) {
        RadioButton radioButton = new RadioButton(this);
        radioButton.setButtonDrawable(null);
        radioButton.setId(id);
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                Field f_btnDrawable = radioButton.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                f_btnDrawable.setAccessible(true);
                f_btnDrawable.set(radioButton, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        radioButton.setText(s);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        radioButton.setTypeface(Typeface.DEFAULT_BOLD);
        ColorStateList csl = getResources().getColorStateList(R.color.btn_radio_yellow);
        radioButton.setTextColor(csl);
        radioButton.setBackgroundResource(R.drawable.btn_radio_bg);
        radioButton.setChecked(isChecked);
        final int dp3 = (int) ViewUtils.dpToPx(this, 3);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                5 * dp3);
        radioButton.setHeight(8 * dp3);
        layoutParams.setMargins(dp3, dp3, dp3, dp3);
        radioButton.setPadding(3 * dp3, dp3, 3 * dp3, dp3);
        radioButton.setGravity(Gravity.CENTER);
        layout_key_all.addView(radioButton, layoutParams);
    }

    /**
     * Returns a reader for the URI; the caller owns it and must close it. When BomDetectingStream
     * reports a charset, text is read through that wrapper with it. Otherwise the stream is closed
     * and reopened so reading starts at the first byte again, using the encoding FileEncodingUtil
     * detects for the URI.
     */
    public InputStreamReader openUriReader(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        BomDetectingStream bomStream = new BomDetectingStream(in);
        InputStreamReader gbkInputStream;
        if (bomStream.getCharset() != null) {
            gbkInputStream = new InputStreamReader(bomStream, bomStream.getCharset());
        } else {
            if (in != null) in.close();
            String encoding = FileEncodingUtil.detectUriEncoding(uri);
            in = getContentResolver().openInputStream(uri);
            gbkInputStream = new InputStreamReader(in, encoding);
        }
        return gbkInputStream;
    }

    /**
     * Same charset choice as openUriReader, but for a file path: the wrapper's charset if it
     * reports one, otherwise the file is reopened and read with the encoding detected for its
     * path.
     */
    public InputStreamReader openFileReader(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        BomDetectingStream bomStream = new BomDetectingStream(in);
        InputStreamReader gbkInputStream;
        if (bomStream.getCharset() != null) {
            gbkInputStream = new InputStreamReader(bomStream, bomStream.getCharset());
        } else {
            in.close();
            String encoding = FileEncodingUtil.detectFileEncoding(file.getPath());
            in = new FileInputStream(file);
            gbkInputStream = new InputStreamReader(in, encoding);
        }
        return gbkInputStream;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, from either picker, ends the activity, since nothing has been
        // chosen to load.
        if (resultCode == Activity.RESULT_OK) {
            // Clearing the typed file makes tv_load_data read the newly picked URI instead.
            selectedFile = null;
            dataUri = data.getData();
            try {
                showHeaderChoices(openUriReader(dataUri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void finishActivity(View view) {
        finish();
    }

    /**
     * Loads a path typed into edit_text when the file exists. If the box is empty, the file is
     * missing or opening fails, the system content picker is opened for any MIME type.
     */
    @OnClick(R.class)
    void tv_load() {
        Editable editable = edit_text.getText();
        if (editable != null && editable.length() > 0) {
            File file = new File(editable.toString());

            if (file.exists()) {
                selectedFile = file;
                try {
                    showHeaderChoices(openFileReader(file));
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("*/*");
        startActivityForResult(intent, 0);
    }

    /**
     * Copies the value of CSV column i into every GSM field j linked to that column. Field j
     * follows gsm_base_names order: 0 name, 1 lon, 2 lat, 3 azimuth, 4 lac, 5 ci, 6 arfcn, 7 bsic.
     * A parse failure stops the remaining fields for this column only; values already set stay.
     */
    private void applyGsmColumn(GsmBase gsmBase, String[] data, int i) {
        try {
            for (int j = 0; j < columnMapping.length; j++) {
                if (columnMapping[j] != null && columnMapping[j] == i) {
                    if (j == 0) gsmBase.name = data[i];
                    else if (j == 1)
                        gsmBase.lon = Float.parseFloat(data[i]);
                    else if (j == 2) gsmBase.lat = Float.parseFloat(data[i]);
                    else if (j == 3) {
                        // A blank azimuth cell is skipped, so the record keeps its existing
                        // azimuth instead of failing to parse.
                        if (!TextUtils.isEmpty(data[i]))
                            gsmBase.azimuth = Integer.parseInt(data[i]);
                    } else if (j == 4) gsmBase.lac = Integer.parseInt(data[i]);
                    else if (j == 5) gsmBase.ci = Integer.parseInt(data[i]);
                    else if (j == 6)
                        gsmBase.arfcn = Integer.parseInt(data[i]);
                    else if (j == 7) gsmBase.bsic = Integer.parseInt(data[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same column-to-field copy for WCDMA records: 0 name, 1 lon, 2 lat, 3 azimuth, 4 lac, 5 ci, 6
     * uarfcn, 7 psc. A parse error only stops the rest of this column.
     */
    private void applyWcdmaColumn(WcdmaBase wcdmaBase, String[] data, int i) {
        try {
            for (int j = 0; j < columnMapping.length; j++) {
                if (columnMapping[j] != null && columnMapping[j] == i) {
                    if (j == 0) wcdmaBase.name = data[i];
                    else if (j == 1) wcdmaBase.lon = Float.parseFloat(data[i]);
                    else if (j == 2) wcdmaBase.lat = Float.parseFloat(data[i]);
                    else if (j == 3) {
                        if (!TextUtils.isEmpty(data[i]))
                            wcdmaBase.azimuth = Integer.parseInt(data[i]);
                    } else if (j == 4) wcdmaBase.lac = Integer.parseInt(data[i]);
                    else if (j == 5) wcdmaBase.ci = Integer.parseInt(data[i]);
                    else if (j == 6)
                        wcdmaBase.uarfcn = Integer.parseInt(data[i]);
                    else if (j == 7) wcdmaBase.psc = Integer.parseInt(data[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same column-to-field copy for CDMA records, with seven slots: 0 name, 1 lon, 2 lat, 3
     * azimuth, 4 nid, 5 bid, 6 sid.
     */
    private void applyCdmaColumn(CdmaBase cdmaBase, String[] data, int i) {
        try {
            for (int j = 0; j < columnMapping.length; j++) {
                if (columnMapping[j] != null && columnMapping[j] == i) {
                    if (j == 0) cdmaBase.name = data[i];
                    else if (j == 1) cdmaBase.lon = Float.parseFloat(data[i]);
                    else if (j == 2) cdmaBase.lat = Float.parseFloat(data[i]);
                    else if (j == 3) {
                        if (!TextUtils.isEmpty(data[i]))
                            cdmaBase.azimuth = Integer.parseInt(data[i]);
                    } else if (j == 4) cdmaBase.nid = Integer.parseInt(data[i]);
                    else if (j == 5) cdmaBase.bid = Integer.parseInt(data[i]);
                    else if (j == 6)
                        cdmaBase.sid = Integer.parseInt(data[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Importing needs VipUtil.vipState 4 with a current VIP and at least two linked fields. The
     * reader is opened on the UI thread, then rows are parsed and saved on an AsyncTask; the
     * activity finishes once the task reports its count.
     */
    @SuppressLint("StaticFieldLeak")
    @OnClick(R.class)
    void tv_load_data() {
        if(VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            int linked = 0;
            // Counts linked fields; e.g. columnMapping {3, -1, 5, -1, ...} gives 2, which is just
            // enough to proceed.
            for (Integer integer : columnMapping) {
                if (integer != -1) linked++;
            }

            if (linked < 2) {
                Toast.makeText(this, R.string.pair_fields_notice, Toast.LENGTH_SHORT).show();
                return;
            }

            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();

            loadingDialog.setMessage("LOADING...");
            loadingDialog.setCancelable(false);

            InputStreamReader inputStreamReader1 = null;
            try {
                // A typed file that still exists wins over dataUri; otherwise the URI from the
                // picker or the launching intent is used.
                if (selectedFile != null && selectedFile.exists()) {
                    inputStreamReader1 = openFileReader(selectedFile);
                } else {
                    inputStreamReader1 = openUriReader(dataUri);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // With no reader there is nothing to import, so the dialog is closed and the screen
            // stays open.
            if (inputStreamReader1 == null) {
                loadingDialog.cancel();
                return;
            }

            AsyncTask<Reader, Integer, Integer> task = new AsyncTask<Reader, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Reader... readers) {
                    // One timestamp is shared by every record from this import.
                    final long time = System.currentTimeMillis();
                    int count = 0;
                    String[] data;
                    try {
                        CSVReader csvReader = new CSVReader(readers[0]);
                        while ((data = csvReader.readNext()) != null && data.length <= 3) ;

                        // Arrays.asList keeps the Integer objects, so contains(i) matches column i
                        // by value via autoboxing.
                        List<Integer> keys = Arrays.asList(columnMapping);
                        Gson gson = new Gson();

                        List<NrBase> nrBases = new ArrayList<>();
                        List<LteBase> lteBases = new ArrayList<>();
                        List<GsmBase> gsmBases = new ArrayList<>();
                        List<WcdmaBase> wcdmaBases = new ArrayList<>();
                        List<CdmaBase> cdmaBases = new ArrayList<>();

                        data = csvReader.readNext();
                        // The import stops at end of input or at the first row with three or fewer
                        // fields, even if wider rows follow it.
                        while (data != null && data.length > 3) {
                            // rows whose column count differs from the header are skipped
                            if (data.length != headerNames.length) {
                                data = csvReader.readNext();
                                continue;
                            }
                            try {
                                if (loadType == 5) {
                                    HashMap<String, String> extra = new HashMap<>();

                                    NrBase nrBase = new NrBase();
                                    nrBase.time = time;
                                    for (int i = 0; i < headerNames.length; i++) {
                                        // Linked columns fill the typed fields; every other column
                                        // whose value CellValueUtil accepts is kept under its
                                        // header name and stored as JSON in extra.
                                        if (keys.contains(i)) {
                                            try {
                                                for (int j = 0; j < columnMapping.length; j++) {
                                                    if (columnMapping[j] != null && columnMapping[j] == i) {
                                                        // NR field slots: 0 name, 1 lon, 2 lat, 3 azimuth, 4
                                                        // tac, 5 pci, 6 nci parsed as long, 7 narfcn.
                                                        if (j == 0) nrBase.name = data[i];
                                                        else if (j == 1) nrBase.lon = Float.parseFloat(data[i]);
                                                        else if (j == 2) nrBase.lat = Float.parseFloat(data[i]);
                                                        else if (j == 3) {
                                                            if (!TextUtils.isEmpty(data[i]))
                                                                nrBase.azimuth = Integer.parseInt(data[i]);
                                                        } else if (j == 4) nrBase.tac = Integer.parseInt(data[i]);
                                                        else if (j == 5) nrBase.pci = Integer.parseInt(data[i]);
                                                        else if (j == 6) nrBase.nci = Long.parseLong(data[i]);
                                                        else if (j == 7) nrBase.narfcn = Integer.parseInt(data[i]);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            if (CellValueUtil.isUsable(data[i])) {
                                                extra.put(headerNames[i], data[i]);
                                            }
                                        }
                                    }
                                    nrBase.extra = gson.toJson(extra);
                                    nrBases.add(nrBase);
                                    // Records are saved in batches; a batch is written when the
                                    // list reaches 1001 entries, and the rest after the loop.
                                    if (nrBases.size() > 1000) {
                                        CellBaseDao.saveNrBeans(nrBases);
                                        nrBases.clear();
                                    }
                                } else if (loadType == 1) {
                                    HashMap<String, String> extra = new HashMap<>();

                                    LteBase lteBase = new LteBase();
                                    lteBase.time = time;
                                    int lteEnb = -1, lteCi = -1;
                                    for (int i = 0; i < headerNames.length; i++) {
                                        if (keys.contains(i)) {
                                            try {
                                                for (int j = 0; j < columnMapping.length; j++) {
                                                    if (columnMapping[j] != null && columnMapping[j] == i) {
                                                        // A null cell leaves every field linked to this
                                                        // column untouched.
                                                        if (data[i] == null) continue;
                                                        if (j == 0) lteBase.name = data[i];
                                                        else if (j == 1) {
                                                            lteBase.lon = Float.parseFloat(data[i]);
                                                        } else if (j == 2) lteBase.lat = Float.parseFloat(data[i]);
                                                        else if (j == 3) {
                                                            if (!TextUtils.isEmpty(data[i]))
                                                                lteBase.azimuth = Integer.parseInt(data[i]);
                                                        } else if (j == 4) lteBase.tac = Integer.parseInt(data[i]);
                                                        else if (j == 5) lteBase.pci = Integer.parseInt(data[i]);
                                                        else if (j == 6) {
                                                            // Slot 6 accepts either a plain number or
                                                            // "eNB-cell": "100-3" gives 100 * 256 + 3 = 25603. A
                                                            // value with more than one separator leaves eci
                                                            // unchanged.
                                                            if (data[i].contains(SEPARATOR)) {
                                                                String[] split = data[i].split(SEPARATOR);
                                                                if (split.length == 2)
                                                                    lteBase.eci =
                                                                            Integer.parseInt(split[0]) * 256 + Integer.parseInt(split[1]);
                                                            } else {
                                                                lteBase.eci = Integer.parseInt(data[i]);
                                                            }
                                                        } else if (j == 7)
                                                            lteBase.earfcn = Integer.parseInt(data[i]);
                                                        else if (j == 8) lteEnb = Integer.parseInt(data[i]);
                                                        else if (j == 9) lteCi = Integer.parseInt(data[i]);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            if (CellValueUtil.isUsable(data[i])) {
                                                extra.put(headerNames[i], data[i]);
                                            }
                                        }
                                    }

                                    // If the eci field did not change eci from -1, it is built
                                    // from the separate eNB and cell columns (base fields 8 and
                                    // 9), e.g. eNB 100 and cell 3 give 25603. This is only done
                                    // when both were parsed and cell is below 256.
                                    if (lteBase.eci == -1 && lteEnb != -1 && lteCi != -1 && lteCi < 256) {
                                        lteBase.eci = lteEnb * 256 + lteCi;
                                    }

                                    lteBase.extra = gson.toJson(extra);
                                    lteBases.add(lteBase);
                                    if (lteBases.size() > 1000) {
                                        CellBaseDao.saveLteBeans(lteBases);
                                        lteBases.clear();
                                    }
                                } else if (loadType == 2) {
                                    HashMap<String, String> extra = new HashMap<>();
                                    GsmBase gsmBase = new GsmBase();
                                    gsmBase.time = time;

                                    for (int i = 0; i < headerNames.length; i++) {
                                        if (keys.contains(i)) {
                                            // GSM, WCDMA and CDMA rows use the helper methods
                                            // above for linked columns; the loop otherwise matches
                                            // the NR and LTE branches.
                                            applyGsmColumn(gsmBase, data, i);
                                        } else {
                                            if (CellValueUtil.isUsable(data[i])) {
                                                extra.put(headerNames[i], data[i]);
                                            }
                                        }
                                    }

                                    gsmBase.extra = gson.toJson(extra);

                                    gsmBases.add(gsmBase);
                                    if (gsmBases.size() > 1000) {
                                        CellBaseDao.saveGsmBeans(gsmBases);
                                        gsmBases.clear();
                                    }
                                } else if (loadType == 3) {
                                    HashMap<String, String> extra = new HashMap<>();
                                    WcdmaBase wcdmaBase = new WcdmaBase();
                                    wcdmaBase.time = time;

                                    for (int i = 0; i < headerNames.length; i++) {
                                        if (keys.contains(i)) {
                                            applyWcdmaColumn(wcdmaBase, data, i);
                                        } else {
                                            if (CellValueUtil.isUsable(data[i])) {
                                                extra.put(headerNames[i], data[i]);
                                            }
                                        }
                                    }

                                    wcdmaBase.extra = gson.toJson(extra);

                                    wcdmaBases.add(wcdmaBase);
                                    if (wcdmaBases.size() > 1000) {
                                        CellBaseDao.saveWcdmaBeans(wcdmaBases);
                                        wcdmaBases.clear();
                                    }
                                } else if (loadType == 4) {
                                    HashMap<String, String> extra = new HashMap<>();
                                    CdmaBase cdmaBase = new CdmaBase();
                                    cdmaBase.time = time;

                                    for (int i = 0; i < headerNames.length; i++) {
                                        if (keys.contains(i)) {
                                            applyCdmaColumn(cdmaBase, data, i);
                                        } else {
                                            if (CellValueUtil.isUsable(data[i])) {
                                                extra.put(headerNames[i], data[i]);
                                            }
                                        }
                                    }

                                    cdmaBase.extra = gson.toJson(extra);

                                    cdmaBases.add(cdmaBase);
                                    if (cdmaBases.size() > 1000) {
                                        CellBaseDao.saveCdmaBeans(cdmaBases);
                                        cdmaBases.clear();
                                    }
                                }
                            } catch (Exception e) {
                                // A row that throws outside the per-column handlers is skipped and
                                // not counted.
                                e.printStackTrace();
                                data = csvReader.readNext();
                                continue;
                            }
                            // count includes only rows queued for saving. Progress is published
                            // once per row, so the dialog shows a running total.
                            count++;
                            publishProgress(count);
                            data = csvReader.readNext();
                        }

                        // Saves whatever is left after the last full batch; only the list for the
                        // current loadType can be non-empty.
                        if (nrBases.size() > 0) {
                            CellBaseDao.saveNrBeans(nrBases);
                            nrBases.clear();
                        }

                        if (lteBases.size() > 0) {
                            CellBaseDao.saveLteBeans(lteBases);
                            lteBases.clear();
                        }

                        if (gsmBases.size() > 0) {
                            CellBaseDao.saveGsmBeans(gsmBases);
                            gsmBases.clear();
                        }

                        if (wcdmaBases.size() > 0) {
                            CellBaseDao.saveWcdmaBeans(wcdmaBases);
                            wcdmaBases.clear();
                        }

                        if (cdmaBases.size() > 0) {
                            CellBaseDao.saveCdmaBeans(cdmaBases);
                            cdmaBases.clear();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // The reader is closed on the background thread whether parsing
                            // succeeded or not.
                            readers[0].close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return count;
                }

                @Override
                protected void onPostExecute(Integer s) {
                    super.onPostExecute(s);

                    // Shows the number of imported rows, closes the dialog and ends the activity,
                    // all on the UI thread.
                    Toast.makeText(CsvLoadActivity.this, String.format(getString(R.string.loaded_item), s), Toast.LENGTH_LONG).show();
                    try {
                        loadingDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);

                    // Updates the dialog text with the latest row count.
                    loadingDialog.setMessage(String.format(getString(R.string.load_item), values[0]));
                }
            };
            task.execute(inputStreamReader1);
        }else{
            // Without the needed VIP state only a notice is shown. VipActivity opens unless
            // VipUtil.shouldBlockVip says not to.
            Toast.makeText(this, String.format(getString(R.string.notice_need_vip), getString(R.string.base_data_load)), Toast.LENGTH_SHORT).show();

            if (!VipUtil.shouldBlockVip()) {
                Intent intent = new Intent(this, VipActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Runs when a header button in layout_key_all is checked and links that column to the base
     * field selected in layout_key_need.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is -1 when the group's selection is cleared rather than set, and no link
        // should change then.
        if (checkedId == -1) return;

        int currentKeyIndex = layout_key_need.getCheckedRadioButtonId();
        if(currentKeyIndex < 0) return;

        // If the field was linked before, its old header button is shown again so that column can
        // be picked once more.
        int lastId = columnMapping[currentKeyIndex];
        if (lastId != -1) {
            layout_key_all.getChildAt(lastId).setVisibility(View.VISIBLE);
        }

        columnMapping[currentKeyIndex] = checkedId;

        // Hiding the chosen header keeps it from being linked to a second field; getChildAt works
        // because header ids equal child positions.
        layout_key_all.getChildAt(checkedId).setVisibility(View.GONE);

        ((RadioButton) layout_key_need.getChildAt(currentKeyIndex)).setText(baseNames[currentKeyIndex] + ":" + headerNames[checkedId]);
    }
}
