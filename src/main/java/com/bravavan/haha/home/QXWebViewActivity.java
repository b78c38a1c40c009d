package com.bravavan.haha.home;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.tools.Utils;

/**
 * 免责声明：显示 "tip" 的文字，可以是HTML。
 */
public class QXWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_show_text);
        setTitles("免责声明");
        String tip = getIntent().getStringExtra("tip");
        ((TextView) findViewById(R.id.tv_show_text_content)).setText(Html.fromHtml(Utils.isEmpty(tip) ? "" : tip));
    }
}
