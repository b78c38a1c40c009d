/*
 * Shows one fixed rule text and a matching title, chosen by the int extra "index". Values 2, 3 and
 * 4 pick the coupon, coin and bean rules. Every other value shows the user agreement. The screen
 * registers with App so that App.exit can close it.
 */
package com.bravavan.haha.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;

/**
 * 规则说明：index 0 用户协议，2 优惠券和核销的使用规则，3 淘币规则，4 淘豆规则。
 */
public class ShowRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_show_text);
        TextView tvContent = (TextView) findViewById(R.id.tv_show_text_content);
        // A missing extra reads as 0 and falls to the default branch, as do 1 and any unknown
        // index, so the agreement is the fallback.
        switch (getIntent().getIntExtra("index", 0)) {
            case 2:
                setTitles("使用规则");
                tvContent.setText(R.string.rule_coupon);
                break;
            case 3:
                setTitles("淘币规则");
                tvContent.setText(R.string.rule_coin);
                break;
            case 4:
                setTitles("淘豆规则");
                tvContent.setText(R.string.rule_bean);
                break;
            default:
                setTitles("用户协议");
                tvContent.setText(R.string.rule_user);
                break;
        }
    }
}
