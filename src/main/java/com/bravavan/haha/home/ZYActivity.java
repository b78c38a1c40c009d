/*
 * Builds a screen with a paged grid of categories in a list header and a paged product list below
 * it. onCreate sets up the views, then sends two independent requests: op 1014 with TYPE 0 for
 * categories and op 2000 for products. Categories become Model items, split into GridView pages of
 * ten, with page dots only when there are more than ten. Tapping a category opens
 * ProjectListActivity with its CID and name, and tapping a product opens ProductDetailsActivity
 * with its ID. curIndex, kept by the pager listener, maps a grid tap on the visible page back to
 * an index in the category lists.
 */
package com.bravavan.haha.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterHomeProject;
import com.bravavan.haha.adapter.GridViewAdapter;
import com.bravavan.haha.adapter.ViewPagerAdapter;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.ProductResponse;
import com.bravavan.haha.response.TypeResponse;
import com.bravavan.haha.tools.Model;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 分类宫格加产品列表
 */
public class ZYActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView xListView;
    /**
     * Product page number sent as PAGE; 1 also makes the success callback clear productList.
     */
    private int begin = 1;
    private AdapterHomeProject adapterHomeProject;
    private List<ProductResponse> productList;
    private LayoutInflater inflater;
    private ViewPager mPager;
    private LinearLayout mLlDot;
    /**
     * Number of grid pages computed in showPostType; setOvalLayout adds one dot per page.
     */
    private int pageCount;
    /**
     * Index of the visible pager page, changed only by the listener set in setOvalLayout. It stays
     * 0 when that listener is never set, which happens only with ten or fewer categories, i.e. at
     * most one page.
     */
    private int curIndex = 0;
    // 页卡视图集合
    private List<View> mPagerList;

    /**
     * Built from listType in the same order, so index i names the same category in both lists; the
     * grid click relies on this.
     */
    private List<Model> mDatas;

    private List<TypeResponse> listType;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_zy);
        findViewsInit();
        getProductType();
        getProductList();
    }

    private void findViewsInit() {
        setTitles(getIntent().getStringExtra("title"));
        // Inflated without a parent and not part of the activity layout, so its views are looked
        // up through headView.
        View headView = LayoutInflater.from(this).inflate(R.layout.view_zy_head, null);

        xListView = (XListView) findViewById(R.id.xlv_home_project);
        productList = new ArrayList<ProductResponse>();
        adapterHomeProject = new AdapterHomeProject(this, productList);
        // The header is added before setAdapter, the order older ListView versions require.
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterHomeProject);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        // 引导圆点
        mPager = (ViewPager) headView.findViewById(R.id.viewpager);
        mLlDot = (LinearLayout) headView.findViewById(R.id.ll_dot);
        listType = new ArrayList<TypeResponse>();
        inflater = LayoutInflater.from(this);
    }

    // 将dot加入ll_dot中
    public void setOvalLayout() {
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.dot, null));
        }
        // 默认显示第一页
        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_active);
        // On each page change the dot at curIndex is reset before the new one is lit, so curIndex
        // must be updated last or the next change would clear the wrong dot.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 取消圆点选中
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot);
                // 圆点选中
                mLlDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_active);
                curIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    protected void getProductType() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TYPE", "0");
        map.put("OP", "1014");
        // Sent with null where getProductList passes pd.
        AsynHttpRequest.httpPost(null, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonArray, String message) {
                try {
                    showPostType(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String message) {
                Utils.showToast(ZYActivity.this, message);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean noNet, int httpCode, byte[] data, Map<String, String> headers) {
                Utils.showToast(ZYActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    private void showPostType(JSONArray jsonArray) {
        try {
            // Caps the grid at five columns.
            int showSize = 5;
            // Cleared first, so a repeated call does not append duplicate categories.
            if (listType != null) {
                listType.clear();
            }
            int size = jsonArray.length();
            // Ten categories a page, two rows of five; pageCount below rounds up.
            int pageSize = 10;
            for (int i = 0; i < size; i++) {
                JSONObject typeObj = jsonArray.getJSONObject(i);
                TypeResponse postType = new Gson().fromJson(typeObj.toString().trim(), TypeResponse.class);
                listType.add(postType);
            }

            int length = listType.size();
            // 设置ｖｉｅｗ中要显示的项
            mDatas = new ArrayList<Model>();
            for (int i = 0; i < length; i++) {
                mDatas.add(new Model(listType.get(i).NAME, listType.get(i).HEADIMG));
            }
            // 得到要显示的页数
            pageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize);
            mPagerList = new ArrayList<View>();
            GridView gridView = null;
            // Column count is the smaller of 5 and the category count, e.g. 3 categories give 3
            // columns, 12 give 5.
            showSize = size > showSize ? showSize : size;
            for (int i = 0; i < pageCount; i++) {
                gridView = (GridView) inflater.inflate(R.layout.gridview, mPager, false);
                gridView.setNumColumns(showSize);
                // 每个页面都是一个GridView ,当前第几个页面就展示数据源的第几个项
                gridView.setAdapter(new GridViewAdapter(this, mDatas, i, pageSize));
                // 每一个GridView作为一个View对象添加到ViewPager集合中
                mPagerList.add(gridView);
                // add item click listener
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Converts a position on the visible page into a list index, e.g. position
                        // 3 on the second page (curIndex 1) gives 3 + 10 = 13.
                        int pos = position + curIndex * pageSize;
                        startActivity(new Intent(ZYActivity.this, ProjectListActivity.class).putExtra("cid", listType.get(pos).CID)
                                .putExtra("title", mDatas.get(pos).getName()));
                    }

                });

            }
            // 设置ViewPager适配器
            mPager.setAdapter(new ViewPagerAdapter(mPagerList));
            LinearLayout.LayoutParams params = null;
            // One row of 96dp when every category fits in the first row, otherwise 192dp for two
            // rows; e.g. 7 categories with 5 columns gives 192dp, and 0 categories gives 96dp.
            if (length <= showSize) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(this, 96));
            } else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(this, 96 * 2));
            }
            mPager.setLayoutParams(params);
            // Dots appear only above ten categories, since fewer than five make showSize equal the
            // count and length can never exceed twice itself.
            if (length > showSize * 2) {
                mLlDot.setVisibility(View.VISIBLE);
                setOvalLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void getProductList() {
        // Once products are shown, pd is set to null, so every later call passes null to httpPost.
        if (productList.size() > 0) {
            pd = null;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("PAGE", String.valueOf(begin));
        map.put("OP", "2000");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                try {
                    int size = obj.length();
                    Utils.onLoad(true, size, xListView);
                    // Only page 1 replaces the products; later pages are appended.
                    if (begin == 1) {
                        productList.clear();
                    }
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        ProductResponse productResponse = new Gson().fromJson(jsonObject.toString().trim(), ProductResponse.class);
                        productList.add(productResponse);
                    }
                    adapterHomeProject.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(ZYActivity.this, descript);
                Utils.onLoad(false, 0, xListView);
            }

        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(ZYActivity.this, "请求失败或解析数据错误");
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The header row added in findViewsInit yields no product item, so taps on it stop at the
        // null check.
        ProductResponse productResponse = (ProductResponse) adapterView.getItemAtPosition(position);
        if (productResponse == null) {
            return;
        }
        startActivity(new Intent(this, ProductDetailsActivity.class).putExtra("pid", productResponse.ID));
    }

    @Override
    public void onRefresh() {
        pd = null;
        begin = 1;
        getProductList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        // Advanced before sending, and neither failure callback restores it.
        begin++;
        getProductList();
    }
}
