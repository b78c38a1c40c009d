/*
 * Collects a child's name, sex and birthday and posts them as one request with operation code
 * "1012". The birthday text view is both the seed for SelectBirthdayDialog and the value that gets
 * sent, because the dialog's callback writes the picked date back into it. On success the screen
 * sets RESULT_OK and closes. A server rejection or a transport error only shows a toast and leaves
 * the form filled for another try.
 */
package com.bravavan.haha.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.SelectBirthdayDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * <填写孩子信息> the last step of registering; RESULT_OK ends it and login follows.
 */
public class AddChildActivity extends BaseActivity {

    private EditText etName;
    private RadioButton rbBoy;
    private TextView tvBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with App lets App.exit finish this screen together with the others.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_child);
        setTitles("填写孩子信息");
        etName = (EditText) findViewById(R.id.et_add_child_name);
        rbBoy = (RadioButton) findViewById(R.id.rb_add_child_boy);
        tvBirthday = (TextView) findViewById(R.id.tv_add_child_birthday);
        // Both views pass this activity as their listener, so both taps arrive in onClick below,
        // which switches on the view id.
        tvBirthday.setOnClickListener(this);
        findViewById(R.id.btn_add_child_submit).setOnClickListener(this);
    }

    // 保存孩子信息
    protected void addChild() {
        // The name is trimmed, so a name made only of spaces counts as empty. In this code the
        // birthday text is only set from the dialog's date.
        String nameStr = etName.getText().toString().trim();
        String birthdayStr = tvBirthday.getText().toString();
        // Fields are checked in order, name then birthday, so only the first missing one gets a
        // toast and no request is sent.
        if (Utils.isEmpty(nameStr)) {
            Utils.showToast(this, "请输入孩子姓名");
        } else if (Utils.isEmpty(birthdayStr)) {
            Utils.showToast(this, "请选择孩子生日");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("NAME", nameStr);
            // SEX is "0" only when the boy button is checked; any other state, including no button
            // checked, sends "1".
            map.put("SEX", rbBoy.isChecked() ? "0" : "1");
            map.put("BIRTHDAY", birthdayStr);
            map.put("OP", "1012");
            AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, BaseResponse.class,
                    new JsonHttpRepSuccessListener<BaseResponse>() {
                        @Override
                        public void onRequestSuccess(BaseResponse obj, String descript) {
                            Utils.showToast(AddChildActivity.this, descript);
                            // setResult has to come before finish so that the caller receives
                            // RESULT_OK when this screen closes.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onRequestFail(String status, String descript) {
                            // The server's own description is shown, and the activity stays open
                            // with the entered values kept.
                            Utils.showToast(AddChildActivity.this, descript);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                            Map<String, String> httpHeaders) {
                            // No network, an HTTP error and an unparseable body all end here and
                            // get one generic message; the status code, raw data and headers are
                            // not used.
                            Utils.showToast(AddChildActivity.this, "请求失败或解析数据错误");
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_child_birthday:
                // The dialog is seeded with the current birthday text, so reopening it starts from
                // the last picked date.
                SelectBirthdayDialog dialog = new SelectBirthdayDialog(this, tvBirthday.getText().toString());
                dialog.getWindow().setWindowAnimations(R.style.mystyle);
                dialog.show();
                // The listener is attached after show(); it only has to be in place before the
                // user confirms a date.
                dialog.setOnDateListener(new SelectBirthdayDialog.OnDateListener() {
                    @Override
                    public void onGet(String date) {
                        tvBirthday.setText(date);
                    }
                });
                break;
            case R.id.btn_add_child_submit:
                addChild();
                break;
            default:
                break;
        }
    }
}
