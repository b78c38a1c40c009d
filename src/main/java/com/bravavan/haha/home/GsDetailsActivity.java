/*
 * Shows one supplier's profile and that supplier's tour products in a single scrolling list.
 * onCreate reads the supplier id from the launching intent and builds a header view inside the
 * list. It then fires two independent asynchronous POSTs to the same base URL: op 5562 fills the
 * header, and op 2000 fills one page of products. The field begin is the shared page counter:
 * refresh resets it to 1 so the list is cleared and refilled, while load-more increments it so
 * results are appended. Tapping a product row opens its details page.
 */
package com.bravavan.haha.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterHomeProject;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.GsDetailsResponse;
import com.bravavan.haha.response.ProductResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.CircularImage;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 商家详情
 *
 */
public class GsDetailsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
    private CircularImage ivHead;
	private TextView tvName;
	private TextView tvAddr;
	private TextView tvContent;
	
	/**
	 * Page number sent as PAGE; the value 1 also tells the list response handler to clear old
	 * items first.
	 */
	private int begin =1;
	/**
	 * Sent as SUPPLIERID by both requests, so it must be read before either request is built.
	 */
	private String gsId;
	
	private XListView xListView;//旅游项目列表控件
	private List<ProductResponse> productList;//旅游项目Response类的实例对象集合
	private AdapterHomeProject adapterHomeProject;//旅游项目适配器类的实例对象

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_gs_details);
		// Must run before the two requests because it sets gsId and creates the views their
		// callbacks write to.
		findViewsInit();
		getGsDetails();
		getProductList();
	}
	
	//控件初始化
    private void findViewsInit() {

        setTitles("商家详情");
	    
		//取出商家ID
        gsId = getIntent().getStringExtra("gsId");
        
        //商家信息布局
        View headView = LayoutInflater.from(GsDetailsActivity.this).inflate(R.layout.view_gs_details_head, null);
        //控件初始化   该布局为 项目列表的头布局
        ivHead = (CircularImage)  headView.findViewById(R.id.iv_gs_details_head);// 头像
        tvName = (TextView) headView.findViewById(R.id.tv_gs_details_name);//商家名称
        tvAddr = (TextView)headView.findViewById(R.id.tv_gs_details_addr);//商家地址
        tvContent = (TextView) headView.findViewById(R.id.tv_gs_details_content);//商家简介
        
        //项目列表布局
        xListView = (XListView) findViewById(R.id.xlv_gs_details_project);
        // The adapter keeps this same list instance, so handlers change it in place and notify
        // rather than replacing it.
        productList = new ArrayList<ProductResponse>();
        adapterHomeProject = new AdapterHomeProject(this,productList);
        	
        // The header takes the first row, so that row has no product behind it; onItemClick guards
        // for this.
        xListView.addHeaderView(headView);//添加头部
        xListView.setAdapter(adapterHomeProject);//设置适配器
        xListView.setPullRefreshEnable(true);//启用下拉刷新
        xListView.setXListViewListener(this);//设置列表刷新监听器
        xListView.setPullLoadEnable(false);//关闭上拉加载
        xListView.setOnItemClickListener(this);//设置列表点击事件的监听器
    }
	
    //获取商家详情   头部布局数据
	protected void getGsDetails() {
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("OP", "5562");
	    params.put("SUPPLIERID", gsId);
	    // Passes null where getProductList passes pd.
	    AsynHttpRequest.httpPost(null, GsDetailsActivity.this, Const.BASE_URL,
	    		params, GsDetailsResponse.class, 
	    		new JsonHttpRepSuccessListener<GsDetailsResponse>() {
	    			@Override
	    			public void onRequestSuccess(GsDetailsResponse obj,
	    					String descript) {
	    				// Any exception while filling the header is only printed, leaving the
	    				// views as they were.
	    				try {	    					
	    					tvName.setText(obj.NAME);
	    					tvAddr.setText(obj.ADDRESS);
	    					tvContent.setText(obj.CONTENT);
	    					
	    					Utils.showImage(GsDetailsActivity.this, obj.HEADIMG, R.drawable.no_pic, ivHead);
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}
	    			}
	    			
	    			@Override
	    			public void onRequestFail(String status, String descript) {
	    				Utils.showToast(GsDetailsActivity.this, descript);
	    			}
	    		}, 
	    		new JsonHttpRepFailListener() {
					
					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(GsDetailsActivity.this, "请求失败或解析数据错误");
					}
				});
    }
	 
	//获取商家的项目列表
	protected void getProductList() {
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("PAGE", String.valueOf(begin));
	    params.put("OP", "2000");
	    params.put("SUPPLIERID", gsId);
	    // onRefresh and onLoadMore null pd before calling here, so only the first load from
	    // onCreate passes what pd held.
	    AsynHttpRequest.httpPost(pd, GsDetailsActivity.this, Const.BASE_URL,
	    		params, JSONArray.class, 
	    		new JsonHttpRepSuccessListener<JSONArray>() {
	    			@Override
	    			public void onRequestSuccess(JSONArray obj,String descript) {
	    				try {
	    				    int len = obj.length();
	    					// Receives the returned item count, for example 0 for an empty page.
	    					Utils.onLoad(true, len, xListView);//结束列表加载状态
	    					// For example, a refresh sets begin to 1 and a 10-item reply replaces
	    					// the list with those 10. After a load-more sets begin to 2, the next
	    					// reply is appended instead.
	    					if(begin ==1){
								productList.clear();
							}
							for (int i = 0; i < len; i++) {//解析JSONArray   并添加到项目集合
								JSONObject jsonObject = obj.getJSONObject(i);
							    // Each element is turned back into text and parsed by Gson into
							    // one product.
							    ProductResponse productResponse = new Gson().fromJson(jsonObject.toString().trim(),
			                           ProductResponse.class);
			                   productList.add(productResponse);
							}
							//展示旅游项目数据
							adapterHomeProject.notifyDataSetChanged();
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}
	    			}

	    			@Override
	    			public void onRequestFail(String status, String descript) {
	    				Utils.showToast(GsDetailsActivity.this, descript);
	    				// Ends the loading state with a count of 0 and leaves the list and begin
	    				// unchanged.
	    				Utils.onLoad(false, 0, xListView);
	    			}
	    		}, 
	    		new JsonHttpRepFailListener() {
					
					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						
						Utils.showToast(GsDetailsActivity.this, "请求失败或解析数据错误");
						Utils.onLoad(false, 0, xListView);
					}
				});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	    //项目详情
	    ProductResponse productResponse = (ProductResponse)parent.getItemAtPosition(position);
	    //头部布局没有对应的项目数据
	    if (productResponse == null) {
	        // A null item means the header row was tapped.
	        return;
	    }
        // The details page receives the product id under the key "pid".
        startActivity(new Intent(GsDetailsActivity.this,
                ProductDetailsActivity.class).putExtra("pid", productResponse.ID));
	}
	
	//下拉刷新
	@Override
	public void onRefresh() {
		pd = null;
		// Resetting to 1 makes the next response clear the list before adding items.
		begin=1;
		getProductList();
	}
	//上拉加载更多
	@Override
	public void onLoadMore() {
		pd = null;
		// Advancing the page makes the next response append rather than clear.
		begin=begin+1;
		getProductList();
	}

}
