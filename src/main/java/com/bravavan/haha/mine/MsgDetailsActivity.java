/*
 * Shows one message in detail: the MsgListResponse passed as the serializable "msg" extra supplies
 * the title, time and content, set once in onCreate.
 */
package com.bravavan.haha.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.response.MsgListResponse;

/**
 * 消息详情
 */
public class MsgDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the App instance before building the layout.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg_details);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("消息详情");

        TextView tvTitle = (TextView) findViewById(R.id.tv_msg_details_title);
        TextView tvTime = (TextView) findViewById(R.id.tv_msg_details_time);
        TextView tvContent = (TextView) findViewById(R.id.tv_msg_details_content);

        // The extra is required; the text calls below read its fields without a null check.
        MsgListResponse msg = (MsgListResponse) getIntent().getSerializableExtra("msg");

        tvTitle.setText(msg.TITLE);
        tvTime.setText(msg.CREATETIME);
        tvContent.setText(msg.CONTENT);

    }

}
