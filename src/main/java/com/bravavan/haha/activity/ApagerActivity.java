/*
 * Shows a first-run guide: two drawable images are loaded into bitmaps, paged through a ViewPager
 * and tracked by a row of dot radio buttons, one per image. If preferences already record the
 * guide as seen, onCreate opens MainActivity and finishes. Otherwise the skip text, or the button
 * that appears on the last page, sets that flag and does the same. The bitmaps array is shared by
 * the adapter and onDestroy, which recycles the images when the screen goes away.
 */
package com.bravavan.haha.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.tools.BitmapUtil;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.FixedSpeedScroller;
import com.bravavan.haha.view.ZoomOutPageTransformer2;

public class ApagerActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private RadioGroup pointRadioGroup;
    private Button okImg;
    private Bitmap[] bitmaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apager);
        // The length of this array sets the page count, the number of dots and which page counts
        // as last, so adding an image here updates all three.
        bitmaps = new Bitmap[]{
                BitmapUtil.readResourBitMap(this, R.drawable.g1),
                BitmapUtil.readResourBitMap(this, R.drawable.g2)
        };
        findViewsInit();
        // the guide was seen before: straight on to the tabs
        if (preferences.getGuide()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void findViewsInit() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointRadioGroup = (RadioGroup) findViewById(R.id.rg_guide_point);
        okImg = (Button) findViewById(R.id.img_ok);
        okImg.setOnClickListener(this);
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setOnPageChangeListener(this);
        FixedSpeedScroller.setmDuration(200);
        FixedSpeedScroller.setViewPagerSpeed(viewPager);
        // ViewPager applies page transformers only from API 11, so the transformer is set only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            viewPager.setPageTransformer(true, new ZoomOutPageTransformer2());
        }

        // 15 dp converted to pixels for the screen density, used as the gap to the left of every
        // dot except the first.
        int padLeft = Utils.dip2px(this, 15);
        // One dot per bitmap; the first dot is checked right after the loop, which needs at least
        // one bitmap.
        for (int i = 0, size = bitmaps.length; i < size; ++i) {
            RadioButton radioBtn = (RadioButton) getLayoutInflater().inflate(R.layout.view_guide_rb, null);
            // Dots cannot be tapped; they only mirror the current page through onPageSelected.
            radioBtn.setClickable(false);
            radioBtn.setBackgroundResource(0);
            if (i == 0) {
                radioBtn.setPadding(0, 0, 0, 0);
            } else {
                radioBtn.setPadding(padLeft, 0, 0, 0);
            }
            pointRadioGroup.addView(radioBtn);
        }
        ((RadioButton) pointRadioGroup.getChildAt(0)).setChecked(true);

        findViewById(R.id.tv_guide_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_guide_skip:
            case R.id.img_ok:
                // Both the skip text and the last-page button mark the guide as seen, so later
                // launches take the early exit in onCreate.
                preferences.setGuide(true);
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Checking the dot at the new position unchecks the old one, because all dots sit in one
     * RadioGroup.
     */
    @Override
    public void onPageSelected(int arg0) {
        ((RadioButton) pointRadioGroup.getChildAt(arg0)).setChecked(true);
        // With two bitmaps, page 1 is last: the button appears and the dots hide. Moving back to
        // page 0 hides the button and shows the dots again.
        if (arg0 == bitmaps.length - 1) {
            okImg.setVisibility(View.VISIBLE);
            pointRadioGroup.setVisibility(View.GONE);
        } else {
            okImg.setVisibility(View.GONE);
            pointRadioGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds each page on demand as a full-size ImageView showing bitmaps[position], scaled to
     * fill and cropped. The view itself is the key the pager keeps, which is why isViewFromObject
     * compares by identity and destroyItem removes that same view.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bitmaps.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(ApagerActivity.this);
            img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            img.setImageBitmap(bitmaps[position]);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            container.addView(img);
            return img;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmaps are shared with the page views, so nothing may draw them after this call.
        BitmapUtil.RecycleBitmaps(bitmaps);
    }
}
