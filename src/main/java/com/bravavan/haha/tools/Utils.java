package com.bravavan.haha.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravavan.haha.net.Const;
import com.bravavan.haha.view.XListView;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Utils {
    /**
     * Rows of one page of a list, as the server pages them.
     */
    public static final int PAGE_SIZE = 10;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Ends the list's refresh and load-more; after a full page more may follow.
     */
    public static void onLoad(boolean ok, int count, XListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (ok) {
            listView.setPullLoadEnable(count >= PAGE_SIZE);
        }
    }

    public static void showImage(Context context, String url, int placeholder, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Full years from a "yyyy-MM-dd" birthday to today.
     */
    public static int getCurrentAgeByBirthdate(String birthday) {
        String[] ymd = birthday.split("-");
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < Integer.parseInt(ymd[1]) * 100 + Integer.parseInt(ymd[2])) {
            age--;
        }
        return age;
    }

    public static String formatDouble2(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSex(int sex) {
        return sex == 0 ? "男" : "女";
    }

    /**
     * 9.0 becomes "9", 8.5 stays "8.5".
     */
    public static String delPointZero(double d) {
        String str = String.valueOf(d);
        return str.endsWith(".0") ? str.substring(0, str.length() - 2) : str;
    }

    /**
     * The 60 second wait before another code can be asked for.
     */
    public static void timerCount(Activity activity, final Button button) {
        final CharSequence text = button.getText();
        button.setEnabled(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static void verifyStoragePermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Today at day level, comparable with strToDate.
     */
    public static long getNowDate() {
        return strToDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
    }

    public static long strToDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * MD5 of the pairs sorted by key, "k=v" joined with "&", followed by the private key.
     */
    public static String getSign(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return MD5Utils.MD5Encoder(sb.append(Const.PRIVATE_KEY).toString());
    }

    public static void loge(String msg) {
        e("haha", msg);
    }

    public static void e(String tag, String msg) {
        if (Const.DEBUG) {
            Log.e(tag, msg);
        }
    }
}
