/*
 * Shows the text passed in the "tip" extra, titled as coupon details when the "flag" extra is
 * non-empty and as a fee description otherwise.
 */
package com.bravavan.haha.home;

import android.os.Bundle;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.tools.Utils;

/**
 * 费用说明/优惠券详细信息
 *
 */
public class TipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_tip);

        findViewsInit();
    }

    private void findViewsInit() {
        // Only whether flag is empty matters; its value is not used further.
        String flag = getIntent().getStringExtra("flag");
        setTitles(Utils.isEmpty(flag) ? "费用说明" : "优惠券详细信息");
        TextView tvTip = (TextView) findViewById(R.id.tv_tip_content);
        tvTip.setText(getIntent().getStringExtra("tip"));
    }
}
