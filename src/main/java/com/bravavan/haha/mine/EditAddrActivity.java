/*
 * Shows a form for one delivery address and saves it to the server. When the intent's "flag" is
 * "update", the form is filled from a GetAddrResponse passed in as "addr"; otherwise it starts
 * empty. The six province, city and district name/code fields come either from that entity or from
 * the SelectAreaActivity result, and submitAddr sends them with the validated form text. Taps on
 * the name and phone fields switch which of the two is focusable, and every other handled click
 * makes both unfocusable. Save and delete both post to Const.BASE_URL and, on success, finish with
 * RESULT_OK.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.GetAddrResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.ShowTipDialog;

import java.util.HashMap;
import java.util.Map;
import com.bravavan.haha.net.Const;

// 修改地址或添加地址界面
public class EditAddrActivity extends BaseActivity
{
	// 收件人姓名、联系电话、详细地址、备注
	private EditText etName, etPhone, etAddr, etRemark;
	// 所属地区
	private TextView tvArea;

	// 接口标记，修改地址传“update”，否则为添加地址
	private String flag;

	// 省市区名称和代码
	private String pName, pCode, cName, cCode, dName, dCode;
	// 从上个页面传递过来的将要用来显示、操作的地址实体数据
	private GetAddrResponse data;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_addr);

		findViewsInit();
	}

	/**
	 * "flag" is read first because it decides the title, whether the delete view is shown and
	 * clickable, and whether data is loaded. In add mode data stays null, which submitAddr relies
	 * on to leave out ADDRESSID.
	 */
	private void findViewsInit()
	{
		flag = getIntent().getStringExtra("flag");
		setRightMenu("保存");

		etName = (EditText)findViewById(R.id.et_edit_addr_name);
		etPhone = (EditText)findViewById(R.id.et_edit_addr_phone);
		tvArea = (TextView)findViewById(R.id.tv_edit_addr_area);
		etAddr = (EditText)findViewById(R.id.et_edit_addr_details);
		etRemark = (EditText)findViewById(R.id.et_edit_addr_remark);

		if ("update".equals(flag))
		{
			setTitles("修改地址");

			// In update mode the intent must carry a Serializable GetAddrResponse under "addr",
			// because its fields are read straight away.
			data = (GetAddrResponse)getIntent().getExtras().getSerializable("addr");

			findViewById(R.id.tv_edit_addr_del).setVisibility(View.VISIBLE);
			// Only update mode registers this listener. It is this class's path to showDelDialog
			// and delAddr, both of which need data.
			findViewById(R.id.tv_edit_addr_del).setOnClickListener(this);

			etName.setText(data.CONTACTNAME);
			etPhone.setText(data.PHONE);
			tvArea.setText(data.PROVINCENAME + data.CITYNAME + data.AREANAME);
			etAddr.setText(data.ADDRESS);
			etRemark.setText(data.NOTE);

			// Copying the area fields from the entity lets an update be saved without choosing the
			// area again.
			pName = data.PROVINCENAME;
			pCode = data.PROVINCECODE;
			cName = data.CITYNAME;
			cCode = data.CITYCODE;
			dName = data.AREANAME;
			dCode = data.AREACODE;
		}
		else
		{
			setTitles("添加新地址");
			findViewById(R.id.tv_edit_addr_del).setVisibility(View.GONE);
		}

		// Name and phone get click listeners so that onClick can hand focus between them.
		etName.setOnClickListener(this);
		etPhone.setOnClickListener(this);
		tvArea.setOnClickListener(this);
	}

	// 提交编辑、修改后的地址
	protected void submitAddr()
	{
		// Checks run in form order: name, phone, area, detail address. The first empty one shows
		// its toast and returns before any request is built.
		String nameStr = etName.getText().toString().trim();
		if (Utils.isEmpty(nameStr))
		{
			Utils.showToast(this, "请输入联系人的姓名");
			return;
		}

		String phoneStr = etPhone.getText().toString().trim();
		if (Utils.isEmpty(phoneStr))
		{
			Utils.showToast(this, "请输入联系人的联系电话");
			return;
		}

		// In this class the area text is only set together with the six area fields, either from
		// the entity or in onActivityResult.
		String areaStr = tvArea.getText().toString().trim();
		if (Utils.isEmpty(areaStr))
		{
			Utils.showToast(this, "请选择所在地区");
			return;
		}

		String addrStr = etAddr.getText().toString().trim();
		if (Utils.isEmpty(addrStr))
		{
			Utils.showToast(this, "请输入详细地址");
			return;
		}

		// 备注不是必填项
		String remarkStr = etRemark.getText().toString().trim();

		// Names and codes come from the fields, not from the area TextView, whose text is just
		// their concatenation.
		Map<String, String> map = new HashMap<>();
		map.put("PROVINCECODE", pCode);
		map.put("PROVINCENAME", pName);
		map.put("CITYCODE", cCode);
		map.put("CITYNAME", cName);
		map.put("AREACODE", dCode);
		map.put("AREANAME", dName);

		map.put("CONTACTNAME", nameStr);
		map.put("PHONE", phoneStr);
		map.put("ADDRESS", addrStr);
		map.put("NOTE", remarkStr);
		map.put("OP", "6001");

		// data is non-null only in update mode, so ADDRESSID is what separates an update from an
		// add. Both send OP 6001.
		if (data != null)
		{
			map.put("ADDRESSID", data.USER_ADDRESS_INFO_ID);
		}

		AsynHttpRequest.httpPost(pd, EditAddrActivity.this, Const.BASE_URL, map,
				BaseResponse.class,
				new JsonHttpRepSuccessListener<BaseResponse>()
				{
					@Override
					public void onRequestSuccess(BaseResponse obj, String descript)
					{
						try
						{
							Utils.showToast(EditAddrActivity.this, descript);
							// Success reports RESULT_OK to the starting activity and closes the
							// form. onRequestFail and onError only toast, so the form stays open
							// for another try.
							setResult(RESULT_OK);
							finish();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript)
					{
						Utils.showToast(EditAddrActivity.this, descript);
					}
				}, new JsonHttpRepFailListener()
				{
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
										Map<String, String> httpHeaders)
					{
						Utils.showToast(EditAddrActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	// 删除某地址
	protected void delAddr()
	{
		Map<String, String> map = new HashMap<>();
		map.put("AID", data.USER_ADDRESS_INFO_ID);
		map.put("OP", "6002");

		// Passes null where submitAddr passes pd, and sends the address id under AID with OP 6002.
		// The outcome handling is the same as in submitAddr.
		AsynHttpRequest.httpPost(null, EditAddrActivity.this, Const.BASE_URL, map,
				BaseResponse.class,
				new JsonHttpRepSuccessListener<BaseResponse>()
				{
					@Override
					public void onRequestSuccess(BaseResponse obj, String descript)
					{
						try
						{
							Utils.showToast(EditAddrActivity.this, descript);
							setResult(RESULT_OK);
							finish();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String status, String descript)
					{
						Utils.showToast(EditAddrActivity.this, descript);
					}
				}, new JsonHttpRepFailListener()
				{
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
										Map<String, String> httpHeaders)
					{
						Utils.showToast(EditAddrActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	/**
	 * With both flags off the field cannot take focus, so a tap on it reaches onClick. A null
	 * field is ignored.
	 */
	private void setEditableFalse(EditText editText)
	{
		if (editText != null)
		{
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
		}
	}

	private void setEditableTrue(EditText editText)
	{
		if (editText != null)
		{
			// setFocusableInTouchMode(true) also makes the view focusable. requestFocus then moves
			// focus to this field.
			editText.setFocusableInTouchMode(true);
			editText.setFocusable(true);
			editText.requestFocus();
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
			// 保存
			case R.id.flayout_view_title:
				setEditableFalse(etName);
				setEditableFalse(etPhone);
				submitAddr();

				break;
			// 收件人姓名
			case R.id.et_edit_addr_name:
				setEditableTrue(etName);
				setEditableFalse(etPhone);

				break;
			// 联系电话
			case R.id.et_edit_addr_phone:
				setEditableFalse(etName);
				setEditableTrue(etPhone);

				break;
			// 所在地区
			case R.id.tv_edit_addr_area:
				setEditableFalse(etName);
				setEditableFalse(etPhone);

				// onActivityResult matches request code 0x00 to read the chosen area.
				startActivityForResult(new Intent(EditAddrActivity.this, SelectAreaActivity.class), 0x00);
				break;
			// 删除
			case R.id.tv_edit_addr_del:
				setEditableFalse(etName);
				setEditableFalse(etPhone);

				showDelDialog();

				break;

			default:
				break;
		}
	}

	private void showDelDialog()
	{
		ShowTipDialog showTipDialog = new ShowTipDialog(EditAddrActivity.this);
		showTipDialog.setTitle("提示");
		showTipDialog.setMessage("是否删除该收货地址？");
		// The cancel listener is empty; only confirm calls delAddr.
		showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener()
		{
			@Override
			public void onCancel()
			{
			}
		});
		showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener()
		{
			@Override
			public void onConfirm()
			{
				delAddr();
			}
		});
		showTipDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Here data is the result Intent, which shadows the address field. The extras province,
		// city and distr, plus their *Code keys, refill the six area fields. For example, names A,
		// B and C are shown as "ABC".
		if (requestCode == 0x00 && resultCode == RESULT_OK)
		{
			pName = data.getStringExtra("province");
			pCode = data.getStringExtra("provinceCode");
			cName = data.getStringExtra("city");
			cCode = data.getStringExtra("cityCode");
			dName = data.getStringExtra("distr");
			dCode = data.getStringExtra("distrCode");

			tvArea.setText(pName + cName + dName);
		}
	}
}
