/*
 * Builds the discovery screen: a list of posts under a header that holds an auto-turning banner
 * pager and a paged grid of post categories, with a search bar above that changes colour as the
 * list scrolls. onCreateView inflates the layout once and sends the banner and category requests,
 * while every onResume fetches page 1 of the post list. Each request posts a form map with an OP
 * code to Const.BASE_URL and parses the JSON array reply with Gson into lists that the adapters
 * read. The banner loop is a Runnable on mHandler; it reads mIndex, which onPageSelected advances,
 * and isResume, which onResume and onPause toggle.
 */
package com.bravavan.haha.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.R;
import com.bravavan.haha.activity.LoginActivity;
import com.bravavan.haha.adapter.AdapterDiscovery;
import com.bravavan.haha.adapter.GridViewAdapter;
import com.bravavan.haha.adapter.MyPagerAdapter;
import com.bravavan.haha.adapter.ViewPagerAdapter;
import com.bravavan.haha.base.BaseFragment;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.HomeBannerResponse;
import com.bravavan.haha.response.PostResponse;
import com.bravavan.haha.response.TypeResponse;
import com.bravavan.haha.tools.Model;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.DecoratorViewPager;
import com.bravavan.haha.view.FixedSpeedScroller;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * Listens to the banner pager's page changes and to the list's pull-to-refresh and load-more
 * events, while the edit and search views send their clicks to onClick.
 */
@SuppressLint("InflateParams")
public class DiscoveryFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        XListView.IXListViewListener {

