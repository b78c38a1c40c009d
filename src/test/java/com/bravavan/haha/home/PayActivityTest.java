/*
 * Robolectric tests of PayActivity paying order 9001, which setUp adds to the orders table for
 * user 1 with an amount of 240.0. open() passes extras that match that row. The assertions then
 * read the same JsonObject that setUp added to see what the server changed. One test uses Alipay,
 * which does not report a payment without the PaidAlipay shadow, and WeChat, which is not
 * installed. Another covers the whole amount with a coupon, coins and a card, and checks every
 * table the payment touches. The last uses PaidAlipay and follows the success through
 * BuyDoneActivity and back.
 */
package com.bravavan.haha.home;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /** Alipay answering paid, which only a test may make it do. */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        }
    }

    /**
     * Kept so the tests can check ORDERSTATUS and ORDERPAR on the row after paying.
     */
    private JsonObject order;

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
        // two tickets of product 103, as ConfirmOrderPWActivity leaves them
        order = new JsonObject();
        order.addProperty("ID", "9001");
        order.addProperty("UID", "1");
        order.addProperty("ORDERCODE", "20240601000001");
        order.addProperty("PRODUCTID", "103");
        order.addProperty("CONTACTNAME", "张小哈");
        order.addProperty("NUMBER", "2");
        // Two tickets at 120.0 each, the price of product 103, make 240.0. The two tickets also
        // appear as the two ORDERPAR entries after paying.
        order.addProperty("AMOUNT", 240.0);
        order.addProperty("ORDERSTATUS", 0);
        StandIn.server.table("orders").add(order);
    }

    private PayActivity open() {
        // "total" matches the row's AMOUNT, and "ocode" and "oname" are what BuyDoneActivity shows
        // later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("oid", "9001")
                .putExtra("total", 240.0).putExtra("pid", "103").putExtra("ocode", "20240601000001")
                .putExtra("oname", "欢乐谷门票").putExtra("odate", "");
        // setup() runs the activity through create, start and resume. settle() then lets its loads
        // finish before the first assertion.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        StandIn.settle();
        return pay;
    }

    private static void waitForToast(String text) {
        // Used after settle() on the Alipay paths, where the toast is waited for rather than
        // asserted at once.
        StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unpaidAlipayAndMissingWechatLeaveTheOrderUnpaid() {
        PayActivity pay = open();
        assertEquals("订单金额：￥240.00", StandIn.text(pay, R.id.tv_pay_total_amount));
        assertEquals("淘币(可用淘币：￥0.5)", StandIn.text(pay, R.id.tv_pay_bi));
        // Alipay is the method chosen by default, and without the shadow it does not report paid,
        // so the toast reports a failure.
        pay.findViewById(R.id.btn_pay_submit).performClick();
        StandIn.settle();
        waitForToast("支付失败");

        pay.findViewById(R.id.rb_pay_wechat).performClick();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        StandIn.settle();
        assertEquals("未安装微信或微信版本不支持在线支付", ShadowToast.getTextOfLatestToast());
        // Neither failure changes the order status or closes the screen.
        assertEquals(0, order.get("ORDERSTATUS").getAsInt());
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void couponCoinsAndCardCoveringTheAmountPayAtOnce() {
        JsonObject user = StandIn.server.find("users", "ID", "1");
        // 12000 coins are enough to take 120.00 off. The sums below show 220.00 falling to 100.00.
        user.addProperty("CURRENCY", "12000");
        PayActivity pay = open();
        LinearLayout coupons = pay.findViewById(R.id.llayout_pay);
        assertEquals(2, coupons.getChildCount());
        ((CheckBox) coupons.getChildAt(0)).setChecked(true);
        // Coupon 0 takes 20.00 off 240.00.
        assertEquals("实际支付￥220.00", StandIn.text(pay, R.id.tv_pay_fact_amount));
        ((CheckBox) pay.findViewById(R.id.cb_pay_bi)).setChecked(true);
        assertEquals("实际支付￥100.00", StandIn.text(pay, R.id.tv_pay_fact_amount));
        pay.findViewById(R.id.cb_pay_card_price).performClick();
        Intent cards = shadowOf(pay).getNextStartedActivity();
        // The card screen is asked to cover only what is left after the coupon and coins: 240 - 20
        // - 120 = 100.
        assertEquals(100.0, cards.getDoubleExtra("total", 0), 0.001);
        shadowOf(pay).receiveResult(cards, Activity.RESULT_OK, new Intent().putExtra("ids", "701").putExtra("card_dk", 100.0));
        // another coupon choice still counts the card
        ((CheckBox) coupons.getChildAt(0)).setChecked(false);
        // With the coupon unchecked the card's 100.00 still counts: 240 - 120 - 100 = 20.00.
        // Checking the coupon again brings the total to 0.
        assertEquals("实际支付￥20.00", StandIn.text(pay, R.id.tv_pay_fact_amount));
        ((CheckBox) coupons.getChildAt(0)).setChecked(true);

        // the server counts the coins the user has now
        user.addProperty("CURRENCY", "100");
        pay.findViewById(R.id.btn_pay_submit).performClick();
        StandIn.settle();
        assertEquals("淘币余额不足", ShadowToast.getTextOfLatestToast());

        user.addProperty("CURRENCY", "12000");
        pay.findViewById(R.id.btn_pay_submit).performClick();
        StandIn.settle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
        // Paying in full marks the order paid, adds one ORDERPAR entry per ticket, uses up coupon
        // 601, empties card 701 and the coins, and logs the 12000 coins spent.
        assertEquals(1, order.get("ORDERSTATUS").getAsInt());
        assertEquals(2, order.getAsJsonArray("ORDERPAR").size());
        assertEquals(1, StandIn.server.find("coupons", "ID", "601").get("STATUS").getAsInt());
        assertEquals(0.0, StandIn.server.find("cards", "URSER_CARD_ID", "701").get("BALANCE").getAsDouble(), 0.001);
        assertEquals("0", user.get("CURRENCY").getAsString());
        assertEquals("12000", StandIn.server.where("coinLog", "UID", "1").get(0).get("POINT").getAsString());
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void paidAlipayEndsOnThePurchaseDonePage() {
        PayActivity pay = open();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        StandIn.settle();
        waitForToast("支付成功");
        // A successful Alipay payment opens BuyDoneActivity rather than finishing at once.
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(BuyDoneActivity.class.getName(), done.getComponent().getClassName());

        BuyDoneActivity buyDone = Robolectric.buildActivity(BuyDoneActivity.class, done).setup().get();
        StandIn.settle();
        // The done page shows the order code and product name from PayActivity's extras.
        assertTrue(StandIn.text(buyDone, R.id.tv_buy_done_content).contains("订单号：20240601000001\n产品：欢乐谷门票\n"));
        buyDone.findViewById(R.id.iv_invate_wechat).performClick();
        assertEquals("尚未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Back on the done page sets RESULT_OK for PayActivity.
        buyDone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(buyDone).getResultCode());

        // PayActivity finishes once the done page returns RESULT_OK.
        shadowOf(pay).receiveResult(done, Activity.RESULT_OK, null);
        assertTrue(pay.isFinishing());
    }
}
