/*
 * Drives the account screens (login, register, password reset, add child) through their views
 * against the seeded test server, asserting toasts, saved preferences, started activities and the
 * server's tables. Each test starts from StandIn.reset(), so the server is back at its seed and
 * in-flight requests are counted from zero. Verification codes are read from the server's
 * sentCodes map, keyed by phone plus "/0" in the register flow and "/1" in the reset flow. Results
 * passed between screens are delivered by hand with receiveResult, in the order the real screens
 * would return them.
 */
package com.bravavan.haha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.server.StandInServer;
import com.bravavan.haha.tools.MyPreferences;
import com.google.gson.JsonNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The instance the app itself gets from getInstance, so assertions read exactly what the
     * screens saved.
     */
    private MyPreferences preferences;

    @Before
    public void setUp() {
        // Must run before any activity is built, because it installs the request counter that
        // click() and settle() rely on.
        StandIn.reset();
        preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the text directly; nothing is sent until a button is clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Settling after the tap lets the click's Volley round trip finish and its callbacks run
        // on the main looper before the caller asserts.
        StandIn.settle();
    }

    /**
     * Fills every register field except the code and leaves the agreement box checked. Tapping the
     * code button first makes the server record a code for this phone in sentCodes, which callers
     * then type in or replace with a wrong one.
     */
    private RegisterActivity fillRegister(String phone) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_regist_phone, phone);
        click(register, R.id.btn_regist_vcode);
        type(register, R.id.et_regist_password, "abc123");
        type(register, R.id.et_regist_password_again, "abc123");
        ((CheckBox) register.findViewById(R.id.cb_regist_rule)).setChecked(true);
        return register;
    }

    @Test
    public void registerWithTheSentCodeAddsAChildThenLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_regist).performClick();
        // The register link starts RegisterActivity for a result; the request is kept so the
        // register outcome can be answered to login later.
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), toRegister.intent.getComponent().getClassName());

        RegisterActivity register = fillRegister("13900000009");
        type(register, R.id.et_regist_vcode, StandIn.server.sentCodes.get("13900000009/0"));
        click(register, R.id.btn_regist_submit);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // the password waits for the auto login in memory, not in the preferences file
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("haha_national_data",
                Context.MODE_PRIVATE).getAll().containsValue("abc123"));
        // After registering, the screen moves straight to adding a child; the same intent builds
        // that screen below, so it receives whatever extras register put in.
        Intent toChild = shadowOf(register).getNextStartedActivity();
        assertEquals(AddChildActivity.class.getName(), toChild.getComponent().getClassName());

        AddChildActivity child = Robolectric.buildActivity(AddChildActivity.class, toChild).setup().get();
        type(child, R.id.et_add_child_name, "小明");
        ((TextView) child.findViewById(R.id.tv_add_child_birthday)).setText("2018-05-06");
        click(child, R.id.btn_add_child_submit);
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        // Registration has already stored the new user's id in preferences, so the child row is
        // looked up under that id.
        assertEquals("小明", StandIn.server.where("children", "UID", preferences.getUserId()).get(0).get("NAME").getAsString());

        // Answering OK from the child screen closes register, and answering OK from register makes
        // login log in on its own; that sends a request, hence the settle before checking the
        // token.
        shadowOf(register).receiveResult(toChild, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, null);
        StandIn.settle();
        assertTrue(login.isFinishing());
        assertEquals(StandIn.server.find("users", "PHONE", "13900000009").get("TOKEN").getAsString(),
                preferences.getToken());
    }

    @Test
    public void registerRefusesAWrongCodeAndAnUnreadAgreement() {
        RegisterActivity register = fillRegister("13900000008");
        type(register, R.id.et_regist_vcode, "wrong");
        ((CheckBox) register.findViewById(R.id.cb_regist_rule)).setChecked(false);
        // With the agreement unchecked, its toast wins even though the code is also wrong, so the
        // agreement is checked before the code.
        click(register, R.id.btn_regist_submit);
        assertEquals("请先阅读并同意《用户协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.cb_regist_rule)).setChecked(true);
        click(register, R.id.btn_regist_submit);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A failed registration leaves no user row for the phone.
        assertEquals(null, StandIn.server.find("users", "PHONE", "13900000008"));
    }

    @Test
    public void loginRefusesAWrongPasswordAndSavesTheRightOne() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone is refused before any request is sent.
        click(login, R.id.btn_login_submit);
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_password, "654321");
        click(login, R.id.btn_login_submit);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password clears the password field and stores no user; getUserId() returns ""
        // when nothing is saved.
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
        assertEquals("", preferences.getUserId());

        type(login, R.id.et_login_password, "123456");
        click(login, R.id.btn_login_submit);
        // Id, name and token all come from the server's answer, and login reports RESULT_OK to
        // whoever started it.
        assertEquals("1", preferences.getUserId());
        assertEquals("小哈", preferences.getName());
        assertEquals(StandIn.server.find("users", "ID", "1").get("TOKEN").getAsString(), preferences.getToken());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void resetThePasswordThenLogInWithTheNewOne() {
        // The "reset" flag puts the screen in password-reset mode.
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class,
                new Intent().putExtra("flag", "reset")).setup().get();
        type(forget, R.id.et_forget_phone, "13800000001");
        click(forget, R.id.btn_forget_vcode);
        type(forget, R.id.et_forget_vcode, StandIn.server.sentCodes.get("13800000001/1"));
        type(forget, R.id.et_forget_password, "newpass");
        // This differs from the first password by one letter; the mismatch is caught on the device
        // and no reset is sent.
        type(forget, R.id.et_forget_password_again, "newpas");
        click(forget, R.id.btn_forget_submit);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_forget_password_again, "newpass");
        click(forget, R.id.btn_forget_submit);
        assertTrue(forget.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_password, "newpass");
        click(login, R.id.btn_login_submit);
        assertEquals("1", preferences.getUserId());
    }

    @Test
    public void aSuccessAnsweredWithANullDataStillCloses() {
        StandIn.loginAs("1");
        // The original handler is kept so it can be wrapped below and put back afterwards.
        StandInServer.Op addChild = StandIn.server.ops.get("1012");
        // Runs the real handler so the child is still stored, but answers with a JSON null in
        // place of the usual data.
        StandIn.server.ops.put("1012", call -> {
            addChild.run(call);
            return JsonNull.INSTANCE;
        });
        try {
            AddChildActivity child = Robolectric.buildActivity(AddChildActivity.class).setup().get();
            type(child, R.id.et_add_child_name, "小明");
            ((TextView) child.findViewById(R.id.tv_add_child_birthday)).setText("2018-05-06");
            click(child, R.id.btn_add_child_submit);
            assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        } finally {
            // Restored in finally, so the replaced handler cannot outlive this test even when an
            // assertion fails.
            StandIn.server.ops.put("1012", addChild);
        }
    }

    @Test
    public void aLostSessionClearsPreferencesAndRestartsTheApp() {
        preferences.setUserId("1");
        // A token the seeded server never issued, so the add-child request comes back as a lost
        // session.
        preferences.setToken("stale");
        AddChildActivity child = Robolectric.buildActivity(AddChildActivity.class).setup().get();
        type(child, R.id.et_add_child_name, "小明");
        ((TextView) child.findViewById(R.id.tv_add_child_birthday)).setText("2018-05-06");
        click(child, R.id.btn_add_child_submit);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", preferences.getUserId());
        assertTrue(preferences.getBeenPushed());
        // The restart is started from the application rather than the activity, so it is read from
        // the application's shadow.
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(child.isFinishing());
        assertFalse(preferences.getToken().length() > 0);
    }
}
