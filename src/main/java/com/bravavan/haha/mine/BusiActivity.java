/*
 * Collects an enquiry made of a name, a phone number, a city and one of five topic boxes, and
 * posts it to Const.BASE_URL. Tapping the city label opens SelectAreaActivity, and its result
 * fills the label. Tapping submit runs submitBusi, which checks the fields in order and then sends
 * them. onCheckedChanged unticks the other boxes whenever one is ticked and stores the chosen
 * topic in contentStr, which is sent as CONTENT. The fifth box instead shows etContent and takes
 * its typed text.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.tools.Utils;

import java.util.HashMap;
import java.util.Map;
import com.bravavan.haha.net.Const;

public class BusiActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private EditText etName;
    private EditText etPhone;
    private EditText etContent;
    private TextView tvCity;
    private CheckBox cbOne;
    private CheckBox cbTwo;
    private CheckBox cbThree;
    private CheckBox cbFour;
    private CheckBox cbFive;
    /**
     * Topic text sent as CONTENT. It holds the label of the last ticked box among the first four;
     * for the fifth box it is cleared here and filled from etContent in submitBusi.
     */
    private String contentStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_busi);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("业务合作");
        etName = (EditText) findViewById(R.id.et_busi_name);
        etPhone = (EditText) findViewById(R.id.et_busi_phone);
        etContent = (EditText) findViewById(R.id.et_busi_content);
        tvCity = (TextView) findViewById(R.id.tv_busi_city);
        // Both click listeners lead to onClick below, which dispatches on the view id.
        tvCity.setOnClickListener(this);
        findViewById(R.id.btn_busi_submit).setOnClickListener(this);
        cbOne = (CheckBox) findViewById(R.id.cb_busi_one);
        cbTwo = (CheckBox) findViewById(R.id.cb_busi_two);
        cbThree = (CheckBox) findViewById(R.id.cb_busi_three);
        cbFour = (CheckBox) findViewById(R.id.cb_busi_four);
        cbFive = (CheckBox) findViewById(R.id.cb_busi_five);
        cbOne.setOnCheckedChangeListener(this);
        cbTwo.setOnCheckedChangeListener(this);
        cbThree.setOnCheckedChangeListener(this);
        cbFour.setOnCheckedChangeListener(this);
        cbFive.setOnCheckedChangeListener(this);
        // The box is ticked only after all listeners are attached, so onCreate ends with etContent
        // hidden and contentStr set to the first box's label instead of empty.
        cbOne.setChecked(true);
    }

    /**
     * Checks name, phone and city in that order, then the free text if the fifth box is ticked.
     * The first failing check shows a toast, and no request is sent.
     */
    public void submitBusi() {
        String nameStr = etName.getText().toString().trim();
        if (Utils.isEmpty(nameStr)) {
            Utils.showToast(BusiActivity.this, "请输入您的姓名");
        } else {
            String phoneStr = etPhone.getText().toString().trim();
            if (Utils.isEmpty(phoneStr)) {
                Utils.showToast(BusiActivity.this, "请输入您的电话号码");
            } else {
                String cityStr = tvCity.getText().toString().trim();
                // 城市 is the label's starting text, so a match means no area has come back from
                // SelectAreaActivity yet.
                if ("城市".equals(cityStr)) {
                    Utils.showToast(BusiActivity.this, "请选择您所在的城市");
                } else {
                    if (cbFive.isChecked()) {
                        // Only the fifth box reads typed text. For the other boxes, contentStr
                        // already holds the box label set in onCheckedChanged.
                        contentStr = etContent.getText().toString().trim();
                        if (Utils.isEmpty(contentStr)) {
                            Utils.showToast(BusiActivity.this, "请输入您的合作想法");
                            return;
                        }
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("OP", "1021");
                    map.put("NAME", nameStr);
                    map.put("PHONE", phoneStr);
                    map.put("CITY", cityStr);
                    map.put("CONTENT", contentStr);
                    // On success the server's description is toasted and the screen closes. A
                    // server-side failure shows that description, and a transport or parse error
                    // shows a fixed message.
                    AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {
                        @Override
                        public void onRequestSuccess(BaseResponse obj, String descript) {
                            try {
                                Utils.showToast(BusiActivity.this, descript);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFail(String status, String descript) {
                            Utils.showToast(BusiActivity.this, descript);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                            Map<String, String> httpHeaders) {
                            Utils.showToast(BusiActivity.this, "请求失败或解析数据错误");
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the area picker started from onClick. A cancelled pick leaves the
        // label and its colour unchanged.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The label becomes the province, city and district joined with no separator, so
                // it no longer equals the text checked in submitBusi.
                tvCity.setText(data.getStringExtra("province") + data.getStringExtra("city") + data.getStringExtra
                        ("distr"));
                tvCity.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.tv_busi_city:
                startActivityForResult(new Intent(this, SelectAreaActivity.class), 0);
                break;
            case R.id.btn_busi_submit:
                submitBusi();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unticking the other boxes fires this listener again with isChecked false. This guard
        // makes those nested calls do nothing, so only the box the user ticked sets contentStr and
        // the field's visibility.
        if (isChecked) {
            if (compoundButton == cbOne) {
                cbTwo.setChecked(false);
                cbThree.setChecked(false);
                cbFour.setChecked(false);
                cbFive.setChecked(false);
                etContent.setVisibility(View.GONE);
                contentStr = cbOne.getText().toString();
            } else if (compoundButton == cbTwo) {
                cbOne.setChecked(false);
                cbThree.setChecked(false);
                cbFour.setChecked(false);
                cbFive.setChecked(false);
                etContent.setVisibility(View.GONE);
                contentStr = cbTwo.getText().toString();
            } else if (compoundButton == cbThree) {
                cbOne.setChecked(false);
                cbTwo.setChecked(false);
                cbFour.setChecked(false);
                cbFive.setChecked(false);
                etContent.setVisibility(View.GONE);
                contentStr = cbThree.getText().toString();
            } else if (compoundButton == cbFour) {
                cbOne.setChecked(false);
                cbTwo.setChecked(false);
                cbThree.setChecked(false);
                cbFive.setChecked(false);
                etContent.setVisibility(View.GONE);
                contentStr = cbFour.getText().toString();
            } else if (compoundButton == cbFive) {
                cbOne.setChecked(false);
                cbTwo.setChecked(false);
                cbThree.setChecked(false);
                cbFour.setChecked(false);
                // Only the fifth option shows the free-text field. contentStr is emptied so that
                // an earlier box label is not carried over.
                etContent.setVisibility(View.VISIBLE);
                contentStr = "";
            }
        }
    }
}
