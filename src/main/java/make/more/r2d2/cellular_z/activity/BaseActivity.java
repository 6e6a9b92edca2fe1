/*
 * Base for the app's screens. It sets the status bar style, adds the system bar heights to view
 * margins, saves a view as a watermarked JPEG and shares it, and runs actions behind rewarded ads.
 * onCreate picks the status bar treatment by SDK level. setContentView then adds the status bar
 * height above R.id.headLayout right after inflating. The ad helpers wrap the follow-up Runnable
 * in UniCallback: it runs the Runnable when the ad closes with goAhead, shows the error otherwise,
 * and on failure offers the app-open ad and runs the Runnable anyway.
 */
package make.more.r2d2.cellular_z.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import com.ypz.bangscreentools.BangScreenTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import make.more.r2d2.cellular.TelephonyInfo;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.admob.ShareCsvAd;
import make.more.r2d2.cellular_z.admob.ShareJsonAd;
import make.more.r2d2.cellular_z.app.AppOpenManager;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.util.ExportHelper;
import make.more.r2d2.cellular_z.util.NavigationBarUtils;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.vip.ExitGuard;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SplashActivity gets no status bar handling here.
        if (this instanceof SplashActivity) {
            // 启动画面不处理状态栏
        } else {
            // This runs before subclasses call setContentView, which matters because a window
            // feature must be requested before content is added.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    // On API 21+ the cutout handling is tried first; if it throws, the window
                    // falls back to no title and a translucent status bar, as on API 19–20.
                    BangScreenTools.getBangScreenTools().transparentStatusCutout(getWindow(), this);
                } catch (Exception e) {
                    e.printStackTrace();

                    // 沉浸式状态栏
                    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            } else if (Build.VERSION.SDK_INT >= 19) {
                // 沉浸式状态栏
                supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ExitGuard.Holder.INSTANCE.exit2() is called on every resume of every screen, so
        // subclasses that override onResume must call super.
        ExitGuard.Holder.INSTANCE.exit2();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= 21) {
            // The cutout status bar handling is reapplied on every focus change on API 21+.
            BangScreenTools.getBangScreenTools().windowChangeTransparentStatusCutout(getWindow());
        }
    }

    /**
     * Adds the visible navigation bar height to the bottom margin. Nothing happens below KitKat,
     * when the id is missing, or when the params have no margins. Each call adds the height again;
     * e.g. a margin of 8px with a 48px bar becomes 56px.
     */
    public void applyBottomInset(@IdRes int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        View view = findViewById(id);
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
            int bottomMargin = margin.bottomMargin + NavigationBarUtils.getVisibleNavBarHeight(this);
            margin.setMargins(margin.leftMargin, margin.topMargin, margin.rightMargin, bottomMargin);
        }
    }

    /**
     * Same as applyBottomInset, but adds the status bar height to the top margin.
     */
    public void applyTopInset(@IdRes int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        View view = findViewById(id);
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
            int topMargin = margin.topMargin + NavigationBarUtils.getStatusBarHeight(this);
            margin.setMargins(margin.leftMargin, topMargin, margin.rightMargin, margin.bottomMargin);
        }
    }

    public void saveIndoorShot(View view) {
        // The view must already be laid out, since createBitmap throws for a zero width or height;
        // ARGB_4444 uses two bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        // 利用bitmap生成画布
        Canvas canvas = new Canvas(bitmap);
        // 把view中的内容绘制在画布上
        view.draw(canvas);

        // 保存画布
        saveShotToFile(canvas, bitmap);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Every screen's layout gets the top inset on R.id.headLayout; layouts without that id are
        // left unchanged by applyTopInset.
        applyTopInset(R.id.headLayout);

        if (Build.VERSION.SDK_INT >= 29) {
            try {
                // Force dark is turned off on API 29+, and any failure is only logged.
                getWindow().getDecorView().setForceDarkAllowed(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveShotToFile(Canvas canvas, Bitmap merge) {
        // 在右上角叠加水印
        Bitmap bmpWatermark = BitmapFactory.decodeResource(getResources(), R.mipmap.title_rapier);
        int margin = (int) ViewUtils.dpToPx(this, 24 + 3);
        int width = (int) ViewUtils.dpToPx(this, 48 * 3);
        // The watermark is 144dp wide and 27dp tall, placed 27dp from the right and 9dp from the
        // top; e.g. at density 2 on a 1080px canvas the rect is (738, 18, 1026, 72).
        canvas.drawBitmap(bmpWatermark, null, new Rect(canvas.getWidth() - width - margin, margin / 3, canvas.getWidth() - margin, margin * 4 / 3), new Paint());
        bmpWatermark.recycle();

        // Files go into a per-day folder named yyyyMMdd under the app's external "export"
        // directory, and each file name carries the date and the time to the second.
        String childDirectory = "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/";
        File dir = new File(getExternalFilesDir("export") + childDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmmss");
        String time = formatter.format(new Date());
        File photoFile = new File(dir, "Cellular-Z " + time + ".jpg");

        try {
            FileOutputStream fos = new FileOutputStream(photoFile);
            // The JPEG is written at quality 80, and merge is recycled right after, so the caller
            // cannot use that bitmap once this returns.
            merge.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            merge.recycle();
            fos.close();
            // The toast shows the path relative to external storage, built from the same folder
            // and file name.
            Toast.makeText(this, getString(R.string.export) + "\"Android/data/" + getPackageName() + "/files/export" + childDirectory + photoFile.getName() + "\"", Toast.LENGTH_LONG).show();

            // 分享文件
            ExportHelper.shareFile(this, photoFile);
        } catch (FileNotFoundException e) {
            // Write errors are only logged; no toast is shown and nothing is shared.
            Log.e("xxx", "FileNotFoundException", e);
        } catch (IOException e) {
            Log.e("xxx", "IOEception", e);
        }
    }

    public void showJsonAdThen(Runnable runnable) {
        showJsonAd(runnable, R.string.video_notice);
    }

    public void showJsonAd(Runnable runnable, int videoNotice) {
        UniCallback callback = new UniCallback(runnable);
        ShareJsonAd.getInstance().requestShow(this, callback);
        // The notice toast is shown right after the ad request, whether or not the ad then
        // appears.
        Toast.makeText(this, videoNotice, Toast.LENGTH_SHORT).show();
    }

    public void showAdOrRun(Runnable runnable) {
        // 检查SIM卡是否就绪
        TelephonyManager tm = TelephonyInfo.getTelephonyManager(this);
        int simState = tm.getSimState();
        // Without a ready SIM the action runs at once with no ad; otherwise it goes through the
        // CSV ad path.
        if (simState != TelephonyManager.SIM_STATE_READY) {
            runnable.run();
            return;
        }

        showCsvAd(runnable, R.string.video_notice);
    }

    public void showCsvAd(Runnable runnable, int videoNotice) {
        UniCallback callback = new UniCallback(runnable);
        ShareCsvAd.getInstance().requestShow(this, callback);
        Toast.makeText(this, videoNotice, Toast.LENGTH_SHORT).show();
    }

    /**
     * One callback type serves both ad classes, so the follow-up Runnable is handled the same way
     * for JSON and CSV.
     */
    private class UniCallback implements ShareJsonAd.Callback, ShareCsvAd.Callback {

        Runnable runnable;

        UniCallback(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void close(boolean goAhead, String errMsg) {
            // When goAhead is false the action is dropped and errMsg is shown through the
            // application context rather than this activity.
            if (goAhead) {
                // 执行后续操作
                runnable.run();
            } else {
                Toast.makeText(ApplicationZ.getApplication(), errMsg, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * An ad that cannot be had does not hold the action back: the app-open ad is offered and
         * the action runs at once, once for this request.
         */
        @Override
        public void fail(String errmsg) {
            AppOpenManager.getInstance().showAdIfAvailable();
            runnable.run();
        }
    }
}
