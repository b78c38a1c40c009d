/*
 * Wraps the private SharedPreferences file haha_national_data with typed getters and setters for
 * the user id, token, nickname, head image, guide and push flags, the typed account name and two
 * search histories. Each setter writes one key and commits it synchronously. Each getter falls
 * back to an empty string or false when its key is absent. Only the typed password lives in a
 * static field instead of the file.
 */
package com.bravavan.haha.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravavan.haha.net.Const;

/**
 * 偏好设置管理
 */
public class MyPreferences {

    private SharedPreferences preference;
    /**
     * Obtained once in the constructor and reused by every setter; the commit after each put
     * flushes that single change.
     */
    private SharedPreferences.Editor editor;
    /**
     * Static, so every instance shares the same value, and it is gone once the process ends.
     */
    private static String inputPwd = "";

    private MyPreferences(Context context) {
        preference = context
                .getSharedPreferences("haha_national_data",
                        Context.MODE_PRIVATE);
        editor = preference.edit();
    }

    public static MyPreferences getInstance(Context context) {
        // Returns a new wrapper on every call, but each one opens the same named file, so a value
        // set through one wrapper is read back through another.
        return new MyPreferences(context);
    }

    public void clear() {
        // Removes every key from the file in one commit; inputPwd is static and keeps its value.
        editor.clear().commit();
    }

    /**
     * 本地用户存储ID
     *
     * @param str
     */
    public void setUserId(String str) {
        editor.putString(Const.USER_ID, str);
        editor.commit();
    }

    public String getUserId() {
        // An empty string means no user id has been stored yet, or clear() has run since.
        return preference.getString(Const.USER_ID, "");
    }

    /**
     * TOKEN
     *
     * @param str
     */
    public void setToken(String str) {
        editor.putString(Const.TOKEN, str);
        editor.commit();
    }

    public String getToken() {
        return preference.getString(Const.TOKEN, "");
    }
    /**
     * NICKNAME
     *
     * @param str
     */
    public void setName(String str) {
        editor.putString(Const.NICKNAME, str);
        editor.commit();
    }

    public String getName() {
        return preference.getString(Const.NICKNAME, "");
    }

    /**
     * 头像
     *
     * @param str
     */
    public void setHead(String str) {
        editor.putString(Const.HEADIMG, str);
        editor.commit();
    }

    public String getHead() {
        return preference.getString(Const.HEADIMG, "");
    }

    /**
     * 是否已经打开过引导页
     *
     * @param flag
     */
    public void setGuide(boolean flag) {
        editor.putBoolean(Const.HAS_CHECKED_GUIDE, flag);
        editor.commit();
    }

    public boolean getGuide() {
        return preference.getBoolean(Const.HAS_CHECKED_GUIDE, false);
    }

    /**
     * 输入的账号
     *
     * @param str
     */
    public void setInputName(String str) {
        editor.putString(Const.INPUT_NAME, str);
        editor.commit();
    }

    public String getInputName() {
        return preference.getString(Const.INPUT_NAME, "");
    }

    /**
     * 输入的密码. Kept in memory only, never written to the preferences file.
     *
     * @param str
     */
    public void setInputPwd(String str) {
        inputPwd = str;
    }

    public String getInputPwd() {
        return inputPwd;
    }


    /**
     * 是否已经获取设备推送的信息
     *
     * @param flag
     */
    public void setBeenPushed(boolean flag) {
        editor.putBoolean(Const.HAS_BEEN_PUSHED, flag);
        editor.commit();
    }

    public boolean getBeenPushed() {
        return preference.getBoolean(Const.HAS_BEEN_PUSHED, false);
    }

    /**
     * 产品搜索历史
     *
     * @param str
     */
    public void setProductHistory(String str) {
        editor.putString(Const.PRODUCT_HISTORY, str);
        editor.commit();
    }

    public String getProductHistory() {
        return preference.getString(Const.PRODUCT_HISTORY, "");
    }
    /**
     * 帖子搜索历史
     *
     * @param str
     */
    public void setPostHistory(String str) {
        editor.putString(Const.POST_HISTORY, str);
        editor.commit();
    }

    public String getPostHistory() {
        return preference.getString(Const.POST_HISTORY, "");
    }
}
