/*
 * Registration screen: the user enters a phone number, requests a verification code, types the
 * code, a password twice and an optional invitation code, ticks the agreement box and submits.
 * Both server calls go through AsynHttpRequest.httpPost to Const.BASE_URL with a parameter map
 * whose OP field picks the action: 1002 sends the code and 1001 registers. A successful
 * registration saves the returned user id and the typed credentials to preferences, then opens
 * AddChildActivity with request code 0. Only when that screen returns RESULT_OK does this screen
 * return RESULT_OK itself and close. The birthday field is filled through a date dialog that
 * refuses dates after today.
 */
package com.bravavan.haha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.RegisterResponse;
import com.bravavan.haha.tools.MD5Utils;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.SelectBirthdayDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import com.bravavan.haha.net.Const;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

    private TextView tvBirthday;
    private CheckBox checkBox;
    /**
     * etVCode holds the verification code sent by SMS request, etCode the optional invitation
     * code.
     */
    private EditText etPhone, etVCode, etPwd, etPwdAgain, etCode;
    private Button btnGetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_register);
        // Views are looked up and listeners attached here, so every field below is non-null before
        // any click can reach onClick.
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("注册");
        etPhone = (EditText) findViewById(R.id.et_regist_phone);
        etVCode = (EditText) findViewById(R.id.et_regist_vcode);
        etPwd = (EditText) findViewById(R.id.et_regist_password);
        etPwdAgain = (EditText) findViewById(R.id.et_regist_password_again);
        etCode = (EditText) findViewById(R.id.et_regist_code);

        btnGetCode = (Button) findViewById(R.id.btn_regist_vcode);
        // Every clickable view routes to this activity's onClick, which dispatches on view id; the
        // checkbox gets no listener and is only read when submitting.
        btnGetCode.setOnClickListener(this);
        findViewById(R.id.btn_regist_submit).setOnClickListener(this);
        tvBirthday = (TextView) findViewById(R.id.tv_regist_birthday);
        tvBirthday.setOnClickListener(this);
        findViewById(R.id.tv_regist_rule).setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.cb_regist_rule);
    }

    /**
     * The phone number is checked only for emptiness after trimming; no format check happens
     * before the request is sent.
     */
    protected void getCode() {
        String phoneStr = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phoneStr)) {
            Utils.showToast(this, "请输入您的手机号码");
            return;
        }
        /**
         * 用户手机获取验证码
         USERNAME 用户账号
         DEVICE 设备标识
         SOURCE 注册的来源
         OP 操作代码 1002
         */
        Map<String, String> map = new HashMap<>();
        map.put("USERNAME", phoneStr);
        map.put("DEVICE", "android");
        map.put("SOURCE", "0");
        map.put("OP", "1002");

        // Integer is the declared payload type, but its value is ignored: on success only the
        // server's description is shown and the get-code button is handed to Utils.timerCount.
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, Integer.class, new JsonHttpRepSuccessListener<Integer>() {
            @Override
            public void onRequestSuccess(Integer obj, String descript) {
                try {
                    Utils.showToast(RegisterActivity.this, descript);
                    Utils.timerCount(RegisterActivity.this, btnGetCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Called when the server answers with a failure status; its own description is shown,
            // unlike onError below, which covers network or parsing failures with a fixed message.
            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(RegisterActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(RegisterActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * Fields are checked in screen order (phone, code, password, repeat), and the first empty one
     * shows its own toast and stops, so at most one message appears per tap.
     */
    protected void register() {
        final String phoneStr = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phoneStr)) {
            Utils.showToast(this, "请输入您的手机号码");
            return;
        }
        final String codeStr = etVCode.getText().toString().trim();
        if (Utils.isEmpty(codeStr)) {
            Utils.showToast(this, "请输入验证码");
            return;
        }
        final String pwdStr = etPwd.getText().toString().trim();
        if (Utils.isEmpty(pwdStr)) {
            Utils.showToast(this, "请输入密码");
            return;
        }
        String pwdAgainStr = etPwdAgain.getText().toString().trim();
        if (Utils.isEmpty(pwdAgainStr)) {
            Utils.showToast(this, "请再次输入密码");
            return;
        }
        // Both values are trimmed before comparing, so "abc " and "abc" count as the same
        // password.
        if (!pwdStr.equals(pwdAgainStr)) {
            Utils.showToast(this, "两次输入的密码不一致");
            return;
        }
        // The invitation code is not validated; an empty field is sent as an empty INVITECODE.
        String invateCodeStr = etCode.getText().toString().trim();

        /**
         * 用户手机号注册
         USERNAME		用户名
         DEVICE		设备标示
         PASSWORD		密码
         CODE			验证码
         INVITECODE	邀请码
         OP				操作代码1001
         */
        Map<String, String> map = new HashMap<>();
        map.put("USERNAME", phoneStr);
        map.put("DEVICE", "android");
        // Only the MD5 digest from MD5Utils goes to the server, while the plain trimmed password
        // is what gets stored in preferences on success.
        map.put("PASSWORD", MD5Utils.MD5Encoder(pwdStr));
        map.put("CODE", codeStr);
        map.put("INVITECODE", invateCodeStr);
        map.put("OP", "1001");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, RegisterResponse.class, new JsonHttpRepSuccessListener<RegisterResponse>() {
            @Override
            public void onRequestSuccess(RegisterResponse obj, String descript) {
                try {
                    Utils.showToast(RegisterActivity.this, descript);
                    // An exception in this block, such as from a null response object, is caught
                    // and only printed, leaving the user on this screen after the toast.
                    preferences.setUserId(obj.USERID);
                    preferences.setInputName(phoneStr);
                    preferences.setInputPwd(pwdStr);
                    // Request code 0 is what onActivityResult checks to close this screen once the
                    // child info has been filled in.
                    startActivityForResult(new Intent(RegisterActivity.this, AddChildActivity.class), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(RegisterActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(RegisterActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, including a cancel from AddChildActivity, keeps this
        // screen open.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {//填写子女信息成功后关闭注册界面
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    //是否大于当前日期 true:大于当前日期false:小于当前日期
    private boolean isAfterToday(String date) {

        // The date is read by position: characters 0–3 give the year, 5–6 the month and 8–9 the
        // day; month "03" becomes Calendar month 2 because Calendar months start at 0.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.valueOf(date.substring(0, 4)), Integer.valueOf(date.substring(5, 7)) - 1, Integer.valueOf(date.substring(8, 10)));
        // The built calendar keeps the current time of day, so the result is true unless that
        // moment is strictly before a fresh "now"; any later day returns true.
        return !calendar.before(Calendar.getInstance());
    }

    private void showDateDialog(final TextView textView) {
        String str = textView.getText().toString();
        // The placeholder text is turned into an empty string, so the dialog starts without a
        // preset date.
        if ("生日".equals(str)) {
            str = "";
        }
        SelectBirthdayDialog selectBirthdayDialog = new SelectBirthdayDialog(this, str);
        selectBirthdayDialog.getWindow().setWindowAnimations(R.style.mystyle);
        selectBirthdayDialog.show();
        selectBirthdayDialog.setOnDateListener(new SelectBirthdayDialog.OnDateListener() {
            @Override
            public void onGet(String date) {
                // A rejected date leaves the text view unchanged and only shows the toast.
                if (isAfterToday(date)) {
                    Utils.showToast(RegisterActivity.this, "生日不能超过今日日期");
                } else {
                    textView.setText(date);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, then this screen handles its own ids.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_regist_vcode:
                getCode();
                break;
            case R.id.tv_regist_birthday:
                showDateDialog((TextView) v);
                break;
            case R.id.tv_regist_rule:
                startActivity(new Intent(this, ShowRuleActivity.class).putExtra("index", 0));
                break;
            case R.id.btn_regist_submit:
                // Submission is blocked until the agreement checkbox is ticked; the rule link
                // opens ShowRuleActivity with index 0 to show the text.
                if (checkBox.isChecked()) {//是否阅读了《用户协议》
                    register();
                } else {
                    Utils.showToast(this, "请先阅读并同意《用户协议》");
                }
                break;
            default:
                break;
        }
    }
}
