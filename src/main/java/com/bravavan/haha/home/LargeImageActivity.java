package com.bravavan.haha.home;

import android.os.Bundle;
import android.widget.ImageView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.tools.Utils;

/**
 * 大图：整屏宽显示图片 "img"，长图可以上下滚动。
 */
public class LargeImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_large_image);
        setTitles("详情");
        Utils.showImage(this, getIntent().getStringExtra("img"), R.drawable.no_pic, (ImageView) findViewById(R.id.iv_large_image));
    }
}
