/*
 * Shows one product, picked by the pid intent extra, and lets a logged-in user collect it, share
 * it, open the package dialogs to buy or group-buy, and jump to sales, evaluations, the supplier
 * and similar products. onCreate binds the views and then sends six independent POSTs to
 * Const.BASE_URL; each callback fills its own section and often hides it when the server returns
 * nothing. The product details response feeds the banner, the buy buttons, the texts later handed
 * to the tab fragments and the status that blocks buying, while the other sections do not depend
 * on it. A java.util.Timer and a main-thread Handler move the banner every three seconds, and
 * every onResume asks the server for a newer version, downloads it with DownloadManager, checks
 * its signature against the installed app and launches the installer. A non-empty gid extra makes
 * leaving the page ask for confirmation first.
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
import android.graphics.BitmapFactory;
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
import android.util.Log;
import android.view.KeyEvent;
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
import com.bravavan.haha.adapter.AdapterSameProduct;
import com.bravavan.haha.adapter.ViewPagerAdapter;
import com.bravavan.haha.base.BaseFragmentActivity;
import com.bravavan.haha.mine.OrderListActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.DinnerResponse;
import com.bravavan.haha.response.EvaluateResponse;
import com.bravavan.haha.response.ProductDetailsResponse;
import com.bravavan.haha.response.ProductResponse;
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
import com.bravavan.haha.view.SelectDinnerDialog;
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
 * ProductDetailsActivity
 *         产品详情
 */
