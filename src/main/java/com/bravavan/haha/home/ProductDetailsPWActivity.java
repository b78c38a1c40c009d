/*
 * Displays one product, identified by the "pid" intent extra, and lets the user buy it, share it
 * or mark it as a favourite. onCreate binds the views and then fires four independent POST
 * requests for details, sales, tags and evaluations; each success callback fills its own part of
 * the page. The details reply also builds the image banner and shows the first tab. A Timer and a
 * Handler share mPointIndex to move the banner forward every three seconds. Each onResume checks
 * the app version, which can download an APK and install it only when its signatures match the
 * installed package.
 */
package com.bravavan.haha.home;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.activity.LoginActivity;
import com.bravavan.haha.adapter.AdapterEvaluate;
import com.bravavan.haha.adapter.AdapterSaleItem;
import com.bravavan.haha.adapter.ViewPagerAdapter;
import com.bravavan.haha.base.BaseFragmentActivity;
import com.bravavan.haha.mine.OrderListActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.EvaluateResponse;
import com.bravavan.haha.response.ProductDetailsResponse;
import com.bravavan.haha.response.SaleBaseResponse;
import com.bravavan.haha.response.SaleResponse;
import com.bravavan.haha.response.TagsResponse;
import com.bravavan.haha.response.VersionResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.CircularImage;
import com.bravavan.haha.view.CustomScrollView;
import com.bravavan.haha.view.FixedSpeedScroller;
import com.bravavan.haha.view.LineBreakLayout;
import com.bravavan.haha.view.MyGridView;
import com.bravavan.haha.view.MyListView;
import com.bravavan.haha.view.ShowTipDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCheckedChanged switches the four content tabs. Clicks registered with setOnClickListener(this)
 * reach the onClick override, which first passes them to BaseFragmentActivity.
 */
