/*
 * Runs the main monitoring screen: a ViewPager of SIM slot, Wi-Fi, location and device pages, kept
 * in step with a row of radio-button tabs and a sliding indicator line. initLayout first decides
 * whether there are one or two slot pages. It shrinks tabCount and remaps tabIds when needed, then
 * setupTabGroup and setupViewPager build the views from those arrays. While the activity is
 * resumed, refreshHandler asks the visible page to refresh and restarts cellular or location
 * collection when data is missing; onPause stops that loop. currentPage, indicatorX and
 * refreshEnabled are static, so they outlive a recreated activity instance.
 */
package make.more.r2d2.cellular_z.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular.TelephonyInfo;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.admob.ShareCsvAd;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.app.InitConfigLoader;
import make.more.r2d2.cellular_z.app.Memento;
import make.more.r2d2.cellular_z.fragment.FragmentDevice;
import make.more.r2d2.cellular_z.fragment.FragmentLocation;
import make.more.r2d2.cellular_z.fragment.FragmentSlot;
import make.more.r2d2.cellular_z.fragment.FragmentWifi;
import make.more.r2d2.cellular_z.fragment.ViewPagerFragment;
import make.more.r2d2.cellular_z.fragment.ViewPagerFragmentAdapter;
import make.more.r2d2.cellular_z.util.AppStateUtil;
import make.more.r2d2.cellular_z.util.NetworkAlertUtil;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.CustomAlertDialog;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class MonitorActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    public static final String IGNORE_GPS_KEY = "KEY_IGNORE_GPS";

    /**
     * Starts at 5: two slot pages plus Wi-Fi, location and device. initLayout lowers it to 4 on
     * single-slot or pre-Lollipop devices, and being static the lowered value stays for later
     * instances.
     */
    private static int tabCount = 5;
    /**
     * Maps each pager index to its tab button id. Only the first tabCount entries correspond to
     * pages, and initLayout rebuilds the array without tv_tab_1 when there is a single slot.
     */
    private static int[] tabIds = {R.id.tv_tab_0, R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3, R.id.tv_tab_4, R.id.tv_tab_5};
    /**
     * Static so the selected page survives activity recreation; setupViewPager restores it.
     */
    private static int currentPage = 0;
    /**
     * The x position the indicator line was last moved to. It is the start point of the next
     * TranslateAnimation, so each move continues from where the line stopped.
     */
    private static float indicatorX = 0f;
    /**
     * Cleared while the refresh checkbox is checked. The handler loop then keeps checking the
     * collectors but skips onAutoRefresh.
     */
    private static boolean refreshEnabled = true;

    private ImageView bottomLine;
    private int indicatorWidth;
    /**
     * Per-tab x offset that centres the indicator under each tab. It is filled lazily by
     * updateIndicator, because view positions are zero until layout has run.
     */
    private int[] tabOffsets = new int[tabCount];
    private CheckBox refreshBox;
    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private ViewPagerFragmentAdapter pagerAdapter;

    /**
     * Counts quick taps on the title; each tap counts only if it comes within 500 ms of the
     * previous one.
     */
    private int titleTapCount;
    private long lastTitleTapTime;

    private void setupTabGroup() {
        tabGroup = (RadioGroup) ViewUtils.findViewById(this, R.id.radio_group);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // onPageSelected clears syncingTabs while it checks the tab, so this listener
                // ignores that echo and does not set the pager item again.
                if (!syncingTabs) return;
                for (int i = 0; i < tabIds.length; i++) {
                    if (tabIds[i] == checkedId) viewPager.setCurrentItem(i);
                }
            }
        });
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.vPager);
        // Keeps every page alive off-screen, so switching tabs does not tear fragments down.
        viewPager.setOffscreenPageLimit(tabCount);
        ArrayList<ViewPagerFragment> pages = new ArrayList<>();
        pages.add(new FragmentSlot().setSlotId(0));
        // The condition must match the one in initLayout, so that page index i lines up with
        // tabIds[i].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && new TelephonyInfo(this).getPhoneCount() != 1)
            pages.add(new FragmentSlot().setSlotId(1));
        pages.add(new FragmentWifi());
        pages.add(new FragmentLocation());
        pages.add(new FragmentDevice());
        for (ViewPagerFragment f : pages) {
            // Retained fragments keep their state across configuration changes instead of being
            // rebuilt.
            f.setRetainInstance(true);
        }
        pagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * True except during the programmatic tab check in onPageSelected.
     */
    boolean syncingTabs = true;

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A zero first offset means the tabs have not been measured yet.
            if (tabOffsets[0] == 0) {
                updateIndicator();
            }
            // Interpolates between this tab and the next. With offsets 10 and 110, position 0 and
            // positionOffset 0.25 give x = 10 + 0.25 * 100 = 35.
            float x = tabOffsets[position];
            if (position + 1 < tabOffsets.length) {
                x += positionOffset * (tabOffsets[position + 1] - tabOffsets[position]);
            }
            // A zero-duration animation with fillAfter moves the line at once and leaves it at x.
            Animation animation = new TranslateAnimation(indicatorX, x, 0, 0);
            indicatorX = x;
            animation.setFillAfter(true);
            animation.setDuration(0);
            bottomLine.startAnimation(animation);
        }

        public void onPageSelected(int newPageIndex) {
            // Suppresses the tab listener so that checking the tab does not call setCurrentItem
            // back.
            syncingTabs = false;
            tabGroup.check(tabIds[newPageIndex]);
            syncingTabs = true;

            try {
                // Hides the old page before currentPage is overwritten. Exceptions are printed so
                // that a failing page does not stop the switch.
                pagerAdapter.getPageFragment(viewPager, currentPage).onPageHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentPage = newPageIndex;
            try {
                pagerAdapter.getPageFragment(viewPager, newPageIndex).onPageShow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    }

    private void updateIndicator() {
        // Line width is taken from its laid-out bounds, so this only gives real values after
        // layout.
        indicatorWidth = bottomLine.getRight() - bottomLine.getLeft();

        for (int i = 0; i < tabOffsets.length; i++) {
            RadioButton tab = (RadioButton) ViewUtils.findViewById(this, tabIds[i]);
            // Centres the line under the tab: a tab spanning 100 to 200 with a 40 px line gives
            // (100 + 200 - 40) / 2 = 130.
            tabOffsets[i] = (tab.getLeft() + tab.getRight() - indicatorWidth) / 2;
        }

        // Slides from the previous position to the current page's offset over 50 ms.
        Animation animation = new TranslateAnimation(indicatorX, tabOffsets[currentPage], 0, 0);
        indicatorX = tabOffsets[currentPage];
        animation.setFillAfter(true);
        animation.setDuration(50);
        bottomLine.startAnimation(animation);
    }

    private void openMapTrack() {
        Intent intent = new Intent(this, MapTrackActivity.class);
        // Page 1 is the second slot only when five tabs exist; with four tabs it is the Wi-Fi
        // page, so the extra is false.
        intent.putExtra("slot2", tabCount == 5 && currentPage == 1);
        startActivity(intent);
    }

    private void onResumeDelayed() {
        NetworkAlertUtil.showNetAlert(this);
    }

    // Refreshes the visible page and restarts the collectors every 500 ms
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Page refresh obeys the checkbox, but the collector checks below run on every tick.
            if (refreshEnabled) {
                try {
                    pagerAdapter.getPageFragment(viewPager, currentPage).onAutoRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Starts the collector while no slot 0 info exists and collection is allowed.
                // Otherwise, if the cached location is invalid and GPS is on, it asks for a new
                // location.
                if (CellularCollector.slot0Info == null && AppStateUtil.canCollect(ApplicationZ.getApplication())) {
                    CellularCollector.start(ApplicationZ.getApplication(), InitConfigLoader.getLocCode());
                } else if (!LocationCache.getLocationInfo().valid() && AppStateUtil.isGpsEnabled(ApplicationZ.getApplication())) {
                    LocationCache.requestLocation(ApplicationZ.getApplication(), CellularCollector.refreshListener, InitConfigLoader.getLocCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-posts itself to form the loop; onPause removes the pending message and onResume
            // starts it again.
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    };

    private void initLayout() {
        setContentView(R.layout.activity_monitor);
        applyBottomInset(R.id.vPager);

        // Single-slot layout: the second slot tab and its divider are hidden, tab 0 is relabelled,
        // and tabIds is rebuilt so that index i points at the i-th visible tab.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || new TelephonyInfo(this).getPhoneCount() == 1) {
            tabCount = 4;
            tabIds = new int[5];
            tabIds[0] = R.id.tv_tab_0;
            tabIds[1] = R.id.tv_tab_2;
            tabIds[2] = R.id.tv_tab_3;
            tabIds[3] = R.id.tv_tab_4;
            tabIds[4] = R.id.tv_tab_5;
            findViewById(R.id.tv_tab_1).setVisibility(View.GONE);
            findViewById(R.id.tv_tab_0_divider).setVisibility(View.GONE);
            ((RadioButton) findViewById(R.id.tv_tab_0)).setText(R.string.slot);
            // Resized so that updateIndicator measures exactly the four visible page tabs.
            tabOffsets = new int[tabCount];
        }

        refreshBox = (CheckBox) ViewUtils.findViewById(this, R.id.cbox_refresh);
        refreshBox.setOnCheckedChangeListener(this);

        bottomLine = (ImageView) ViewUtils.findViewById(this, R.id.iv_bottom_line);
        setupTabGroup();
        setupViewPager();

        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When shouldBlockVip is false, a tap opens the VIP screen. Otherwise two taps
                // within 500 ms call disableBlock.
                if (!VipUtil.shouldBlockVip()) {
                    startActivity(new Intent(MonitorActivity.this, VipActivity.class));
                    return;
                }

                // A tap more than 500 ms after the previous one restarts the count at 1.
                if (System.currentTimeMillis() - lastTitleTapTime > 500) {
                    titleTapCount = 1;
                } else {
                    titleTapCount++;
                }
                lastTitleTapTime = System.currentTimeMillis();

                if (titleTapCount > 1) {
                    // Zeroing the time makes the next tap start a fresh count.
                    lastTitleTapTime = 0;
                    VipUtil.disableBlock();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        // The screen stays on while this activity is shown, so live readings keep updating.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The GPS prompt is skipped when the launching intent sets IGNORE_GPS_KEY to true.
        if (!getIntent().getBooleanExtra(IGNORE_GPS_KEY, false) && !AppStateUtil.isGpsEnabled(this)) {
            showGpsAlert();
        }

        InitConfigLoader.checkUpdate(this);
        requestNmeaListener();
        ShareCsvAd.getInstance();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout, pager and indicator for the new configuration instead of letting
        // the activity restart.
        initLayout();

        setupViewPager();
        super.onConfigurationChanged(newConfig);
        updateIndicator();

        // If the box was checked, unchecking it fires onCheckedChanged. refreshEnabled is then set
        // to true in either case.
        refreshBox.setChecked(false);
        refreshEnabled = true;
        // Removing pending messages first keeps a single refresh loop running, started
        // immediately.
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessage(0);
    }

    private void requestNmeaListener() {
        // The NMEA listener is added only when fine location is granted or the OS is older than
        // Marshmallow. Nougat and later use the overload that takes a Handler, passed as null
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locationManager.addNmeaListener(Memento.NmeaListener7.getInstance(), null);
            } else {
                locationManager.addNmeaListener(Memento.NmeaListener6.getInstance());
            }
        }
    }

    public void btn_about(View v) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Set in onResume. Being weak, it does not keep a finished activity from being collected.
     */
    public static WeakReference<MonitorActivity> instance;

    public static boolean isAlive() {
        // False when no instance was recorded, when it has been collected, or when it is
        // finishing.
        return instance != null && instance.get() != null && !instance.get().isFinishing();
    }

    public void btn_speed(View v) {
        startActivity(new Intent(this, SpeedTestActivity.class));
    }

    public void btn_map(View v) {
        Runnable openMapRunnable = () -> openMapTrack();
        // Opens the map directly only when vipState is 4 and currentVip is set. Otherwise the same
        // runnable is handed to showCsvAd along with the map notice.
        if (VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            openMapRunnable.run();
        } else {
            showCsvAd(openMapRunnable, R.string.map_ad_notice);
        }
    }

    public void finishActivity(View v) {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        // A checked box means refresh is paused.
        refreshEnabled = !isChecked;
        Toast.makeText(this, refreshEnabled ? R.string.refresh_on : R.string.refresh_off, Toast.LENGTH_SHORT).show();
    }

    private void showGpsAlert() {
        new CustomAlertDialog(this, getString(R.string.alert_gps), getString(R.string.cancel), getString(R.string.set), new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        instance = new WeakReference<>(this);
        refreshHandler.sendEmptyMessage(0);
        // The network alert is shown 2 s after resuming, posted through the tab group view.
        tabGroup.postDelayed(() -> onResumeDelayed(), 2000);
    }

    long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back exits only when pressed within 2 s of the previous press. The time is recorded
            // on every press, and returning true stops the default back handling.
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                finishActivity(null);
            } else {
                Toast.makeText(this, R.string.exit_notice, Toast.LENGTH_SHORT).show();
            }
            lastBackPressTime = System.currentTimeMillis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh loop; onResume sends a new first message.
        refreshHandler.removeMessages(0);
    }
}
