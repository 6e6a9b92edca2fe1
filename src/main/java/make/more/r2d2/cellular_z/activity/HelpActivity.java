package make.more.r2d2.cellular_z.activity;

import android.os.Bundle;
import android.view.View;

import make.more.r2d2.cellular_z.R;

/**
 * Help page: the help text of the layout in a scroll view.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        applyBottomInset(R.id.scroll_view);
    }

    public void finishActivity(View view) {
        finish();
    }
}
