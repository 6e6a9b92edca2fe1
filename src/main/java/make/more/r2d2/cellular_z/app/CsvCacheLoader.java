/*
 * Loads a playback CSV into the shared static cacheCells list on a background thread, with a
 * cancellable loading dialog shown meanwhile. openCsvReader picks the text encoding, either from a
 * byte-order mark or by detection. On success the main thread dismisses the dialog and calls
 * MapPlayBackActivity.startPlayback. On any exception, or for a rejected file name, a toast is
 * shown and the activity finishes. Rows are appended; nothing here clears the list first.
 */
package make.more.r2d2.cellular_z.app;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.MapPlayBackActivity;
import make.more.r2d2.cellular_z.util.BomDetectingStream;
import make.more.r2d2.cellular_z.util.FileEncodingUtil;
import make.more.r2d2.cellular_z.view.LoadingDialog;

public class CsvCacheLoader {

    /**
     * Synchronized because rows are added on the loader thread while other code may read the list.
     */
    public static List<CacheCell> cacheCells = Collections.synchronizedList(new ArrayList<CacheCell>());

    /**
     * If a byte-order mark names a charset, the BOM-aware stream is read with it. Otherwise the
     * first stream is closed and the uri is reopened with the detected encoding, so reading starts
     * from a fresh stream.
     */
    private static InputStreamReader openCsvReader(Uri uri, Context context) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        BomDetectingStream bom = new BomDetectingStream(stream);
        if (bom.getCharset() != null) {
            return new InputStreamReader(bom, bom.getCharset());
        }
        if (stream != null) {
            stream.close();
        }
        String encoding = FileEncodingUtil.detectUriEncoding(uri);
        stream = context.getContentResolver().openInputStream(uri);
        return new InputStreamReader(stream, encoding);
    }

    public static boolean loadCsv(Uri file, MapPlayBackActivity context) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        loadingDialog.setMessage("LOADING...");
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog finishes the activity; the loading task is not stopped
                // here.
                context.finish();
            }
        });

        String path = file.getPath();
        if (path == null) {
            // An empty path lets the suffix checks fail instead of throwing on null.
            path = "";
        }
        // These export types are refused for playback before any reading starts.
        if (path.endsWith("INDOOR.CSV") || path.endsWith("WiFi.CSV") || path.endsWith("NMEA.CSV")
                || path.endsWith("SATELLITE.CSV")) {
            Toast.makeText(context, R.string.play_back_limit, Toast.LENGTH_SHORT).show();
            context.finish();
            return false;
        }

        // A single-thread pool runs the one read task. shutdown() below lets that task finish, and
        // the thread ends afterwards.
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStreamReader reader = openCsvReader(file, context)) {
                    CSVReader csvReader = new CSVReader(reader);
                    String[] nextLine = csvReader.readNext();
                    // Reading stops at end of file or at the first row with three or fewer fields.
                    // Rows whose first field is "TIME" are header rows and are skipped.
                    while (nextLine != null && nextLine.length > 3) {
                        if (!"TIME".equals(nextLine[0])) {
                            CacheCell cacheCell = new CacheCell(nextLine);
                            cacheCells.add(cacheCell);
                        }
                        nextLine = csvReader.readNext();
                    }
                    // Dialog and activity calls are posted to the main looper because this code
                    // runs on the worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            context.startPlayback();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.play_back_limit, Toast.LENGTH_LONG).show();
                            context.finish();
                        }
                    });
                }
            }
        });
        executorService.shutdown();
        // Always false; the result arrives through startPlayback or finish.
        return false;
    }
}