public class ProductDetailsActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Back arrow in the shared title bar; its icon and padding switch between white with 10dp on
     * the transparent header and the dark arrow with 15dp once the page is scrolled.
     */
    private ImageView ivBack;
    private LinearLayout layoutTitle;
    /**
     * pid is put into every product request here and into the share link; gid may be absent, and
     * when present it goes to both package dialogs and makes back navigation show showBackDialog.
     */
    private String pid, gid;
    private TextView tvTitle, tvContent;
    private TextView tvScore;
    private RatingBar rbScore;
    private LineBreakLayout lblEvaluate;
    /**
     * Set from ISCOLLECT in the details response and after each successful collect call; the
     * title-bar button sends the opposite action of this flag.
     */
    private boolean isCollent = false;
    private CustomScrollView scrollView;
    private RadioGroup pointRadioGroup;
    /**
     * Index of the banner page being shown. It is written on the Timer thread by MTimerTask and on
     * the main thread by onPageSelected, and it picks the dot that is checked when the banner is
     * rebuilt.
     */
    private int mPointIndex = 0;
    /**
     * Texts from the details response. lightStr, costStr and tipStr become fragment arguments and
     * mzsmStr goes to both package dialogs; all stay null until that response arrives.
     */
    private String mzsmStr, lightStr, detailsStr, costStr, tipStr;
    /**
     * The three LightFragment instances share one container and differ only by the tip argument
     * they were created with.
     */
    private LightFragment lightFragment, costFragment, tipFragment;
    private DetailsFragment detailsFragment;
    private FrameLayout frameLayout;
    private MyGridView mgvSale;
    private MyListView mgvProduct;
    private MyListView mlvEvaluate;
    private List<EvaluateResponse> evaluateList;
    private List<SaleResponse> saleList;
    private List<ProductResponse> productList;
    private List<TagsResponse> tagsList;
    private TextView tvSale;
    private LineBreakLayout mgvLabel;
    private ViewPager viewPager;
    private CircularImage ivUnitPic;
    private TextView tvUnitName;
    private TextView tvService, tvShare;
    private Button btnBuy, btnBuyPT;
    private LinearLayout llayoutDinner;
    /**
     * gsId takes SUPPLIERID from the details response and is sent to GsDetailsActivity; it is null
     * until that response arrives.
     */
    private String gsId, teacherId;
    private LinearLayout layoutXZ;
    private ImageView ivXZ;
    /**
     * STATUS from the details response. Value 2 disables the direct-buy button, and onClick also
     * ignores both buy buttons for it, which is what blocks the group button since that one is
     * never disabled.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the App singleton; the forced-update dialog later calls
        // App.getInstance().exit().
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_product_details);

        // Must run before the requests: it reads pid and gid from the intent and binds every view
        // and list the callbacks write into. The six requests below do not wait for each other, so
        // their callbacks can arrive in any order.
        findViewsInit();
        /*产品详情*/
        getProductDetails();
        /*评价标签*/
        getTagsList();
        /*套餐*/
        getProductDinner();
        /*销售列表*/
        getSaleList();
        /*产品列表*/
        getProductList();
        /*评价列表*/
        getEvaluateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so coming back to this page repeats the version
        // check and can show the update dialog again.
        checkVersion();
    }

    //更新
    private File apkFile;

    private void findViewsInit() {
        // Starts with the transparent header: no title, white back arrow with 10dp padding. The
        // scroll listener below switches between this look and the opaque one.
        setTitles("");
        // Shows the not-collected icon until the details response reports ISCOLLECT.
        setRightIcon(R.drawable.cs_false);

        // Read before any request is built; a missing pid extra leaves it null and every request
        // then carries a null PRODUCTID.
        pid = getIntent().getStringExtra("pid");
        gid = getIntent().getStringExtra("gid");

        // Screen width in pixels, used to size the banner below.
        int width = Utils.getScreenWidth(this);

        ivBack = (ImageView) findViewById(R.id.iv_view_title_back);
        ivBack.setImageResource(R.drawable.all_back_white);
        final int padding = Utils.dp2px(this, 10);
        ivBack.setPadding(padding, padding, padding, padding);
        layoutTitle = (LinearLayout) findViewById(R.id.llayout_view_title);
        layoutTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        scrollView = (CustomScrollView) findViewById(R.id.sv_product_details);
        mgvLabel = (LineBreakLayout) findViewById(R.id.mgv_product_details_label);
        mgvSale = (MyGridView) findViewById(R.id.mgv_product_details_sale);
        mgvProduct = (MyListView) findViewById(R.id.mgv_product_details_product);
        mlvEvaluate = (MyListView) findViewById(R.id.mlv_product_details_evaluate);
        lblEvaluate = (LineBreakLayout) findViewById(R.id.lbl_product_details_evaluate);
        tvTitle = (TextView) findViewById(R.id.tv_product_details_title);
        tvContent = (TextView) findViewById(R.id.tv_product_details_content);
        tvScore = (TextView) findViewById(R.id.tv_product_details_score);
        rbScore = (RatingBar) findViewById(R.id.rb_product_details_score);

        productList = new ArrayList<>();
        // Opening a similar product starts a fresh copy of this screen with only the new pid and
        // finishes this one, so the back stack does not grow and any gid is not carried over.
        mgvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductResponse productResponse = (ProductResponse) parent.getItemAtPosition(position);
                startActivity(new Intent(ProductDetailsActivity.this, ProductDetailsActivity.class)
                        .putExtra("pid", productResponse.ID));
                finish();
            }
        });

        mlvEvaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens one evaluation by its ID; the evaluation list keeps at most two rows here,
                // as requested in getEvaluateList.
                EvaluateResponse evaluateResponse = (EvaluateResponse) parent.getItemAtPosition(position);
                startActivity(new Intent(ProductDetailsActivity.this, EvaluateDetailsActivity.class)
                        .putExtra("eid", evaluateResponse.ID));
            }
        });

        // Tab group; onCheckedChanged maps each checked id to one of the four fragments.
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_product_details);
        group.setOnCheckedChangeListener(this);
        tvSale = (TextView) findViewById(R.id.tv_product_details_sale);

        // These views, and the ones registered further down, go to onClick, which switches on the
        // view id.
        findViewById(R.id.v_product_details_sale).setOnClickListener(this);
        findViewById(R.id.tv_product_details_evaluate).setOnClickListener(this);

        evaluateList = new ArrayList<>();
        saleList = new ArrayList<>();
        tagsList = new ArrayList<>();

        // Sets the rating bar height to the pixel height of the decoded ratingbar_true bitmap,
        // while the width wraps its content.
        int heightRB = BitmapFactory.decodeResource(getResources(), R.drawable.ratingbar_true).getHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                heightRB);
        rbScore.setLayoutParams(layoutParams);

        frameLayout = (FrameLayout) findViewById(R.id.flayout_goods_details_banner);
        viewPager = (ViewPager) findViewById(R.id.vp_goods_details);
        // The banner keeps a 1200:700 shape of the screen width; for a 1080 px screen, 1080 * 700
        // / 1200 = 630 px. Multiplying before dividing keeps integer math from dropping the
        // fraction early.
        viewPager.getLayoutParams().height = width * 700 / 1200;
        // Page changes use FixedSpeedScroller, with its duration set to 750 just before it is
        // attached to viewPager.
        FixedSpeedScroller.setmDuration(750);
        FixedSpeedScroller.setViewPagerSpeed(viewPager);
        pointRadioGroup = (RadioGroup) findViewById(R.id.rg_goods_details_point);

        final int paddingLarge = Utils.dp2px(this, 15);
        // onScrolled and onScrolledToBottom both apply the opaque header with the title text and
        // the dark arrow at 15dp padding; only onScrolledToTop restores the transparent look set
        // at the start of this method.
        scrollView.setScanScrollChangedListener(new CustomScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
                setTitles("产品详情");
                ivBack.setImageResource(R.drawable.all_back);
                ivBack.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
                layoutTitle.setBackgroundColor(getResources().getColor(R.color.theme_blue));
            }

            @Override
            public void onScrolled() {
                setTitles("产品详情");
                ivBack.setImageResource(R.drawable.all_back);
                ivBack.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
                layoutTitle.setBackgroundColor(getResources().getColor(R.color.theme_blue));
            }

            @Override
            public void onScrolledToTop() {
                setTitles("");
                ivBack.setImageResource(R.drawable.all_back_white);
                ivBack.setPadding(padding, padding, padding, padding);
                layoutTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        });

        ivUnitPic = (CircularImage) findViewById(R.id.iv_product_details_gs_pic);
        tvUnitName = (TextView) findViewById(R.id.tv_product_details_gs_name);

        findViewById(R.id.layout_product_details_gs).setOnClickListener(this);

        tvService = (TextView) findViewById(R.id.tv_product_details_service);
        tvShare = (TextView) findViewById(R.id.tv_product_details_share);
        btnBuy = (Button) findViewById(R.id.btn_product_details_buy);
        // Both buy buttons need a login; their texts and the group button's visibility are set by
        // the details response.
        btnBuy.setOnClickListener(this);
        btnBuyPT = (Button) findViewById(R.id.btn_product_details_buy_pt);
        btnBuyPT.setOnClickListener(this);

        tvService.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        llayoutDinner = (LinearLayout) findViewById(R.id.llayout_product_details_dinner);

        findViewById(R.id.tv_product_details_gs).setOnClickListener(this);

        // Notice section, shown only when PRODUCTABOUTMSG is non-empty; that value is loaded as an
        // image into ivXZ.
        layoutXZ = (LinearLayout) findViewById(R.id.layout_product_details_xz);
        ivXZ = (ImageView) findViewById(R.id.iv_product_details_xz);
    }

    private void initLightFragment() {
        // Creates the fragment on first use with lightStr as its tip argument, then in one
        // transaction hides every existing fragment and shows this one. Creation happens only
        // once, so later calls, including the one after the details reload on login, keep the
        // first argument.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (lightFragment == null) {
            lightFragment = new LightFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tip", lightStr);
            lightFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.flayout_product_details_content, lightFragment);
        }
        // All created fragments are hidden and then this one is shown inside the same transaction,
        // and the operations apply in that order, so only this fragment ends up visible.
        hideFragment(fragmentTransaction);
        fragmentTransaction.show(lightFragment);
        fragmentTransaction.commit();
    }

    private void initDetailsFragment() {
        // Unlike the other tabs this fragment is given pid rather than text from the details
        // response, so it does not depend on that response having arrived.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (detailsFragment == null) {
            detailsFragment = new DetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("pid", pid);
            detailsFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.flayout_product_details_content, detailsFragment);
        }
        hideFragment(fragmentTransaction);
        fragmentTransaction.show(detailsFragment);
        fragmentTransaction.commit();
    }

    private void initCostFragment() {
        // Same pattern as initLightFragment, with costStr from TRIPCOST as the tip argument; if
        // the tab is picked before the details arrive, the fragment is created with null.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (costFragment == null) {
            costFragment = new LightFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tip", costStr);
            costFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.flayout_product_details_content, costFragment);
        }
        hideFragment(fragmentTransaction);
        fragmentTransaction.show(costFragment);
        fragmentTransaction.commit();
    }

    private void initTipFragment() {
        // Same pattern, with tipStr from TIP as the tip argument.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (tipFragment == null) {
            tipFragment = new LightFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tip", tipStr);
            tipFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.flayout_product_details_content, tipFragment);
        }
        hideFragment(fragmentTransaction);
        fragmentTransaction.show(tipFragment);
        fragmentTransaction.commit();
    }

    private void hideFragment(FragmentTransaction fragmentTransaction) {
        // Hides only the fragments created so far; a null field means that fragment was never
        // added to the container.
        if (lightFragment != null) {
            fragmentTransaction.hide(lightFragment);
        }
        if (detailsFragment != null) {
            fragmentTransaction.hide(detailsFragment);
        }
        if (costFragment != null) {
            fragmentTransaction.hide(costFragment);
        }
        if (tipFragment != null) {
            fragmentTransaction.hide(tipFragment);
        }
    }

    /**
     * 产品详情
     */
    protected void getProductDetails() {
        // Requests the product by PRODUCTID with OP 2001. On success every step runs inside one
        // try block, so an exception partway, such as calling equals on a null ISGROUP, skips all
        // later steps, including creating the first tab.
        Map<String, String> map = new HashMap<>();
        map.put("PRODUCTID", pid);
        map.put("OP", "2001");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL,
                map, ProductDetailsResponse.class, new JsonHttpRepSuccessListener<ProductDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(ProductDetailsResponse response, String descript) {
                        try {
                            // The banner is built first; showBanner catches its own exceptions, so
                            // a bad IMGS value cannot stop the steps below.
                            showBanner(response.IMGS);
                            mzsmStr = response.DISCLAIMER;
                            lightStr = response.TRIPHIGHLIGHT;
                            detailsStr = response.TRIPDETAIL;
                            gsId = response.SUPPLIERID;
                            tipStr = response.TIP;
                            costStr = response.TRIPCOST;
                            status = response.STATUS;
                            // Status 2 greys out direct buy; onClick checks the same value for
                            // both buy buttons.
                            if (status == 2) {
                                btnBuy.setEnabled(false);
                            } else {
                                btnBuy.setEnabled(true);
                            }
                            tvTitle.setText(response.TITLE);
                            tvContent.setText(response.CONTENT);
                            tvUnitName.setText(response.SNAEM);
                            Utils.showImage(ProductDetailsActivity.this, response.SHEADIMG, R.drawable.no_pic, ivUnitPic);
                            tvScore.setText(response.SCORE + "分");
                            rbScore.setRating(response.SCORE);
                            // ISCOLLECT 1 means collected; this flag decides which action the
                            // title-bar button sends next.
                            isCollent = response.ISCOLLECT == 1;
                            setRightIcon(response.ISCOLLECT == 0 ? R.drawable.cs_false : R.drawable.cs_true);
                            teacherId = response.GUIDETEACHER;

                            // TAGS is one space-separated string; for "a b" the label row gets two
                            // labels, and a value that Utils.isEmpty reports as empty hides the
                            // row.
                            if (Utils.isEmpty(response.TAGS)) {
                                mgvLabel.setVisibility(View.GONE);
                            } else {
                                mgvLabel.setVisibility(View.VISIBLE);
                                mgvLabel.setLablesProduct(response.TAGS.split(" "));
                            }

                            // Prices are shown as received, with 起 and a second line; for PRICE 99
                            // the first line reads ￥99起.
                            btnBuy.setText("￥" + response.PRICE + "起\n直接购买");
                            // The group-buy button appears only when ISGROUP is the string "1"; it
                            // shows GROUPPRICE and GROUPNUM, so for 80 and 3 it reads ￥80起 above
                            // 3人成团.
                            if (response.ISGROUP.equals("1")) {
                                btnBuyPT.setVisibility(View.VISIBLE);
                                if (Utils.isEmpty(gid)) {
                                    btnBuyPT.setText("￥" + response.GROUPPRICE + "起\n" + response.GROUPNUM + "人成团");
                                } else {
                                    btnBuyPT.setText("￥" + response.GROUPPRICE + "起\n" + response.GROUPNUM + "人成团");
                                }
                            } else {
                                btnBuyPT.setVisibility(View.GONE);
                            }

                            if (Utils.isEmpty(response.PRODUCTABOUTMSG)) {
                                layoutXZ.setVisibility(View.GONE);
                            } else {
                                layoutXZ.setVisibility(View.VISIBLE);
                                Utils.showImage(ProductDetailsActivity.this, response.PRODUCTABOUTMSG, R.drawable.no_pic, ivXZ);
                            }

                            // Shows the first tab only after the strings above are stored, so a
                            // first-time lightFragment is created with lightStr already set.
                            initLightFragment();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // Server-reported failures show the server's description, while transport
                        // or parse errors in the second listener show a fixed message; every
                        // request in this class splits failures the same way.
                        Utils.showToast(ProductDetailsActivity.this, descript);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * One Timer thread, created on first use and reused for every banner step; each step is a
     * one-shot MTimerTask, never a repeating schedule.
     */
    private Timer mNewsTimer;
    private MTimerTask mTimerTask;
    /**
     * Wait between automatic banner pages, in milliseconds.
     */
    private final long SCROLL_DELAY = 3000;

    private void purgeTimer() {
        // Cancels the pending step, if any, and schedules a new one SCROLL_DELAY later, so at most
        // one step is pending. A new MTimerTask is made each time because a TimerTask that was
        // scheduled or cancelled cannot be scheduled again; since onPageSelected calls this too,
        // every page change, automatic or swiped, restarts the 3 s wait.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        mTimerTask = new MTimerTask();
        if (null == mNewsTimer) {
            mNewsTimer = new Timer();
        }
        mNewsTimer.schedule(mTimerTask, SCROLL_DELAY);
    }

    // 显示轮播图
    private void showBanner(String imgs) {
        // Rebuilds pages and dots from the comma-separated IMGS string: each name is prefixed with
        // Const.IMAGE_URL, and each page gets one dot in pointRadioGroup, so a dot's index equals
        // its page's index. For "a.jpg,b.jpg" it makes two pages and two dots.
        try {
            // Clears old dots so a repeat call, such as the details reload after login, does not
            // append a second set.
            pointRadioGroup.removeAllViews();

            int width = Utils.getScreenWidth(this);
            // Same 1200:700 shape as the pager height set in findViewsInit.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width * 700 / 1200);
            FrameLayout.LayoutParams pointParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            List<View> viewList = new ArrayList<>();

            int padLeft = Utils.dip2px(this, 5);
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
                // Dots only show the position; they take no clicks and are checked by
                // onPageSelected and the handler.
                radioBtn.setClickable(false);
                radioBtn.setBackgroundDrawable(null);
                // The 5dp left padding is the gap between dots.
                radioBtn.setPadding(padLeft, 0, 0, 0);
                radioBtn.setButtonDrawable(R.drawable.point_selector);
                pointRadioGroup.addView(radioBtn, pointParams);
            }

            ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);
            viewPager.setAdapter(adapter);
            // On each page change the matching dot is checked and the timer restarted; this
            // listener is what keeps the automatic scrolling going after the first scheduled step.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    mPointIndex = position;
                    RadioButton radioBtn = (RadioButton) pointRadioGroup.getChildAt(position);
                    radioBtn.setChecked(true);
                    purgeTimer();
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // With no pages the dots are hidden and no timer starts; otherwise the dot at
            // mPointIndex, 0 on first load, is checked and the cycle begins.
            if (viewList.size() == 0) {
                pointRadioGroup.setVisibility(View.GONE);
            } else {
                pointRadioGroup.setVisibility(View.VISIBLE);
                RadioButton radioBtn = (RadioButton) pointRadioGroup.getChildAt(mPointIndex);
                radioBtn.setChecked(true);
                purgeTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = msg.what;
            RadioButton radioBtn = (RadioButton) pointRadioGroup.getChildAt(index);
            radioBtn.setChecked(true);
            viewPager.setCurrentItem(index, true);
        }
    };

    /**
     * One automatic banner step: computes the next index on the Timer thread and posts it to
     * handler, doing no view work itself.
     */
    private class MTimerTask extends TimerTask {

        @Override
        public void run() {
            // Wraps at the dot count: with 3 dots, index 2 becomes 3, which is not below 3, so it
            // resets to 0 and the banner returns to the first page.
            mPointIndex++;
            if (mPointIndex >= pointRadioGroup.getChildCount()) {
                mPointIndex = 0;
            }
            Message message = new Message();
            message.what = mPointIndex;
            handler.sendMessage(message);
        }
    }

    /**
     * 评价标签
     */
    protected void getTagsList() {
        // Fetches the product's evaluation tags with OP 5554 and TYPE 0 and keeps only tags whose
        // NUMBER is above 0; for NUMBER values 3, 0 and 1, two tags remain.
        Map<String, String> map = new HashMap<>();
        map.put("OP", "5554");
        map.put("TYPE", "0");
        map.put("PRODUCTID", pid);

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String descript) {
                        try {
                            tagsList.clear();
                            int size = response.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject json = response.getJSONObject(i);
                                // Each array element is parsed by Gson from its JSON text; a
                                // malformed element throws into the catch, leaving the list partly
                                // filled and setLables not called.
                                TagsResponse tagsResponse = new Gson().fromJson(json.toString().trim(), TagsResponse.class);
                                if (tagsResponse.NUMBER > 0) {
                                    tagsList.add(tagsResponse);
                                }
                            }

                            // When no tag remains the whole label section is hidden, yet the empty
                            // list is still handed to setLables on the next line.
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
                        Utils.showToast(ProductDetailsActivity.this, descript);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 套餐
     */
    protected void getProductDinner() {
        // Lists the product's packages with OP 5592 and inflates one view_dinner card per element
        // into llayoutDinner.
        Map<String, String> map = new HashMap<>();
        map.put("PRODUCTID", pid);
        map.put("OP", "5592");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL,
                map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String descript) {
                        try {
                            // A single package takes the full screen width; with two or more each
                            // card takes half, for example 540 px each on a 1080 px screen, and
                            // the cards sit side by side in llayoutDinner.
                            int width = Utils.getScreenWidth(ProductDetailsActivity.this);
                            LinearLayout.LayoutParams halfWidthParams = new LinearLayout.LayoutParams(
                                    width / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                            LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(
                                    width, LinearLayout.LayoutParams.WRAP_CONTENT);

                            int size = response.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject json = response.getJSONObject(i);
                                // Declared final so the click listener can read CONTENT, which
                                // TipActivity receives as its tip extra.
                                final DinnerResponse dinnerResponse = new Gson().fromJson(json.toString().trim(),
                                        DinnerResponse.class);
                                View view = getLayoutInflater().inflate(R.layout.view_dinner, null);
                                ImageView ivHead = (ImageView) view.findViewById(R.id.iv_product_details_man);
                                Utils.showImage(ProductDetailsActivity.this, dinnerResponse.PIMG, R.drawable.no_pic_fang, ivHead);
                                TextView tvName = (TextView) view.findViewById(R.id.tv_product_details_man_dinner);
                                tvName.setText(dinnerResponse.TITLE);
                                TextView tvPrice = (TextView) view.findViewById(R.id.tv_product_details_man_price);
                                tvPrice.setText("￥" + dinnerResponse.MINPRICE);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(ProductDetailsActivity.this, TipActivity.class)
                                                .putExtra("tip", dinnerResponse.CONTENT));
                                    }
                                });
                                if (size == 1) {
                                    view.setLayoutParams(fullWidthParams);
                                } else {
                                    view.setLayoutParams(halfWidthParams);
                                }
                                // Cards are appended without clearing llayoutDinner; this method
                                // is called only from onCreate.
                                llayoutDinner.addView(view);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(ProductDetailsActivity.this, descript);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 产品列表
     */
    protected void getProductList() {
        // Fetches similar products with OP 2006; the list is cleared before refilling and a new
        // AdapterSameProduct is set, so an empty array shows an empty list.
        Map<String, String> map = new HashMap<>();
        map.put("PRODUCTID", pid);
        map.put("OP", "2006");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL,
                map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String descript) {
                        try {
                            int size = response.length();
                            productList.clear();
                            for (int i = 0; i < size; i++) {
                                JSONObject json = response.getJSONObject(i);
                                ProductResponse productResponse = new Gson().fromJson(json.toString().trim(), ProductResponse.class);
                                productList.add(productResponse);
                            }

                            mgvProduct.setAdapter(new AdapterSameProduct(ProductDetailsActivity.this, productList));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(ProductDetailsActivity.this, descript);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 评价列表
     */
    protected void getEvaluateList() {
        // Requests page 1 with SIZE 2, so at most the first two evaluations in the server's order
        // appear here; the full list opens in EvaluateListActivity.
        Map<String, String> map = new HashMap<>();
        map.put("PRODUCTID", pid);
        map.put("PAGE", "1");
        map.put("SIZE", "2");
        map.put("TYPE", "0");
        map.put("OP", "2004");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL,
                map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String descript) {
                        try {
                            int size = response.length();
                            evaluateList.clear();
                            // With no evaluations both the evaluation section and the tip section
                            // are hidden, and no adapter is set.
                            if (size == 0) {
                                findViewById(R.id.llayout_product_details_evaluate).setVisibility(View.GONE);
                                findViewById(R.id.llayout_product_details_tip).setVisibility(View.GONE);
                            } else {
                                for (int i = 0; i < size; i++) {
                                    JSONObject json = response.getJSONObject(i);
                                    EvaluateResponse evaluateResponse = new Gson().fromJson(json.toString().trim(),
                                            EvaluateResponse.class);
                                    evaluateList.add(evaluateResponse);
                                }

                                mlvEvaluate.setAdapter(new AdapterEvaluate(ProductDetailsActivity.this, evaluateList));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(ProductDetailsActivity.this, descript);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 销售列表
     */
    protected void getSaleList() {
        // Fetches sales with OP 4006; response.data holds the records shown in the grid and
        // response.row the total shown after 累计销售.
        Map<String, String> map = new HashMap<>();
        map.put("PRODUCTID", pid);
        map.put("OP", "4006");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL,
                map, SaleBaseResponse.class, new JsonHttpRepSuccessListener<SaleBaseResponse>() {
                    @Override
                    public void onRequestSuccess(SaleBaseResponse response, String descript) {
                        try {
                            saleList.clear();

                            // An empty data list hides the whole sales section; a null data list
                            // throws into the catch, leaving the section as laid out.
                            if (response.data.size() == 0) {
                                findViewById(R.id.flayout_product_details_sale).setVisibility(View.GONE);

                            } else {
                                findViewById(R.id.flayout_product_details_sale).setVisibility(View.VISIBLE);
                                saleList.addAll(response.data);
                                tvSale.setText("累计销售" + response.row);
                                mgvSale.setAdapter(new AdapterSaleItem(ProductDetailsActivity.this, saleList));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(ProductDetailsActivity.this, descript);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each tab id maps to one fragment; any other id does nothing.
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
        }
    }

    /**
     * 收藏取消收藏
     */
    protected void collent(final String op) {
        // op "1" collects and any other value removes the collection; the same string picks the
        // icon and flag in the callback, so the UI changes only after the server reports success.
        Map<String, String> map = new HashMap<>();
        map.put("TYPE", "0");
        map.put("ACTION", op);
        map.put("OBJID", pid);
        map.put("OP", "1015");


        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL,
                map, BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse response, String descript) {
                        try {
                            Utils.showToast(ProductDetailsActivity.this, descript);
                            if (op.equals("1")) {
                                setRightIcon(R.drawable.cs_true);
                                isCollent = true;
                                // The caller receives RESULT_CANCELED after collecting and
                                // RESULT_OK after the collection is removed.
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
                        Utils.showToast(ProductDetailsActivity.this, descript);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Lets the base class handle its own views first; the switch below covers the views
        // registered in findViewsInit and the title-bar button.
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.flayout_view_title: //右按钮
                // Actions that need an account send anonymous users to LoginActivity with request
                // code 1; on RESULT_OK, onActivityResult reloads the details, which refreshes the
                // collect icon for the new account.
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                } else {
                    // Sends the opposite of the current state: "0" when collected, "1" when not.
                    collent(isCollent ? "0" : "1");
                }
                break;

            case R.id.tv_product_details_service:
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                } else {
                    intent = new Intent(this, ServiceWebViewActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.tv_product_details_share:
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                } else {
                    // The share card uses the launcher icon as thumbnail and whatever the title
                    // and content views show at that moment; only WeChat and WeChat Moments are
                    // offered, and the result goes to umShareListener.
                    UMImage thumb = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    String url = "http://api.travel.example/hhtravel/tool/share/productInfo.do?ID=" + pid;
                    UMWeb web = new UMWeb(url);
                    web.setTitle(tvTitle.getText().toString());
                    web.setThumb(thumb);
                    web.setDescription(tvContent.getText().toString());
                    new ShareAction(ProductDetailsActivity.this)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener)
                            .withMedia(web).open();
                }
                break;

            case R.id.btn_product_details_buy:
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                } else {
                    // With status 2 the tap does nothing; otherwise the direct-buy package dialog
                    // opens.
                    if (status != 2) {
                        showDinnerDialog();
                    }
                }
                break;
            case R.id.btn_product_details_buy_pt:
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                } else {
                    // Same status rule for the group-buy dialog.
                    if (status != 2) {
                        showDinnerDialogPT();
                    }
                }
                break;

            // Sales, supplier and evaluation links need no login.
            case R.id.v_product_details_sale:
                startActivity(new Intent(this, SaleListActivity.class).putExtra("pid", pid));
                break;
            case R.id.tv_product_details_gs:
            case R.id.layout_product_details_gs:
                // gsId may still be null if the details response has not arrived yet.
                startActivity(new Intent(this, GsDetailsActivity.class).putExtra("gsId", gsId));
                break;

            case R.id.tv_product_details_evaluate:
                startActivity(new Intent(this, EvaluateListActivity.class).putExtra("pid", pid));
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to UMShareAPI first so the share SDK can finish its callbacks,
        // then this screen handles its own request codes.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Request code 0 with RESULT_OK opens the order list as a new task with an empty
            // status extra.
            if (requestCode == 0) {
                Intent intent = new Intent(this, OrderListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("status", "");
                startActivity(intent);
            } else if (requestCode == 1) {
                // Request code 1 is the login started from onClick; reloading the details
                // refreshes the collect state, prices and buttons.
                getProductDetails();
            }
        }
    }

    /**
     * Only a successful share calls shareAddScore; errors and cancels just show a toast, and
     * errors also log the throwable's message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            shareAddScore();
            Utils.showToast(ProductDetailsActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(ProductDetailsActivity.this, "分享失败");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(ProductDetailsActivity.this, "分享已取消");
        }
    };

    /**
     * 分享加积分
     */
    protected void shareAddScore() {
        // Reports the share with OP 5568 and TYPE 0; it sends no product id and passes null where
        // other requests pass pd. A successful reply is ignored and failures show a toast.
        Map<String, String> map = new HashMap<>();
        map.put("OP", "5568");
        map.put("TYPE", "0");

        AsynHttpRequest.httpPost(null, this, Const.BASE_URL, map, BaseResponse.class,
                new JsonHttpRepSuccessListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse response, String descript) {
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(ProductDetailsActivity.this, descript);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(ProductDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 检查版本更新
     */
    protected void checkVersion() {
        try {
            // Any exception while getting the version code or building the request is caught and
            // printed, so the page keeps working without a check.
            String versionCode = Utils.getVersionCode(this);
            Map<String, String> map = new HashMap<>();
            map.put("OP", "5579");
            map.put("VERSION", versionCode);

            AsynHttpRequest.httpPost(null, this, Const.BASE_URL,
                    map, VersionResponse.class, new JsonHttpRepSuccessListener<VersionResponse>() {
                        @Override
                        public void onRequestSuccess(VersionResponse response, String descript) {
                            // A non-null DOWNLOADURL in the reply means an update exists; a null
                            // one means nothing is shown.
                            if (response.DOWNLOADURL != null) {
                                String content;

                                // APPTYPE "1" marks a mandatory update and picks showUpdateDialog,
                                // anything else the optional dialog; a non-empty CONTENT is
                                // appended under a 更新内容 heading.
                                if ("1".equals(response.APPTYPE)) {
                                    content = "快乐旅行有重大更新，必须更新版本才能正常使用！";
                                } else {
                                    content = "发现新版本，是否立即更新？";
                                }

                                if (!Utils.isEmpty(response.CONTENT)) {
                                    content += "\n" + "更新内容：" + "\n" + response.CONTENT;
                                }

                                if ("1".equals(response.APPTYPE)) {
                                    showUpdateDialog(content, response);
                                } else {
                                    showOptionalUpdateDialog(content, response);
                                }
                            }
                        }

                        @Override
                        public void onRequestFail(String status, String descript) {
                            Utils.showToast(ProductDetailsActivity.this, descript);
                        }
                    },
                    new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                            Map<String, String> httpHeaders) {
                            Utils.showToast(ProductDetailsActivity.this, "请求失败或解析数据错误");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional update: cancel only closes the dialog, and confirm starts the download while the
     * user stays on this page.
     */
    private void showOptionalUpdateDialog(String message, final VersionResponse response) {
        ShowTipDialog dialog = new ShowTipDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage(message);
        dialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        dialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                downApk(response.DOWNLOADURL);
            }
        });
        dialog.show();
    }

    /**
     * Mandatory update: declining clears Const.isDownloading and calls App.getInstance().exit(),
     * while accepting sends the user to the home screen first and then starts the download, whose
     * completion receiver launches the installer.
     */
    private void showUpdateDialog(String message, final VersionResponse response) {
        ShowTipDialog dialog = new ShowTipDialog(this);
        dialog.setTitle("特别提醒");
        dialog.setMessage(message);
        dialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                Const.isDownloading = false;
                App.getInstance().exit();
            }
        });
        dialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                downApk(response.DOWNLOADURL);
            }
        });
        dialog.show();
    }

    public void downApk(String url) {
        // Const.isDownloading is a static flag, so repeated confirms do not queue a second
        // download; it is cleared when the matching completion arrives, in onDestroy, or when a
        // mandatory update is declined.
        if (!Const.isDownloading) {
            Const.isDownloading = true;
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Limited to Wi-Fi, so on mobile data the download waits in DownloadManager's queue
            // instead of running.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setTitle("快乐旅行");
            request.setDescription("正在下载更新文件...");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The APK always goes to the same folder and file name under external storage; the
            // folder is created when missing.
            String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            String apkDir = rootDir + File.separator + "taoxue";
            File file = new File(apkDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            apkFile = new File(apkDir + File.separator + "txqz.apk");

            request.setDestinationUri(Uri.fromFile(apkFile));

            // The id from enqueue is kept in a field for removal in onDestroy and also given to
            // the receiver so it can ignore completion broadcasts for other downloads.
            downloadId = downloadManager.enqueue(request);
            Utils.showToast(this, "正在下载最新版本，请稍候");
            registerDownloadReceiver(downloadId);
        }
    }

    private DownloadManager downloadManager;
    private long downloadId;

    private void registerDownloadReceiver(final long downloadId) {
        // Listens for DownloadManager completion broadcasts; each one carries a download id, and
        // only the id of this download is handled.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the id extra yields -1, which never equals an id returned by
                // enqueue.
                long rId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (rId == downloadId) {
                    Const.isDownloading = false;
                    // Before installing, the file must parse as an APK for this same package with
                    // the same signatures as the installed app; otherwise it is deleted and a
                    // toast reports the failed check.
                    if (!isSignedLikeThisApp(apkFile)) {
                        apkFile.delete();
                        Utils.showToast(ProductDetailsActivity.this, "更新文件校验失败");
                        return;
                    }
                    Intent installIntent = new Intent();
                    installIntent.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//设置flag,读取uri
                        Uri uri = FileProvider.getUriForFile(ProductDetailsActivity.this,
                                "com.bravavan.haha.app.provider", apkFile); //包名+.provider

                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");//设置安装的类型
                    } else {
                        installIntent.setDataAndType(Uri.fromFile(apkFile),
                                "application/vnd.android.package-archive");
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(installIntent);
                }
            }
        };
        // Registered on this activity, so it works only until onDestroy unregisters it; a download
        // that finishes after that is not installed from this screen.
        registerReceiver(broadcastReceiver, filter);
    }

    private BroadcastReceiver broadcastReceiver;

    private boolean isSignedLikeThisApp(File file) {
        // Returns true only when the archive exists, parses, has at least one signature, declares
        // this app's package name, and its signature array equals the installed one element by
        // element in the same order.
        if (file == null || !file.exists()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that case also yields false.
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // broadcastReceiver is non-null only after downApk ran, so downloadManager and downloadId
        // are set here; removing the download stops it if it is still running, then the shared
        // flag is cleared and the receiver unregistered.
        if (broadcastReceiver != null) {
            downloadManager.remove(downloadId);
            Const.isDownloading = false;
            unregisterReceiver(broadcastReceiver);
        }
        if (mNewsTimer != null) {
            // Stops the Timer thread; the handler's queued messages are then dropped so no pending
            // page change reaches the views after destroy.
            mNewsTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each dialog is built once and reused, so it keeps the pid, mzsmStr and gid it was created
     * with; the fourth argument is 0 for direct buy and 1 for group buy.
     */
    private SelectDinnerDialog selectDinnerDialog, selectDinnerDialogPT;

    private void showDinnerDialog() {
        if (selectDinnerDialog == null) {
            selectDinnerDialog = new SelectDinnerDialog(this, pid, mzsmStr, 0, gid);
            selectDinnerDialog.getWindow().setWindowAnimations(R.style.mystyle);
        }
        selectDinnerDialog.show();
    }

    private void showDinnerDialogPT() {
        if (selectDinnerDialogPT == null) {
            selectDinnerDialogPT = new SelectDinnerDialog(this, pid, mzsmStr, 1, gid);
            selectDinnerDialogPT.getWindow().setWindowAnimations(R.style.mystyle);
        }
        selectDinnerDialogPT.show();
    }

    /**
     * Used only when gid is set; confirming finishes the page and cancelling keeps it open.
     */
    private void showBackDialog() {
        ShowTipDialog dialog = new ShowTipDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("退出拼团后您需要重新复制分享文本，然后进入app才可重新参团购买，确定要退出拼团吗？");
        dialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        dialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void back(View view) {
        // Without a gid the title-bar back uses the base behaviour; with one the user must confirm
        // leaving first.
        if (Utils.isEmpty(gid)) {
            super.back(view);
        } else {
            showBackDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event is handled here and true is returned, so the system's own back
        // handling does not also run; every other key goes to the superclass. Without a gid the
        // page finishes at once, otherwise showBackDialog asks first.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (Utils.isEmpty(gid)) {
                finish();
            } else {
                showBackDialog();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
