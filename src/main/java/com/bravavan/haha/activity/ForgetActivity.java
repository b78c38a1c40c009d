/*
 * Lets a user reset or change a password with a phone verification code. getCode posts the phone
 * number and, when the server reports success, shows its message and starts a countdown on the
 * code button. resetPwd checks the four input fields, then posts the phone, the code and the
 * hashed password, and closes the screen on success. Both requests go through
 * AsynHttpRequest.httpPost with two listeners: one for a parsed reply that succeeded or failed,
 * and one for a network or parse error, which shows a fixed message.
 */
package com.bravavan.haha.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.tools.MD5Utils;
import com.bravavan.haha.tools.Utils;

import java.util.HashMap;
import java.util.Map;
import com.bravavan.haha.net.Const;

/**
 * <忘记密码>
 */
public class ForgetActivity extends BaseActivity {

    private EditText etPhone, etVCode, etPwd, etPwdAgain;
    private Button btnGetCode;
    /**
     * Read from the launching intent's "flag" extra; the title choice is its only use.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_forget);
        findViewsInit();
    }

    private void findViewsInit() {
        flag = getIntent().getStringExtra("flag");
        // "reset" gives the forgot-password title. Any other value gives the change-password
        // title, including a missing extra: equals called on the literal returns false for null
        // instead of throwing.
        setTitles("reset".equals(flag) ? "忘记密码" : "修改密码");
        etPhone = (EditText) findViewById(R.id.et_forget_phone);
        etVCode = (EditText) findViewById(R.id.et_forget_vcode);
        etPwd = (EditText) findViewById(R.id.et_forget_password);
        etPwdAgain = (EditText) findViewById(R.id.et_forget_password_again);
        btnGetCode = (Button) findViewById(R.id.btn_forget_vcode);
        // Both buttons route through the switch in onClick below.
        btnGetCode.setOnClickListener(this);
        findViewById(R.id.btn_forget_submit).setOnClickListener(this);
    }

    // 获取验证码
    protected void getCode() {
        // The text is trimmed first, so a field holding only spaces counts as empty and no request
        // is sent.
        String phoneStr = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phoneStr)) {
            Utils.showToast(this, "请输入您的手机号码");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("USERNAME", phoneStr);
            map.put("DEVICE", "android");
            map.put("SOURCE", "1");
            map.put("OP", "1002");
            // The reply is parsed into Integer.class; the success listener ignores the parsed
            // object and uses only the message.
            AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, Integer.class,
                    new JsonHttpRepSuccessListener<Integer>() {
                        @Override
                        public void onRequestSuccess(Integer obj, String descript) {
                            try {
                                Utils.showToast(ForgetActivity.this, descript);
                                // The countdown starts only after the server accepts the request;
                                // the fail and error paths show a message and leave the button as
                                // it is.
                                Utils.timerCount(ForgetActivity.this, btnGetCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFail(String status, String descript) {
                            Utils.showToast(ForgetActivity.this, descript);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                            Map<String, String> httpHeaders) {
                            Utils.showToast(ForgetActivity.this, "请求失败或解析数据错误");
                        }
                    });
        }
    }

    // 重置密码
    protected void resetPwd() {
        // Checks stop at the first problem, in the order phone, code, password, repeat, then
        // match, so a tap produces only one toast.
        String phoneStr = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phoneStr)) {
            Utils.showToast(this, "请输入您的手机号码");
        } else {
            String codeStr = etVCode.getText().toString().trim();
            if (Utils.isEmpty(codeStr)) {
                Utils.showToast(this, "请输入验证码");
            } else {
                String pwdStr = etPwd.getText().toString().trim();
                if (Utils.isEmpty(pwdStr)) {
                    Utils.showToast(this, "请输入密码");
                } else {
                    String pwdAgainStr = etPwdAgain.getText().toString().trim();
                    if (Utils.isEmpty(pwdAgainStr)) {
                        Utils.showToast(this, "请再次输入密码");
                    } else if (!pwdStr.equals(pwdAgainStr)) {
                        Utils.showToast(this, "两次输入的密码不一致");
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("USERNAME", phoneStr);
                        // The server receives only the value returned by MD5Utils.MD5Encoder, not
                        // the typed text.
                        map.put("PASSWORD", MD5Utils.MD5Encoder(pwdStr));
                        map.put("OP", "1003");
                        map.put("CODE", codeStr);
                        map.put("SOURCE", "1");
                        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, BaseResponse.class,
                                new JsonHttpRepSuccessListener<BaseResponse>() {
                                    @Override
                                    public void onRequestSuccess(BaseResponse obj, String descript) {
                                        try {
                                            Utils.showToast(ForgetActivity.this, descript);
                                            // Closing returns to whichever screen launched this
                                            // one; on the fail and error paths the fields stay
                                            // filled so the user can retry.
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onRequestFail(String status, String descript) {
                                        Utils.showToast(ForgetActivity.this, descript);
                                    }
                                }, new JsonHttpRepFailListener() {
                                    @Override
                                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                                        Map<String, String> httpHeaders) {
                                        Utils.showToast(ForgetActivity.this, "请求失败或解析数据错误");
                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class's onClick runs before this screen's buttons are dispatched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_forget_vcode:
                getCode();
                break;
            case R.id.btn_forget_submit:
                resetPwd();
                break;
            default:
                break;
        }
    }
}
