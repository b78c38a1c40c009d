/*
 * Signs a user in with a phone number and password. login checks both fields and posts them, with
 * the password hashed, to Const.BASE_URL. A successful reply stores the user id, token, nickname
 * and avatar in preferences, binds the push id, returns RESULT_OK and closes the screen; a failed
 * reply or a request error shows a message and clears the password field. Registration is opened
 * for a result, and when it returns RESULT_OK, autoLogin repeats the same request with the name
 * and password saved in preferences. Taps, the back key and the back view all clear the beenPushed
 * flag that MainActivity checks on creation.
 */
package com.bravavan.haha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.LoginResponse;
import com.bravavan.haha.tools.MD5Utils;
import com.bravavan.haha.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * <登录>
 */
public class LoginActivity extends BaseActivity {

    private EditText etPhone, etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        findViewsInit();
    }

    private void findViewsInit() {
        setStatusBarHeight();
        etPhone = (EditText) findViewById(R.id.et_login_phone);
        etPwd = (EditText) findViewById(R.id.et_login_password);
        // All three views share the onClick handler below.
        findViewById(R.id.btn_login_submit).setOnClickListener(this);
        findViewById(R.id.tv_login_forget).setOnClickListener(this);
        findViewById(R.id.tv_login_regist).setOnClickListener(this);
    }

    // 登录
    protected void login() {
        String phoneStr = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phoneStr)) {
            Utils.showToast(this, "请输入您的手机号码");
        } else {
            String pwdStr = etPwd.getText().toString().trim();
            if (Utils.isEmpty(pwdStr)) {
                Utils.showToast(this, "请输入您的密码");
            } else {
                // The same OP value is sent by autoLogin, so the two requests differ only in where
                // the name and password come from.
                Map<String, String> map = new HashMap<String, String>();
                map.put("USERNAME", phoneStr);
                map.put("PASSWORD", MD5Utils.MD5Encoder(pwdStr));
                map.put("OP", "1000");
                AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, LoginResponse.class,
                        new JsonHttpRepSuccessListener<LoginResponse>() {
                            @Override
                            public void onRequestSuccess(LoginResponse obj, String descript) {
                                try {
                                    Utils.showToast(LoginActivity.this, descript);
                                    // MainActivity reads the user id stored here to decide whether
                                    // the mine tab may open.
                                    preferences.setUserId(obj.UID);
                                    preferences.setToken(obj.TOKEN);
                                    preferences.setName(obj.NICKNAME);
                                    preferences.setHead(obj.HEADIMG);
                                    // bindPush sends a request only when a push id is known; its
                                    // outcome does not change the result set next.
                                    bindPush();
                                    // RESULT_OK reports a completed login to the caller, although
                                    // MainActivity checks the stored user id rather than this
                                    // code.
                                    setResult(RESULT_OK);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestFail(String status, String descript) {
                                Utils.showToast(LoginActivity.this, descript);
                                // Only the password is cleared, so the phone number stays for the
                                // next try.
                                etPwd.setText("");
                            }
                        }, new JsonHttpRepFailListener() {
                            @Override
                            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                                Map<String, String> httpHeaders) {
                                Utils.showToast(LoginActivity.this, "请求失败或解析数据错误");
                                etPwd.setText("");
                            }
                        });
            }
        }
    }

    // 自动登录
    protected void autoLogin() {
        // Both fields are filled from preferences so the form shows what is sent; the map then
        // reads the same preference values again, not the fields.
        etPhone.setText(preferences.getInputName());
        etPwd.setText(preferences.getInputPwd());
        Map<String, String> map = new HashMap<String, String>();
        map.put("USERNAME", preferences.getInputName());
        // Unlike login, nothing is trimmed or checked for empty here; the saved values are sent as
        // they are.
        map.put("PASSWORD", MD5Utils.MD5Encoder(preferences.getInputPwd()));
        map.put("OP", "1000");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, LoginResponse.class,
                new JsonHttpRepSuccessListener<LoginResponse>() {
                    @Override
                    public void onRequestSuccess(LoginResponse obj, String descript) {
                        try {
                            Utils.showToast(LoginActivity.this, descript);
                            preferences.setUserId(obj.UID);
                            preferences.setToken(obj.TOKEN);
                            preferences.setName(obj.NICKNAME);
                            preferences.setHead(obj.HEADIMG);
                            bindPush();
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(LoginActivity.this, descript);
                        etPwd.setText("");
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(LoginActivity.this, "请求失败或解析数据错误");
                        etPwd.setText("");
                    }
                });
    }

    /**
     * 绑定推送数据
     */
    protected void bindPush() {
        // Without a push id the step is skipped and nothing is reported.
        if (!Utils.isEmpty(Const.cid)) {
            Map<String, String> map = new HashMap<>();
            map.put("OP", "5563");
            map.put("PUSHID2", Const.cid);
            map.put("DEVICETYPE", "3");
            map.put("VERSION", "1");
            // null is passed where the other requests pass pd.
            AsynHttpRequest.httpPost(null, this, Const.BASE_URL, map, BaseResponse.class,
                    new JsonHttpRepSuccessListener<BaseResponse>() {
                        // A successful bind needs no action; only failures are shown to the user.
                        @Override
                        public void onRequestSuccess(BaseResponse obj, String descript) {
                        }

                        @Override
                        public void onRequestFail(String status, String descript) {
                            Utils.showToast(LoginActivity.this, descript);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                            Map<String, String> httpHeaders) {
                            Utils.showToast(LoginActivity.this, "请求失败或解析数据错误");
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used for RegisterActivity in onClick. Any other result, such
        // as a cancelled registration, leaves the form for a manual login.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            autoLogin();
        }
    }

    @Override
    public void back(View v) {
        // Clearing the flag before leaving keeps MainActivity from sending the user straight back
        // here the next time it is created.
        preferences.setBeenPushed(false);
        super.back(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            preferences.setBeenPushed(false);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The flag is cleared on every tap, before the switch, including taps that open another
        // screen.
        preferences.setBeenPushed(false);
        switch (v.getId()) {
            case R.id.btn_login_submit:
                login();
                break;
            case R.id.tv_login_forget:
                // The "reset" extra selects the forgot-password title in ForgetActivity.
                startActivity(new Intent(this, ForgetActivity.class).putExtra("flag", "reset"));
                break;
            case R.id.tv_login_regist:
                // Opened with request code 0 so that onActivityResult can log in automatically
                // after a successful registration.
                startActivityForResult(new Intent(this, RegisterActivity.class), 0);
                break;
            default:
                break;
        }
    }
}
