/*
 * Shows the user's coupons in a pull-to-refresh list that the server pages, and lets the user
 * redeem a coupon either by typing its code or by scanning it with the camera. The list request
 * (OP 1017) sends the page number held in begin; refresh resets begin to 1, and the success
 * handler clears the list only for page 1, so later pages are appended. Both ways of redeeming
 * post OP 1018 with the code, and on success they reset begin to 1 and reload the list. Scanning
 * first checks or requests camera and storage permission, then starts CaptureActivity and checks
 * the returned code in onActivityResult before redeeming it automatically.
 */
package com.bravavan.haha.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.activity.ShowRuleActivity;
import com.bravavan.haha.adapter.AdapterCoupon;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.home.TipActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.CouponResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity implements XListView.IXListViewListener ,AdapterView.OnItemClickListener{
    private XListView xListView;
    private AdapterCoupon adapterCoupon;
    /**
     * This is the same list instance handed to the adapter, so it is changed in place and then
     * announced with notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<CouponResponse> couponList;
    /**
     * A 1-based page number. onLoadMore raises it before requesting, and both failure handlers
     * lower it again (never below 1), so a failed page is asked for again on the next load-more.
     */
    private int begin = 1;//分页起始页加载数据

    private EditText etExchange;//兑换码

    /**
     * The views and adapter are set up before the first request because the response callbacks use
     * xListView and couponList.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_coupon);
        findViewsInit();
        getCouponList();
    }

    private void findViewsInit() {
        setTitles("优惠券");
        setRightMenu("使用规则");
        xListView = (XListView) findViewById(R.id.xlv_coupon_list);
        couponList = new ArrayList<CouponResponse>();
        adapterCoupon = new AdapterCoupon(this, couponList);
        xListView.setAdapter(adapterCoupon);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);//设置下拉刷新格式
        // Loading more starts disabled; only pull-to-refresh is active at first.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        etExchange = (EditText) findViewById(R.id.et_coupon_input);

        // Both views pass this activity as the listener, so taps arrive in onClick below, which
        // dispatches on the view id.
        findViewById(R.id.iv_coupon_sao).setOnClickListener(this);
        findViewById(R.id.btn_coupon_exchange).setOnClickListener(this);
    }

    /**
     * 获取优惠券列表
     */
    protected void getCouponList() {
        // The initial load passes the inherited pd to httpPost, while onRefresh and onLoadMore set
        // pd to null before calling here.
        Map<String, String> map = new HashMap<String, String>();
        map.put("PAGE", String.valueOf(begin));
        map.put("OP", "1017");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            // Utils.onLoad is given the success flag and the number of items
                            // received, before the list itself is updated.
                            Utils.onLoad(true, size, xListView);
                            // Page 1 replaces the contents and any other page appends to them. For
                            // example, after two pages of 10, a refresh sets begin to 1, so the
                            // list is cleared and holds only the 10 new items.
                            if (begin == 1) {
                                couponList.clear();
                            }
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                // Each element is turned back into JSON text and parsed into a
                                // CouponResponse. Any exception jumps to the catch, which only
                                // prints the stack trace, so notifyDataSetChanged is then skipped.
                                CouponResponse couponResponse = new Gson().fromJson(jsonObject.toString().trim(), CouponResponse.class);
                                couponList.add(couponResponse);
                            }
                            adapterCoupon.notifyDataSetChanged();
                            // The empty-state view is attached only after a successful response,
                            // so it cannot appear before the first load finishes.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // This undoes the increment made by onLoadMore. For example, if loading
                        // page 3 fails, begin drops back to 2, and the next load-more asks for
                        // page 3 again.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(CouponActivity.this, descript);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        // On a transport or parse error, the page is rolled back in the same way
                        // as for a server-reported failure.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(CouponActivity.this, "请求失败或解析数据错误");
                        Utils.onLoad(false, 0, xListView);
                    }
                });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the parent view rather than from couponList by index.
        CouponResponse couponResponse = (CouponResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(this, TipActivity.class).putExtra("tip",couponResponse.CONTENT).putExtra("flag","coupon"));
    }
    @Override
    public void onRefresh() {
        pd = null;
        // A refresh always starts again from page 1, which makes the success handler clear the
        // list.
        begin = 1;
        getCouponList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        begin++;
        getCouponList();
    }

    /**
     * 手动输入--兑换优惠券
     */
    protected void exchange() {
        // The code is trimmed, so input made only of spaces is rejected by the empty check below.
        String codeStr = etExchange.getText().toString().trim();
        if (Utils.isEmpty(codeStr)) {
            Utils.showToast(this, "请输入优惠券号码");
            return;
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("CODE", codeStr);
            map.put("OP", "1018");

            // Uses the same operation as autoExchange; this path differs only in reading the code
            // from the input field and clearing it afterwards.
            AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class,
                    new JsonHttpRepSuccessListener<JSONArray>() {

                        @Override
                        public void onRequestSuccess(JSONArray obj, String descript) {
                            try {
                                Utils.showToast(CouponActivity.this, descript);
                                // After a successful redemption, the input is cleared, the list is
                                // reloaded from page 1 and scrolled to the top, so the new coupon
                                // is visible.
                                etExchange.setText("");
                                begin = 1;
                                getCouponList();
                                xListView.setSelection(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFail(String status, String descript) {
                            Utils.showToast(CouponActivity.this, descript);
                        }
                    }, new JsonHttpRepFailListener() {

                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode,
                                            byte[] rawData, Map<String, String> httpHeaders) {
                            Utils.showToast(CouponActivity.this, "请求失败或解析数据错误");
                        }
                    });
        }
    }
    /**
     * Matched in onRequestPermissionsResult. The scanner's activity result uses the separate
     * request code 0.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE =3;
    public void autoObtainCameraPermission() {
        // The scanner starts at once only when both camera and read-storage permission are already
        // granted; otherwise both are requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(this, CaptureActivity.class), 0);
        } else {
            // The rationale check is true only after an earlier denial. The toast is shown, but
            // the request below is still made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Utils.showToast(this,"您已经拒绝过一次");
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                // Only the first result, which belongs to CAMERA, is checked before the scanner is
                // started.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(this, CaptureActivity.class), 0);
                } else {
                    Utils.showToast(this, "请允许打开相机！！");
                }
                break;
        }
    }
    /**
     * 扫描成功返回-自动兑换
     *
     * @param codeStr
     */
    protected void autoExchange(String codeStr) {
        // Sends the scanned code with the same operation as exchange, but there is no input field
        // to clear, and on success it reloads page 1 and scrolls to the top.
        Map<String, String> map = new HashMap<String, String>();
        map.put("CODE", codeStr);
        map.put("OP", "1018");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            Utils.showToast(CouponActivity.this, descript);
                            begin = 1;
                            getCouponList();
                            xListView.setSelection(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(CouponActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(CouponActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches both scanner launches in this class.
        if (requestCode == 0 && resultCode == RESULT_OK) {//扫描二维码
            String codeStr = data.getStringExtra("codeStr");
            // At least two characters are needed because the code is split after its second
            // character.
            if (codeStr == null || codeStr.length() < 2) {
                Utils.showToast(CouponActivity.this, "无效的优惠券码");
                return;
            }
            int len = codeStr.length();
            String leftStr = codeStr.substring(0, 2);
            String rightStr = codeStr.substring(2, len);
            // String.matches tests the whole string. For example, "AB12345" splits into "AB" and
            // "12345" and is accepted, while "ab123" fails on the lowercase prefix. "AB" alone is
            // also accepted, because the empty remainder matches [0-9]*.
            if (leftStr.matches("^[A-Z]*") && rightStr.matches("^[0-9]*")) {
                autoExchange(codeStr);
            } else {
                Utils.showToast(CouponActivity.this, "无效的优惠券码");
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // This is the title bar's right-hand menu set to "使用规则" in findViewsInit;
            // ShowRuleActivity receives index 2.
            case R.id.flayout_view_title://使用规则
                startActivity(new Intent(this, ShowRuleActivity.class).putExtra("index", 2));
                break;

            case R.id.btn_coupon_exchange://兑换优惠券
                exchange();
                break;
            case R.id.iv_coupon_sao://打开扫描摄像头
                    autoObtainCameraPermission();
                break;
            default:
                break;
        }
    }
}
