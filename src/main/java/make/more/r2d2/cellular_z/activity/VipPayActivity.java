package make.more.r2d2.cellular_z.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.vip.VipUtil;

/**
 * Confirms a membership order paid by Alipay or WeChat: the payment layout tapped asks the pay
 * gateway for the trade's state and, once it is paid, records the months bought. Nothing in the
 * app opens it; it is started by intent with the order in the extras below.
 */
public class VipPayActivity extends BaseActivity {
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PRICE = "price";
    public static final String EXTRA_MONTH = "month";
    public static final String EXTRA_TRADE_NO = "outTradeNo";

    private static final int PAY_TYPE_ALI = 1;
    private static final int PAY_TYPE_WECHAT = 2;

    TextView tv_name, tv_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay);
        new VipPayActivityBinder().bind(this);
        tv_name.setText(getIntent().getStringExtra(EXTRA_NAME));
        tv_price.setText(getIntent().getStringExtra(EXTRA_PRICE));
    }

    public void finishActivity(View view) {
        finish();
    }

    void layout_ali_pay() {
        confirmTrade(PAY_TYPE_ALI);
    }

    void layout_wechat_pay() {
        confirmTrade(PAY_TYPE_WECHAT);
    }

    private void confirmTrade(int payType) {
        String tradeNo = getIntent().getStringExtra(EXTRA_TRADE_NO);
        int month = getIntent().getIntExtra(EXTRA_MONTH, 0);
        if (tradeNo == null || month <= 0) {
            Toast.makeText(this, R.string.state_check_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        VipUtil.queryTradeStatus(tradeNo, payType, paid -> {
            if (!paid) {
                runOnUiThread(() -> Toast.makeText(this, R.string.state_check_fail, Toast.LENGTH_SHORT).show());
                return;
            }
            VipUtil.submitVip(month, 0, tradeNo, false, ok -> runOnUiThread(() -> {
                Toast.makeText(this, ok ? R.string.state_vip : R.string.state_check_fail, Toast.LENGTH_SHORT).show();
                if (ok) {
                    finish();
                }
            }));
        });
    }
}
