/*
 * Lets the user create or edit a traveller record and send it to the server. When a PeopleResponse
 * arrives in the intent under "people", the form is prefilled and its TRAVEL_PERSON_ID goes out as
 * TPID; otherwise the record is sent without one. Sex and birthday are picked in dialogs, and the
 * save button validates the form and posts it. On success the screen either finishes with
 * RESULT_OK, or, when the "flag" extra is non-empty, refetches the traveller list, finds the saved
 * person, checks it against an open order screen's limits and returns it in the result intent.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.home.ConfirmOrderActivity;
import com.bravavan.haha.home.ConfirmOrderUnitActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.PeopleResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.SelectBirthdayDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

public class AddPeopleActivity extends BaseActivity{
	private EditText etName,etID,etHZ;
	private TextView tvSex,tvBirthday;
	/**
	 * Non-empty when the caller wants the saved traveller handed back. It is read once in
	 * findViewsInit and tested only after a successful save.
	 */
	private String flag;
	/**
	 * Traveller being edited, or null when adding. It also decides whether TPID is sent with the
	 * save request.
	 */
	private PeopleResponse people;
	/**
	 * Built on first use and then reused, so the dialog object and its checked item persist
	 * between openings.
	 */
	private AlertDialog sexDialog;
	/**
	 * Index 0 maps to SEX 0 and index 1 to SEX 1. This matches the prefill in findViewsInit and
	 * the conversion in addOrUpdatePeople.
	 */
	private String[] sexItems=new String[]{"男","女"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_people);
		findViewsInit();
	}

	private void findViewsInit() {
		setTitles("新增出行人");
		flag=getIntent().getStringExtra("flag");
		people=(PeopleResponse) getIntent().getSerializableExtra("people");
		
		etName=(EditText) findViewById(R.id.et_add_people_name);
		tvSex=(TextView) findViewById(R.id.tv_add_people_sex);
		tvBirthday=(TextView) findViewById(R.id.tv_add_people_birthday);
		etID=(EditText) findViewById(R.id.et_add_people_id);
		etHZ=(EditText) findViewById(R.id.et_add_people_hz);
		if(people!=null){
			etName.setText(people.NAME);
			// SEX 0 shows 男 and any other value shows 女. The darker text colour is set whenever a
			// real value is put in a field, here and in both dialogs.
			tvSex.setText(people.SEX==0?"男":"女");
			tvSex.setTextColor(Color.parseColor("#333333"));
			tvBirthday.setText(people.BIRTHDAY);
			tvBirthday.setTextColor(Color.parseColor("#333333"));
			etID.setText(people.IDCARD);
			etHZ.setText(people.POSSPORT);
		}

		tvSex.setOnClickListener(this);
		tvBirthday.setOnClickListener(this);
		findViewById(R.id.btn_add_people_save).setOnClickListener(this);
	}
	
	// date is expected as yyyy-MM-dd
	private boolean isAfterToday(String date) {
		Calendar calendar = Calendar.getInstance();
		// Parses fixed offsets: for 2000-03-15 the year is chars 0-4, the month is chars 5-7 minus
		// one because Calendar months start at 0, and the day is chars 8-10. Only the date is set,
		// so the time of day stays at the current moment. For today's date the second
		// getInstance() is taken a moment later, so before() is true, the method returns false and
		// today is accepted.
		calendar.set(Integer.valueOf(date.substring(0, 4)), Integer.valueOf(date.substring(5, 7)) - 1,
				(Integer.valueOf(date.substring(8, 10))));
		return !calendar.before(Calendar.getInstance());
	}
	
	private void showDateDialog(final TextView textView) {
		String str=textView.getText().toString();
		// The birthday label text is swapped for an empty string, so the dialog gets no label text
		// as its starting value.
		if("出生年月".equals(str))
			str="";
		SelectBirthdayDialog dialog = new SelectBirthdayDialog(this, str);
		dialog.getWindow().setWindowAnimations(R.style.mystyle);
		dialog.show();
		dialog.setOnDateListener(new SelectBirthdayDialog.OnDateListener() {
			@Override
			public void onGet(String time) {
				// A date after today only raises a toast, and the field keeps its previous text.
				if(isAfterToday(time))
					Utils.showToast(AddPeopleActivity.this, "生日不能超过今日日期");
				else{
					textView.setText(time);
					textView.setTextColor(Color.parseColor("#333333"));
				}
			}
		});
	}
	
	private void showSexDialog(){
		if (sexDialog == null) {
			sexDialog = new AlertDialog.Builder(this).setTitle("请选择性别")
					.setSingleChoiceItems(sexItems, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tvSex.setText(sexItems[which]);
							tvSex.setTextColor(Color.parseColor("#333333"));
							dialog.dismiss();
						}
					}).create();
		}
		sexDialog.show();
	}
	
	/**
	 * Checks the fields in the order name, sex, birthday, then ID/passport, and stops at the first
	 * failure with a toast. Either the ID card or the passport is enough; only both empty is
	 * refused.
	 */
	protected void addOrUpdatePeople() {
		String nameStr=etName.getText().toString().trim();
		if(Utils.isEmpty(nameStr)){
			Utils.showToast(this, "请输入姓名");
			return;
		}
		String sexStr=tvSex.getText().toString();
		if(sexStr.equals("性别")){
			Utils.showToast(this, "请选择性别");
			return;
		}
		
		String birthdayStr=tvBirthday.getText().toString();
		if(birthdayStr.equals("出生年月")){
			Utils.showToast(this, "请选择出生年月");
			return;
		}
		
		String idStr=etID.getText().toString().trim();
		String hzStr=etHZ.getText().toString().trim();
		if(Utils.isEmpty(idStr)&&Utils.isEmpty(hzStr)){
			Utils.showToast(this, "身份证和护照不能同时为空");
			return;
		}
		
		Map<String,String> map=new HashMap<String, String>();
		// TPID is sent only when an existing traveller is being edited; a new traveller is posted
		// without it.
		if(people!=null){
			map.put("TPID", people.TRAVEL_PERSON_ID);
		}
		map.put("OP", "1005");
		map.put("NAME", nameStr);
		// Any text other than 男 is sent as 1, which mirrors the two dialog items.
		map.put("SEX", sexStr.equals("男")?"0":"1");
		map.put("BIRTHDAY", birthdayStr);
		map.put("IDCARD", idStr);
		map.put("POSSPORT", hzStr);
		AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {
			@Override
			public void onRequestSuccess(BaseResponse obj, String descript) {
				try {
					Utils.showToast(AddPeopleActivity.this, descript);
					// With a flag, the activity stays open until getMyPeopleList finds the saved
					// entry. Without one, it returns RESULT_OK at once with no data.
					if(!Utils.isEmpty(flag)){
						getMyPeopleList();
					} else {
						setResult(Activity.RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String status, String descript) {
				Utils.showToast(AddPeopleActivity.this, descript);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode,byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(AddPeopleActivity.this, "请求失败或解析数据错误");
			}
		});
	}
	
	/**
	 * The save response is parsed only as a BaseResponse, so the whole list is fetched again and
	 * the saved person is found by matching every form field.
	 */
	protected void getMyPeopleList() {
		Map<String,String> map=new HashMap<String, String>();
		map.put("OP", "1006");
		AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequestSuccess(JSONArray obj, String descript) {
				try {
					int size = obj.length();
					String nameStr=etName.getText().toString().trim();
					String sexStr=tvSex.getText().toString();
					String birthdayStr=tvBirthday.getText().toString();
					String idStr=etID.getText().toString().trim();
					String hzStr=etHZ.getText().toString().trim();
					int sex;
					// Uses the same mapping as the save request, so SEX compares equal for the
					// record just sent.
					if(sexStr.equals("男")){
						sex=0;
					} else {
						sex=1;
					}
					
					// find the just-saved person in the list and hand it back to the caller
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject=obj.getJSONObject(i);
						PeopleResponse peopleResponse = new Gson().fromJson(jsonObject.toString().trim(), PeopleResponse.class);
						// A match needs birthday, ID card, name, passport and sex all equal to the
						// form values. Each matching entry runs the checks below, and a match that
						// passes them finishes the activity with that person.
						if(peopleResponse.BIRTHDAY.equals(birthdayStr)&&peopleResponse.IDCARD.equals(idStr)
								&&peopleResponse.NAME.equals(nameStr)&&peopleResponse.POSSPORT.equals(hzStr)&&peopleResponse.SEX==sex){
							// Limits from a live ConfirmOrderUnitActivity: a traveller already in
							// peopleIdArray is refused. Adults (age above 17) are refused once
							// manArray reaches manNum, and children (17 and under) once childArray
							// reaches childNum. Example: with manNum 2 and two entries in
							// manArray, a 30-year-old is refused, while a 10-year-old goes on to
							// the child check.
							if(ConfirmOrderUnitActivity.instance!=null){
								if(ConfirmOrderUnitActivity.instance.peopleIdArray.contains(peopleResponse.TRAVEL_PERSON_ID)){
									Utils.showToast(AddPeopleActivity.this, "该出行人已被添加");
									return;
								}
								if(ConfirmOrderUnitActivity.instance.manArray.size()>=ConfirmOrderUnitActivity.instance.manNum&&Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY)>17){
									Utils.showToast(AddPeopleActivity.this, "该套餐只能选择"+ConfirmOrderUnitActivity.instance.manNum+"个成人");
									return;
								}
								if(ConfirmOrderUnitActivity.instance.childArray.size()>=ConfirmOrderUnitActivity.instance.childNum&&Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY)<=17){
									Utils.showToast(AddPeopleActivity.this, "该套餐只能选择"+ConfirmOrderUnitActivity.instance.childNum+"个儿童");
									return;
								}
							}
							// Same idea for ConfirmOrderActivity, where a zero manNum or childNum
							// switches that count check off. After the count checks, a non-zero
							// childNum refuses adults and a non-zero manNum refuses children.
							if(ConfirmOrderActivity.instance!=null){
								if(ConfirmOrderActivity.instance.peopleIdArray.contains(peopleResponse.TRAVEL_PERSON_ID)){
									Utils.showToast(AddPeopleActivity.this, "该出行人已被添加");
									return;
								}
								if(ConfirmOrderActivity.instance.manNum!=0&&ConfirmOrderActivity.instance.midList.size()>=ConfirmOrderActivity.instance.manNum&&Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY)>17){
									Utils.showToast(AddPeopleActivity.this, "该套餐只能选择"+ConfirmOrderActivity.instance.manNum+"个成人");
									return;
								}
								if(ConfirmOrderActivity.instance.childNum!=0&&ConfirmOrderActivity.instance.midList.size()>=ConfirmOrderActivity.instance.childNum&&Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY)<=17){
									Utils.showToast(AddPeopleActivity.this, "该套餐只能选择"+ConfirmOrderActivity.instance.childNum+"个儿童");
									return;
								}
								if(ConfirmOrderActivity.instance.childNum!=0&&Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY)>17){
									Utils.showToast(AddPeopleActivity.this, "该产品仅有儿童价，请选择儿童出行人");
									return;
								}
								if(ConfirmOrderActivity.instance.manNum!=0&&Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY)<=17){
									Utils.showToast(AddPeopleActivity.this, "该产品仅有成人价，请选择成人出行人");
									return;
								}
							}
							// The person goes back under the same "people" key that this activity
							// reads its own input from.
							Intent intent=new Intent();
							Bundle b=new Bundle();
							b.putSerializable("people", peopleResponse);
							intent.putExtras(b);
							setResult(Activity.RESULT_OK,intent);
							finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String status, String descript) {
				Utils.showToast(AddPeopleActivity.this, descript);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode,byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(AddPeopleActivity.this, "请求失败或解析数据错误");
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_add_people_sex:
			showSexDialog();
			break;
		case R.id.tv_add_people_birthday:
			showDateDialog((TextView)v);
			break;
		case R.id.btn_add_people_save:
			addOrUpdatePeople();
			break;
		default:
			break;
		}
	}
}
