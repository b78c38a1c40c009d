/*
 * Shows one redeemable item passed in as the "goods" extra, with an auto-advancing image banner,
 * and opens the redemption screen from its button. The banner is a ViewPager above a row of
 * non-clickable radio dots. A one-shot Timer task moves mPointIndex on after three seconds and
 * posts it to handler, which moves the page, and that page change schedules the next task. A
 * RESULT_OK from the redemption screen closes this one with RESULT_OK as well.
 */
package com.bravavan.haha.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.ViewPagerAdapter;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.response.GoodsResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.SelectNumDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GoodsDetailsActivity extends BaseActivity {
    private TextView tvName, tvPrice, tvNum, tvDes;
    private GoodsResponse data;
    private ViewPager viewPager;
    private RadioGroup pointRadioGroup;
    private int mPointIndex = 0;
    private Timer mNewsTimer;
    private MTimerTask mTimerTask;
    /**
     * Delay in milliseconds before each automatic page move.
     */
    private final long SCROLL_DELAY = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_goods_details);
        findViewsInit();
        // data is only set inside findViewsInit, so the banner has to be built after it.
        showBanner(data.IMG);
    }

    private void findViewsInit() {
        setTitles("商品详情");
        data = (GoodsResponse) getIntent().getSerializableExtra("goods");

        tvName = (TextView) findViewById(R.id.tv_goods_details_name);
        tvPrice = (TextView) findViewById(R.id.tv_goods_details_price);
        tvNum = (TextView) findViewById(R.id.tv_goods_details_num);
        tvDes = (TextView) findViewById(R.id.tv_goods_details_des);
        viewPager = (ViewPager) findViewById(R.id.vp_goods_details);
        int width = Utils.getScreenWidth(this);
        // Keeps the pager at a 1125:705 ratio of the screen width; on a 1080px-wide screen,
        // 1080*705/1125 gives 676 after integer division.
        viewPager.getLayoutParams().height = width * 705 / 1125;
        pointRadioGroup = (RadioGroup) findViewById(R.id.rg_goods_details_point);

        Button btnExchange = (Button) findViewById(R.id.btn_goods_details_buy);
        btnExchange.setText("立即兑换");
        btnExchange.setOnClickListener(this);

        tvName.setText(data.NAME);
        tvNum.setText("已兑换：" + data.CONVERTTO + "/" + data.NUMBER);
        tvPrice.setText("兑换价格：" + data.POINT + "淘豆");
        tvDes.setText(data.CONTENT);

        // Equal counts mean none are left; the STATUS check runs after this one, so "已下架" wins
        // when both hold.
        if (data.CONVERTTO == data.NUMBER) {//兑换完毕
            btnExchange.setText("兑换完毕");
            btnExchange.setEnabled(false);
        }

        if (data.STATUS == 0) {//下架
            btnExchange.setText("已下架");
            btnExchange.setEnabled(false);
        }
    }

    private void showBanner(String imgs) {
        try {
            pointRadioGroup.removeAllViews();
            int width = Utils.getScreenWidth(this);
            // Each page image is sized to 640:380 of the screen width and stretched with FIT_XY.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width * 380 / 640);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            List<View> viewList = new ArrayList<>();
            int padLeft = Utils.dip2px(this, 5);
            // One page and one dot for each comma-separated entry; a null string throws here and
            // the catch below leaves the banner unbuilt.
            String[] imgArray = imgs.split(",");
            int size = imgArray.length;
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                Utils.showImage(this, imgArray[i], R.drawable.no_pic, imageView);
                viewList.add(imageView);
                RadioButton radioBtn = new RadioButton(this);
                radioBtn.setClickable(false);
                radioBtn.setBackgroundDrawable(null);
                radioBtn.setPadding(padLeft, 0, 0, 0);
                radioBtn.setButtonDrawable(R.drawable.point_selector);
                pointRadioGroup.addView(radioBtn, p);
            }

            ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    // Manual swipes land here too, so the dot and index follow the page and the
                    // three-second countdown starts again.
                    mPointIndex = arg0;
                    ((RadioButton) pointRadioGroup.getChildAt(arg0)).setChecked(true);
                    //重新启动轮播定时
                    purgeTimer();
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

            if (viewList.size() == 0) {
                pointRadioGroup.setVisibility(View.GONE);
            } else {
                pointRadioGroup.setVisibility(View.VISIBLE);
                ((RadioButton) pointRadioGroup.getChildAt(mPointIndex)).setChecked(true);
                purgeTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A TimerTask cannot be scheduled twice, so any pending task is cancelled and a new one-shot
     * task is scheduled on the single Timer, which is created on first use.
     */
    private void purgeTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new MTimerTask();
        if (mNewsTimer == null) {
            mNewsTimer = new Timer();
        }
        mNewsTimer.schedule(mTimerTask, SCROLL_DELAY);
    }

    private void showNumDialog() {
        SelectNumDialog selectNumDialog = new SelectNumDialog(this, data);
        selectNumDialog.getWindow();
        selectNumDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {//兑换成功
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_goods_details_buy://立即兑换
                Bundle bundle = new Bundle();
                bundle.putSerializable("goods", data);
                // Request code 0 is what onActivityResult checks for a finished redemption.
                startActivityForResult(new Intent(this, ConfirmOrderDouActivity.class).putExtras(bundle), 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer drops the pending task, and clearing handler's queue stops a posted
        // page move from reaching views after destroy.
        if (mNewsTimer != null) {
            mNewsTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private class MTimerTask extends TimerTask {
        public void run() {
            // Runs on the Timer's own thread and wraps to 0 after the last dot, so three images go
            // 0, 1, 2, 0; only the index is sent, in msg.what, because views must be changed on
            // the main thread.
            mPointIndex++;
            if (mPointIndex >= pointRadioGroup.getChildCount()) {
                mPointIndex = 0;
            }
            Message msg = new Message();
            msg.what = mPointIndex;
            handler.sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = msg.what;
            RadioButton radioBtn = (RadioButton) pointRadioGroup.getChildAt(index);
            radioBtn.setChecked(true);
            // Moving the pager fires onPageSelected, which schedules the next move; with a single
            // image the target is already the current page, so ViewPager reports no change and the
            // rotation stops there.
            viewPager.setCurrentItem(index, true);
        }
    };
}
