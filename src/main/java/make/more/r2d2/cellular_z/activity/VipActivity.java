package make.more.r2d2.cellular_z.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.BillingManager;
import make.more.r2d2.cellular_z.vip.VipChangeListener;
import make.more.r2d2.cellular_z.vip.VipUtil;

/**
 * Membership page: member id, device key, state and expiry; buying through billing, the trial,
 * and restoring a membership by device. A check runs when the page opens, and every membership
 * change redraws it.
 */
public class VipActivity extends BaseActivity implements VipChangeListener {
    LinearLayout layout_vip_state;
    TextView tv_vip_no, tv_dev_no, tv_expiration;
    TextView buy_year, buy_season, buy_month, reg_try;

    /** Button labels from the layout; the price from billing is added to them when known. */
    private CharSequence[] buyLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        new VipActivityBinder().bind(this);
        buyLabels = new CharSequence[]{buy_year.getText(), buy_season.getText(), buy_month.getText()};
        VipUtil.addListener(this);
        showState();
        VipUtil.checkSafely(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VipUtil.removeListener(this);
    }

    @Override
    public void onVipChanged() {
        // Server answers may arrive off the main thread.
        runOnUiThread(this::showState);
    }

    private void showState() {
        String objectId = VipUtil.getObjectId();
        tv_vip_no.setText(TextUtils.isEmpty(objectId) ? "-" : objectId);
        tv_dev_no.setText(VipUtil.getDeviceKey());
        // Same codes as AboutActivity: 1 none, 2 checking, 3 check failed, 4 VIP, 5 expired.
        int state;
        switch (VipUtil.vipState) {
            case VipUtil.STATE_LOADING:
                state = R.string.state_checking;
                break;
            case VipUtil.STATE_INVALID:
                state = R.string.state_check_fail;
                break;
            case VipUtil.STATE_ACTIVE:
                state = R.string.state_vip;
                break;
            case VipUtil.STATE_EXPIRED:
                state = R.string.state_out_date;
                break;
            default:
                state = R.string.state_none;
        }
        String text = getString(state);
        if (VipUtil.currentVip != null && (VipUtil.vipState == VipUtil.STATE_ACTIVE || VipUtil.vipState == VipUtil.STATE_EXPIRED)) {
            // Server records carry an expiry date; a billing purchase only its purchase time.
            String date = VipUtil.currentVip.formatExpirationDate();
            if (TextUtils.isEmpty(date)) {
                date = VipUtil.getPurchaseTimeText();
            }
            if (!TextUtils.isEmpty(date)) {
                text += "  " + date;
            }
        }
        tv_expiration.setText(text);

        String price = BillingManager.getInstance().getPrice();
        TextView[] buttons = {buy_year, buy_season, buy_month};
        for (int i = 0; i < buttons.length; i++) {
            // getPrice answers "ERROR" while billing has no product details.
            buttons[i].setText("ERROR".equals(price) ? buyLabels[i] : buyLabels[i] + "  " + price);
        }
        reg_try.setVisibility(canTry() ? View.VISIBLE : View.GONE);
    }

    private boolean canTry() {
        return Boolean.TRUE.equals(VipUtil.couldTry) && !VipUtil.hasNoTryFlag();
    }

    public void finishActivity(View view) {
        finish();
    }

    void img_info() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    void buy_year() {
        BillingManager.getInstance().purchase(this);
    }

    void buy_season() {
        BillingManager.getInstance().purchase(this);
    }

    void buy_month() {
        BillingManager.getInstance().purchase(this);
    }

    void reg_try() {
        if (!canTry()) {
            return;
        }
        // A trial is a record of one week; submitVip sets the no-try flag, so it is offered once.
        VipUtil.submitVip(0, 1, "", false, ok -> runOnUiThread(() -> {
            if (!ok) {
                Toast.makeText(this, R.string.state_check_fail, Toast.LENGTH_SHORT).show();
            }
            showState();
        }));
    }

    void img_vip() {
        VipUtil.bindVipByImei();
    }
}
