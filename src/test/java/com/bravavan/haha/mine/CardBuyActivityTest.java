/*
 * Drives gift-card buying from selection to a failed payment on Robolectric, and then through the
 * card order list. Screens are chained by opening the next activity with the intent the previous
 * one started: CardBuyActivity, then CreateCardOrderActivity, then PayCardActivity, and
 * CardOrderActivity from the title. Each test starts from StandIn.reset() with user "1" logged in.
 * The cardOrders table in StandIn.server therefore has the submitted order at index 0.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.activity.ShowRuleActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardBuyActivityTest {

    /**
     * Opened afresh in setUp with an empty intent, so each test begins on an untouched selection
     * screen.
     */
    private CardBuyActivity buy;

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
        buy = StandIn.open(CardBuyActivity.class, new Intent());
    }

    /**
     * Clicks submit, settles, then returns the latest toast so each validation step reads as one
     * assertion; a click that shows no new toast returns the earlier one.
     */
    private String submit() {
        buy.findViewById(R.id.btn_card_select_submit).performClick();
        StandIn.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void buyTwoCardsAndFindThePaymentUnpaid() {
        GridView grid = buy.findViewById(R.id.mgv_card_select);
        assertEquals(4, grid.getAdapter().getCount());
        // The terms check comes before the face-value check, so with nothing chosen the terms
        // prompt shows first and the face-value prompt only once the box is ticked.
        assertEquals("请先阅读并同意特别提示、取消条款等重要条款", submit());
        ((CheckBox) buy.findViewById(R.id.cb_confirm_order_rule)).setChecked(true);
        assertEquals("请选择礼品卡面值", submit());

        // The adapter view for position 1 is built directly and its checkbox clicked; the expected
        // totals show a face value of 200 that costs 195.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.cb_adapter_classic).performClick();
        assertEquals("合计：￥200.0", text(buy, R.id.tv_card_select_total));
        assertEquals("需付款：￥195.0", text(buy, R.id.tv_card_select_need_pay));
        // Plus raises the count to two, so the payable doubles to 2 × 195 = 390 while the face
        // value becomes 2 × 200 = 400, as the order screen shows.
        buy.findViewById(R.id.iv_card_select_jia).performClick();
        assertEquals("需付款：￥390.0", text(buy, R.id.tv_card_select_need_pay));
        assertEquals("下单成功", submit());

        CreateCardOrderActivity order = StandIn.open(CreateCardOrderActivity.class,
                shadowOf(buy).getNextStartedActivityForResult().intent);
        assertEquals("礼品卡 面值￥400.0\n价格：￥390.0", text(order, R.id.tv_create_card_order_info));
        assertEquals("数量：x2", text(order, R.id.tv_create_card_order_count));
        order.findViewById(R.id.btn_create_card_order_submit).performClick();
        PayCardActivity pay = StandIn.open(PayCardActivity.class, shadowOf(order).getNextStartedActivityForResult().intent);
        assertEquals("实际支付￥390.00", text(pay, R.id.tv_pay_fact_amount));

        pay.findViewById(R.id.btn_pay_submit).performClick();
        StandIn.settle();
        // The first attempt uses the screen's default method and its failure toast may come later,
        // hence waitFor instead of an immediate assert.
        StandIn.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.rb_pay_wechat).performClick();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        StandIn.settle();
        assertEquals("未安装微信或微信版本不支持在线支付", ShadowToast.getTextOfLatestToast());
        // Both failures leave the pay screen open and the order unpaid: ORDERSTATUS stays 0 and
        // ACTUAL_MONEY holds the discounted 390.
        assertFalse(pay.isFinishing());
        JsonObject row = StandIn.server.table("cardOrders").get(0);
        assertEquals(0, row.get("ORDERSTATUS").getAsInt());
        assertEquals(390.0, row.get("ACTUAL_MONEY").getAsDouble(), 0.001);

        pay.findViewById(R.id.flayout_view_title).performClick();
        Intent rule = shadowOf(pay).getNextStartedActivity();
        assertEquals(ShowRuleActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals(3, rule.getIntExtra("index", -1));
    }

    @Test
    public void anAmountOfMyOwnSellsAtFaceValueAndShowsInTheOrders() {
        // a lone point, as typing ".5" starts, is no amount yet
        ((EditText) buy.findViewById(R.id.et_card_select_money)).setText(".");
        // With only a point typed, plus is expected to leave the payable at 0.0 rather than fail
        // reading the amount.
        buy.findViewById(R.id.iv_card_select_jia).performClick();
        assertEquals("需付款：￥0.0", text(buy, R.id.tv_card_select_need_pay));
        ((EditText) buy.findViewById(R.id.et_card_select_money)).setText("300");
        // A typed amount gets no discount: 300 in, 300 to pay.
        assertEquals("需付款：￥300.0", text(buy, R.id.tv_card_select_need_pay));
        ((CheckBox) buy.findViewById(R.id.cb_confirm_order_rule)).setChecked(true);
        assertEquals("下单成功", submit());

        buy.findViewById(R.id.flayout_view_title).performClick();
        CardOrderActivity orders = StandIn.open(CardOrderActivity.class, shadowOf(buy).getNextStartedActivity());
        ListView list = orders.findViewById(R.id.xlv_card_list);
        // Two rows: the order just placed at position 0 offering pay-now, and another order after
        // it offering buy-again.
        assertEquals(2, rows(list).getCount());
        assertEquals("共1件商品 实付款：￥300.0", text(row(list, 0), R.id.tv_adapter_card_order_total));
        assertEquals("立即付款", text(row(list, 0), R.id.btn_adapter_card_order_submit));
        assertEquals("再次购买", text(row(list, 1), R.id.btn_adapter_card_order_submit));
        row(list, 0).findViewById(R.id.btn_adapter_card_order_submit).performClick();
        Intent again = shadowOf(orders).getNextStartedActivity();
        assertEquals(CreateCardOrderActivity.class.getName(), again.getComponent().getClassName());
        // Pay-now reopens the order screen for that same order, matched by its ORDERCODE in the
        // "oid" extra.
        assertEquals(StandIn.server.table("cardOrders").get(0).get("ORDERCODE").getAsString(),
                again.getStringExtra("oid"));
    }
}
