/*
 * Server endpoints and shared string constants. IMAGE_URL is the haha.server system property, or a
 * built-in default when that property is unset. BASE_URL and UPLOAD_PIC_URL append fixed paths to
 * it, so a property value of X gives X/hhtravel/appuser/doAction.
 */
package com.bravavan.haha.net;

public class Const {
    public final static String IMAGE_URL = System.getProperty("haha.server", "http://api.travel.example");
    public final static String BASE_URL = IMAGE_URL + "/hhtravel/appuser/doAction";
    public final static String UPLOAD_PIC_URL = IMAGE_URL + "/hhtravel/appuser/appUploadImg";

    /**
     * The values differ from the names, e.g. USER_ID is "USERID" and HAS_CHECKED_GUIDE is
     * "has_checked_guid", so refer to the constant rather than retyping the text.
     */
    public final static String HEADIMG = "HEADIMG";
    public final static String TOKEN = "TOKEN";
    public final static String USER_ID = "USERID";
    public final static String NICKNAME = "NICKNAME";
    public final static String HAS_BEEN_PUSHED = "has_been_pushed";
    public final static String HAS_CHECKED_GUIDE = "has_checked_guid";
    public final static String INPUT_NAME = "input_name";
    public final static String INPUT_PWD = "input_pwd";
    public final static String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    public final static String PRODUCT_HISTORY = "PRODUCT_HISTORY";
    public final static String POST_HISTORY = "POST_HISTORY";
    /**
     * Non-final statics that any code in the process can read and change.
     */
    public static boolean wx_pay_done = false;

    public static String cid = "";
    public static String code;

    public final static boolean DEBUG = true;

    public static final String APPIDSHARE = "YOUR_WECHAT_APP_ID";//分享的id

    public static boolean isDownloading = false;
    public static boolean isAddScore = false;
}
