/*
 * Shows a paged product list for a category passed in the launching Intent, fetched by POST to
 * Const.BASE_URL and rendered by AdapterHomeProject in an XListView. The fields begin, priceSort,
 * saleSort, minAge and maxAge are shared state. The sort tabs and the age dialog change them, then
 * refreshData resets begin to 1, and getProductList reads them all into the request.
 * Pull-to-refresh and load-more set begin and then call the same request. The success callback
 * replaces the rows on page 1 and appends them otherwise, while both failure callbacks step back a
 * load-more page. Tapping a row opens one of two detail screens, chosen by the item's TYPETO.
 */
package com.bravavan.haha.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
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
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 项目列表
 */
public class ProjectListActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	// 数据
	private int begin = 1;
	/**
	 * Backing list shared with adapterHomeProject; it is cleared and refilled in place, so the
	 * adapter keeps seeing the same instance.
	 */
	private List<ProductResponse> productList;
	/**
	 * Category id from the Intent extra "cid"; it is sent as CATEGORYID unless the "index" extra
	 * is "5".
	 */
	private String cid;
	// 界面
	private XListView xListView;
	private AdapterHomeProject adapterHomeProject;
	private TextView tvDefault;
	private TextView tvPrice;
	private TextView tvSale;
	private TextView tvFilter;

	// 价格、销量排序初始状态
	private int priceIcon = R.drawable.sort_false;
	/**
	 * Each icon field also holds its tab's state: sort_false means off, sort_true_left pairs with
	 * the sort value "1", and sort_true_right pairs with "2".
	 */
	private int saleIcon = R.drawable.sort_false;

	// 排序，筛选所需参数
	private String priceSort = "";
	/**
	 * An empty string means the parameter is unset; all four are still put into every request,
	 * empty or not.
	 */
	private String saleSort = "";
	private String minAge = "";
	private String maxAge = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_project_list);
		// The views and productList must exist before the first request, because the callbacks
		// write into productList and xListView.
		findViewsInit();
		getProductList();
	}

	private void findViewsInit() {
		setTitles(getIntent().getStringExtra("title"));
		cid = getIntent().getStringExtra("cid");
		xListView = (XListView) findViewById(R.id.xlv_project_list);
		productList = new ArrayList<ProductResponse>();
		adapterHomeProject = new AdapterHomeProject(this, productList);
		xListView.setAdapter(adapterHomeProject);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
		// 默认排序
		findViewById(R.id.flayout_project_list_default_sort)
				.setOnClickListener(this);
		// 价格排序
		findViewById(R.id.flayout_project_list_price_sort)
				.setOnClickListener(this);
		// 销量排序
		findViewById(R.id.flayout_project_list_sale_sort).setOnClickListener(
				this);
		// 筛选
		findViewById(R.id.flayout_project_list_filter).setOnClickListener(this);
		tvDefault = (TextView) findViewById(R.id.tv_project_list_default_sort);
		tvPrice = (TextView) findViewById(R.id.tv_project_list_price_sort);
		tvSale = (TextView) findViewById(R.id.tv_project_list_sale_sort);
		tvFilter = (TextView) findViewById(R.id.tv_project_list_filter);
	}

	/**
	 * Builds the request from the current state. Example: on a fresh screen after one tap on the
	 * price tab, PAGE is "1", PRICESORT is "1", and SALESORT, MINAGE and MAXAGE are "".
	 */
	protected void getProductList() {
		String index = getIntent().getStringExtra("index");
		Map<String, String> map = new HashMap<String, String>();
		map.put("PAGE", String.valueOf(begin));
		// When the "index" extra equals "5", a different OP code is sent and CATEGORYID is left
		// out; a missing or other index uses the category query. Utils.isEmpty is checked first,
		// so a null index never reaches equals.
		map.put("OP", (!Utils.isEmpty(index) && index.equals("5")) ? "5583"
				: "2000");
		if (Utils.isEmpty(index) || !index.equals("5")) {
			map.put("CATEGORYID", cid);
		}
		map.put("PRICESORT", priceSort);
		map.put("SALESORT", saleSort);
		map.put("MINAGE", minAge);
		map.put("MAXAGE", maxAge);
		// pd is inherited from BaseActivity; onRefresh and onLoadMore set it to null before
		// calling here, while the first load and tab changes pass it as it stands.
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
									// The row count of this page goes to Utils.onLoad with the
									// success flag; both failure paths pass false and 0 instead.
									Utils.onLoad(true, size, xListView);
									// 提交数据
									if (begin == 1) {
										// Page 1 replaces the current rows; later pages are
										// appended to them.
										productList.clear();
									}
									for (int i = 0; i < size; i++) {
										JSONObject jsonObject = obj
												.getJSONObject(i);
										// Each array element is turned back into a JSON string and
										// parsed by Gson into a ProductResponse.
										ProductResponse productResponse = new Gson()
												.fromJson(jsonObject.toString()
														.trim(),
														ProductResponse.class);
										productList.add(productResponse);
									}
									adapterHomeProject.notifyDataSetChanged();
									// The empty view is attached only after a successful response,
									// so it is not shown while the first request is still pending.
									xListView
											.setEmptyView(findViewById(R.id.empty));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onRequestFail(String status,
									String descript) {
								Utils.showToast(ProjectListActivity.this,
										descript);
								Utils.onLoad(false, 0, xListView);
								// A failed load-more undoes its increment, so the next attempt
								// asks for the same page; begin never drops below 1.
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
								Utils.showToast(ProjectListActivity.this,
										"请求失败或解析数据错误");
								Utils.onLoad(false, 0, xListView);
								// Same page rollback as onRequestFail, here for transport or
								// parsing errors.
								if (begin > 1) {
									begin--;
								}
							}
						});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ProductResponse productResponse = (ProductResponse) parent
				.getItemAtPosition(position);
		// TYPETO "0" opens ProductDetailsActivity and any other value opens
		// ProductDetailsPWActivity; both receive the item's ID as "pid".
		if (productResponse.TYPETO.equals("0")) {
			startActivity(new Intent(this, ProductDetailsActivity.class)
					.putExtra("pid", productResponse.ID));
		} else {
			startActivity(new Intent(this, ProductDetailsPWActivity.class)
					.putExtra("pid", productResponse.ID));
		}
	}

	@Override
	public void onRefresh() {
		pd = null;
		// Back to page 1, so the success callback clears the list before adding rows.
		begin = 1;
		getProductList();
	}

	@Override
	public void onLoadMore() {
		pd = null;
		// Advanced before the request; both failure callbacks decrement it again.
		begin++;
		getProductList();
	}

	/**
	 * 默认排序-点亮
	 */
	private void setDefaultTrue() {
		// Selecting the default tab also empties every sort and age value, so the next request
		// sends all four parameters empty.
		tvDefault.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.default_sort_true, 0);
		priceSort = "";
		saleSort = "";
		minAge = "";
		maxAge = "";
	}

	/**
	 * 默认排序-熄灭
	 */
	private void setDefaultFalse() {
		tvDefault.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.default_sort_false, 0);
	}

	/**
	 * 价格排序-点亮
	 */
	private void setPriceTrue() {
		// 熄灭 向上点亮
		if (priceIcon == R.drawable.sort_false
				|| priceIcon == R.drawable.sort_true_right) {
			// The tab cycles by icon: sort_false or sort_true_right goes to sort_true_left with
			// PRICESORT "1", and sort_true_left goes to sort_true_right with "2". Repeated taps
			// therefore give "1", "2", "1", "2".
			priceIcon = R.drawable.sort_true_left;
			priceSort = "1";
		} else if (priceIcon == R.drawable.sort_true_left) {
			// 向上点亮 向下点亮
			priceIcon = R.drawable.sort_true_right;
			priceSort = "2";
		}
		tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, priceIcon, 0);
	}

	/**
	 * 价格排序-熄灭
	 */
	private void setPriceFalse() {
		// priceSort is not cleared here; onClick calls this only after setDefaultTrue, which has
		// already emptied it.
		priceIcon = R.drawable.sort_false;
		tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, priceIcon, 0);
	}

	/**
	 * 销量排序-点亮
	 */
	private void setSaleTrue() {
		// 熄灭 向上点亮
		if (saleIcon == R.drawable.sort_false
				|| saleIcon == R.drawable.sort_true_right) {
			// Same three-state cycle as setPriceTrue, driving saleSort instead.
			saleIcon = R.drawable.sort_true_left;
			saleSort = "1";
		} else if (saleIcon == R.drawable.sort_true_left) {
			// 向上点亮 向下点亮
			saleIcon = R.drawable.sort_true_right;
			saleSort = "2";
		}
		tvSale.setCompoundDrawablesWithIntrinsicBounds(0, 0, saleIcon, 0);
	}

	/**
	 * 销量排序-熄灭
	 */
	private void setSaleFalse() {
		// Like setPriceFalse, this resets only the icon and leaves saleSort to setDefaultTrue.
		saleIcon = R.drawable.sort_false;
		tvSale.setCompoundDrawablesWithIntrinsicBounds(0, 0, saleIcon, 0);
	}

	/**
	 * 筛选-点亮
	 */
	private void setFilterTrue() {
		tvFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.filter_true, 0);
	}

	/**
	 * 筛选-熄灭
	 */
	private void setFilterFalse() {
		tvFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.filter_false, 0);
	}

	/**
	 * 筛选
	 */
	public void showFilterDialog() {
		View view = getLayoutInflater().inflate(R.layout.view_filter, null);
		final EditText etMin = (EditText) view
				.findViewById(R.id.et_view_input_min);
		// Number input limits the keyboard to digits; the values are still passed on as strings.
		etMin.setInputType(InputType.TYPE_CLASS_NUMBER);
		final EditText etMax = (EditText) view
				.findViewById(R.id.et_view_input_max);
		etMax.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The apply action is on the negative button, and no positive button is set.
		new AlertDialog.Builder(this)
				.setTitle("请输入筛选年龄段").setView(view)
				.setNegativeButton("筛选", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String minStr = etMin.getText().toString().trim();
						String maxStr = etMax.getText().toString().trim();
						// Ages are stored only when both fields are non-empty; otherwise a toast
						// is shown and the filter state is left unchanged.
						if (Utils.isEmpty(minStr)) {
							Utils.showToast(ProjectListActivity.this, "请输入最小年龄");
						} else if (Utils.isEmpty(maxStr)) {
							Utils.showToast(ProjectListActivity.this, "请输入最大年龄");
						} else {
							minAge = minStr;
							maxAge = maxStr;
							// Applying a filter dims the default tab but keeps any active price or
							// sale sort.
							setDefaultFalse();
							setFilterTrue();
							refreshData();
						}
					}
				}).show();
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		begin = 1;
		getProductList();
		// The list scrolls to the top at once, before the new response arrives.
		xListView.setSelection(0);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's onClick runs first for every click.
		super.onClick(v);
		switch (v.getId()) {
		// 默认
		case R.id.flayout_project_list_default_sort:
			// Default resets every tab icon and all sort and filter values before reloading page
			// 1.
			setDefaultTrue();
			setPriceFalse();
			setSaleFalse();
			setFilterFalse();
			refreshData();
			break;
		// 价格
		case R.id.flayout_project_list_price_sort:
			setDefaultFalse();
			// The price tab leaves the sale icon and saleSort as they are, so both sort parameters
			// may be sent together.
			setPriceTrue();
			refreshData();
			break;
		// 销量
		case R.id.flayout_project_list_sale_sort:
			setDefaultFalse();
			setSaleTrue();
			refreshData();
			break;
		// 筛选
		case R.id.flayout_project_list_filter:
			showFilterDialog();
			break;
		default:
			break;
		}
	}

}
