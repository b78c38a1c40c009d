/*
 * Covers invoice requests. FaPiaoOrderActivity lists paid orders for ticking and passes their
 * total and codes to FaPiaoActivity. There an electronic invoice is filed at once, or a paper one
 * once its postage is paid. Orders come from pay(tickets(n)), and the asserted sums show 120 for
 * one ticket and 240 for two. Results are checked on screen and in the invoices and orders tables
 * of StandIn.server.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.response.GetAddrResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.pay;
import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.OrderListActivityTest.tickets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaPiaoOrderActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    /**
     * Taps submit, settles and returns the latest toast, which is how each validation step and
     * each payment failure is read.
     */
    private static String submit(FaPiaoActivity fapiao) {
        fapiao.findViewById(R.id.btn_fapiao_submit).performClick();
        StandIn.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anElectronicInvoiceForTheTickedOrders() {
        JsonObject one = pay(tickets(1));
        JsonObject two = pay(tickets(2));
        // A third order is made but left unpaid, and the list still has two rows, so unpaid orders
        // are not offered.
        tickets(1);
        FaPiaoOrderActivity orders = StandIn.open(FaPiaoOrderActivity.class, new Intent());
        ListView list = orders.findViewById(R.id.lv_fapiao_order_list);
        assertEquals(2, rows(list).getCount());
        orders.findViewById(R.id.tv_fapiao_order_ok).performClick();
        assertEquals("请选择订单", ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.cb_adapter_fapiao_select).performClick();
        // One order is ticked through its checkbox and the other by tapping the row itself. Both
        // count: 120 + 240 = 360.00 for two orders.
        row(list, 1).performClick();
        assertEquals("2个订单，共360.00元", text(orders, R.id.tv_fapiao_order_count));
        orders.findViewById(R.id.tv_fapiao_order_ok).performClick();
        Intent intent = shadowOf(orders).getNextStartedActivityForResult().intent;
        // The amount travels as a string with two decimals.
        assertEquals("360.00", intent.getStringExtra("amount"));

        FaPiaoActivity fapiao = StandIn.open(FaPiaoActivity.class, intent);
        assertEquals("360.00元", text(fapiao, R.id.tv_fapiao_amount));
        // Only the title is missing at first; once title and email are set, the electronic invoice
        // submits.
        assertEquals("请输入发票抬头", submit(fapiao));
        ((EditText) fapiao.findViewById(R.id.et_fapiao_taitou)).setText("哈哈科技有限公司");
        ((EditText) fapiao.findViewById(R.id.et_fapiao_email)).setText("xiaoha@example.com");
        assertEquals("发票申请已提交", submit(fapiao));
        assertEquals(Activity.RESULT_OK, shadowOf(fapiao).getResultCode());
        JsonObject invoice = StandIn.server.table("invoices").get(0);
        // Order codes are stored comma-joined in tick order, and TYPE "0" is the kind used when no
        // type is picked.
        assertEquals(one.get("ORDERCODE").getAsString() + "," + two.get("ORDERCODE").getAsString(),
                invoice.get("ORDERCODE").getAsString());
        assertEquals("0", invoice.get("TYPE").getAsString());

        // onActivityResult is called directly, as when FaPiaoActivity returns OK. The refreshed
        // list no longer offers the two invoiced orders, so the empty view shows and the summary
        // falls to zero.
        orders.onActivityResult(0, Activity.RESULT_OK, null);
        StandIn.settle();
        assertEquals(0, rows(list).getCount());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.empty).getVisibility());
        assertEquals("0个订单，共0.00元", text(orders, R.id.tv_fapiao_order_count));
    }

    @Test
    public void selectAllTicksEveryOrderAndARecycledRowKeepsItsOwn() {
        pay(tickets(1));
        pay(tickets(2));
        FaPiaoOrderActivity orders = StandIn.open(FaPiaoOrderActivity.class, new Intent());
        ListView list = orders.findViewById(R.id.lv_fapiao_order_list);
        // Row 0's view is kept so it can be rebound to another position below.
        View first = row(list, 0);
        ((CheckBox) orders.findViewById(R.id.cb_fapiao_order_all)).setChecked(true);
        assertEquals("2个订单，共360.00元", text(orders, R.id.tv_fapiao_order_count));
        // the row scrolls off and its view is bound to the second order, which is then unticked
        rows(list).getView(1, first, list);
        first.findViewById(R.id.cb_adapter_fapiao_select).performClick();
        assertEquals("1个订单，共120.00元", text(orders, R.id.tv_fapiao_order_count));
    }

    @Test
    public void aPaperInvoiceWaitsForItsPostage() {
        String code = pay(tickets(1)).get("ORDERCODE").getAsString();
        FaPiaoActivity fapiao = StandIn.open(FaPiaoActivity.class,
                new Intent().putExtra("amount", "120.00").putExtra("oids", code));
        fapiao.findViewById(R.id.rb_fapiao_z).performClick();
        // Choosing the paper kind shows the postage payment section.
        assertEquals(View.VISIBLE, fapiao.findViewById(R.id.llayout_fapiao_pay).getVisibility());
        ((EditText) fapiao.findViewById(R.id.et_fapiao_taitou)).setText("张小哈");
        fapiao.findViewById(R.id.tv_fapiao_addr).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(fapiao).getNextStartedActivityForResult();
        assertEquals("select", pick.intent.getStringExtra("flag"));
        // The address row from the server table is converted with Gson and returned as the
        // picker's result under "addr", and the screen then shows that address.
        GetAddrResponse addr = new Gson().fromJson(StandIn.server.table("addresses").get(0), GetAddrResponse.class);
        shadowOf(fapiao).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("addr", addr));
        assertEquals("广东省广州市天河区体育西路1号", text(fapiao, R.id.tv_fapiao_addr));

        // The first submit fails with the not-installed toast; with Alipay chosen, the failure
        // comes later, hence waitFor.
        assertEquals("未安装微信或微信版本不支持在线支付", submit(fapiao));
        fapiao.findViewById(R.id.rb_fapiao_alipay).performClick();
        submit(fapiao);
        StandIn.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After failed postage nothing is filed: the screen stays open, the order is still offered
        // and no order has INVOICED set.
        assertFalse(fapiao.isFinishing());

        FaPiaoOrderActivity orders = StandIn.open(FaPiaoOrderActivity.class, new Intent());
        assertEquals(1, rows((ListView) orders.findViewById(R.id.lv_fapiao_order_list)).getCount());
        assertTrue(StandIn.server.where("orders", "INVOICED", "1").isEmpty());
    }
}
