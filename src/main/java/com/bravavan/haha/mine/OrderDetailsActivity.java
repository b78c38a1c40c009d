/*
 * Shows the details of one order. On creation it reads the order ID and order code from the
 * launching Intent, binds the views and posts a detail request keyed by the order code. The
 * success callback fills the header, the people list, the payment block and the bottom buttons
 * according to the order's type and status. The IDs and status saved by that callback (oStatus,
 * typeTo, pid, gid, amount, orderDetailsResponse) later decide what onClick does, so what a tap
 * does depends on the response having arrived. The pay, refund and review screens are started with
 * request code 0, and a RESULT_OK from them closes this screen with RESULT_OK; a successful share
 * posts a further request to award points for the order.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterOrderDetailsPerson;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.home.PayActivity;
import com.bravavan.haha.home.ProductDetailsActivity;
import com.bravavan.haha.home.ProductDetailsPWActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.OrderDetailsResponse;
import com.bravavan.haha.response.Person;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.MyListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravavan.haha.net.Const;

public class OrderDetailsActivity extends BaseActivity {
    /**
     * Read from the "oid" extra; getOrderDetails sends it as ORDERID, and it is passed on to the
     * pay, refund and review screens.
     */
    private String oid;// 订单ID
    /**
     * Read from the "ocode" extra; it is the key for getOrderDetailsPT and shareAddScore, and is
     * passed to the voucher list under the extra name "oid".
     */
    private String ocode;// 订单编号
    /**
     * Set from PRODUCTID in the response; used for the product pages, the pay and review screens
     * and the share link.
     */
    private String pid;// 产品ID
    /**
     * Set from GROUPID in the response and forwarded to the refund screen.
     */
    private String gid;// 小组ID
    /**
     * TITLE and TRIPSTARTDATE from the response, which this field and the next hold; both are sent
     * to PayActivity as oname and odate.
     */
    private String oname;// 订单名称
    private String odate;// 日期时间
    private TextView tvStatus;// 订单状态
    private TextView tvAmount;// 订单金额
    private TextView tvTitle;// 订单标题
    private TextView tvContact;// 联系人
    private TextView tvPayAmount;// 需支付
    private TextView tvPayWay;// 支付方式
    private TextView tvAmount2;// 实际支付
    private TextView tvCoupon;// 优惠券
    private TextView tvBi;// 淘币
    /**
     * The second time and count rows get the same text as tvTime and tvNum for group orders and
     * are hidden for ticket orders.
     */
    private TextView tvNum;// 出行人数
    private TextView tvNum2;// 出行人数
    private TextView tvTime;// 时间
    private TextView tvTime2;// 时间
    private TextView tvOTime;// 下单时间
    private TextView tvOCode;// 订单编号
    private ImageView ivPic;// 图
    /**
     * Its label and enabled state are set per status in the detail callbacks, but onClick branches
     * on oStatus rather than on this label.
     */
    private Button btnSubmit;// 底部操作按钮
    /**
     * Its label, either 申请退款 or 查看券码, is what onClick tests to choose between the refund screen
     * and the voucher list, so changing this text changes what a click does.
     */
    private Button btnTk;
    /**
     * Shown only when the response carries a GROUPID that is neither empty nor "0".
     */
    private Button btnCKTCY;// 查看同程员
    /**
     * Product description from CONTENT; used only as the description of the shared web page.
     */
    private String content;// 产品简介
    /**
     * Indexed directly by ORDERSTATUS, so entry i is the label for status i; the ten entries cover
     * statuses 0 to 9, the same range the detail callbacks branch on.
     */
    private String[] statusArray = {"待付款", "已付款", "已完成", "已评价", "已取消", "已过期", "审核中", "已受理",
            "已驳回", "已退款", };
    private MyListView myListView;
    /**
     * Backing list held by the adapter; the callbacks append to it and then call
     * notifyDataSetChanged so the list view redraws with the new rows.
     */
    private List<Person> personList;
    private AdapterOrderDetailsPerson adapterOrderDetailsPerson;
    /**
     * Copy of ORDERSTATUS from the last response; onClick uses 0, 1 and 2 to choose between pay,
     * share and review.
     */
    private int oStatus;// 订单状态
    /**
     * Set only in getOrderDetailsPT's callback, so it stays 0 until that response arrives and the
     * product link opens ProductDetailsActivity by default.
     */
    private int typeTo;// 0-拼团产品 1-票务产品
    /**
     * Order total from AMOUNT, sent to PayActivity as "total"; it is printed by concatenating a
     * double, so 99.5 shows as ￥99.5 and 100 as ￥100.0.
     */
    private double amount;// 订单金额
    /**
     * The whole response is kept so it can be put as a Serializable extra for the member list.
     */
    private OrderDetailsResponse orderDetailsResponse;// 订单详情数据

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_order_details);
        // The views and the oid/ocode extras must be ready before the request starts, because the
        // request reads ocode and its callback writes into those views.
        findViewsInit();
        getOrderDetailsPT();
    }

    /**
     * Clears the title until the response sets it by order type, puts the share icon on the right
     * of the title bar, reads the two order keys from the Intent and wires the adapter and the
     * click listeners.
     */
    private void findViewsInit() {
        setTitles("");
        setRightIcon(R.drawable.yellow_share);
        oid = getIntent().getStringExtra("oid");
        ocode = getIntent().getStringExtra("ocode");
        myListView = (MyListView) findViewById(R.id.mlv_order_details_person);
        personList = new ArrayList<Person>();
        adapterOrderDetailsPerson = new AdapterOrderDetailsPerson(this,
                personList);
        myListView.setAdapter(adapterOrderDetailsPerson);
        tvStatus = (TextView) findViewById(R.id.tv_order_details_status);
        tvAmount = (TextView) findViewById(R.id.tv_order_details_amount);
        tvTitle = (TextView) findViewById(R.id.tv_order_details_title);
        tvTime = (TextView) findViewById(R.id.tv_order_details_time);
        tvNum = (TextView) findViewById(R.id.tv_order_details_num);
        tvTime2 = (TextView) findViewById(R.id.tv_order_details_time2);
        tvNum2 = (TextView) findViewById(R.id.tv_order_details_num2);
        tvOTime = (TextView) findViewById(R.id.tv_order_details_order_time);
        tvOCode = (TextView) findViewById(R.id.tv_order_details_order_code);
        tvContact = (TextView) findViewById(R.id.tv_order_details_contact);
        tvPayAmount = (TextView) findViewById(R.id.tv_order_details_pay_amount);
        ivPic = (ImageView) findViewById(R.id.iv_order_details_pic);
        btnSubmit = (Button) findViewById(R.id.btn_order_details_submit);
        // This activity is the click listener for the submit, product, refund and member buttons,
        // so all of their clicks are routed into onClick below.
        btnSubmit.setOnClickListener(this);
        findViewById(R.id.llayout_order_details_product).setOnClickListener(
                this);
        btnTk = (Button) findViewById(R.id.btn_order_details_tk);
        btnTk.setOnClickListener(this);
        btnCKTCY = (Button) findViewById(R.id.btn_order_details_cktcy);
        btnCKTCY.setOnClickListener(this);

        tvPayWay = (TextView) findViewById(R.id.tv_order_details_pay_way);
        tvAmount2 = (TextView) findViewById(R.id.tv_order_details_pay_amount2);
        tvCoupon = (TextView) findViewById(R.id.tv_order_details_pay_coupon);
        tvBi = (TextView) findViewById(R.id.tv_order_details_pay_bi);
    }

    /**
     * 获取订单详情
     */
    protected void getOrderDetails() {
        // Looks the order up by ID with operation code 4001. Its callback mirrors
        // getOrderDetailsPT, but it does not set typeTo, it labels the paid-state submit button
        // 申请退款, and it counts people from PERSONNUMBER and KIDSNUMBER rather than from
        // TRIPPERSONS.
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "4001");
        map.put("ORDERID", oid);
        // The reply is parsed into OrderDetailsResponse; onRequestFail toasts the description it
        // receives, and the separate JsonHttpRepFailListener toasts a fixed message.
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map,
                OrderDetailsResponse.class,
                new JsonHttpRepSuccessListener<OrderDetailsResponse>() {

                    @Override
                    public void onRequestSuccess(OrderDetailsResponse obj,
                                                 String descript) {
                        // Any exception thrown in the binding below is caught and printed, and
                        // every field after the throwing statement keeps its previous value.
                        try {
                            orderDetailsResponse = obj;
                            // TYPETO 0 selects the group-product layout, with travellers and
                            // activity time; any other value selects the ticket layout.
                            if (obj.TYPETO == 0) {
                                setTitles("订单详情");
                                findViewById(R.id.layout_order_details_cxr)
                                        .setVisibility(View.VISIBLE);
                                // For example, GROUPID "0" or an empty GROUPID hides the
                                // member-list button, and any other value shows it.
                                btnCKTCY
                                        .setVisibility((Utils.isEmpty(obj.GROUPID) || obj.GROUPID
                                                .equals("0")) ? View.GONE
                                                : View.VISIBLE);
                                tvTime.setText("活动时间："
                                        + (Utils.isEmpty(obj.TRIPSTARTDATE) ? ""
                                        : obj.TRIPSTARTDATE));
                                // Builds the count from adults and children and leaves out a part
                                // that is zero: PERSONNUMBER 2 and KIDSNUMBER 1 give 活动人数：2成人1儿童,
                                // while 0 and 0 give just 活动人数：.
                                tvNum.setText("活动人数："
                                        + (obj.PERSONNUMBER > 0 ? obj.PERSONNUMBER
                                        + "成人"
                                        : "")
                                        + (obj.KIDSNUMBER > 0 ? obj.KIDSNUMBER
                                        + "儿童" : ""));
                                tvTime2.setVisibility(View.VISIBLE);
                                tvNum2.setVisibility(View.VISIBLE);
                                tvOTime.setVisibility(View.VISIBLE);
                                tvTime2.setText("活动时间："
                                        + (Utils.isEmpty(obj.TRIPSTARTDATE) ? ""
                                        : obj.TRIPSTARTDATE));
                                tvNum2.setText("活动人数："
                                        + (obj.PERSONNUMBER > 0 ? obj.PERSONNUMBER
                                        + "成人"
                                        : "")
                                        + (obj.KIDSNUMBER > 0 ? obj.KIDSNUMBER
                                        + "儿童" : ""));
                                tvOTime.setText("下单时间：" + obj.CREATETIME);
                                // When both counts are zero or less, the text falls back to the
                                // size of the combination list; for example, three entries give
                                // 活动人数：3人.
                                if (obj.combination != null
                                        && obj.PERSONNUMBER <= 0
                                        && obj.KIDSNUMBER <= 0) {
                                    tvNum.setText("活动人数："
                                            + obj.combination.size() + "人");
                                    tvNum2.setText("活动人数："
                                            + obj.combination.size() + "人");
                                }
                            } else {
                                setTitles("票务订单详情");
                                findViewById(R.id.layout_order_details_cxr)
                                        .setVisibility(View.GONE);
                                // Ticket orders show the purchase time and the ticket count
                                // instead, so ORDERNUM 4 gives 数量：4张, and the second row of time,
                                // count and order time is hidden.
                                tvTime.setText("购买时间："
                                        + (Utils.isEmpty(obj.CREATETIME) ? ""
                                        : obj.CREATETIME));
                                tvNum.setText("数量：" + obj.ORDERNUM + "张");
                                tvTime2.setVisibility(View.GONE);
                                tvNum2.setVisibility(View.GONE);
                                tvOTime.setVisibility(View.GONE);
                            }
                            // ORDERSTATUS must be 0 to 9 to index statusArray; the same value
                            // drives the status branches that follow.
                            tvStatus.setText(statusArray[obj.ORDERSTATUS]);
                            gid = obj.GROUPID;
                            oStatus = obj.ORDERSTATUS;
                            // Unpaid: the amount due is shown, the submit button reads 支付, and the
                            // paid-details block is hidden.
                            if (obj.ORDERSTATUS == 0/* 待付款 */) {
                                tvPayAmount.setVisibility(View.VISIBLE);
                                btnSubmit.setEnabled(true);
                                btnSubmit.setText("支付");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.GONE);
                            } else if (obj.ORDERSTATUS == 1/* 已付款 */) {
                                // Paid: the refund button is shown, the operation layout is
                                // hidden, and the payment block is filled only when pay is
                                // present.
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(true);
                                btnSubmit.setText("申请退款");
                                btnTk.setVisibility(View.VISIBLE);
                                if (obj.TYPETO == 0)
                                    btnTk.setText("申请退款");
                                findViewById(R.id.llayout_order_details_opera)
                                        .setVisibility(View.GONE);
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                                if (obj.pay != null) {
                                    // PAYTYPE "0" shows 支付宝 and any other value shows 微信; the
                                    // coupon line shows COUPONID, or 0.0 when it is empty.
                                    tvPayWay.setText("支付方式："
                                            + (obj.pay.PAYTYPE.equals("0") ? "支付宝"
                                            : "微信"));
                                    tvAmount2.setText("实际支付：￥" + obj.pay.AMOUNT);
                                    tvCoupon.setText("优惠券抵扣金额：￥"
                                            + (Utils.isEmpty(obj.pay.COUPONID) ? "0.0"
                                            : obj.pay.COUPONID));
                                    tvBi.setText("淘币抵扣金额：￥"
                                            + obj.pay.CURRENCY);
                                }
                            } else if (obj.ORDERSTATUS == 2/* 已完成 */) {
                                // Completed orders stay enabled so that onClick's status 2 branch
                                // can open the review screen.
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(true);
                                btnSubmit.setText("评价订单");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            } else if (obj.ORDERSTATUS == 3/* 已评价 */) {
                                // Statuses 3 to 9 disable submit and use the status label as its
                                // text; statuses 4 and 5 hide the paid-details block and the
                                // others show it.
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已评价");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            } else if (obj.ORDERSTATUS == 4/* 已取消 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已取消");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.GONE);
                            } else if (obj.ORDERSTATUS == 5/* 已过期 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已过期");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.GONE);
                            } else if (obj.ORDERSTATUS == 6/* 审核中 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("审核中");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            } else if (obj.ORDERSTATUS == 7/* 已受理 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已受理");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            } else if (obj.ORDERSTATUS == 8/* 已驳回 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已驳回");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            } else if (obj.ORDERSTATUS == 9/* 已退款 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已退款");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            }
                            // The fields that onClick and the share code read later are saved
                            // here, after the status branches.
                            amount = obj.AMOUNT;
                            pid = obj.PRODUCTID;
                            oname = obj.TITLE;
                            odate = obj.TRIPSTARTDATE;
                            tvAmount.setText("￥" + amount);
                            // The image loads into ivPic, with no_pic_fang as the placeholder
                            // resource.
                            Utils.showImage(OrderDetailsActivity.this,
                                    obj.IMGS, R.drawable.no_pic_fang, ivPic);
                            tvTitle.setText(obj.TITLE);
                            content = obj.CONTENT;
                            tvOCode.setText("订单编号：" + obj.ORDERCODE);
                            // The contact name and the phone number are joined by a full-width
                            // space.
                            tvContact
                                    .setText(obj.CONTACTNAME + "　" + obj.PHONE);
                            tvPayAmount.setText("需支付￥" + amount);
                            // Rows are added as adults, then children, then combination only if
                            // the list is still empty; for example, two PERSONS and one KIDS give
                            // three rows and combination is ignored.
                            if (obj.PERSONS.size() > 0)
                                personList.addAll(obj.PERSONS);
                            if (obj.KIDS.size() > 0)
                                personList.addAll(obj.KIDS);
                            if (obj.combination.size() > 0
                                    && personList.size() == 0)
                                personList.addAll(obj.combination);
                            adapterOrderDetailsPerson.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(OrderDetailsActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        // Transport or parse failures show a fixed message and leave the views as
                        // findViewsInit set them.
                        Utils.showToast(OrderDetailsActivity.this,
                                "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 获取订单详情
     */
    protected void getOrderDetailsPT() {
        // Looks the order up by ocode with operation code 5594; this is the request that onCreate
        // starts.
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "5594");
        map.put("ORDERCODE", ocode);
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map,
                OrderDetailsResponse.class,
                new JsonHttpRepSuccessListener<OrderDetailsResponse>() {

                    @Override
                    public void onRequestSuccess(OrderDetailsResponse obj,
                                                 String descript) {
                        // As in getOrderDetails, any exception here is caught and printed, and the
                        // binding stops at the statement that threw.
                        try {
                            orderDetailsResponse = obj;
                            // typeTo is stored before the rest of the binding, so the product link
                            // picks the right detail screen even if a later step throws.
                            typeTo = obj.TYPETO;
                            if (obj.TYPETO == 0) {
                                setTitles("订单详情");
                                findViewById(R.id.layout_order_details_cxr)
                                        .setVisibility(View.VISIBLE);
                                btnCKTCY.setVisibility((Utils.isEmpty(obj.GROUPID) || obj.GROUPID
                                        .equals("0")) ? View.GONE
                                        : View.VISIBLE);
                                tvTime.setText("活动时间："
                                        + (Utils.isEmpty(obj.TRIPSTARTDATE) ? ""
                                        : obj.TRIPSTARTDATE));
                                // The count here is the size of TRIPPERSONS, or 0 when that list
                                // is null, so three trip persons give 活动人数：3人; the combination
                                // size replaces it only when PERSONNUMBER and KIDSNUMBER are both
                                // zero or less.
                                tvNum.setText("活动人数："
                                        + (obj.TRIPPERSONS == null ? 0 : obj.TRIPPERSONS.size())
                                        + "人");
                                tvTime2.setVisibility(View.VISIBLE);
                                tvNum2.setVisibility(View.VISIBLE);
                                tvOTime.setVisibility(View.VISIBLE);
                                tvTime2.setText("活动时间："
                                        + (Utils.isEmpty(obj.TRIPSTARTDATE) ? ""
                                        : obj.TRIPSTARTDATE));
                                tvNum2.setText("活动人数："
                                        + (obj.TRIPPERSONS == null ? 0 : obj.TRIPPERSONS.size())
                                        + "人");
                                tvOTime.setText("下单时间：" + obj.CREATETIME);
                                if (obj.combination != null
                                        && obj.PERSONNUMBER <= 0
                                        && obj.KIDSNUMBER <= 0) {
                                    tvNum.setText("活动人数："
                                            + obj.combination.size() + "人");
                                    tvNum2.setText("活动人数："
                                            + obj.combination.size() + "人");
                                }
                            } else {
                                setTitles("票务订单详情");
                                findViewById(R.id.layout_order_details_cxr)
                                        .setVisibility(View.GONE);
                                tvTime.setText("购买时间："
                                        + (Utils.isEmpty(obj.CREATETIME) ? ""
                                        : obj.CREATETIME));
                                tvNum.setText("数量：" + obj.ORDERNUM + "张");
                                tvTime2.setVisibility(View.GONE);
                                tvNum2.setVisibility(View.GONE);
                                tvOTime.setVisibility(View.GONE);
                            }
                            tvStatus.setText(statusArray[obj.ORDERSTATUS]);
                            gid = obj.GROUPID;
                            oStatus = obj.ORDERSTATUS;
                            if (obj.ORDERSTATUS == 0/* 待付款 */) {
                                tvPayAmount.setVisibility(View.VISIBLE);
                                btnSubmit.setEnabled(true);
                                btnSubmit.setText("支付");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.GONE);
                            } else if (obj.ORDERSTATUS == 1/* 已付款 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(true);
                                // Paid: the submit button becomes 邀请好友拼团, and onClick's status 1
                                // branch opens the share panel for it.
                                btnSubmit.setText("邀请好友拼团");
                                btnTk.setVisibility(View.VISIBLE);
                                // Group orders get a refund button and the operation layout;
                                // ticket orders get 查看券码, which onClick routes to the voucher
                                // list.
                                if (obj.TYPETO == 0) {
                                    btnTk.setText("申请退款");
                                    findViewById(
                                            R.id.llayout_order_details_opera)
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    btnTk.setText("查看券码");
                                    findViewById(
                                            R.id.llayout_order_details_opera)
                                            .setVisibility(View.GONE);
                                }
                                findViewById(
                                        R.id.tv_order_details_pay_amount)
                                        .setVisibility(View.INVISIBLE);
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                                if (obj.pay != null) {
                                    tvPayWay.setText("支付方式："
                                            + (obj.pay.PAYTYPE.equals("0") ? "支付宝"
                                            : "微信"));
                                    tvAmount2.setText("实际支付：￥" + obj.pay.AMOUNT);
                                    tvCoupon.setText("优惠券抵扣金额：￥"
                                            + (Utils.isEmpty(obj.pay.COUPONID) ? "0.0"
                                            : obj.pay.COUPONID));
                                    tvBi.setText("淘币抵扣金额：￥"
                                            + obj.pay.CURRENCY);
                                }
                            } else if (obj.ORDERSTATUS == 2/* 已完成 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(true);
                                btnSubmit.setText("评价订单");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            } else if (obj.ORDERSTATUS == 3/* 已评价 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已评价");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            } else if (obj.ORDERSTATUS == 4/* 已取消 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已取消");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.GONE);
                            } else if (obj.ORDERSTATUS == 5/* 已过期 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已过期");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.GONE);
                            } else if (obj.ORDERSTATUS == 6/* 审核中 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("审核中");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            } else if (obj.ORDERSTATUS == 7/* 已受理 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已受理");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            } else if (obj.ORDERSTATUS == 8/* 已驳回 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已驳回");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            } else if (obj.ORDERSTATUS == 9/* 已退款 */) {
                                tvPayAmount.setVisibility(View.INVISIBLE);
                                btnSubmit.setEnabled(false);
                                btnSubmit.setText("已退款");
                                findViewById(
                                        R.id.layout_order_details_pay_done)
                                        .setVisibility(View.VISIBLE);
                            }
                            amount = obj.AMOUNT;
                            pid = obj.PRODUCTID;
                            oname = obj.TITLE;
                            odate = obj.TRIPSTARTDATE;
                            tvAmount.setText("￥" + amount);
                            Utils.showImage(OrderDetailsActivity.this,
                                    obj.IMGS, R.drawable.no_pic_fang, ivPic);
                            tvTitle.setText(obj.TITLE);
                            content = obj.CONTENT;
                            tvOCode.setText("订单编号：" + obj.ORDERCODE);
                            tvContact
                                    .setText(obj.CONTACTNAME + "　" + obj.PHONE);
                            tvPayAmount.setText("需支付￥" + amount);
                            // Each list is null-checked here. The order is adults, children,
                            // combination and then TRIPPERSONS, and each fallback is used only
                            // when nothing was added before it; for example, empty PERSONS and
                            // KIDS, no combination and four TRIPPERSONS give four rows.
                            if (obj.PERSONS != null && obj.PERSONS.size() > 0)
                                personList.addAll(obj.PERSONS);
                            if (obj.KIDS != null && obj.KIDS.size() > 0)
                                personList.addAll(obj.KIDS);
                            if (obj.combination != null
                                    && obj.combination.size() > 0
                                    && personList.size() == 0)
                                personList.addAll(obj.combination);
                            if (obj.TRIPPERSONS != null
                                    && obj.TRIPPERSONS.size() > 0
                                    && personList.size() == 0)
                                personList.addAll(obj.TRIPPERSONS);
                            // The adapter reads personList directly, so the rows appended above
                            // appear only after this notification.
                            adapterOrderDetailsPerson.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(OrderDetailsActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(OrderDetailsActivity.this,
                                "请求失败或解析数据错误");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go first to UMShareAPI so the share flow receives them. Then request code 0 with
        // RESULT_OK, returned by the pay, refund or review screen, passes RESULT_OK up and closes
        // this screen.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first for every view; the view id then selects the action
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llayout_order_details_product: // 查看产品或产品详情
                // typeTo 0 opens the group-product details and any other value opens the
                // ticket-product details; both are keyed by pid.
                if (typeTo == 0)
                    startActivity(new Intent(this, ProductDetailsActivity.class)
                            .putExtra("pid", pid));
                else
                    startActivity(new Intent(this,
                            ProductDetailsPWActivity.class).putExtra("pid",
                            pid));
                break;
            case R.id.btn_order_details_tk: // 退款或查看券码
                // The branch follows the button's current text as the detail callback set it. The
                // refund screen gets the order keys, the group, the status and the type, and
                // returns through request code 0.
                if (btnTk.getText().toString().equals("申请退款")) {
                    Intent intent = new Intent(this, TKActivity.class);
                    intent.putExtra("oid", oid);
                    intent.putExtra("ocode", ocode);
                    intent.putExtra("gid", gid);
                    intent.putExtra("status", oStatus);
                    intent.putExtra("typeTo", typeTo);
                    startActivityForResult(intent, 0);
                } else {// 查看券码
                    // The voucher list receives ocode under the extra name "oid".
                    startActivity(new Intent(this, QMListActivity.class).putExtra("oid", ocode));
                }
                break;
            case R.id.btn_order_details_cktcy: // 查看同程员
                Bundle bundle = new Bundle();
                // The full response is passed as a Serializable extra under the key "od".
                bundle.putSerializable("od", orderDetailsResponse);
                startActivity(new Intent(this, MemberListActivity.class)
                        .putExtras(bundle));
                break;
            case R.id.btn_order_details_submit: // 支付或评价订单
                // oStatus 0 opens payment with the total, product, order name and trip date; 2
                // opens review; 1 shares; any other status does nothing. Pay and review both use
                // request code 0, so onActivityResult can close this screen when they succeed.
                if (oStatus == 0) {// 待支付
                    startActivityForResult(
                            new Intent(this, PayActivity.class)
                                    .putExtra("oid", oid)
                                    .putExtra("total", amount)
                                    .putExtra("pid", pid)
                                    .putExtra("ocode", ocode)
                                    .putExtra("oname", oname)
                                    .putExtra("odate", odate), 0);
                } else if (oStatus == 2) {// 已完成
                    startActivityForResult(
                            new Intent(this, EvaluateActivity.class)
                                    .putExtra("oid", oid).putExtra("pid", pid),
                            0);
                } else if (oStatus == 1) {// 已支付
                    // Status 1 shares a web page for the product: the launcher icon is the
                    // thumbnail, the title is the order title shown on screen, and the description
                    // is the CONTENT saved from the response.
                    UMImage image = new UMImage(this,
                            BitmapFactory.decodeResource(getResources(),
                                    R.mipmap.ic_launcher));
                    // The share link appends pid as its ID query value, so the shared page depends
                    // on the response having set pid.
                    String urls = "http://api.travel-app.example/hhtravel/tool/share/productInfo.do?ID=" + pid;
                    UMWeb web = new UMWeb(urls);
                    web.setTitle(tvTitle.getText().toString());//标题
                    web.setThumb(image);  //缩略图
                    web.setDescription(content);//描述
                    // Only WEIXIN and WEIXIN_CIRCLE are offered, and umShareListener receives the
                    // outcome.
                    new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).withMedia(web).open();
                }
                break;
            // A click on the view with id flayout_view_title opens the same share panel, whatever
            // the order's status.
            case R.id.flayout_view_title:
                UMImage image = new UMImage(this,
                        BitmapFactory.decodeResource(getResources(),
                                R.mipmap.ic_launcher));
                String urls = "http://api.travel-app.example/hhtravel/tool/share/productInfo.do?ID=" + pid;
                UMWeb web = new UMWeb(urls);
                web.setTitle(tvTitle.getText().toString());//标题
                web.setThumb(image);  //缩略图
                web.setDescription(content);//描述
                new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener).withMedia(web).open();
                break;
            default:
                break;
        }
    }

    /**
     * 分享获取积分
     */
    public void shareAddScore() {
        // Posts operation 5568 with TYPE 1 and the order code. It is called from umShareListener
        // after a successful share, passes null where the detail requests pass pd, and does
        // nothing with a successful reply.
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "5568");
        map.put("TYPE", "1");
        map.put("ORDERCODE", ocode);

        AsynHttpRequest.httpPost(null, this, Const.BASE_URL, map,
                BaseResponse.class,
                new JsonHttpRepSuccessListener<BaseResponse>() {

                    @Override
                    public void onRequestSuccess(BaseResponse obj,
                                                 String descript) {
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // Failures only show a toast, and by then the share has already been
                        // reported as successful.
                        Utils.showToast(OrderDetailsActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(OrderDetailsActivity.this,
                                "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * Receives the outcome of both ShareAction panels opened in onClick; only onResult triggers
     * the points request.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            // The points request is asynchronous, so the 分享成功 toast appears before its reply.
            shareAddScore();
            Utils.showToast(OrderDetailsActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(OrderDetailsActivity.this, "分享失败");
            // The throwable's message is logged only when the throwable is non-null.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(OrderDetailsActivity.this, "分享已取消");
        }
    };
}
