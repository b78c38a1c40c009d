/*
 * Builds a home screen from a pull-to-refresh list whose header holds three parts: an
 * auto-advancing banner carousel with radio-button dots, a paged grid of category entries and a
 * paged two-column product grid; a paginated product list sits below the header. onCreateView
 * inflates and wires the views, then fires three independent POST requests whose success callbacks
 * fill the header. Each onResume reloads the first product page, checks for an app update and
 * scans the clipboard for a group-buy invitation. Callbacks share state through the list data, the
 * page counters begin and curIndex, and the banner index mIndex read by a timed runnable. Update
 * packages are fetched with DownloadManager, and a completion receiver checks the package signer
 * before opening the installer.
 */
package com.bravavan.haha.home;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterHomeProject;
import com.bravavan.haha.adapter.GridViewAdapter;
import com.bravavan.haha.adapter.GridViewPWAdapter;
import com.bravavan.haha.adapter.MyPagerAdapter;
import com.bravavan.haha.adapter.ViewPagerAdapter;
import com.bravavan.haha.base.BaseFragment;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.HomeBannerResponse;
import com.bravavan.haha.response.ProductResponse;
import com.bravavan.haha.response.TypeNewResponse;
import com.bravavan.haha.response.VersionResponse;
import com.bravavan.haha.tools.Model;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.AutofitViewPager;
import com.bravavan.haha.view.DecoratorViewPager;
import com.bravavan.haha.view.FixedSpeedScroller;
import com.bravavan.haha.view.ShowTipDialog;
import com.bravavan.haha.view.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint("InflateParams")
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private View view;
	/**
	 * Set true in onResume and false in onPause; the banner runnable reads it so the carousel
	 * moves only while the fragment is resumed, though the runnable keeps rescheduling itself
	 * either way.
	 */
	private boolean isResume = true;
	// 分类菜单
	private ViewPager mPager;
	// 用于存小圆点View
	private LinearLayout mLlDot;
	/**
	 * Number of category pages computed in showPostType; setOvalLayout inflates exactly this many
	 * dots.
	 */
	private int pageCount;
	private LayoutInflater inflater;
	private List<Model> mDatas;
	private List<View> mPagerList;
	/**
	 * Index of the category page whose dot is marked active; the dot listener updates it, and grid
	 * clicks use it to turn a position within a page into an index into listType.
	 */
	private int curIndex = 0;
	private List<TypeNewResponse> listType;
	// 轮播图
	private List<HomeBannerResponse> homeBannerList;
	private DecoratorViewPager viewPager;
	private RadioGroup pointRadioGroup;
	private Handler mHandler = new Handler();
	/**
	 * Next banner page for the runnable to show; it starts at 500, and onPageSelected sets it to
	 * the selected position plus one, so each tick moves one page forward.
	 */
	private int mIndex = 500;
	// 商品列表
	private TextView etSearch;
	private XListView xListView;
	private List<ProductResponse> productList;
	private AdapterHomeProject adapterHomeProject;
	/**
	 * One-based page number sent as PAGE for the product list; refresh and resume reset it to 1
	 * and load-more increments it.
	 */
	private int begin = 1;
	private AutofitViewPager mgvPw;
	/**
	 * Number of four-item pages in the hot-product pager, computed in showPw.
	 */
	private int pageCountPW;
	private List<ProductResponse> pwList;
	private List<View> mPagerListPW;
	/**
	 * Download state set only by downApk and registerDownloadReceiver; a non-null receiver tells
	 * onDestroy there is a download to remove.
	 */
	private BroadcastReceiver broadcastReceiver;
	private DownloadManager downloadManager;
	private long downloadId;
	private File apkFile;
	private LinearLayout llayoutSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached and returned on later calls, so findViewsInit and the three
		// header requests run only the first time this fragment creates its view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home, null);
			findViewsInit(view);
			getHomeBanner();
			getProductType();
			getPWList();
		}

		return view;
	}

	private void findViewsInit(View view) {
		setStatusBarHeight(view);
		View headView = LayoutInflater.from(activity).inflate(R.layout.view_home_head, null);
		homeBannerList = new ArrayList<HomeBannerResponse>();
		viewPager = headView.findViewById(R.id.vp_home);
		pointRadioGroup = headView.findViewById(R.id.rg_home_point);
		int width = Utils.getScreenWidth(activity);
		// Keeps the banner at a 1200:700 aspect ratio of the screen width, e.g. a 1080 px wide
		// screen gives 1080 * 700 / 1200 = 630 px.
		viewPager.getLayoutParams().height = width * 700 / 1200;
		viewPager.setOnPageChangeListener(this);
		// The duration is set on the class before the scroller is applied to the pager, so the
		// value 750 is in place when setViewPagerSpeed runs.
		FixedSpeedScroller.setmDuration(750);
		FixedSpeedScroller.setViewPagerSpeed(viewPager);

		xListView = view.findViewById(R.id.xlv_home_project);
		etSearch = view.findViewById(R.id.et_home_search);
		etSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(activity, SearchActivity.class));
			}
		});
		productList = new ArrayList<ProductResponse>();
		pwList = new ArrayList<ProductResponse>();
		adapterHomeProject = new AdapterHomeProject(activity, productList);

		// The header is added before setAdapter, because a ListView on older platform versions
		// rejects headers added after its adapter is set.
		xListView.addHeaderView(headView);
		xListView.setAdapter(adapterHomeProject);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		// Load-more starts off; each product response passes its success flag and item count to
		// Utils.onLoad together with the list.
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);

		mgvPw = headView.findViewById(R.id.viewpager_home_pw);
		llayoutSearch = view.findViewById(R.id.llayout_view_title);
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The title bar is transparent with a white search box only when the header row is
				// first and its top is exactly 0, meaning the list is fully at the top; any offset
				// switches to the theme blue bar with grey text.
				if (firstVisibleItem == 0) {
					View firstVisibleItemView = xListView.getChildAt(0);
					if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
						// 是第一条置顶
						llayoutSearch.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
						etSearch.setBackgroundResource(R.drawable.home_search_bg);
						etSearch.setTextColor(Color.parseColor("#ffffff"));
						etSearch.setHintTextColor(Color.parseColor("#ffffff"));
						etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_search_icon, 0, 0, 0);
					} else {
						// 其他情况
						llayoutSearch.setBackgroundColor(activity.getResources().getColor(R.color.theme_blue));
						etSearch.setBackgroundResource(R.drawable.home_search_bg_black);
						etSearch.setTextColor(Color.parseColor("#666666"));
						etSearch.setHintTextColor(Color.parseColor("#666666"));
						etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_search_icon_black, 0, 0, 0);
					}
				} else {
					// 其他情况
					llayoutSearch.setBackgroundColor(activity.getResources().getColor(R.color.theme_blue));
					etSearch.setBackgroundResource(R.drawable.home_search_bg_black);
					etSearch.setTextColor(Color.parseColor("#666666"));
					etSearch.setHintTextColor(Color.parseColor("#666666"));
					etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_search_icon_black, 0, 0,
							0);
				}
			}
		});
		
		
		// 分类菜单和小圆点
		mPager = (ViewPager) headView.findViewById(R.id.viewpager);
		mLlDot = (LinearLayout) headView.findViewById(R.id.ll_dot);
		listType = new ArrayList<TypeNewResponse>();
		// 菜单布局
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * 初始化圆点
	 */
	public void setOvalLayout() {
		// Adds one dot per category page, marks the first as active, then moves the active mark
		// whenever the category pager changes page.
		for (int i = 0; i < pageCount; i++) {
			mLlDot.addView(inflater.inflate(R.layout.dot, null));
		}
		// 默认显示第一页
		mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_active);
		// This listener is what keeps curIndex in step with the visible category page; it replaces
		// any listener set earlier on mPager.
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
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 获取新类别
	 */
	protected void getProductType() {
		// Category request; a server-side failure shows the server's description, while a network
		// or parse error shows a fixed message.
		Map<String, String> map = new HashMap<>();
		map.put("OP", "5615");
		AsynHttpRequest.httpPost(null, activity, Const.BASE_URL, map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {
					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							showPostType(obj);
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
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(activity, "请求失败或解析数据错误");
					}
				});
	}

	private void showPostType(JSONArray obj) {
		try {
			// Column count for each category grid, capped at five.
			int showSize = 5;
			if (listType != null)
				listType.clear();

			int size = obj.length();
			// Ten types a page, two rows of five, so pageCount below rounds up: 7 types give
			// ceil(7 / 10) = 1 page, 12 give 2.
			int pageSize = 10;
			for (int i = 0; i < size; i++) {
				JSONObject jsonObj = obj.getJSONObject(i);
				TypeNewResponse postType = new Gson().fromJson(jsonObj.toString().trim(), TypeNewResponse.class);
				listType.add(postType);
			}

			int length = listType.size();
			// 获取总的页数
			mDatas = new ArrayList<Model>();
			for (int i = 0; i < length; i++) {
				mDatas.add(new Model(listType.get(i).NAME, listType.get(i).IMGS));
			}

			pageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize);

			mPagerList = new ArrayList<View>();
			// Fewer than five types use one column per type, e.g. 3 types give 3 columns and 8
			// types give 5.
			showSize = size > 5 ? 5 : size;
			for (int i = 0; i < pageCount; i++) {
				// Each page is its own GridView that receives the full mDatas list along with its
				// page index and the page size of 10.
				GridView gridView = (GridView) inflater.inflate(R.layout.gridview, mPager, false);
				gridView.setNumColumns(showSize);
				gridView.setAdapter(new GridViewAdapter(activity, mDatas, i, pageSize));
				mPagerList.add(gridView);

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Maps a tap to its index in listType, e.g. the third cell on the second
						// page gives 2 + 1 * 10 = 12.
						int pos = position + curIndex * pageSize;
						// A SOEK value of "1" opens ZYActivity with only the title; any other
						// value opens ProjectListActivity with the category id, title and SOEK
						// value.
						if (!listType.get(pos).SOEK.equals("1")) {
							startActivity(new Intent(activity, ProjectListActivity.class)
									.putExtra("cid", listType.get(pos).SMALL_ID)
									.putExtra("title", mDatas.get(pos).getName())
									.putExtra("index", listType.get(pos).SOEK));
						} else {
							startActivity(new Intent(activity, ZYActivity.class).putExtra("title", mDatas.get(pos).getName()));
						}
					}
				});
			}
			mPager.setAdapter(new ViewPagerAdapter(mPagerList));
			LinearLayout.LayoutParams layoutParams;
			// One row of icons gets 96 dp and anything more gets 192 dp, e.g. 4 types fit one row
			// at 96 dp while 7 need two rows at 192 dp.
			if (length <= showSize)
				layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Utils.dp2px(activity, 96));
			else
				layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Utils.dp2px(activity, 192));
			mPager.setLayoutParams(layoutParams);
			// 设置小圆点
			if (length > showSize * 2) {
				mLlDot.setVisibility(View.VISIBLE);
				setOvalLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取首页轮播大图
	 */
	protected void getHomeBanner() {
		Map<String, String> map = new HashMap<>();
		// Banner request, sent with TYPE 0.
		map.put("TYPE", "0");
		map.put("OP", "1011");
		AsynHttpRequest.httpPost(null, activity, Const.BASE_URL, map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {
					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							showBanner(obj);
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
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(activity, "请求失败或解析数据错误");
					}
				});
	}

	private void showBanner(JSONArray obj) {
		try {
			// Old dots and banners are cleared first, so a repeated response replaces them rather
			// than adding to them.
			pointRadioGroup.removeAllViews();
			homeBannerList.clear();
			int size = obj.length();
			// An empty response leaves the pager without an adapter and never starts the
			// auto-advance timer.
			if (size != 0) {
				int padLeft = Utils.dp2px(activity, 5);
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < size; i++) {
					JSONObject jsonObject = obj.getJSONObject(i);
					HomeBannerResponse homeBannerResponse = new Gson().fromJson(jsonObject.toString().trim(), HomeBannerResponse.class);
					homeBannerList.add(homeBannerResponse);

					// Dots are not clickable and only show which banner is current; the left
					// padding of 5 dp spaces them apart.
					RadioButton radioBtn = new RadioButton(activity);
					radioBtn.setClickable(false);
					radioBtn.setBackgroundDrawable(null);
					radioBtn.setPadding(padLeft, 0, 0, 0);
					radioBtn.setButtonDrawable(R.drawable.point_selector);
					pointRadioGroup.addView(radioBtn, p);
				}
				viewPager.setAdapter(new MyPagerAdapter(activity, homeBannerList));
				// Jumps to page 500 before the timer starts; dots are picked by position modulo
				// the banner count, so with 3 banners page 500 marks dot 500 % 3 = 2.
				viewPager.setCurrentItem(mIndex);
				// First auto-advance after 3000 ms; from then on the runnable reschedules itself.
				mHandler.postDelayed(runnable, 3000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取热销商品
	 */
	protected void getPWList() {
		Map<String, String> map = new HashMap<>();
		// Only the first page of hot products is requested; there is no paging for this grid.
		map.put("PAGE", "1");
		map.put("OP", "5583");
		AsynHttpRequest.httpPost(null, activity, Const.BASE_URL, map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {
					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							showPw(obj);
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
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(activity, "请求失败或解析数据错误");
					}
				});
	}

	private void showPw(JSONArray obj) {
		try {
			if (pwList != null)
				pwList.clear();

			int size = obj.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObj = obj.getJSONObject(i);
				ProductResponse productResponse = new Gson().fromJson(jsonObj.toString().trim(), ProductResponse.class);
				pwList.add(productResponse);
			}

			int length = pwList.size();
			// 获取总的页数
			pageCountPW = (int) Math.ceil(pwList.size() * 1.0 / 4);

			mPagerListPW = new ArrayList<View>();
			for (int i = 0; i < pageCountPW; i++) {
				GridView gridView = (GridView) inflater.inflate(R.layout.gridview, mgvPw, false);
				gridView.setVerticalSpacing(Utils.dip2px(activity, 10));
				gridView.setHorizontalSpacing(Utils.dip2px(activity, 10));
				gridView.setNumColumns(2);
				gridView.setAdapter(new GridViewPWAdapter(activity, pwList, i, 4));
				mPagerListPW.add(gridView);

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The page comes from the pager's current item, e.g. the second cell on
						// the second page gives 1 + 1 * 4 = 5.
						int pos = position + mgvPw.getCurrentItem() * 4;
						startActivity(new Intent(activity, ProductDetailsPWActivity.class)
								.putExtra("pid", pwList.get(pos).ID));
					}
				});
			}
			ViewPagerAdapter adapter = new ViewPagerAdapter(mPagerListPW);
			mgvPw.setAdapter(adapter);
			int width = Utils.getScreenWidth(activity);
			LinearLayout.LayoutParams layoutParams;
			// A row is a quarter of the screen width plus 40 dp, and two rows double that and add
			// 30 dp; on a 1080 px screen where 40 dp is 120 px, one row is 270 + 120 = 390 px.
			if (length <= 2)
				layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, width / 4 + Utils.dp2px(activity, 40));
			else
				layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (width / 4 + Utils.dp2px(activity, 40)) * 2 + Utils.dp2px(activity, 30));
			layoutParams.leftMargin = Utils.dp2px(activity, 10);
			layoutParams.rightMargin = Utils.dp2px(activity, 10);
			mgvPw.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
		checkVersion();
		// Reloads the first page each time the fragment resumes, as a pull-to-refresh does.
		begin = 1;
		getProductList();

		// An empty clipboard, a non-text item or text with fewer than three fields throws inside
		// this try and is only logged.
		try {
			ClipboardManager cbm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData.Item item = cbm.getPrimaryClip().getItemAt(0);
			String content = item.getText().toString();
			if (!Utils.isEmpty(content) && content.contains("您的好友邀请您参加") && content.contains("的拼团，复制这条信息后打开淘学亲子")) {
				// Strips the fixed prefix and suffix and splits the rest on '|', so text holding
				// "【A|7|9】" yields name A, group id 7 and product id 9.
				String[] array = content.replace("您的好友邀请您参加【", "").replace("】的拼团，复制这条信息后打开淘学亲子", "").split("\\|");
				String name = array[0];
				String gid = array[1];
				String pid = array[2];
				showGroupInviteDialog(name, cbm, gid, pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both buttons overwrite the clipboard with empty text, so the same invitation is not offered
	 * again on the next resume; confirming opens the product with both ids.
	 */
	private void showGroupInviteDialog(String name, ClipboardManager cbm, String gid, String pid) {
		ShowTipDialog showTipDialog = new ShowTipDialog(activity);
		showTipDialog.setTitle("拼团提示");
		showTipDialog.setMessage("您的好友邀请您参加" + name + "的拼团，点击确定进入拼团购买");
		showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
			@Override
			public void onCancel() {
				ClipData mClipData = ClipData.newPlainText("Label", "");
				cbm.setPrimaryClip(mClipData);
			}
		});
		showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				ClipData mClipData = ClipData.newPlainText("Label", "");
				cbm.setPrimaryClip(mClipData);
				startActivity(new Intent(activity, ProductDetailsActivity.class).putExtra("pid", pid).putExtra("gid", gid));
			}
		});
		showTipDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		isResume = false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Pager positions run past the banner count, so the modulo maps each position back onto a
		// dot.
		RadioButton radioButton = (RadioButton) pointRadioGroup
				.getChildAt(position % homeBannerList.size());
		if (radioButton != null)
			radioButton.setChecked(true);

		// The next page for the runnable is always one past the page just shown, whether the user
		// swiped or the timer moved it.
		mIndex = position;
		mIndex++;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Reschedules itself every 3000 ms for the fragment's lifetime; onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isResume)
				viewPager.setCurrentItem(mIndex);

			mHandler.postDelayed(this, 3000);
		}
	};

	/**
	 * 获取商品列表
	 */
	protected void getProductList() {
		// pd is passed to httpPost; once the list holds items it is cleared, so later calls pass
		// null, as refresh and load-more do.
		if (productList.size() > 0)
			pd = null;

		Map<String, String> map = new HashMap<>();
		map.put("PAGE", String.valueOf(begin));
		map.put("OP", "2000");
		AsynHttpRequest.httpPost(pd, activity, Const.BASE_URL, map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {
					@Override
					public void onRequestSuccess(JSONArray obj, String descript) {
						try {
							// Page 1 replaces the list and any later page is appended; the item
							// count also goes to Utils.onLoad.
							int size = obj.length();
							Utils.onLoad(true, size, xListView);
							if (begin == 1)
								productList.clear();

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
						Utils.showToast(activity, descript);
						Utils.onLoad(false, 0, xListView);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(activity, "请求失败或解析数据错误");
						Utils.onLoad(false, 0, xListView);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Header rows added with addHeaderView(view) yield null here, so taps on them do nothing.
		ProductResponse productResponse = (ProductResponse) adapterView.getItemAtPosition(i);
		if (productResponse == null)
			return;
		startActivity(new Intent(activity, ProductDetailsActivity.class).putExtra("pid", productResponse.ID));
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1, which clears the list when the response arrives.
		pd = null;
		begin = 1;
		getProductList();
	}

	@Override
	public void onLoadMore() {
		// Load-more requests the next page, which is appended on success; begin has already
		// advanced even if that request fails.
		pd = null;
		begin++;
		getProductList();
	}

	/**
	 * 检测版本更新.
	 */
	protected void checkVersion() {
		try {
			// Sends the installed version code; a response carrying DOWNLOADURL is treated as an
			// update offer, and one without it shows nothing.
			final String versionCode = Utils.getVersionCode(activity);
			Map<String, String> map = new HashMap<>();
			map.put("OP", "5579");
			map.put("VERSION", versionCode);
			AsynHttpRequest.httpPost(null, activity, Const.BASE_URL, map, VersionResponse.class,
					new JsonHttpRepSuccessListener<VersionResponse>() {
						@Override
						public void onRequestSuccess(final VersionResponse obj, String descript) {
							if (obj.DOWNLOADURL != null) {
								String content;
								if ("1".equals(obj.APPTYPE))
									content = "淘学亲子有重大更新，必须更新版本才能正常使用！";
								else
									content = "发现新版本，是否立即更新？";

								if (!Utils.isEmpty(obj.CONTENT))
									content += "\n更新内容：\n" + obj.CONTENT;

								// APPTYPE "1" marks a forced update with a dialog that exits the
								// app on cancel; any other value gives a dialog that can be
								// dismissed.
								if ("1".equals(obj.APPTYPE))
									showUpdateDialog(content, obj);
								else
									showOptionalUpdateDialog(content, obj);
							}
						}

						@Override
						public void onRequestFail(String status, String descript) {
							Utils.showToast(activity, descript);
						}
					}, new JsonHttpRepFailListener() {
						@Override
						public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
											Map<String, String> httpHeaders) {
							Utils.showToast(activity, "请求失败或解析数据错误");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling does nothing, and confirming starts the download.
	 */
	private void showOptionalUpdateDialog(String message, final VersionResponse obj) {
		ShowTipDialog showTipDialog = new ShowTipDialog(activity);
		showTipDialog.setTitle("提示");
		showTipDialog.setMessage(message);
		showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
			@Override
			public void onCancel() {
			}
		});
		showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				downApk(obj.DOWNLOADURL);
			}
		});
		showTipDialog.show();
	}

	/**
	 * Cancelling clears the download flag and exits the app through App; confirming sends the user
	 * to the home screen and then starts the download.
	 */
	private void showUpdateDialog(String message, final VersionResponse obj) {
		ShowTipDialog showTipDialog = new ShowTipDialog(activity);
		showTipDialog.setTitle("特别提醒");
		showTipDialog.setMessage(message);
		showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
			@Override
			public void onCancel() {
				Const.isDownloading = false;
				App.getInstance().exit();
			}
		});
		showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				// 隐藏程序
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
				downApk(obj.DOWNLOADURL);
			}
		});
		showTipDialog.show();
	}

	public void downApk(String url) {
		// Const.isDownloading stops a second enqueue while one is pending. It is reset by the
		// matching completion broadcast, by cancelling the forced-update dialog, or in onDestroy,
		// which removes the download.
		if (!Const.isDownloading) {
			Const.isDownloading = true;
			// Restricting the request to Wi-Fi means it waits when only mobile data is available.
			downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			request.setTitle("淘学亲子");
			request.setDescription("正在下载更新文件...");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			//在手机SD卡上创建一个taoxue文件夹
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dirStr = root + File.separator + "taoxue";
			File dir = new File(dirStr);
			if (!dir.exists())
				dir.mkdirs();
			apkFile = new File(dirStr + File.separator + "txqz.apk");
			//设置下载的路径
			request.setDestinationUri(Uri.fromFile(apkFile));

			//将下载任务加入到下载队列，返回一个下载ID
			downloadId = downloadManager.enqueue(request);
			Utils.showToast(activity, "正在下载最新版本，请稍候");
			// A new receiver is registered for each enqueued download and holds that download's
			// id.
			registerDownloadReceiver(downloadId);
		}
	}

	/**
	 * 下载成功，安装包
	 *
	 * @param downloadId 下载ID
	 */
	private void registerDownloadReceiver(final long downloadId) {
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra defaults to -1, which never equals an id returned by enqueue, so
				// such broadcasts are ignored.
				long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (completedId == downloadId) {
					Const.isDownloading = false;
					// The flag is already reset before this check, so after a failed check a later
					// update offer can start a new download.
					if (!isApkFromSameSigner(apkFile)) {
						Utils.showToast(activity, "安装包校验失败，请重新下载");
						return;
					}
					Intent installIntent = new Intent();
					installIntent.setAction(Intent.ACTION_VIEW);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri contentUri = FileProvider.getUriForFile(activity, "com.bravavan.haha.app.provider", apkFile);
						installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
					} else {
						installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					startActivity(installIntent);
				}
			}
		};
		activity.registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Returns true only when the archive parses, declares this app's package name, and has the
	 * same set of signatures as the installed app; any exception returns false.
	 */
	private boolean isApkFromSameSigner(File file) {
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !activity.getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
				return false;
			// Comparing as sets ignores the order of the signatures, e.g. [a, b] equals [b, a].
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// broadcastReceiver is set only after enqueue, so a non-null receiver means downloadId holds a
		// real download. That download is removed and the receiver unregistered together.
		if (broadcastReceiver != null) {
			downloadManager.remove(downloadId);
			Const.isDownloading = false;
			activity.unregisterReceiver(broadcastReceiver);
		}
		// Stops the self-rescheduling banner runnable so it does not outlive the fragment.
		mHandler.removeCallbacks(runnable);
	}
}
