package com.bravavan.haha.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.ViewPagerAdapter;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 看大图：左右滑动浏览 "imgArray"，从第 "index" 张开始，点图片关闭。
 */
public class ImageBigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_image_big);
        List<View> pages = new ArrayList<>();
        for (String url : getIntent().getStringArrayExtra("imgArray")) {
            ImageView imageView = new ImageView(this);
            Utils.showImage(this, url, R.drawable.no_pic, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            pages.add(imageView);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_image_big);
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
