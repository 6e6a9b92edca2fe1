/*
 * Runs the About screen. It shows the version and the chat-group number, reflects membership state
 * from VipUtil, and turns each tapped view into a navigation action. Views and click handlers are
 * wired by AboutActivityBinder. Membership is read from the static VipUtil.vipState and
 * VipUtil.currentVip. The activity listens for changes between onCreate and onDestroy.
 * onVipChanged, layout_base_data and read_map all branch on the same numeric states.
 */
package make.more.r2d2.cellular_z.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import inject.view.binding.annotation.ClickInject;
import inject.view.binding.annotation.ViewInject;

import make.more.r2d2.cellular_z.BuildConfig;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.app.InitConfigLoader;
import make.more.r2d2.cellular_z.indoor.IndoorInterpolationActivity;
import make.more.r2d2.cellular_z.indoor.IndoorPreTrackActivity;
import make.more.r2d2.cellular_z.indoor.IndoorSensorPicActivity;
import make.more.r2d2.cellular_z.vip.VipUtil;
import make.more.r2d2.cellular_z.vip.VipChangeListener;

public class AboutActivity extends BaseActivity implements VipChangeListener {
	@ViewInject(R.class)
	ImageView imageView;
	@ViewInject(R.class)
	TextView tv_version, tv_pro, tv_qq_group, tv_member_state;
	@ViewInject(R.class)
	LinearLayout layout_base_data, layout_base_vip, layout_auto_save;

	boolean qrcodeShown = false;
	boolean adEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		applyBottomInset(R.id.scroll_view);
		// Binding comes after setContentView and before the first use of the injected views below.
		// With the order swapped, tv_version and the other fields would still be unset when they
		// are written.
		new AboutActivityBinder().bind(this);

