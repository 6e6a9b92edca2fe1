/*
 * Hosts the screen that configures, starts and stops the automatic saving of cellular data through
 * AutoSaveService, and shows its produced, uploaded and pending-upload counts. The service's
 * static config is the source of truth: when it is non-null a run is active, and the form mirrors
 * that config and is locked. Otherwise the form is filled from SharedPreferences and from launch
 * extras. Tapping auto starts or stops the run and saves the chosen options. A weak reference in
 * the companion lets other code check whether this screen is showing and refresh its counts.
 */
package make.more.r2d2.cellular_z.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import java.lang.ref.WeakReference

import make.more.r2d2.cellular.CellularCollector
import make.more.r2d2.cellular.TelephonyInfo
import make.more.r2d2.cellular_z.R
import make.more.r2d2.cellular_z.app.ApplicationZ
import make.more.r2d2.cellular_z.app.AutoSaveService
import make.more.r2d2.cellular_z.app.InitConfigLoader
import make.more.r2d2.cellular_z.util.AppStateUtil
import make.more.r2d2.cellular_z.vip.VipUtil

class AutoSaveActivity : BaseActivity()  {
    /**
     * Built once per instance from the application context, not the activity, so it can be set up
     * before onCreate runs.
     */
    private val prefs : SharedPreferences =
        VipUtil.initPrefs(ApplicationZ.getApplication(), false)
    private lateinit var slotLayout : View
    private lateinit var postCountLayout : View
    private lateinit var editLayout : View
    private lateinit var delImage : View
    private lateinit var slotTitle : TextView
    private lateinit var waitUploadText : TextView
    private lateinit var uploadedText : TextView
    private lateinit var producedText : TextView
    private lateinit var autoText : TextView
    private lateinit var urlEditText : EditText

    private lateinit var slot1Box : CheckBox
    private lateinit var slot2Box : CheckBox
    private lateinit var postDelFileBox : CheckBox

    private lateinit var modeGroup: RadioGroup
    private lateinit var intervalGroup: RadioGroup

    private lateinit var modeJsonButton : RadioButton
    private lateinit var modeCsvButton : RadioButton
    private lateinit var interval1Button : RadioButton
    private lateinit var interval2Button : RadioButton
    private lateinit var interval5Button : RadioButton
    private lateinit var interval10Button : RadioButton

    /**
     * Dims the form to half opacity and disables every input while a run is active, so the shown
     * options cannot drift from the running config. Disabling waitUploadText also blocks opening
     * the upload manager from that label.
     */
    private fun setEditEnabled(enable : Boolean) {
        editLayout.alpha = if(enable) 1.0F else 0.5F
        slot1Box.isEnabled = enable
        slot2Box.isEnabled = enable
        modeJsonButton.isEnabled = enable
        modeCsvButton.isEnabled = enable
        interval1Button.isEnabled = enable
        interval2Button.isEnabled = enable
        interval5Button.isEnabled = enable
        interval10Button.isEnabled = enable

        delImage.isEnabled = enable
        urlEditText.isEnabled = enable
        postDelFileBox.isEnabled = enable
        waitUploadText.isEnabled = enable
    }

    /**
     * The buttons and both label arrays are matched by position, so entry i in STR_M or STR_S
     * labels the button whose id is IDS[i]. CSV mode takes its labels from STR_M and JSON mode
     * from STR_S; the checked button stays the same.
     */
    private fun updateIntervalLabels(csv: Boolean) {
        val buttons = arrayOf(interval1Button, interval2Button, interval5Button, interval10Button)
        val labels = if (csv) STR_M else STR_S
        for (i in buttons.indices) {
            buttons[i].setText(labels[i])
        }
    }

    fun getPrefs() : SharedPreferences{
        return this.prefs
    }

    /**
     * The counts layout is only ever made visible here, never hidden again. It appears once
     * anything has been produced, uploaded or queued.
     */
    fun updateCounts() {
        if (AutoSaveService.produceCount > 0 || AutoSaveService.pos > 0 ||
            AutoSaveService.postList.size > 0) {
            postCountLayout.visibility = View.VISIBLE
        }
        waitUploadText.text = String.format(getString(R.string.wait_upload), AutoSaveService.postList.size)
        uploadedText.text = String.format(getString(R.string.uploaded), AutoSaveService.pos)
        producedText.text = String.format(getString(R.string.produced), AutoSaveService.produceCount)
    }