    /**
     * Root view kept across onCreateView calls so the fragment inflates and initialises it only
     * once.
     */
    private View view;
    private XListView xListView;
    private AdapterDiscovery adapterDiscovery;
    // pager相关
    private DecoratorViewPager viewPager;
    private List<HomeBannerResponse> homeBannerList;
    private RadioGroup pointRadioGroup;
    private TextView etSearch;
    private LinearLayout llayoutSearch;
    /**
     * Cleared in onPause and set in onResume; the banner Runnable turns pages only while it is
     * true.
     */
    private boolean isResume = true;
    private Handler mHandler = new Handler();
    /**
     * Next banner position the Runnable moves to. Starting at 500 makes the first shown item 500,
     * whose dot is 500 % size, e.g. dot 2 with three banners.
     */
    private int mIndex = 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Later calls return the cached view without sending the banner and category requests
        // again.
        if (view == null) {
            view = inflater
                    .inflate(R.layout.fragment_discovery, null);
            findViewsInit(view);
            getDiscoveryBanner();
            getPostType();
        }
        return view;
    }

    /**
     * 初始化
     */
    private void findViewsInit(View view) {
        setStatusBarHeight(view);
        View headView = LayoutInflater.from(activity).inflate(
                R.layout.view_discovery_head, null);
        homeBannerList = new ArrayList<>();
        viewPager = (DecoratorViewPager) headView.findViewById(R.id.vp_discovery);
        pointRadioGroup = (RadioGroup) headView
                .findViewById(R.id.rg_discovery_point);
        int width = Utils.getScreenWidth(activity);
        // Keeps the banner at a 1200:700 ratio of the screen width, e.g. 1080 px wide gives 1080 *
        // 700 / 1200 = 630 px high.
        viewPager.getLayoutParams().height = width * 700 / 1200;
        viewPager.setOnPageChangeListener(this);

        // Sets the page-turn duration to 750 ms before the scroller is attached to this pager.
        FixedSpeedScroller.setmDuration(750);
        FixedSpeedScroller.setViewPagerSpeed(viewPager);

        xListView = (XListView) view.findViewById(R.id.xlv_discovery_list);
        // postList must exist before the adapter is built, because AdapterDiscovery is given this
        // same list and getPostList fills it in place.
        postList = new ArrayList<>();
        adapterDiscovery = new AdapterDiscovery(activity, postList);
        // The head view is added as a list header before setAdapter, so the banner and category
        // grid scroll with the posts.
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterDiscovery);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        // Load-more starts off, so at first only pull-to-refresh is active.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Header rows such as the banner head give null here, and the check below ignores
                // them.
                PostResponse post = (PostResponse) parent.getItemAtPosition(position);
                if (post == null) {
                    return;
                }
                // Opens the post, passing its thread id as "pid" and its category id as "cid".
                startActivity(new Intent(activity,
                        PostDetailsActivity.class).putExtra("pid", post.THREADID).putExtra("cid", post.CATEGORYID));
            }
        });

        mPager = (ViewPager) headView.findViewById(R.id.viewpager);
        mLlDot = (LinearLayout) headView.findViewById(R.id.ll_dot);

        // These grid fields are set here because showPostType, which runs when the category
        // request returns, uses mPager, mLlDot, listType and inflater.
        listType = new ArrayList<>();
        inflater = LayoutInflater.from(activity);

        // Both the edit icon and the search field send their clicks to this fragment's onClick.
        view.findViewById(R.id.iv_discovery_edit).setOnClickListener(this);
        etSearch = (TextView) view.findViewById(R.id.et_discovery_search);
        etSearch.setOnClickListener(this);
        llayoutSearch = (LinearLayout) view.findViewById(R.id.llayout_view_title);

        xListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The bar is transparent with white text only when the top row is index 0 and its
                // view starts exactly at the list's top, so any scroll past zero switches it to
                // the theme colour with grey text.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = xListView.getChildAt(0);

                    // getChildAt(0) can be null before the list has laid out its rows; that case
                    // gets the scrolled style.
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        llayoutSearch.setBackgroundColor(activity.getResources().getColor(
                                android.R.color.transparent));
                        etSearch.setBackgroundResource(R.drawable.home_search_bg);
                        etSearch.setTextColor(Color.parseColor("#ffffff"));
                        etSearch.setHintTextColor(Color.parseColor("#ffffff"));
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.home_search_icon, 0, 0, 0);
                    } else {
                        llayoutSearch.setBackgroundColor(activity.getResources().getColor(
                                R.color.theme_blue));
                        etSearch.setBackgroundResource(R.drawable.home_search_bg_black);
                        etSearch.setTextColor(Color.parseColor("#666666"));
                        etSearch.setHintTextColor(Color.parseColor("#666666"));
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.home_search_icon_black, 0, 0, 0);
                    }

                } else {
                    llayoutSearch.setBackgroundColor(activity.getResources().getColor(
                            R.color.theme_blue));
                    etSearch.setBackgroundResource(R.drawable.home_search_bg_black);
                    etSearch.setTextColor(Color.parseColor("#666666"));
                    etSearch.setHintTextColor(Color.parseColor("#666666"));
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.home_search_icon_black, 0, 0, 0);
                }
            }
        });
    }

    /**
     * 设置小圆点
     */
    @SuppressWarnings("deprecation")
    public void setOvalLayout() {
        // Inflates one dot per grid page into mLlDot. pageCount must already be set by
        // showPostType and be at least 1, because the first dot is lit next.
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.dot, null));
        }
        // 默认显示第一页
        mLlDot.getChildAt(0).findViewById(R.id.v_dot)
                .setBackgroundResource(R.drawable.dot_active);

        // This listener moves the lit dot and keeps curIndex in step, and the category grid's
        // click handler reads curIndex to find the item on the current page.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 取消圆点选中
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot);
                // 圆点选中
                mLlDot.getChildAt(position).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot_active);

                curIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 获取发现页轮播图
     */
    protected void getDiscoveryBanner() {
        // The banner request sends TYPE 1 with OP 1011, and the reply is a JSON array with one
        // object per banner.
        Map<String, String> map = new HashMap<String, String>();
        map.put("TYPE", "1");
        map.put("OP", "1011");
        AsynHttpRequest.httpPost(null, activity, Const.BASE_URL, map,
                JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            showBanner(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // A failure reply shows the server's description as a toast, and the
                        // banner stays empty.
                        Utils.showToast(activity, descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        // The error path covers both no network and unparsed replies with one
                        // generic message.
                        Utils.showToast(activity, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 显示轮播图片
     */
    private void showBanner(JSONArray obj) {
        try {
            // Clears the dots and the list first, so a repeated reply replaces the banners instead
            // of appending to them.
            pointRadioGroup.removeAllViews();
            homeBannerList.clear();
            int size = obj.length();
            // An empty array leaves the pager without an adapter and never starts the auto-turn
            // loop.
            if (size != 0) {
                int padLeft = Utils.dp2px(activity, 5);

                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = obj.getJSONObject(i);
                    HomeBannerResponse homeBannerResponse = new Gson().fromJson(
                            jsonObject.toString().trim(),
                            HomeBannerResponse.class);
                    homeBannerList.add(homeBannerResponse);

                    RadioButton radioBtn = new RadioButton(activity);
                    // The dots only display state: setChecked in onPageSelected moves the
                    // selection, and the RadioGroup unchecks the previous dot.
                    radioBtn.setClickable(false);
                    radioBtn.setBackgroundDrawable(null);
                    radioBtn.setPadding(padLeft, 0, 0, 0);
                    radioBtn.setButtonDrawable(R.drawable.point_selector);

                    pointRadioGroup.addView(radioBtn, p);
                }

                viewPager
                        .setAdapter(new MyPagerAdapter(activity, homeBannerList));
                // Jumping to mIndex (500 at first) fires onPageSelected, which lights the matching
                // dot and sets mIndex to the next page.
                viewPager.setCurrentItem(mIndex);
                // Starts the 3-second loop, which onDestroy removes.
                mHandler.postDelayed(runnable, 3000);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 1-based page number for the post list. onLoadMore raises it, refresh and resume reset it to
     * 1, and a failed request undoes a raise.
     */
    private int begin = 1;

    /**
     * 获取发贴列表
     */
    protected void getPostList() {
        // Once the list holds posts, pd is cleared so later requests pass null as the first
        // httpPost argument.
        if (postList.size() > 0) {
            pd = null;
        }
        Map<String, String> map = new HashMap<String, String>();
        // Sends the page number with OP 3000 and no category id, unlike the category screen.
        map.put("PAGE", String.valueOf(begin));
        map.put("OP", "3000");
        AsynHttpRequest.httpPost(pd, activity, Const.BASE_URL, map,
                JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            Utils.onLoad(true, size, xListView);
                            // Page 1 replaces the list and higher pages append. The clear happens
                            // only when the reply arrives, so old posts stay visible while it
                            // loads.
                            if (begin == 1) {
                                postList.clear();
                            }
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                PostResponse postResponse = new Gson().fromJson(jsonObject.toString()
                                        .trim(), PostResponse.class);
                                postList.add(postResponse);
                            }

                            adapterDiscovery.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // Steps back after a failed load-more: a failed page 3 leaves begin at 2,
                        // so the next load-more asks for page 3 again. Page 1 is never lowered.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(activity, descript);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        // Same rollback as in onRequestFail, for network or parse errors.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(activity, "请求失败或解析数据错误");
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The post list is requested from page 1 on every resume, so it replaces the list.
        isResume = true;
        begin = 1;
        // 获取发贴列表
        getPostList();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending banner Runnable, which would otherwise keep reposting itself.
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Lights the dot of the banner shown, as MyPagerAdapter maps the position. A null child
        // leaves the dots unchanged.
        RadioButton radioButton = (RadioButton) pointRadioGroup
                .getChildAt(position % homeBannerList.size());
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
        // mIndex becomes the page after the one shown, e.g. showing 500 sets it to 501, so the
        // Runnable advances one page even after a manual swipe.
        mIndex = position;
        mIndex++;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reschedules itself every 3 seconds until the fragment is destroyed. It only turns the page
     * while the fragment is resumed, so pausing stops the movement but not the loop.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (isResume) {
                viewPager.setCurrentItem(mIndex);
            }
            mHandler.postDelayed(this, 3000);
        }
    };

    // 小状态圆点、viewPager、类型
    private ViewPager mPager;// 页卡内容
    private LayoutInflater inflater;
    private List<TypeResponse> listType;
    /**
     * Name and image pairs, one per category in listType's order, so a click position indexes both
     * lists.
     */
    private List<Model> mDatas;
    private LinearLayout mLlDot;// 小圆点容器

    private int pageCount;// 页数
    /**
     * Index of the category grid page on screen; only the listener that setOvalLayout installs
     * updates it.
     */
    private int curIndex = 0;// 当前显示的页面 0
    private List<View> mPagerList;// 页面集合
    private List<PostResponse> postList;

    /**
     * 获取发贴类型
     */
    protected void getPostType() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TYPE", "1");
        map.put("OP", "1014");
        AsynHttpRequest.httpPost(null, activity, Const.BASE_URL, map,
                JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            showPostType(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(activity, descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(activity, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 显示发贴类型
     */
    private void showPostType(JSONArray obj) {
        try {
            // Columns per row: 5, or the number of categories when there are 5 or fewer, e.g. 3
            // categories give 3 columns.
            int showSize = 5;// 每一行显示的数量 5
            // 采用viewpager实现GridView展示
            if (listType != null) {
                listType.clear();
            }

            int size = obj.length();
            // Two rows of 5 fit on a page, so 12 types give ceil(12 / 10) = 2 pages. With no types
            // there are 0 pages.
            int pageSize = 10; // 每页显示的数目
            int i;
            for (i = 0; i < size; i++) {
                JSONObject jsonObj = obj.getJSONObject(i);
                TypeResponse postType = new Gson().fromJson(
                        jsonObj.toString().trim(), TypeResponse.class);
                listType.add(postType);
            }

            final int length = listType.size();

            mDatas = new ArrayList<Model>();
            for (i = 0; i < length; i++) {
                mDatas.add(new Model(listType.get(i).NAME, listType.get(i).HEADIMG));
            }

            // 总的页数，向上取整
            pageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize);
            mPagerList = new ArrayList<View>();
            if (size <= 5) {
                showSize = size;
            }
            // Each page is a new GridView over the whole mDatas list, given its page index and the
            // page size.
            for (i = 0; i < pageCount; i++) {
                // 每个页面都是inflate出一个新实例
                GridView gridView = (GridView) inflater.inflate(
                        R.layout.gridview, mPager, false);
                gridView.setNumColumns(showSize);// 设置每一行的列数
                gridView.setAdapter(new GridViewAdapter(activity, mDatas, i, pageSize));

                mPagerList.add(gridView);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Maps a cell to its category, e.g. cell 3 on page 1 gives 3 + 1 * 10 =
                        // 13.
                        int pos = position + curIndex * pageSize;
                        startActivity(new Intent(activity,
                                DiscoveryPartActivity.class).putExtra("cid",
                                listType.get(pos).CID).putExtra("title",
                                mDatas.get(pos).getName()));
                    }
                });
            }
            mPager.setAdapter(new ViewPagerAdapter(mPagerList));
            // viewPager高度
            LinearLayout.LayoutParams layoutParams = null;
            // One row of cells fits in 96 dp. More than showSize categories need two rows, so 192
            // dp.
            if (length <= showSize) {
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(activity, 96));
            } else {
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(activity, 192));
            }
            mPager.setLayoutParams(layoutParams);

            // Dots appear only with more than 10 categories, that is, more than one page. With 5
            // or fewer, showSize equals the count and the test is false.
            if (length > showSize * 2) {
                mLlDot.setVisibility(View.VISIBLE);
                setOvalLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh clears pd and reloads page 1, which replaces the list on success.
        pd = null;
        begin = 1;
        getPostList();
    }

    @Override
    public void onLoadMore() {
        // Load-more asks for the next page, and the failure callbacks in getPostList take begin
        // back.
        pd = null;
        begin++;
        getPostList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.et_discovery_search: {
                startActivity(new Intent(activity, PostSearchActivity.class));
            }
            break;
            case R.id.iv_discovery_edit: {
                // Posting needs a signed-in user: an empty user id from preferences sends the user
                // to login instead.
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    startActivity(new Intent(activity, EditPostActivity.class).putExtra("flag", "none"));
                }
            }
            break;
            default:
                break;
        }
    }
}
