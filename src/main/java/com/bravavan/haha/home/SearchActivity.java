/*
 * Searches products by keyword and keeps a comma-separated search history in preferences. A
 * keyword comes from the IME search action on the text field, which also records it in history, or
 * from a tapped LineBreakLayout entry, which does not. Either way keyStr is set, begin is reset to
 * 1 and search is called. search posts the keyword, the page and a fixed OP to Const.BASE_URL,
 * parses each array element with Gson, and fills productList for AdapterHomeProject. Refresh and
 * load-more resend keyStr with a changed page, and the clear-history click asks for confirmation
 * before emptying the stored history.
 */
package com.bravavan.haha.home;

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
import com.bravavan.haha.adapter.AdapterHomeProject;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.ProductResponse;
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

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	// 数据
	private int begin = 1;
	/**
	 * Last submitted keyword; onRefresh and onLoadMore resend it, and it is null until the first
	 * search.
	 */
	private String keyStr;
	private List<ProductResponse> productList;
	// 界面
	private EditText etSearch;
	private XListView listView;
	private LineBreakLayout lineBreakLayout;
	private AdapterHomeProject adapterHomeProject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_search);
		findViewsInit();
	}

	private void findViewsInit() {
		setTitles("搜索");
		setRightMenu("清空记录");
		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 判断是否点击搜索
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) etSearch
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden through the focused view's window token before the
					// keyword is checked.
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// 判空
					keyStr = etSearch.getText().toString().trim();
					// Blank input only shows a toast; the action is still reported as handled.
					if (Utils.isEmpty(keyStr)) {
						Utils.showToast(SearchActivity.this, "请输入搜索关键字");
					} else {
						// 保存记录
						StringBuffer stringBuffer = new StringBuffer();
						// History is one comma-joined string. Example: with "a,b" stored, the
						// keyword "c" saves "a,b,c", while "b" is already in the split list, so
						// "a,b" is saved unchanged.
						String oldStr = preferences.getProductHistory();
						if (Utils.isEmpty(oldStr)) {
							// 本地无记录
							stringBuffer.append(keyStr);
						} else {
							// 有记录
							stringBuffer.append(oldStr);
							List<String> historyList = Arrays.asList(oldStr
									.split(","));
							if (!historyList.contains(keyStr)) {
								stringBuffer.append(",");
								stringBuffer.append(keyStr);
							}
						}
						// The LineBreakLayout is not updated here; it is filled from preferences
						// only in findViewsInit.
						preferences.setProductHistory(stringBuffer.toString());
						// 搜索
						begin = 1;
						search();
					}
					// Returning true consumes the search action; other editor actions return
					// false, so default handling continues.
					return true;
				}
				return false;
			}
		});
		listView = (XListView) findViewById(R.id.lv_search_list);
		productList = new ArrayList<ProductResponse>();
		adapterHomeProject = new AdapterHomeProject(this, productList);
		listView.setAdapter(adapterHomeProject);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		lineBreakLayout = (LineBreakLayout) findViewById(R.id.lbl_search_history);
		// 设置历史记录
		if (Utils.isEmpty(preferences.getProductHistory())) {
			lineBreakLayout.setVisibility(View.GONE);
		} else {
			lineBreakLayout.setVisibility(View.VISIBLE);
			lineBreakLayout.setHistory(preferences.getProductHistory().split(
					","));
		}
		lineBreakLayout
				.setOnClickListener(new LineBreakLayout.OnClickListener() {

					@Override
					public void onClick(String keyWord) {
						// A tapped history entry is searched directly without rewriting history.
						keyStr = keyWord;
						begin = 1;
						search();
					}
				});
	}

	/**
	 * The keyword goes under a lower-case "key" parameter, while OP and PAGE are upper-case; all
	 * three are sent for every page.
	 */
	protected void search() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", keyStr);
		map.put("OP", "5555");
		map.put("PAGE", String.valueOf(begin));
		AsynHttpRequest
				.httpPost(
						pd,
						this,
						Const.BASE_URL,
						map,
						JSONArray.class,
						new JsonHttpRepSuccessListener<JSONArray>() {

							@Override
							public void onRequestSuccess(JSONArray obj,
									String descript) {
								try {
									// 回调数据
									int size = obj.length();
									// The history row is hidden once the first page of a search
									// returns at least one result; an empty first page leaves it
									// as it was.
									if (size > 0 && begin == 1) {
										lineBreakLayout.setVisibility(View.GONE);
									}
									Utils.onLoad(true, size, listView);
									// 提交数据
									if (begin == 1) {
										// Page 1 replaces the rows; later pages append.
										productList.clear();
									}
									for (int i = 0; i < size; i++) {
										JSONObject jsonObject = obj
												.getJSONObject(i);
										ProductResponse productResponse = new Gson()
												.fromJson(jsonObject.toString()
														.trim(),
														ProductResponse.class);
										productList.add(productResponse);
									}
									adapterHomeProject.notifyDataSetChanged();
									// The empty view is attached only after a successful response.
									listView.setEmptyView(findViewById(R.id.empty));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onRequestFail(String status,
									String descript) {
								Utils.showToast(SearchActivity.this, descript);
								// Unlike the other lists, neither failure callback here changes
								// begin.
								Utils.onLoad(false, 0, listView);
							}

						},
						new JsonHttpRepFailListener() {

							@Override
							public void onError(boolean isNoNet,
									int httpStatusCode, byte[] rawData,
									Map<String, String> httpHeaders) {
								Utils.showToast(SearchActivity.this,
										"请求失败或解析数据错误");
								Utils.onLoad(false, 0, listView);
							}
						});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every result opens ProductDetailsActivity, whatever its TYPETO.
		ProductResponse productResponse = (ProductResponse) parent
				.getItemAtPosition(position);
		startActivity(new Intent(this, ProductDetailsActivity.class).putExtra(
				"pid", productResponse.ID));
	}

	@Override
	public void onRefresh() {
		pd = null;
		begin = 1;
		// Reruns the last keyword from page 1.
		search();
	}

	@Override
	public void onLoadMore() {
		pd = null;
		begin++;
		// Requests the next page of the same keyword.
		search();
	}

	/**
	 * 清空搜索历史记录初始化
	 */
	private void showClearDialog() {
		ShowTipDialog showTipDialog = new ShowTipDialog(this);
		showTipDialog.setTitle("提示");
		showTipDialog.setMessage("确定要清空搜索记录吗？");
		showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {

			// Cancel does nothing; only confirm empties the stored history.
			@Override
			public void onCancel() {

			}
		});
		showTipDialog
				.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {

					@Override
					public void onConfirm() {
						// The stored history is overwritten and the row hidden at once, without
						// recreating the activity.
						preferences.setProductHistory("");
						lineBreakLayout.setVisibility(View.GONE);
					}
				});
		showTipDialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 清空搜索历史记录
		case R.id.flayout_view_title:
			showClearDialog();
			break;
		default:
			break;
		}
	}

}