    /**
     * Acts as a toggle and is also called with a null view after storage permission is granted.
     */
    fun auto(v : View?) {
        // Only vipState 4 with a current VIP allows auto save. Otherwise a notice is shown, and
        // VipActivity opens unless shouldBlockVip() says not to.
        if(VipUtil.vipState != 4 ||
            VipUtil.currentVip == null) {
            var string = getString(R.string.notice_need_vip)
            string = String.format(string, getString(R.string.auto_save))
            Toast.makeText(this, string, Toast.LENGTH_SHORT).show()
            if(!VipUtil.shouldBlockVip()) {
                val newIntent = Intent(this, VipActivity::class.java)
                startActivity(newIntent)
            }
            return
        }
        // A non-null config means a run is active, so this tap stops it and unlocks the form.
        if(AutoSaveService.config != null) {
            AutoSaveService.stop(this)
            autoText.setText(R.string.start_auto_save)
            setEditEnabled(true)
        } else {
            if(!slot1Box.isChecked && !slot2Box.isChecked) {
                Toast.makeText(this, R.string.save_slot_limit, Toast.LENGTH_LONG).show()
                return
            }
            val postUrl = urlEditText.text.toString()
            // An empty URL is accepted and passed on as is. Any other text must be an http or
            // https URL before the run starts.
            if(!TextUtils.isEmpty(postUrl) && !URLUtil.isHttpUrl(postUrl) && !URLUtil.isHttpsUrl(postUrl)) {
                Toast.makeText(this, R.string.save_url_error, Toast.LENGTH_LONG).show()
                return
            }
            val csv : Boolean = (modeGroup.checkedRadioButtonId == R.id.rbto_mode_csv)
            // Holds the position in IDS of the checked interval button. If no id matches, it stays
            // at 1, the same default that onCreate reads from prefs.
            var index = 1
            for(i in 0..3) {
                if(intervalGroup.checkedRadioButtonId == IDS[i]) {
                    index = i
                    break
                }
            }
            val del = postDelFileBox.isChecked

            // The service receives the interval as a position from 0 to 3, not as a duration.
            // onCreate later indexes IDS with config.interval.
            AutoSaveService.start(this, slot1Box.isChecked,
                slot2Box.isChecked, csv, del, index, postUrl)

            // The options are saved only after a successful start, so a rejected attempt leaves
            // the stored defaults unchanged. Slot choices are not saved because onCreate takes
            // them from launch extras instead.
            prefs.edit().putBoolean(saveModeCsvKey, csv)
                .putInt(saveIntervalKey, index)
                .putBoolean(delFileKey, del)
                .putString(saveUrlKey, postUrl)
                .apply()
            setEditEnabled(false)
            autoText.setText(R.string.stop_auto_save)
        }
    }

    fun checkCache(v: View?) {
        val intent = Intent(this, CacheFileMgrActivity::class.java)
        startActivity(intent)
    }

    fun del(v : View?) {
        urlEditText.setText(null)
    }

    /**
     * Opens the format documentation page that matches the currently selected mode, CSV or JSON.
     */
    fun doc(v : View?) {
        val csv : Boolean = (modeGroup.checkedRadioButtonId == R.id.rbto_mode_csv)
        val intent = Intent(this, DocActivity::class.java)
        intent.putExtra("EXTRA_URL",
            (if(csv) "https://docs.example/cellular-doc/2022/07/28/CSV.html"
            else "https://docs.example/cellular-doc/2022/07/28/JSON.html"))
        startActivity(intent)
    }

    /**
     * When the screen was opened with extraFromNotify, closing it applies the reverse slide
     * transition and opens MonitorActivity.
     */
    override fun finish() {
        super.finish()
        val bundle = intent.extras
        if(bundle != null && bundle.containsKey(extraFromNotify)) {
            overridePendingTransition(R.anim.left_in, R.anim.right_out)
            val newIntent = Intent(this, MonitorActivity::class.java)
            startActivity(newIntent)
        }
    }

