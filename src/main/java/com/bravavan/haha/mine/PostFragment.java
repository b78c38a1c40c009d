/*
 * Shows the server's post list page by page in an XListView and opens a post's details when a row
 * is tapped. onCreateView inflates once, binds postList to the adapter and requests page 1.
 * Pull-to-refresh resets begin to 1, and load-more advances it; both then call getPostList again.
 * The success callback parses each array item into postList, and a failed request steps begin
 * back.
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

@SuppressLint("InflateParams")
public class PostFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private View view;
	private List<PostResponse> postList;
	private AdapterDiscovery adapterDiscovery;
	private XListView xListView;
	/**
	 * Sent as PAGE on every request. onRefresh, onLoadMore and the failure callbacks change it,
	 * and it never drops below 1.
	 */
	protected int begin = 1;// 起始页

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field. When the fragment's view is created again, the
		// same tree is returned and page 1 is not requested a second time.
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
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
	}

	protected void getPostList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "1016");
		map.put("TYPE", "1");// 0-产品，1-帖子
		map.put("PAGE", String.valueOf(begin));
		AsynHttpRequest.httpPost(pd, activity,
				Const.BASE_URL, map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							int size = obj.length();
							Utils.onLoad(true, size, xListView);
							// Page 1, from the first load or a refresh, replaces the rows, while
							// later pages append. For example, 10 rows on page 1 plus 10 on page 2
							// gives 20.
							if (begin == 1) {
								postList.clear();
							}
							JSONObject jsonObject;
							PostResponse postResponse;
							for (int i = 0; i < size; i++) {
								jsonObject = obj.getJSONObject(i);
								postResponse = new Gson()
									.fromJson(jsonObject.toString().trim(),PostResponse.class);
								postList.add(postResponse);
							}
							adapterDiscovery.notifyDataSetChanged();
							// The empty view is attached only once a response has arrived, so its
							// placeholder cannot appear while the first page is loading.
							xListView.setEmptyView(view.findViewById(R.id.empty));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript) {
						// This undoes onLoadMore's increment so a retry asks for the same page. A
						// failed load of page 3 leaves begin at 2, and the next load-more asks for
						// 3 again.
						if (begin > 1) {
							begin--;
						}
						Utils.showToast(activity, descript);
						Utils.onLoad(false, 0, xListView);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						if (begin > 1) {
							begin--;
						}
						Utils.showToast(activity, "请求失败或解析数据错误");
						Utils.onLoad(false, 0, xListView);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is looked up through the list itself rather than by indexing postList.
		PostResponse post = (PostResponse) parent.getItemAtPosition(position);
		startActivityForResult(new Intent(activity, PostDetailsActivity.class)
				.putExtra("pid", post.OBJID).putExtra("cid", post.CATEGORYID),1);
	}

	@Override
	public void onRefresh() {
		// pd is cleared, so requests started by list gestures pass null for it.
		pd = null;
		begin = 1;
		getPostList();
	}

	@Override
	public void onLoadMore() {
		pd = null;
		begin++;
		getPostList();
	}
}
