/*
 * Searches posts by keyword and shows the results in a pull-to-refresh list fed by a paged server
 * request. A keyword comes either from the search box's IME search action or from a tap on a saved
 * history chip. Both paths set keyStr, reset the page to 1 and call getPostList, whose callbacks
 * replace or extend postList and refresh the adapter. Typed keywords are added to a
 * comma-separated history string in preferences, which the title-bar menu can clear after
 * confirmation. The keyStr and begin fields carry the current query and page between the search,
 * refresh and load-more paths.
 */
package com.bravavan.haha.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterDiscovery;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.PostResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.LineBreakLayout;
import com.bravavan.haha.view.ShowTipDialog;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class PostSearchActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
    private EditText etSearch;
    private XListView xListView;
    private LineBreakLayout lineBreakLayout;
    private AdapterDiscovery adapterDiscovery;
    
    private List<PostResponse> postList;
    /**
     * Current keyword, sent as "key". It starts empty, so the request made from onCreate runs with
     * an empty keyword.
     */
    private String keyStr = "";
    /**
     * 1-based page number, sent as "PAGE". New searches and refresh reset it to 1, load-more
     * increments it before the request, and both failure callbacks step it back.
     */
    private int begin=1;//默认加载第一页
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_search);
        
        findViewsInit();
        // The first load runs after findViewsInit, because the success callback writes into
        // postList and the adapter created there.
        getPostList();
    }
    
    private void findViewsInit()
    {
        setTitles("搜索");
        setRightMenu("清空记录");
        
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for any other action leaves
                // it to the EditText's default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) etSearch.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(PostSearchActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    
                    keyStr = etSearch.getText().toString().trim();
                    // An empty or whitespace-only entry only shows a toast and leaves the history
                    // and the results unchanged.
                    if(Utils.isEmpty(keyStr))
                    {
                        Utils.showToast(PostSearchActivity.this, "请输入帖子关键字搜索");
                    }else{
                        StringBuffer sb =  new StringBuffer();
                        // History is one comma-joined string, and the keyword is appended only if
                        // it is not already one of the split entries. For example, "a,b" plus "c"
                        // becomes "a,b,c", while "a,b" plus "b" stays "a,b".
                        String oldStr = preferences.getPostHistory();
                        if(Utils.isEmpty(oldStr))
                        {
                            sb.append(keyStr);
                        }else{
                            sb.append(oldStr);
                            if(!Arrays.asList(oldStr.split(",")).contains(keyStr))
                            {
                                sb.append(",");
                                sb.append(keyStr);
                            }
                        }
                        // The chip layout is filled from this preference only in findViewsInit, so
                        // a newly saved keyword shows as a chip the next time the activity is
                        // created.
                        preferences.setPostHistory(sb.toString());
                        begin = 1;
                        getPostList();
                    }
                    return true;
                }
                return false;
            }
        });
        
        xListView = (XListView) findViewById(R.id.lv_search_list);
        postList = new ArrayList<PostResponse>();
        adapterDiscovery = new AdapterDiscovery(this, postList);
        xListView.setAdapter(adapterDiscovery);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull-to-refresh is on and load-more is off when the list is first set up.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        
        lineBreakLayout = (LineBreakLayout) findViewById(R.id.lbl_search_history);
        // The history row is hidden when nothing is stored; otherwise it gets one entry per
        // comma-separated keyword.
        if(Utils.isEmpty(preferences.getPostHistory()))
        {
            lineBreakLayout.setVisibility(View.GONE);
        }else{
            lineBreakLayout.setVisibility(View.VISIBLE);
            lineBreakLayout.setHistory(preferences.getPostHistory().split(","));
        }
        
        lineBreakLayout.setOnClickListener(new LineBreakLayout.OnClickListener()
        {
            @Override
            public void onClick(String keyWord)
            {
                // Tapping a chip searches that keyword from page 1 and leaves the stored history
                // as it is.
                keyStr = keyWord;
                begin = 1;
                getPostList();
            }
        });
    }
    
    /**
     * Posts the current page and keyword with a fixed OP value and expects a JSONArray of posts.
     * Both callbacks read begin when they run, to decide between replacing and appending or to
     * roll back the page.
     */
    protected void getPostList()
    {
        Map<String,String> map = new HashMap<String, String>();
        map.put("PAGE", String.valueOf(begin));
        map.put("key", keyStr);
        map.put("OP", "3000");
        AsynHttpRequest.httpPost(pd,this,Const.BASE_URL,map, JSONArray.class,new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray obj, String descript)
            {
                try
                {
                    int size = obj.length();
                    
                    Utils.onLoad(true, size, xListView);
                    
                    // Page 1 (a new search or a refresh) replaces the list, and later pages append
                    // to it. The adapter holds this same postList instance, so it shows the
                    // running total.
                    if(begin==1)
                    {
                        postList.clear();
                    }
                    for(int i=0; i< size; i++)
                    {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        // Each element is re-serialised and mapped onto PostResponse by Gson. A
                        // parse exception ends the loop, keeps the items already added and skips
                        // the adapter notify.
                        PostResponse postResponse = new Gson().fromJson(jsonObject.toString().trim(), PostResponse.class);
                        postList.add(postResponse);
                    }
                    adapterDiscovery.notifyDataSetChanged();
                    // Because the empty view is set only here, the placeholder cannot appear
                    // before a response has arrived.
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onRequestFail(String status, String descript)
            {
                // Stepping back undoes the increment from onLoadMore, so the next load-more asks
                // for the same page again. For example, begin 2 becomes 3, the request fails, and
                // begin returns to 2. Page 1 is never decremented.
                if(begin>1)
                {
                    begin--;
                }
                Utils.showToast(PostSearchActivity.this, descript);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            
            @Override
            public void onError(boolean isNoNet, int httpStatusCode,
                    byte[] rawData, Map<String, String> httpHeaders)
            {
                // The same page rollback applies to transport and parse errors, which get a
                // generic failure toast instead of the server's description.
                if(begin>1)
                {
                    begin--;
                }
                Utils.showToast(PostSearchActivity.this, "请求失败或解析数据错误");
                Utils.onLoad(false, 0, xListView);
            }
        });
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Opens the post detail screen, passing the item's thread and category ids as "pid" and
        // "cid".
        PostResponse item = (PostResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(this, PostDetailsActivity.class)
        .putExtra("pid", item.THREADID).putExtra("cid", item.CATEGORYID));
    }
    
    @Override
    public void onRefresh() {
        pd = null;
        // A refresh reloads page 1 for the current keyword, and the success callback then replaces
        // the list.
        begin = 1;
        getPostList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        // Load-more asks for the next page, and the failure callbacks undo this increment.
        begin++;
        getPostList();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.flayout_view_title://清空记录对话框提示
            showClearDialog();
            break;
        default:
            break;
        }
    }
    
    private void showClearDialog()
    {
        ShowTipDialog sd = new ShowTipDialog(this);
        sd.setTitle("提示");
        sd.setMessage("确定要清空搜索记录吗？");
        sd.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel()
            {

            }
        });
        sd.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm()
            {
                // Confirming clears the stored history and hides the chips but leaves the current
                // results on screen. Cancelling does nothing.
                preferences.setPostHistory("");
                lineBreakLayout.setVisibility(View.GONE);
            }
        });
        sd.show();
    }
}
