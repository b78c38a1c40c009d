/*
 * Shows a paged sales list for the product whose id arrives in the "pid" Intent extra. getSaleList
 * posts the product id, the page and a fixed OP to Const.BASE_URL and parses the reply into
 * SaleBaseResponse. Its data list is copied into saleList, which AdapterSale renders in the
 * XListView. onRefresh and onLoadMore move the shared begin counter before calling getSaleList.
 * Page 1 replaces the rows and later pages append, while either failure path steps begin back
 * after a load-more.
 */
package com.bravavan.haha.home;

import android.os.Bundle;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterSale;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.SaleBaseResponse;
import com.bravavan.haha.response.SaleResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravavan.haha.net.Const;

/**
 * 累计销售界面
 */
public class SaleListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	// 数据
	private int begin = 1;
	/**
	 * The same list instance is given to AdapterSale; it is only cleared and appended to, never
	 * replaced.
	 */
	private List<SaleResponse> saleList;
	// 界面
	private XListView xListView;
	private AdapterSale adapterSale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_sale_list);
		findViewsInit();
		getSaleList();
	}

	private void findViewsInit() {
		setTitles("累计销售");
		xListView = (XListView) findViewById(R.id.xlv_sale_list);
		saleList = new ArrayList<SaleResponse>();
		adapterSale = new AdapterSale(this, saleList);
		xListView.setAdapter(adapterSale);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
	}

	protected void getSaleList() {
		Map<String, String> map = new HashMap<String, String>();
		// pid is read from the Intent on each call, so every page queries the same product.
		map.put("PRODUCTID", getIntent().getStringExtra("pid"));
		map.put("PAGE", String.valueOf(begin));
		map.put("OP", "4006");
		AsynHttpRequest
				.httpPost(
						pd,
						this,
						Const.BASE_URL,
						map,
						SaleBaseResponse.class,
						new JsonHttpRepSuccessListener<SaleBaseResponse>() {

							@Override
							public void onRequestSuccess(SaleBaseResponse obj,
									String descript) {
								try {
									// 回调数据
									int size = obj.data.size();
									// The row count of this page goes to Utils.onLoad together
									// with the success flag.
									Utils.onLoad(true, size, xListView);
									// 提交数据
									if (begin == 1) {
										saleList.clear();
									}
									// On page 1 the clear above makes this a replacement; for
									// begin > 1 the rows of earlier pages are kept.
									saleList.addAll(obj.data);
									adapterSale.notifyDataSetChanged();
									xListView.setEmptyView(findViewById(R.id.empty));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onRequestFail(String status,
									String descript) {
								Utils.showToast(SaleListActivity.this, descript);
								Utils.onLoad(false, 0, xListView);
								// Undoes a failed load-more, so a retry asks for the same page;
								// begin stays at least 1.
								if (begin > 1) {
									begin--;
								}
							}

						},
						new JsonHttpRepFailListener() {

							@Override
							public void onError(boolean isNoNet,
									int httpStatusCode, byte[] rawData,
									Map<String, String> httpHeaders) {
								Utils.showToast(SaleListActivity.this,
										"请求失败或解析数据错误");
								Utils.onLoad(false, 0, xListView);
								// Same rollback for transport or parsing errors.
								if (begin > 1) {
									begin--;
								}
							}
						});
	}

	@Override
	public void onRefresh() {
		pd = null;
		// Going back to page 1 makes the next success replace the list.
		begin = 1;
		getSaleList();
	}

	@Override
	public void onLoadMore() {
		pd = null;
		// Incremented before the request; the failure handlers decrement it again.
		begin++;
		getSaleList();
	}

}
