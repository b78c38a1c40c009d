package com.bravavan.haha.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;

/**
 * 特别提示：预订须知和取消条款。
 */
public class SpTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_show_text);
        setTitles("特别提示");
        ((TextView) findViewById(R.id.tv_show_text_content)).setText(R.string.sp_tip);
    }
}