    fun finishActivity(v : View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_auto_save)

        slotLayout = findViewById(R.id.layout_slot)
        postCountLayout = findViewById(R.id.layout_post_count)
        editLayout = findViewById(R.id.layout_edit)
        delImage = findViewById(R.id.img_del)
        slotTitle = findViewById(R.id.title_slot)
        waitUploadText = findViewById(R.id.tv_wait_upload)
        uploadedText = findViewById(R.id.tv_uploaded)
        producedText = findViewById(R.id.tv_produced)
        autoText = findViewById(R.id.tv_auto)
        urlEditText = findViewById(R.id.edit_text_url)

        slot1Box = findViewById(R.id.cbox_slot_1)
        slot2Box = findViewById(R.id.cbox_slot_2)
        postDelFileBox = findViewById(R.id.cbox_post_del_file)

        modeGroup = findViewById(R.id.radio_group_mode)
        intervalGroup = findViewById(R.id.radio_group_interval)

        modeJsonButton = findViewById(R.id.rbto_mode_json)
        modeCsvButton = findViewById(R.id.rbto_mode_csv)
        interval1Button = findViewById(R.id.rbto_interval_1)
        interval2Button = findViewById(R.id.rbto_interval_2)
        interval5Button = findViewById(R.id.rbto_interval_5)
        interval10Button = findViewById(R.id.rbto_interval_10)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The slot picker is hidden before Lollipop or when TelephonyInfo reports a single phone.
        // On those devices the checkboxes are still set in code below.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
            TelephonyInfo(this).getPhoneCount() == 1) {
            slotLayout.visibility = View.GONE
            slotTitle.visibility = View.GONE
        }

        // While a run is active, the form reflects the service's config and not the stored prefs,
        // and it is locked.
        val currentConfig = AutoSaveService.config
        if(currentConfig != null) {
            slot1Box.isChecked = currentConfig.save1
            slot2Box.isChecked = currentConfig.save2
            modeGroup.check(if(currentConfig.csv) R.id.rbto_mode_csv else R.id.rbto_mode_json)
            val interval = currentConfig.interval
            postDelFileBox.isChecked = currentConfig.del
            intervalGroup.check(IDS[interval])
            // Needed because check() runs before the mode listener is registered below and so does
            // not relabel the buttons.
            updateIntervalLabels(currentConfig.csv)
            urlEditText.setText(currentConfig.postUrl)
            setEditEnabled(false)
            autoText.setText(R.string.stop_auto_save)
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                TelephonyInfo(this).getPhoneCount() != 1) {
                val bundle: Bundle? = intent.extras
                if (bundle != null) {
                    // A slot of 0 checks only slot 1 and a slot of 1 checks only slot 2. Any other
                    // value, including -1 when the key is missing, leaves both unchecked, and
                    // auto() will then refuse to start.
                    val slot = bundle.getInt(extraSlot, -1)
                    slot1Box.isChecked = (slot == 0)
                    slot2Box.isChecked = (slot == 1)
                } else {
                    slot1Box.isChecked = true
                    slot2Box.isChecked = true
                }
            } else {
                slot1Box.isChecked = true
                slot2Box.isChecked = false
            }
            // Defaults when nothing is stored: CSV mode, interval position 1, an empty URL and
            // delete-after-post on.
            var csv = prefs.getBoolean(saveModeCsvKey, true)
            modeGroup.check(if(csv) R.id.rbto_mode_csv else R.id.rbto_mode_json)
            val interval = prefs.getInt(saveIntervalKey, 1)
            // The stored value is an index into IDS, so it must stay within 0 to 3.
            intervalGroup.check(IDS[interval])
            urlEditText.setText(prefs.getString(saveUrlKey, ""))
            postDelFileBox.isChecked = prefs.getBoolean(delFileKey, true)
            updateIntervalLabels(csv)
        }
        // Registered after the initial check() calls, so only user changes reach it. Only the
        // labels change; the chosen interval position is kept.
        modeGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbto_mode_csv -> updateIntervalLabels(true)
                R.id.rbto_mode_json -> updateIntervalLabels(false)
            }
        }

        // Publishes this instance so that resetPost() and actShow() can reach it. The weak
        // reference keeps the activity from being held after it is destroyed.
        autoSaveRef = WeakReference(this)
        // Loads the saved state into AutoSaveService before the counts are read from it.
        AutoSaveService.loadSaved()
        updateCounts()
        // Collection starts only if it has no slot 0 data yet and AppStateUtil allows it. A
        // failure is printed and otherwise ignored so the screen still opens.
        if(CellularCollector.slot0Info == null &&
            AppStateUtil.canCollect(ApplicationZ.getApplication())) {
            try {
                CellularCollector.start(ApplicationZ.getApplication(), InitConfigLoader.getLocCode())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this screen's storage request code is handled. Any denied permission cancels the
        // start. An empty permissions array leaves granted true, so the start is retried.
        if (requestCode == storagePermissionRequestCode) {
            var granted = true
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false
                }
            }
            if (granted) {
                auto(null)
            } else {
                Toast.makeText(this@AutoSaveActivity, R.string.storage_permission, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The pending-upload manager cannot be opened while a run is active.
     */
    fun waitUploadClick(v: View?) {
        if(AutoSaveService.config != null)
            return
        val intent = Intent(this, AutoPostMgrActivity::class.java)
        startActivity(intent)
    }

    companion object {
        /**
         * Set in onCreate and read by actShow() and resetPost(). It is null until the first
         * onCreate, and get() returns null after collection.
         */
        private var autoSaveRef : WeakReference<AutoSaveActivity>? = null
        const val saveModeCsvKey = "KEY_SAVE_MODE_CSV"
        const val saveIntervalKey = "KEY_SAVE_INTERVAL"
        const val delFileKey = "KEY_DEL_FILE"
        const val saveUrlKey = "KEY_SAVE_URL"
        /**
         * The request code that onRequestPermissionsResult matches to decide whether to retry
         * auto().
         */
        const val storagePermissionRequestCode = 4096
        const val extraSlot = "EXTRA_SLOT"
        const val extraFromNotify = "EXTRA_FROM_NOTIFY"
        /**
         * Maps an interval position from 0 to 3 to its radio button. The saved interval, the
         * service config and both label arrays all use this same order.
         */
        val IDS = arrayOf(R.id.rbto_interval_1, R.id.rbto_interval_2,
            R.id.rbto_interval_5, R.id.rbto_interval_10)
        val STR_S = arrayOf(R.string.save_interval_1s, R.string.save_interval_2s,
            R.string.save_interval_5s, R.string.save_interval_10s)
        val STR_M = arrayOf(R.string.save_interval_1m, R.string.save_interval_2m,
            R.string.save_interval_5m, R.string.save_interval_10m)

        fun setAutoSaveRef(ref: WeakReference<AutoSaveActivity>?) {
            autoSaveRef = ref
        }

        fun getAutoSaveRef(): WeakReference<AutoSaveActivity>? = autoSaveRef

        /**
         * True only when the referenced activity still exists and is not finishing.
         */
        fun actShow() : Boolean {
            return autoSaveRef?.get()?.let { !it.isFinishing } ?: false
        }

        /**
         * Lets code outside the activity refresh the counts. It does nothing if no instance is
         * live.
         */
        fun resetPost() {
            autoSaveRef?.get()?.updateCounts()
        }

        /**
         * The slot value becomes extraSlot: 0 preselects slot 1 and 1 preselects slot 2 on
         * dual-SIM devices.
         */
        fun start(context : Context, slot : Int) {
            val intent = Intent(context, AutoSaveActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(extraSlot, slot)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * Passes no slot, so on dual-SIM devices onCreate reads a slot of -1 and leaves both slot
         * boxes unchecked.
         */
        fun start(context: Context) {
            val intent = Intent(context, AutoSaveActivity::class.java)
            intent.putExtras(Bundle())
            context.startActivity(intent)
        }
    }
}