public class ProductDetailsPWActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Banner pager. Its height is fixed at 700/1200 of the screen width, both here and for every
     * page view that showBanner creates.
     */
    private ViewPager viewPager;

    private FrameLayout frameLayout;

    /**
     * Holds one non-clickable RadioButton per banner image, used as position dots. Its child count
     * is the wrap-around bound for the timer index.
     */
    private RadioGroup pointRadioGroup;

    private ImageView ivBack, ivUnitPic;

    private TextView tvTitle, tvScore, tvNum, tvPrice, tvContent, tvUnitName, tvOld, tvSale, tvService, tvShare;
    private Button btnBuy;


    private CustomScrollView scrollView;
    private MyGridView mgvSale;
    private MyListView mlvEvaluate;
    private LineBreakLayout mgvLabel, lblEvaluate;

    private LinearLayout layoutTitle;

    private RatingBar rbScore;

    /**
     * Set from ISCOLLECT == 1 in the details reply and flipped after each successful collent call.
     * It decides whether the title-bar click sends "0" or "1".
     */
    private boolean isCollent = false;

    /**
     * Filled by the details reply. lightStr, costStr and tipStr are copied into fragment arguments
     * only when each fragment is first created. mzsmStr and title go to the order screen, and gsId
     * goes to the supplier screen.
     */
    private String mzsmStr, lightStr, detailsStr, costStr, tipStr, pid, title, gsId, teacherId;

    /**
     * Three instances of the same LightFragment class, each carrying a different "tip" text. All
     * are created lazily and kept for reuse.
     */
    private LightFragment lightFragment, tipFragment, costFragment;
    private DetailsFragment detailsFragment;


    private List<SaleResponse> saleList;
    private List<EvaluateResponse> evaluateList;
    private List<TagsResponse> tagsList;

    /**
     * Product status from the details reply. A value of 2 disables the buy button and also blocks
     * the buy click in onClick.
     */
    private int status;

    /**
     * Non-null only after downApk has run in this activity. onDestroy uses it as the sign that a
     * download must be removed and the receiver unregistered.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Destination of the update download, read again by the completion receiver for the signature
     * check and the install.
     */
    private File apkFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewsInit must run before the requests, because it reads pid and creates the lists
        // that the success callbacks clear and fill. The four requests are asynchronous and may
        // finish in any order.
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_product_details_pw);
        findViewsInit();
        getProductDetails();
        getSaleList();
        getTagsList();
        getEvaluateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the check repeats after returning from login, ordering or the
        // share sheet. Downloads are still guarded by Const.isDownloading in downApk.
        checkVersion();
    }

    /**
     * 控件初始化
     */
    private void findViewsInit() {
        setTitles("");
        setRightIcon(R.drawable.cs_false);
        // pid is sent as PRODUCTID by every request and passed on to the supplier, evaluation,
        // order and share paths.
        pid = getIntent().getStringExtra("pid");
        final int screenWidth = Utils.getScreenWidth(this);

        ivBack = (ImageView) findViewById(R.id.iv_view_title_back);
        ivBack.setImageResource(R.drawable.all_back_white);
        // The 10dp padding matches the white back icon shown over the banner. The scroll listener
        // swaps to 15dp with the dark icon once the page scrolls.
        final int smallPadding = Utils.dp2px(this, 10);
        ivBack.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        layoutTitle = (LinearLayout) findViewById(R.id.llayout_view_title);
        layoutTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        scrollView = (CustomScrollView) findViewById(R.id.sv_product_details);
        mgvLabel = (LineBreakLayout) findViewById(R.id.mgv_product_details_label);
        mlvEvaluate = (MyListView) findViewById(R.id.mlv_product_details_evaluate);
        lblEvaluate = (LineBreakLayout) findViewById(R.id.lbl_product_details_evaluate);
        tvTitle = (TextView) findViewById(R.id.tv_product_details_title);
        tvContent = (TextView) findViewById(R.id.tv_product_details_content);
        tvScore = (TextView) findViewById(R.id.tv_product_details_score);
        rbScore = (RatingBar) findViewById(R.id.rb_product_details_score);
        mlvEvaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EvaluateResponse response = (EvaluateResponse) parent.getItemAtPosition(position);
                startActivity(new Intent(ProductDetailsPWActivity.this, EvaluateDetailsActivity.class).putExtra("eid", response.ID));
            }
        });
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_product_details);
        radioGroup.setOnCheckedChangeListener(this);
        // This click, like the others registered with this, is handled in onClick.
        findViewById(R.id.tv_product_details_evaluate).setOnClickListener(this);
        evaluateList = new ArrayList<>();
        tagsList = new ArrayList<>();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ratingbar_true);
        // The rating bar's height is set to the decoded star drawable's pixel height, while its
        // width wraps its content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, bitmap.getHeight());
        rbScore.setLayoutParams(lp);


        frameLayout = (FrameLayout) findViewById(R.id.flayout_goods_details_banner);
        viewPager = (ViewPager) findViewById(R.id.vp_goods_details);
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 700 / 1200 = 630 px.
        viewPager.getLayoutParams().height = screenWidth * 700 / 1200;
        // The 750 ms scroll duration is set before the scroller is attached to the pager, so
        // animated page changes take that long.
        FixedSpeedScroller.setmDuration(750);
        FixedSpeedScroller.setViewPagerSpeed(viewPager);
        pointRadioGroup = (RadioGroup) findViewById(R.id.rg_goods_details_point);
        final int largePadding = Utils.dp2px(this, 15);

        // onScrolled and onScrolledToBottom both apply the same solid, titled state. Only
        // onScrolledToTop restores the transparent, untitled bar with the white icon and small
        // padding.
        scrollView.setScanScrollChangedListener(new CustomScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() { //滚动到底部
                setTitles("产品详情");
                ivBack.setImageResource(R.drawable.all_back);
                ivBack.setPadding(largePadding, largePadding, largePadding, largePadding);
                layoutTitle.setBackgroundColor(getResources().getColor(R.color.theme_blue));
            }

            @Override
            public void onScrolled() { //滚动时
                setTitles("产品详情");
                ivBack.setImageResource(R.drawable.all_back);
                ivBack.setPadding(largePadding, largePadding, largePadding, largePadding);
                layoutTitle.setBackgroundColor(getResources().getColor(R.color.theme_blue));
            }

            @Override
            public void onScrolledToTop() { //滚动到顶部
                setTitles("");
                ivBack.setImageResource(R.drawable.all_back_white);
                ivBack.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                layoutTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        });
        // The view is a CircularImage but is kept as an ImageView, which is all that
        // Utils.showImage needs here.
        ivUnitPic = (CircularImage) findViewById(R.id.iv_product_details_gs_pic);
        tvUnitName = (TextView) findViewById(R.id.tv_product_details_gs_name);
        findViewById(R.id.layout_product_details_gs).setOnClickListener(this);
        tvService = (TextView) findViewById(R.id.tv_product_details_service);
        tvShare = (TextView) findViewById(R.id.tv_product_details_share);
        btnBuy = (Button) findViewById(R.id.btn_product_details_buy);
        btnBuy.setOnClickListener(this);
        tvService.setOnClickListener(this);
        tvShare.setOnClickListener(this);

        // Both the supplier text and the supplier layout open GsDetailsActivity with gsId.
        findViewById(R.id.tv_product_details_gs).setOnClickListener(this);


        tvPrice = (TextView) findViewById(R.id.tv_product_details_price);
        tvNum = (TextView) findViewById(R.id.tv_product_details_num);
        tvSale = (TextView) findViewById(R.id.tv_product_details_sale);
        tvOld = (TextView) findViewById(R.id.tv_product_details_price_old);
        mgvSale = (MyGridView) findViewById(R.id.mgv_product_details_sale);
        saleList = new ArrayList<>();

    }


    /**
     * 初始化亮点Fragment
     */
    private void initLightFragment() {
        // The fragment is added only once, so its "tip" argument holds whatever lightStr was at
        // first creation. Hiding all fragments after the add, then showing this one, leaves only
        // it visible in the same commit.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (lightFragment == null) {
            lightFragment = new LightFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tip", lightStr);
            lightFragment.setArguments(bundle);
            transaction.add(R.id.flayout_product_details_content, lightFragment);
        }
        hideFragment(transaction);
        transaction.show(lightFragment);
        transaction.commit();
    }

    /**
     * 初始化详情Fragment
     */
    private void initDetailsFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Unlike the text tabs, the details fragment receives the product id instead of ready
        // text.
        if (detailsFragment == null) {
            detailsFragment = new DetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("pid", pid);
            detailsFragment.setArguments(bundle);
            transaction.add(R.id.flayout_product_details_content, detailsFragment);
        }
        hideFragment(transaction);
        transaction.show(detailsFragment);
        transaction.commit();
    }

    /**
     * 初始化费用Fragment
     */
    private void initCostFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (costFragment == null) {
            // The cost tab reuses the LightFragment class with costStr as its "tip" argument.
            costFragment = new LightFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tip", costStr);
            costFragment.setArguments(bundle);
            transaction.add(R.id.flayout_product_details_content, costFragment);
        }
        hideFragment(transaction);
        transaction.show(costFragment);
        transaction.commit();
    }

    /**
     * 初始化预订Fragment
     */
    private void initTipFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (tipFragment == null) {
            // The booking-tip tab also reuses LightFragment, with tipStr as its argument.
            tipFragment = new LightFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tip", tipStr);
            tipFragment.setArguments(bundle);
            transaction.add(R.id.flayout_product_details_content, tipFragment);
        }
        hideFragment(transaction);
        transaction.show(tipFragment);
        transaction.commit();
    }


    /**
     * 隐藏所有Fragment
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Only fragments that were already created are hidden, so this is safe to call before any
        // tab has been opened.
        if (lightFragment != null) {
            transaction.hide(lightFragment);
        }
        if (detailsFragment != null) {
            transaction.hide(detailsFragment);
        }
        if (costFragment != null) {
            transaction.hide(costFragment);
        }
        if (tipFragment != null) {
            transaction.hide(tipFragment);
        }
    }

    /**
     * 获取产品详情
     */
    protected void getProductDetails() {
        Map<String, String> map = new HashMap<>();
        // The OP value selects the server operation. All requests in this activity post to the
        // same Const.BASE_URL and differ only by OP and parameters.
        map.put("PRODUCTID", pid);
        map.put("OP", "2001");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, ProductDetailsResponse.class,
                new JsonHttpRepSuccessListener<ProductDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(ProductDetailsResponse obj, String descript) {
                        try {
                            // showBanner catches its own exceptions, so a null or malformed IMGS
                            // value does not stop the rest of this callback.
                            showBanner(obj.IMGS);
                            mzsmStr = obj.DISCLAIMER;
                            lightStr = obj.TRIPHIGHLIGHT;
                            detailsStr = obj.TRIPDETAIL;
                            gsId = obj.SUPPLIERID;
                            tipStr = obj.TIP;
                            costStr = obj.TRIPCOST;
                            status = obj.STATUS;
                            title = obj.TITLE;
                            // Status 2 disables buying and changes the label. Any other value
                            // re-enables the button, which matters when details are reloaded after
                            // login.
                            if (status == 2) {
                                btnBuy.setEnabled(false);
                                btnBuy.setText("产品下架不可购买");
                            } else {
                                btnBuy.setEnabled(true);
                                btnBuy.setText("去购买");
                            }

                            tvTitle.setText(obj.TITLE);
                            tvContent.setText(obj.CONTENT);
                            tvUnitName.setText(obj.SNAEM);
                            // Kept for the order screen's "price" extra. Until this reply arrives,
                            // the field stays at 0.
                            price = obj.MONEY;
                            // Html.fromHtml colours the label grey and the amount red, and appends
                            // the "from" suffix after the money value.
                            tvPrice.setText(Html.fromHtml("<font color=\"#666666\">现价：</font>" + "<font color=\"#FE0034\">￥" + obj.MONEY + "起</font>"));
                            tvOld.setText("原价：￥" + obj.PRIMARYTO);
                            tvOld.getPaint().setAntiAlias(true);
                            // setFlags replaces the whole flag set, so only strike-through and
                            // anti-aliasing remain on the old price's paint.
                            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
                            tvNum.setText("库存：" + obj.STOCK);
                            Utils.showImage(ProductDetailsPWActivity.this, obj.SHEADIMG, R.drawable.no_pic, ivUnitPic);
                            tvScore.setText(obj.SCORE + "分");
                            rbScore.setRating(obj.SCORE);
                            isCollent = obj.ISCOLLECT == 1;
                            // The icon uses the filled drawable for any ISCOLLECT value other than
                            // 0.
                            setRightIcon((obj.ISCOLLECT == 0 ? R.drawable.cs_false : R.drawable.cs_true));
                            teacherId = obj.GUIDETEACHER;
                            // TAGS is split on single spaces; for example, "a b" gives two labels.
                            // An empty value hides the label row.
                            if (Utils.isEmpty(obj.TAGS)) {
                                mgvLabel.setVisibility(View.GONE);
                            } else {
                                mgvLabel.setVisibility(View.VISIBLE);
                                mgvLabel.setLablesProduct(obj.TAGS.split(" "));
                            }
                            // The light tab is shown only after lightStr is known, since its
                            // fragment copies the text at creation.
                            initLightFragment();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // onRequestFail shows the server's description, while onError covers
                        // network or parsing failures with a fixed message.
                        Utils.showToast(ProductDetailsPWActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsPWActivity.this, "请求失败或解析数据错误");
                    }
                });

    }

    /**
     * 获取销售数量列表
     */
    protected void getSaleList() {
        Map<String, String> map = new HashMap<>();
        map.put("PRODUCTID", pid);
        map.put("OP", "4006");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, SaleBaseResponse.class,
                new JsonHttpRepSuccessListener<SaleBaseResponse>() {
                    @Override
                    public void onRequestSuccess(SaleBaseResponse obj, String descript) {
                        try {
                            // The list is cleared first, so a repeated call does not duplicate
                            // rows. A new adapter is set on each success.
                            saleList.clear();
                            // With no data the sales block is hidden. Otherwise obj.row is shown
                            // as the cumulative sales figure, and data feeds the grid.
                            if (obj.data.size() == 0) {
                                findViewById(R.id.flayout_product_details_sale).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.flayout_product_details_sale).setVisibility(View.VISIBLE);
                                saleList.addAll(obj.data);
                                tvSale.setText("累计销售" + obj.row);
                                mgvSale.setAdapter(new AdapterSaleItem(ProductDetailsPWActivity.this, saleList));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(ProductDetailsPWActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsPWActivity.this, "请求失败或解析数据错误");
                    }
                });

    }

    /**
     * The Timer is created once and reused. Its task is replaced on every restart, and
     * SCROLL_DELAY is a one-shot delay of 3000 ms.
     */
    private Timer mNewsTimer;
    private MTimerTask mTimerTask;
    private int mPointIndex = 0;
    private final long SCROLL_DELAY = 3000;

    /**
     * 轮播设置，清除掉现有的timertask，重新赋值，加载
     */
    private void purgeTimer() {
        // A cancelled TimerTask cannot be scheduled again, so a fresh MTimerTask is made each
        // time. schedule(task, delay) runs once, and the loop continues only because the resulting
        // page change calls purgeTimer again through onPageSelected.
        if (mTimerTask != null)
            mTimerTask.cancel();

        mTimerTask = new MTimerTask();
        if (mNewsTimer == null)
            mNewsTimer = new Timer();
        mNewsTimer.schedule(mTimerTask, SCROLL_DELAY);
    }

    /**
     * 加载Banner
     *
     * @param imgs
     */
    private void showBanner(String imgs) {
        try {
            // Old dots are removed first, so reloading details does not stack a second set.
            pointRadioGroup.removeAllViews();
            final int screenWidth = Utils.getScreenWidth(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, screenWidth * 700 / 1200);
            FrameLayout.LayoutParams pointParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            List<View> viewList = new ArrayList<>();
            final int padLeft = Utils.dip2px(this, 5);
            // Each comma-separated entry becomes one page and one dot. For example, "a.jpg,b.jpg"
            // gives two pages, each loaded from Const.IMAGE_URL plus the entry.
            String[] imgArray = imgs.split(",");
            int size = imgArray.length;
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(params);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Utils.showImage(this, Const.IMAGE_URL + imgArray[i], R.drawable.no_pic, imageView);
                viewList.add(imageView);
                RadioButton radioBtn = new RadioButton(this);
                radioBtn.setClickable(false);
                // The background is cleared so only the point_selector drawable shows. The 5dp
                // left padding spaces the dots apart.
                radioBtn.setBackgroundDrawable(null);
                radioBtn.setPadding(padLeft, 0, 0, 0);
                radioBtn.setButtonDrawable(R.drawable.point_selector);
                pointRadioGroup.addView(radioBtn, pointParams);
            }
            ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // A manual swipe also lands here, so it resyncs the shared index, checks the
                    // matching dot and restarts the 3 s countdown.
                    mPointIndex = position;
                    ((RadioButton) pointRadioGroup.getChildAt(position)).setChecked(true);
                    purgeTimer();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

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
     * 获取标签列表
     */
    protected void getTagsList() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "5554");
        map.put("TYPE", "0");
        map.put("PRODUCTID", pid);
        // The reply is parsed as a raw JSONArray, and each element is converted with Gson on its
        // own.
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            tagsList.clear();
                            TagsResponse response;
                            JSONObject jsonObject;
                            int size = obj.length();
                            for (int i = 0; i < size; i++) {
                                jsonObject = obj.getJSONObject(i);
                                response = new Gson()
                                        .fromJson(jsonObject.toString().trim(),
                                                TagsResponse.class);
                                // Only tags with NUMBER > 0 are kept. If none remain, the whole
                                // label section is hidden, but setLables still receives the empty
                                // list.
                                if (response.NUMBER > 0) {
                                    tagsList.add(response);
                                }
                            }
                            if (tagsList.size() == 0) {
                                findViewById(R.id.llayout_product_details_label).setVisibility(View.GONE);
                            }
                            lblEvaluate.setLables(tagsList, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(ProductDetailsPWActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsPWActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * Runs on the Timer's thread, so it only advances the shared index and posts it; the views are
     * changed in the handler. With three dots the index goes 0→1→2→0.
     */
    private class MTimerTask extends TimerTask {
        @Override
        public void run() {
            mPointIndex++;
            // The index wraps at the dot count, which equals the number of banner pages.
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
            RadioButton radioBtn = ((RadioButton) pointRadioGroup.getChildAt(index));
            radioBtn.setChecked(true);
            viewPager.setCurrentItem(index, true);
        }
    };

    /**
     * 获取评价列表
     */
    protected void getEvaluateList() {
        Map<String, String> map = new HashMap<>();
        map.put("PRODUCTID", pid);
        // Requests page 1 with size 2, so only a short preview is listed. The full list opens from
        // the evaluate link.
        map.put("PAGE", "1");
        map.put("SIZE", "2");
        map.put("TYPE", "0");
        map.put("OP", "2004");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            evaluateList.clear();
                            // An empty reply hides both the evaluation block and the tip block.
                            if (size == 0) {
                                findViewById(R.id.llayout_product_details_evaluate).setVisibility(View.GONE);
                                findViewById(R.id.llayout_product_details_tip).setVisibility(View.GONE);
                            } else {
                                EvaluateResponse response;
                                JSONObject jsonObject;
                                for (int i = 0; i < size; i++) {
                                    jsonObject = obj.getJSONObject(i);
                                    response = new Gson()
                                            .fromJson(jsonObject.toString().trim(), EvaluateResponse.class);
                                    evaluateList.add(response);
                                }
                                mlvEvaluate.setAdapter(new AdapterEvaluate(ProductDetailsPWActivity.this, evaluateList));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(ProductDetailsPWActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsPWActivity.this, "请求失败或解析数据错误");
                    }
                });

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each tab id maps to one show method. Any other id does nothing.
        switch (checkedId) {
            case R.id.rb_product_details_light:
                initLightFragment();
                break;
            case R.id.rb_product_details_details:
                initDetailsFragment();
                break;
            case R.id.rb_product_details_cost:
                initCostFragment();
                break;
            case R.id.rb_product_details_tip:
                initTipFragment();
                break;
            default:
                break;
        }
    }



    /**
     * 收藏
     */
    protected void collent(final String op) {
        // op is "1" or "0", chosen in onClick from isCollent, and is sent as ACTION for this
        // product id.
        Map<String, String> map = new HashMap<>();
        map.put("TYPE", "0");
        map.put("ACTION", op);
        map.put("OBJID", pid);
        map.put("OP", "1015");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, BaseResponse.class,
                new JsonHttpRepSuccessListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse obj, String descript) {
                        try {
                            Utils.showToast(ProductDetailsPWActivity.this, descript);
                            // Success updates the icon and isCollent. The result code becomes
                            // RESULT_OK only after op "0", so a caller started for result can see
                            // that the item was removed.
                            if (op.equals("1")) {
                                setRightIcon(R.drawable.cs_true);
                                isCollent = true;
                                setResult(RESULT_CANCELED);
                            } else {
                                setRightIcon(R.drawable.cs_false);
                                isCollent = false;
                                setResult(RESULT_OK);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(ProductDetailsPWActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsPWActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * Sent as the "price" extra on buy. If buy is pressed before the details arrive, it is still
     * 0.
     */
    private double price = 0;
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A completed share triggers the score request before the success toast appears.
            Log.d("plat", "platform" + platform);
            shareAddScore();
            Utils.showToast(ProductDetailsPWActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(ProductDetailsPWActivity.this, "分享失败");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(ProductDetailsPWActivity.this, "分享已取消");
        }
    };

    @Override
    public void onClick(View v) {
        // The base class handles the click first. The switch below then acts only on this
        // activity's own ids.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.tv_product_details_gs:
            case R.id.layout_product_details_gs:
                startActivity(new Intent(this, GsDetailsActivity.class).putExtra("gsId", gsId));
                break;
            case R.id.tv_product_details_evaluate:
                startActivity(new Intent(this, EvaluateListActivity.class).putExtra("pid", pid));
                break;
            case R.id.tv_product_details_service:
                // Each login-gated action opens LoginActivity with request code 1. A successful
                // login returns RESULT_OK, and onActivityResult then reloads the details.
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                } else {
                    startActivity(new Intent(this, ServiceWebViewActivity.class));
                }
                break;
            case R.id.tv_product_details_share:
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                } else {
                    // The shared link carries pid. Title and description are read from the text
                    // views, so sharing before the details load uses the layout's initial text.
                    // The thumbnail is the launcher icon.
                    UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    String url = "http://api.shop.example/hhtravel/tool/share/productInfo.do?ID=" + pid;
                    UMWeb web = new UMWeb(url);
                    web.setTitle(tvTitle.getText().toString());//标题
                    web.setThumb(image);  //缩略图
                    web.setDescription(tvContent.getText().toString());//描述
                    // Only the two WEIXIN targets are offered, and the outcome is reported through
                    // umShareListener.
                    new ShareAction(ProductDetailsPWActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).withMedia(web).open();
                }
                break;
            case R.id.btn_product_details_buy:
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                } else {
                    // A delisted product (status 2) does nothing here, matching the disabled
                    // button.
                    if (status != 2) {
                        // Request code 0 marks the order flow. A RESULT_OK from it opens the order
                        // list in onActivityResult.
                        startActivityForResult(new Intent(this, ConfirmOrderPWActivity.class)
                                .putExtra("pid", pid).putExtra("price", price).putExtra("title", title).putExtra("mzsm", mzsmStr), 0);
                    }
                }
                break;
            case R.id.flayout_view_title:
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                } else {
                    // The title-bar container toggles the favourite: "0" when it is already
                    // collected, otherwise "1".
                    collent(isCollent ? "0" : "1");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results are forwarded to UMShareAPI first, and only then are this activity's own
        // request codes handled.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 0 with RESULT_OK opens the order list with an empty "status" extra. Code 1 with
            // RESULT_OK reloads details. Every other combination is ignored.
            if (requestCode == 0) {
                Intent intent = new Intent(this, OrderListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("status", "");
                startActivity(intent);
            } else if (requestCode == 1) {
                getProductDetails();
            }
        }
    }

    /**
     * 分享加分
     */
    protected void shareAddScore() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "5568");
        map.put("TYPE", "0");
        // Runs without a dialog argument. A successful reply is ignored, and only failures show a
        // toast.
        AsynHttpRequest.httpPost(null, this, Const.BASE_URL, map, BaseResponse.class,
                new JsonHttpRepSuccessListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse obj, String descript) {
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(ProductDetailsPWActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsPWActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 检查新版本
     */
    protected void checkVersion() {
        try {
            // The installed version code is sent. A reply with a non-null DOWNLOADURL means an
            // update exists.
            String versionCode = Utils.getVersionCode(this);
            Map<String, String> map = new HashMap<>();
            map.put("OP", "5579");
            map.put("VERSION", versionCode);
            AsynHttpRequest.httpPost(null, this, Const.BASE_URL, map, VersionResponse.class,
                    new JsonHttpRepSuccessListener<VersionResponse>() {
                        @Override
                        public void onRequestSuccess(VersionResponse obj, String descript) {
                            if (obj.DOWNLOADURL != null) {
                                String content;
                                // APPTYPE "1" selects the forced-update wording and dialog. Any
                                // other value gives the optional one, and non-empty CONTENT is
                                // appended as release notes.
                                if ("1".equals(obj.APPTYPE)) {
                                    content = "淘学亲子有重大更新，必须更新版本才能正常使用！";
                                } else {
                                    content = "发现新版本，是否立即更新？";
                                }
                                if (!Utils.isEmpty(obj.CONTENT)) {
                                    content += "\n更新内容：\n" + obj.CONTENT;
                                }
                                if ("1".equals(obj.APPTYPE)) {
                                    showUpdateDialog(content, obj);
                                } else {
                                    showOptionalUpdateDialog(content, obj);
                                }
                            }
                        }

                        @Override
                        public void onRequestFail(String status, String descript) {
                            Utils.showToast(ProductDetailsPWActivity.this, descript);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode,
                                            byte[] rawData, Map<String, String> httpHeaders) {
                            Utils.showToast(ProductDetailsPWActivity.this, "请求失败或解析数据错误");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismissing does nothing. Confirming starts the download.
     */
    private void showOptionalUpdateDialog(String message, final VersionResponse obj) {
        ShowTipDialog showTipDialog = new ShowTipDialog(this);
        showTipDialog.setTitle("提示");
        showTipDialog.setMessage(message);
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                downApk(obj.DOWNLOADURL);
            }
        });
        showTipDialog.show();

    }

    /**
     * The forced variant: cancelling clears the download flag and exits the app through App.
     * Confirming sends the user to the home screen and then starts the download.
     */
    private void showUpdateDialog(String message, final VersionResponse obj) {
        ShowTipDialog showTipDialog = new ShowTipDialog(this);
        showTipDialog.setTitle("特别提醒");
        showTipDialog.setMessage(message);
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                Const.isDownloading = false;
                App.getInstance().exit();
            }
        });
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                downApk(obj.DOWNLOADURL);
            }
        });
        showTipDialog.show();
    }

    private DownloadManager downloadManager;
    private long downloadId;


    public void downApk(String url) {
        // The static Const.isDownloading flag lets only one update download run at a time. The
        // receiver, the forced dialog's cancel and onDestroy reset it.
        if (!Const.isDownloading) {
            Const.isDownloading = true;
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            //设置允许使用的网络类型，这里仅限wifi
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setTitle("淘学亲子");
            request.setDescription("正在下载更新文件...");
            //在通知栏中显示，下载完成后仍保留
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            //创建目录
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            String dirStr = root + File.separator + "taoxue";
            // The target directory under external storage is created when it does not exist. The
            // APK always goes to the same fixed file name.
            File dir = new File(dirStr);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            apkFile = new File(dirStr + File.separator + "txqz.apk");
            //设置下载的路径
            request.setDestinationUri(Uri.fromFile(apkFile));
            //将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，
            //通过该id可以取消任务，重启任务等等
            downloadId = downloadManager.enqueue(request);
            Utils.showToast(this, "正在下载最新版本，请稍候");
            //注册广播接收者，监听下载状态
            registerDownloadReceiver(downloadId);
        }
    }

    /**
     * The id is captured, so completion broadcasts for other downloads fall through. Only a
     * matching id clears the flag and goes on to the signature check.
     */
    private void registerDownloadReceiver(final long downloadId) {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //判断是否下载完成的广播
                long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completeDownLoadId == downloadId) {
                    Const.isDownloading = false;
                    // An APK that fails the signature and package check is not installed, and
                    // nothing else happens.
                    if (!isSignedLikeThisApp(apkFile)) {
                        return;
                    }
                    //启动安装
                    Intent installIntent = new Intent();
                    installIntent.setAction(Intent.ACTION_VIEW);
                    // From Android 7.0, file URIs cannot be handed to other apps, so a
                    // FileProvider content URI with a temporary read grant is used. The authority
                    // string must match the provider declared for the app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                        Uri contentUri = FileProvider.getUriForFile(ProductDetailsPWActivity.this,
                                "com.bravavan.haha.app.provider", apkFile);
                        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        // On older versions the plain file URI is used, with NEW_TASK added to the
                        // install intent.
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(installIntent);
                }
            }
        };
        //注册接收者
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, has this app's
     * package name, and its signature array equals the installed one element by element. Any
     * exception yields false.
     */
    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-null receiver means this instance started a download. remove() stops it if it is
        // still running and deletes any partial or complete file, and the flag is cleared.
        if (broadcastReceiver != null) {
            //移除当前id的下载链接
            downloadManager.remove(downloadId);
            Const.isDownloading = false;
            unregisterReceiver(broadcastReceiver);
        }
        // Cancelling the Timer stops further ticks. Clearing the handler drops a tick that is
        // already queued, so it does not touch views after destroy.
        if (mNewsTimer != null)
            mNewsTimer.cancel();
        handler.removeCallbacksAndMessages(null);
    }
}
