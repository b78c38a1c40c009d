/*
 * Lists the posts of one category, whose id and title arrive as the "cid" and "title" intent
 * extras. It pages through posts with the same OP 3000 request as the discovery list plus
 * CATEGORYID, replacing the list on page 1 and appending on later pages. The edit view starts
 * EditPostActivity for a result with request code 0, and a RESULT_OK answer reloads page 1 and
 * scrolls to the top.
 */
package com.bravavan.haha.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.activity.LoginActivity;
import com.bravavan.haha.adapter.AdapterDiscovery;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.PostResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class DiscoveryPartActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    private XListView xListView;
    private AdapterDiscovery adapterDiscovery;
    private String cid;
    private List<PostResponse> postList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_sale_list);
        findViewsInit();
        // 获取发贴列表
        getPostList();
    }

    /**
     * 初始化
     */
    private void findViewsInit() {
        setTitles(getIntent().getStringExtra("title"));
        // cid must be read here, before getPostList runs in onCreate, because every request sends
        // it.
        cid = getIntent().getStringExtra("cid");
        setRightIcon(R.drawable.edit_post);

        xListView = (XListView) findViewById(R.id.xlv_sale_list);
        postList = new ArrayList<PostResponse>();
        adapterDiscovery = new AdapterDiscovery(this, postList);

        xListView.setAdapter(adapterDiscovery);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts off, so at first only pull-to-refresh is active.
        xListView.setPullLoadEnable(false);

        xListView.setOnItemClickListener(this);
    }

    /**
     * 1-based page number. onLoadMore raises it, and failures step it back but never below 1.
     */
    private int begin = 1;

    /**
     * 获取发贴列表
     */
    protected void getPostList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("PAGE", String.valueOf(begin));
        map.put("CATEGORYID", cid);
        map.put("OP", "3000");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            Utils.onLoad(true, size, xListView);
                            // Page 1 replaces the list, and later pages append.
                            if (begin == 1) {
                                postList.clear();
                            }

                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                PostResponse postResponse = new Gson().fromJson(jsonObject
                                                .toString().trim(),
                                        PostResponse.class);
                                postList.add(postResponse);
                            }
                            adapterDiscovery.notifyDataSetChanged();
                            // The empty view is set only after a reply arrives, so the list does
                            // not show it while the first page loads.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // A failed load-more lowers begin, so the next load-more asks for the same
                        // page again.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(DiscoveryPartActivity.this, descript);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(DiscoveryPartActivity.this, "请求失败或解析数据错误");
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one onClick uses for EditPostActivity. Only a RESULT_OK answer
        // reloads page 1 and jumps to the top.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            begin = 1;
            getPostList();
            xListView.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flayout_view_title: {
                // Without a user id the user goes to login, and nothing is started for a result.
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // Passes the category id as "cid", and the editor's result comes back to
                    // onActivityResult.
                    startActivityForResult(
                            new Intent(this, EditPostActivity.class)
                                    .putExtra("cid", cid), 0);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PostResponse post = (PostResponse) parent.getItemAtPosition(position);
        // Opens the tapped post with its thread id as "pid" and its category id as "cid".
        startActivity(new Intent(this,
                PostDetailsActivity.class).putExtra("pid", post.THREADID).putExtra("cid", post.CATEGORYID));
    }

    @Override
    public void onRefresh() {
        // Refresh clears pd and reloads from page 1, which replaces the list on success.
        pd = null;
        begin = 1;
        getPostList();
    }

    @Override
    public void onLoadMore() {
        // Load-more clears pd and requests the next page, and the failure callbacks take begin
        // back.
        pd = null;
        begin++;
        getPostList();
    }
}
