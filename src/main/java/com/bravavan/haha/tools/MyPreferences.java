package com.bravavan.haha.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置管理
 */
public class MyPreferences {

    private SharedPreferences preference;
    private SharedPreferences.Editor editor;
    private static String inputPwd = "";

    private MyPreferences(Context context) {
        preference = context
                .getSharedPreferences("haha_national_data",
                        Context.MODE_PRIVATE);
        editor = preference.edit();
    }

    public static MyPreferences getInstance(Context context) {
        return new MyPreferences(context);
    }

    public void clear() {
        editor.clear().commit();
    }

    /**
     * 本地用户存储ID
     *
     * @param str
     */
    public void setUserId(String str) {
        editor.putString("USERID", str);
        editor.commit();
    }

    public String getUserId() {
        return preference.getString("USERID", "");
    }

    /**
     * TOKEN
     *
     * @param str
     */
    public void setToken(String str) {
        editor.putString("TOKEN", str);
        editor.commit();
    }

    public String getToken() {
        return preference.getString("TOKEN", "");
    }
    /**
     * NICKNAME
     *
     * @param str
     */
    public void setName(String str) {
        editor.putString("NICKNAME", str);
        editor.commit();
    }

    public String getName() {
        return preference.getString("NICKNAME", "");
    }

    /**
     * 头像
     *
     * @param str
     */
    public void setHead(String str) {
        editor.putString("HEADIMG", str);
        editor.commit();
    }

    public String getHead() {
        return preference.getString("HEADIMG", "");
    }

    /**
     * 是否已经打开过引导页
     *
     * @param flag
     */
    public void setGuide(boolean flag) {
        editor.putBoolean("has_checked_guid", flag);
        editor.commit();
    }

    public boolean getGuide() {
        return preference.getBoolean("has_checked_guid", false);
    }

    /**
     * 输入的账号
     *
     * @param str
     */
    public void setInputName(String str) {
        editor.putString("input_name", str);
        editor.commit();
    }

    public String getInputName() {
        return preference.getString("input_name", "");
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
        editor.putBoolean("has_been_pushed", flag);
        editor.commit();
    }

    public boolean getBeenPushed() {
        return preference.getBoolean("has_been_pushed", false);
    }

    /**
     * 产品搜索历史
     *
     * @param str
     */
    public void setProductHistory(String str) {
        editor.putString("PRODUCT_HISTORY", str);
        editor.commit();
    }

    public String getProductHistory() {
        return preference.getString("PRODUCT_HISTORY", "");
    }
    /**
     * 帖子搜索历史
     *
     * @param str
     */
    public void setPostHistory(String str) {
        editor.putString("POST_HISTORY", str);
        editor.commit();
    }

    public String getPostHistory() {
        return preference.getString("POST_HISTORY", "");
    }
}
