/*
 * Shows the user's own posts page by page in a pull-to-refresh list, opens a post's detail screen
 * on tap, and deletes a post after confirmation on long press. getPostList sends OP 3007 with the
 * page number held in begin. onRefresh resets begin to 1, and the response then replaces the list;
 * onLoadMore increments begin, and the response is appended. A failed request steps begin back, so
 * the next load-more asks for the same page again.
 */
package com.bravavan.haha.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterDiscovery;
import com.bravavan.haha.base.BaseFragment;
import com.bravavan.haha.discovery.PostDetailsActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.PostResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.ShowTipDialog;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 我的帖子界面
 */
@SuppressLint("InflateParams")
public class MyPostFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private XListView xListView;
    private AdapterDiscovery adapterDiscovery;
    private List<PostResponse> postList;
    /**
     * 1-based number of the page last requested, shared by the load methods and their callbacks.
     */
    private int begin = 1;
    /**
     * The inflated view is cached, so when onCreateView runs again it returns the same view and
     * does not fetch a second time.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.activity_x_list, null);
            findViewsInit(view);
            getPostList();
        }
        return view;
    }

    private void findViewsInit(View view) {
        xListView = (XListView) view.findViewById(R.id.xlv_list);
        postList = new ArrayList<PostResponse>();
        adapterDiscovery = new AdapterDiscovery(activity, postList);
        xListView.setAdapter(adapterDiscovery);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts off; Utils.onLoad receives each response's item count after every
        // request.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        xListView.setOnItemLongClickListener(this);
    }

    // 获取帖子列表数据
    protected void getPostList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "3007");
        map.put("PAGE", String.valueOf(begin));
        AsynHttpRequest.httpPost(pd, activity, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                int size;
                try {
                    size = obj.length();
                    Utils.onLoad(true, size, xListView);
                    // Only page 1 clears the list. For example, refresh sets begin to 1 and
                    // replaces the list, then one load-more sets begin to 2 and appends that page.
                    if (begin == 1) {
                        postList.clear();
                    }
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        PostResponse postResponse = new Gson().fromJson(jsonObject.toString().trim(), PostResponse.class);
                        postList.add(postResponse);
                    }
                    adapterDiscovery.notifyDataSetChanged();
                    xListView.setEmptyView(view.findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                // Undoes the increment from onLoadMore. For example, begin 2 fails and goes back
                // to 1, so the next load-more requests page 2 again. Page 1 is never stepped
                // below.
                if (begin > 1) {
                    begin--;
                }
                Utils.showToast(activity, descript);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                if (begin > 1) {
                    begin--;
                }
                Utils.showToast(activity, "请求失败或解析数据错误");
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    // 删除帖子
    @SuppressWarnings("rawtypes")
    protected void delPost(final PostResponse post) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "5570");
        // Deletion is keyed by the post's ID field, while opening details uses THREADID and
        // CATEGORYID.
        map.put("ID", post.ID);
        AsynHttpRequest.httpPost(pd, activity, Const.BASE_URL, map, BaseResponse.class,
                new JsonHttpRepSuccessListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse obj, String descript) {
                        try {
                            Utils.showToast(activity, descript);
                            // The post is removed locally and the list is not reloaded.
                            postList.remove(post);
                            adapterDiscovery.notifyDataSetChanged();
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
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(activity, "请求失败或解析数据错误");
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PostResponse post = (PostResponse) parent.getItemAtPosition(position);
        // 跳转到帖子详情页
        startActivity(new Intent(activity, PostDetailsActivity.class).putExtra("pid", post.THREADID).putExtra("cid", post.CATEGORYID));
    }

    @Override
    public void onRefresh() {
        // From here on pd stays null, so every later request from this fragment, deletes included,
        // passes null as its dialog argument.
        pd = null;
        begin = 1;
        getPostList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        begin += 1;
        getPostList();
    }
    
    private void showDelDialog(final PostResponse post) {
        ShowTipDialog showTipDialog = new ShowTipDialog(activity);
        showTipDialog.setTitle("提示");
        showTipDialog.setMessage("确定要删除此帖子吗？");
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                delPost(post);
            }
        });
        showTipDialog.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PostResponse post = (PostResponse) parent.getItemAtPosition(position);
        // 删除帖子
        showDelDialog(post);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
