/*
 * Refund screen for an order. It always lets the user write a refund reason and post it, and when
 * the "status" extra is above 5 it also fetches the refund's progress on launch and highlights one
 * of four steps. Intent extras drive both requests: "ocode" is sent as the order code in both,
 * "typeTo" and "gid" go only with the submission, and "qm" goes only with the progress query.
 * onCreate must call findViewsInit before tkStatus, because that is where status is read and the
 * step views are bound. Both requests show server failures and transport or parse errors as
 * toasts.
 */
package com.bravavan.haha.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.TkResponse;
import com.bravavan.haha.tools.Utils;

import java.util.HashMap;
import java.util.Map;
import com.bravavan.haha.net.Const;

public class TKActivity extends BaseActivity {

	/**
	 * Read from the "status" extra and -1 when the extra is absent, so the progress query in
	 * onCreate runs only for values 6 and up.
	 */
	private int status;
	/**
	 * Sent as REFUNDTYPE with the submission; a missing extra is sent as the string "-1".
	 */
	private int typeTo;
	/**
	 * Sent as GROUPID with the submission.
	 */
	private String gid;
	private EditText etContent;
	private CheckBox cbRule;
	/**
	 * tvOne to tvFour are the four step markers; after a progress response the current step
	 * carries the yellow circle as its top drawable and the others the grey one.
	 */
	private TextView tvOne;
	private TextView tvTwo;
	private TextView tvThree;
	private TextView tvFour;
	/**
	 * layoutOne to layoutFour are the per-step panels; each branch of the progress handler shows
	 * one of them and hides the other three.
	 */
	private LinearLayout layoutOne;
	private LinearLayout layoutTwo;
	private LinearLayout layoutThree;
	private LinearLayout layoutFour;
	/**
	 * tvTextOne is filled by the fallback branch, tvTextTwo by the "1" and "2" branches, and
	 * tvTextThree by the "3" branch.
	 */
	private TextView tvTextOne;
	private TextView tvTextTwo;
	private TextView tvTextThree;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_tk);
		findViewsInit();
		if (status > 5) {
			tkStatus();//刷新处理状态
		}
	}

	public void findViewsInit() {
		setTitles("退款");
		status = getIntent().getIntExtra("status", -1);//传值判断显示状态
		typeTo = getIntent().getIntExtra("typeTo", -1);
		gid = getIntent().getStringExtra("gid");
		etContent = (EditText) findViewById(R.id.et_tk_content);
		cbRule = (CheckBox) findViewById(R.id.cb_tk_rule);
		findViewById(R.id.btn_tk_submit).setOnClickListener(this);
		//处理进度状态
		tvOne = (TextView) findViewById(R.id.tv_tk_one);
		tvTwo = (TextView) findViewById(R.id.tv_tk_two);
		tvThree = (TextView) findViewById(R.id.tv_tk_three);
		tvFour = (TextView) findViewById(R.id.tv_tk_four);
		layoutOne = (LinearLayout) findViewById(R.id.layout_tk_one);
		layoutTwo = (LinearLayout) findViewById(R.id.layout_tk_two);
		layoutThree = (LinearLayout) findViewById(R.id.layout_tk_three);
		layoutFour = (LinearLayout) findViewById(R.id.layout_tk_four);
		tvTextOne = (TextView) findViewById(R.id.tv_tk_amount_plan);
		tvTextTwo = (TextView) findViewById(R.id.tv_tk_amount);
		tvTextThree = (TextView) findViewById(R.id.tv_tk_reason);
	}

	/**
	 * Checks the reason in a fixed order: non-empty, then length, then the rule checkbox. It stops
	 * at the first failure with a single toast, so only a reason that passes all three is posted.
	 * Length counts the characters of the trimmed text: 19 characters padded with spaces are
	 * rejected, and 20 pass.
	 */
	protected void tk() {
		String contentStr = etContent.getText().toString().trim();
		if (Utils.isEmpty(contentStr)) {
			Utils.showToast(TKActivity.this, "请输入退款理由");
		} else if (contentStr.length() < 20) {
			Utils.showToast(TKActivity.this, "退款理由必须是20字以上");
		} else if (!cbRule.isChecked()) {
			Utils.showToast(TKActivity.this, "请阅读并同意《退款规则》");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("OP", "5584");
			map.put("ORDERCODE", getIntent().getStringExtra("ocode"));
			map.put("REFUNDBZ", contentStr);//退款理由
			map.put("REFUNDTYPE", String.valueOf(typeTo));
			map.put("GROUPID", gid);
			// The call is asynchronous: tk returns at once and the outcome arrives in one of the
			// listeners below.
			AsynHttpRequest.httpPost(null, TKActivity.this, Const.BASE_URL, map, BaseResponse.class,
					new JsonHttpRepSuccessListener<BaseResponse>() {
						@Override
						public void onRequestSuccess(BaseResponse base, String descript) {
							try {
								Utils.showToast(TKActivity.this, descript);
								// RESULT_OK lets the caller tell a refund was submitted.
								// The screen closes only on success; on failure the typed reason
								// stays.
								setResult(RESULT_OK);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onRequestFail(String status, String descript) {
							Utils.showToast(TKActivity.this, descript);
						}
					}, new JsonHttpRepFailListener() {
						@Override
						public void onError(boolean isNoNet, int httpStatusCode,byte[] rawData, Map<String, String> httpHeaders) {
							Utils.showToast(TKActivity.this, "请求失败或解析数据错误");
						}
					});
		}
	}

	/**
	 * Queries the refund progress and maps REFUNDSTATUS to a step. "0" highlights step two; "1"
	 * and "2" both highlight step three, with fee text or reason text; "3" highlights step four;
	 * any other value highlights step one with the planned fee. Every branch sets all four icons
	 * and all four panels, so the result does not depend on what was shown before.
	 */
	protected void tkStatus() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "5586");
		map.put("ORDERCODE", getIntent().getStringExtra("ocode"));
		String qm = getIntent().getStringExtra("qm");
		// CODE is added only when the "qm" extra is non-empty.
		if (!Utils.isEmpty(qm)) {
			map.put("CODE", qm);
		}
		AsynHttpRequest.httpPost(null, TKActivity.this, Const.BASE_URL, map, TkResponse.class,
				new JsonHttpRepSuccessListener<TkResponse>() {
					@Override
					public void onRequestSuccess(TkResponse obj, String descript) {
						try {
							// Any exception while reading the response or updating views is caught
							// below and only printed; views not yet reached keep their current
							// state.
							if (obj.REFUNDSTATUS.equals("0")) {
								tvOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								tvTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_yellow_circle_2x, 0, 0);
								tvThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								tvFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								layoutOne.setVisibility(View.GONE);
								layoutTwo.setVisibility(View.VISIBLE);
								layoutThree.setVisibility(View.GONE);
								layoutFour.setVisibility(View.GONE);
							} else if (obj.REFUNDSTATUS.equals("1")) {
								tvOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								tvTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								tvThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_yellow_circle_2x, 0, 0);
								tvFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								layoutOne.setVisibility(View.GONE);
								layoutTwo.setVisibility(View.GONE);
								layoutThree.setVisibility(View.VISIBLE);
								layoutFour.setVisibility(View.GONE);
								//显示退款金额
								tvTextTwo.setText(String.format(getString(R.string.tk_text2), obj.REFUNDFEE));
							} else if (obj.REFUNDSTATUS.equals("2")) {
								tvOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								tvTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								tvThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_yellow_circle_2x, 0, 0);
								tvFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								layoutOne.setVisibility(View.GONE);
								layoutTwo.setVisibility(View.GONE);
								layoutThree.setVisibility(View.VISIBLE);
								layoutFour.setVisibility(View.GONE);
								// Same step and panel as status "1", but tvTextTwo shows REFUNDBZ
								// through tk_text3 instead of the fee.
								tvTextTwo.setText(String.format(getString(R.string.tk_text3), obj.REFUNDBZ));
							} else if (obj.REFUNDSTATUS.equals("3")) {
								tvOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								tvTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								tvThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								tvFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_yellow_circle_2x, 0, 0);
								layoutOne.setVisibility(View.GONE);
								layoutTwo.setVisibility(View.GONE);
								layoutThree.setVisibility(View.GONE);
								layoutFour.setVisibility(View.VISIBLE);
								// Status "3" writes the fee into tvTextThree rather than
								// tvTextTwo.
								tvTextThree.setText(String.format(getString(R.string.tk_text2), obj.REFUNDFEE));
							} else {
								tvOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_yellow_circle_2x, 0, 0);
								tvTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								tvThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								tvFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refound_gray_circle_2x, 0, 0);
								layoutOne.setVisibility(View.VISIBLE);
								layoutTwo.setVisibility(View.GONE);
								layoutThree.setVisibility(View.GONE);
								layoutFour.setVisibility(View.GONE);
								// Any status outside "0" to "3" lands here and shows REFUNDFEE
								// through tk_text in step one's panel.
								tvTextOne.setText(String.format(getString(R.string.tk_text),obj.REFUNDFEE));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onRequestFail(String status, String descript) {
						Utils.showToast(TKActivity.this, descript);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(TKActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every click; only the submit button is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_tk_submit:
			tk();
			break;
		default:
			break;
		}

	}

}