		tv_version.setText("V ");
		tv_version.append(BuildConfig.VERSION_NAME);
		tv_qq_group.setText(getString(R.string.qq_group, InitConfigLoader.getQqGroup()));
		adEnabled = ApplicationZ.getApplication().isChinaCarrierOrUnknown();
		// Two seconds after creation the image is clicked in code. Since qrcodeShown starts false,
		// imageView() switches to the QR image and sets the flag true, so a later user tap flips
		// back to the logo.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imageView.performClick();
			}
		},2000);
		// Registering first and then calling onVipChanged directly shows the current state at
		// once, instead of waiting for the next change notification.
		VipUtil.addListener(this);
		onVipChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addListener in onCreate, so VipUtil stops calling back into a destroyed
		// activity.
		VipUtil.removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 需要屏蔽 VIP 时隐藏 VIP 入口
		if (VipUtil.shouldBlockVip()) {
			// Nothing in this class makes the layout visible again once it is hidden.
			layout_base_vip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onVipChanged() {
		// Each known state picks one status string. State 4 without a currentVip returns early,
		// and so does any other value, leaving the previous text in place.
		switch(VipUtil.vipState) {
			case 3:
				tv_member_state.setText(R.string.state_check_fail);
				break;
			case 2:
				tv_member_state.setText(R.string.state_checking);
				break;
			case 1:
				tv_member_state.setText(R.string.state_none);
				break;
			case 4:
				if(VipUtil.currentVip == null) {
					return;
				}
				tv_member_state.setText(R.string.state_vip);
				break;
			case 5:
				tv_member_state.setText(R.string.state_out_date);
		}
	}

	public void finishActivity(View view) {
		finish();
	}

	@ClickInject(R.class)
	void imageView() {
		// qrcodeShown tracks which of the two images is showing, so each call flips to the other
		// one.
		if(qrcodeShown) {
			imageView.setImageResource(R.mipmap.logo);
			qrcodeShown = false;
		} else {
			imageView.setImageResource(R.mipmap.qrcode_gg);
			qrcodeShown = true;
		}
	}

	@ClickInject(R.class)
	void tv_pro() {
        // Launches whichever of the two pro packages is installed, checking the cellular_pro
        // package first. When neither is installed, it opens the store details page. Each start is
        // wrapped, so a failed launch only prints the stack trace.
        if(ApplicationZ.isCellularProInstalled(getApplication())) {
            try {
                startActivity(getPackageManager().getLaunchIntentForPackage("make.more.r2d2.cellular_pro"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if(ApplicationZ.isGoogleCellularProInstalled(getApplication())) {
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage("make.more.r2d2.google.cellular_pro"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else {
                try {
                    Uri uri = Uri.parse("market://details?id=make.more.r2d2.google.cellular_pro");
                    Intent it = new Intent(Intent.ACTION_VIEW,uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
	}

	@ClickInject(R.class)
	void img_share() {
		// The shared link is built from this app's own package name and is offered through the
		// system chooser.
		String shareZUrl = "https://play.google.com/store/apps/details?id="+ getPackageName();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share));
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareZUrl);
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
	}

	@ClickInject(R.class)
	void tv_qq_group(){
		// The group number from InitConfigLoader is appended to a chat URI. If no app handles that
		// scheme, the exception is printed and nothing else happens.
		String qqGroup = "mqqwpa://im/chat?chat_type=group&uin=" + InitConfigLoader.getQqGroup();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(qqGroup)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@ClickInject(R.class)
	void tv_doc() {
		startActivity(new Intent(this,DocActivity.class));
	}

	@ClickInject(R.class)
	void tv_version() {
		// Tries to open a settings component by its explicit name. Only if that start throws does
		// the catch block fall back to sending three secret-code broadcasts, reusing one intent
		// and changing just its data each time.
		try {
			Intent it = new Intent();
			ComponentName cm = new ComponentName("com.android.settings","com.android.settings.TestingSettings");
			it.setComponent(cm);
			it.setAction("android.intent.action.VIEW");
			startActivity(it);
		} catch (Exception e) {
			try {
				Intent it = new Intent("android.provider.Telephony.SECRET_CODE");
				it.setData(Uri.parse("android_secret_code://@4636"));
				sendBroadcast(it);

				it.setData(Uri.parse("android_secret_code://@0011"));
				sendBroadcast(it);

				it.setData(Uri.parse("android_secret_code://@06"));
				sendBroadcast(it);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	@ClickInject(R.class)
	void tv_help(){
		startActivity(new Intent(this,HelpActivity.class));
	}

	@ClickInject(R.class)
	void tv_feedback(){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		String email = "feedback@mail.example";
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { email });
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,getResources().getString(R.string.about_cellular_z));
		intent.putExtra(android.content.Intent.EXTRA_TEXT,getResources().getString(R.string.thank_tips));
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent,getResources().getString(R.string.choose_email_client)));
	}

	@ClickInject(R.class)
	void layout_auto_save(){
		// AutoSaveActivity exposes its start helper through a Kotlin companion object, hence the
		// Companion access from Java.
		AutoSaveActivity.Companion.start(this);
	}

	@ClickInject(R.class)
	void layout_base_data() {
		// States 1 and 5 show a membership-needed toast and open VipActivity. States 2 and 3 call
		// VipUtil.clearState before opening VipActivity. State 4 opens CsvMgrActivity only when
		// currentVip is set. Any other state does nothing.
		switch (VipUtil.vipState) {
			case 5:
			case 1:
				Toast.makeText(this, String.format(getString(R.string.notice_need_vip), getString(R.string.base_mgr))
						, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this,VipActivity.class));
				break;
			case 3:
			case 2:
				Toast.makeText(this, R.string.notice_checking
						, Toast.LENGTH_SHORT).show();
				VipUtil.clearState();
				startActivity(new Intent(this,VipActivity.class));
				break;
			case 4:
				if(VipUtil.currentVip == null) {
					return;
				}
				startActivity(new Intent(this,CsvMgrActivity.class));
				break;
		}
	}

	@ClickInject(R.class)
	void layout_base_vip() {
		startActivity(new Intent(this,VipActivity.class));
	}

	@ClickInject(R.class)
	void earfcn_query() {
		startActivity(new Intent(this,EarfcnActivity.class));
	}

	@ClickInject(R.class)
	void arfcn_query() {
		startActivity(new Intent(this,ArfcnActivity.class));
	}

	@ClickInject(R.class)
	void nrarfcn_query() {
		startActivity(new Intent(this, NrArfcnActivity.class));
	}

	@ClickInject(R.class)
	void tv_privacy_policy() {
		startActivity(new Intent(this,PrivacyActivity.class));
	}

	@ClickInject(R.class)
	void read_map() {
		// A user in state 4 with a currentVip goes straight to the map. Everyone else goes through
		// showCsvAd, which receives openMapTrack as the action to run, along with a notice string.
		if(VipUtil.vipState == 4 && VipUtil.currentVip != null) {
			startActivity(new Intent(this, MapTrackActivity.class));
			return;
		}
		showCsvAd(this::openMapTrack, R.string.map_ad_notice);
	}

	private void openMapTrack() {
		startActivity(new Intent(this, MapTrackActivity.class));
	}

	@ClickInject(R.class)
	void layout_play_back() {
		startActivity(new Intent(this, CacheFileMgrActivity.class));
	}

	@ClickInject(R.class)
	void speed_test() {
		startActivity(new Intent(this, SpeedTestActivity.class));
	}

	@ClickInject(R.class)
	void bto_manual() {
		startActivity(new Intent(this, IndoorInterpolationActivity.class));
	}

	@ClickInject(R.class)
	void bto_pre_path() {
		startActivity(new Intent(this, IndoorPreTrackActivity.class));
	}

	@ClickInject(R.class)
	void bto_sensor() {
		startActivity(new Intent(this, IndoorSensorPicActivity.class));
	}
}
