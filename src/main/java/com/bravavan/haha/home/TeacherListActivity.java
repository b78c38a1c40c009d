/*
 * Shows a server-fetched, pageable list of leaders and hands the tapped one's UID back to the
 * caller as the "tid" extra with RESULT_OK. onCreate wires the adapter to the shared teacherList
 * and asks for page 1 with op code 5559. Pull-to-refresh resets the page to 1, while load-more
 * advances it, and both reuse getTeacherList. The success callback clears the list only for page
 * 1, so later pages are appended to what is already shown.
 */
package com.bravavan.haha.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterTeacher;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.TeacherListResponse;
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
 * 领队列表，选中后返回领队ID
 *
 */
public class TeacherListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    private AdapterTeacher adapterTeacher;
    /**
     * Page number sent as PAGE; the value 1 also tells the success callback to drop earlier rows.
     */
    private int begin = 1;
    /**
     * The adapter holds this same list instance, so it is changed in place and
     * notifyDataSetChanged redraws it; assigning a new list here would leave the adapter on the
     * old one.
     */
    private List<TeacherListResponse> teacherList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_sale_list);

        findViewsInit();
        getTeacherList();
    }


    private void findViewsInit() {
        setTitles("更多领队");
        xListView = (XListView) findViewById(R.id.xlv_sale_list);
        teacherList = new ArrayList<TeacherListResponse>();
        adapterTeacher = new AdapterTeacher(this, teacherList);
        xListView.setAdapter(adapterTeacher);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts switched off.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
    }

    protected void getTeacherList() {
        Map<String, String> map = new HashMap<>();
        map.put("PAGE", String.valueOf(begin));
        map.put("OP", "5559");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                try {
                    int size = obj.length();
                    // Gets the outcome and the received count before the rows are added.
                    Utils.onLoad(true, size, xListView);
                    // Refresh (page 1) replaces the rows, while any later page appends, e.g. 20
                    // rows plus a page of 20 gives 40.
                    if (begin == 1) {
                        teacherList.clear();
                    }
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        TeacherListResponse teacherListResponse = new Gson().fromJson(jsonObject.toString().trim(), TeacherListResponse.class);
                        teacherList.add(teacherListResponse);
                    }
                    adapterTeacher.notifyDataSetChanged();
                    // The empty view is attached only after the first successful reply.
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(TeacherListActivity.this, descript);
                Utils.onLoad(false, 0, xListView);
            }

        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(TeacherListActivity.this, "请求失败或解析数据错误");
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeacherListResponse teacherListResponse = (TeacherListResponse) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("tid", teacherListResponse.UID);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRefresh() {
        // Requests made from the list gestures pass null to httpPost instead of the activity's
        // earlier pd.
        pd = null;
        begin = 1;
        getTeacherList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        // Advanced before sending, and neither failure callback puts it back.
        begin++;
        getTeacherList();
    }
}
