/*
 * Follows ticket codes from listing to refund: QMListActivity is opened with the order's code as
 * "oid", its title menu starts QMTKActivity where codes are checked and the refund rules accepted,
 * and feeding RESULT_OK back makes the list show the new status. Clicking a listed code then opens
 * TKActivity for that code. Orders come from the OrderListActivityTest helpers, which set the
 * ticket price behind the refunded amount.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.code;
import static com.bravavan.haha.mine.OrderListActivityTest.pay;
import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.OrderListActivityTest.tickets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QMListActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    @Test
    public void refundChosenTicketCodesThenFollowTheRefund() {
        // Three tickets paid together give one order with three codes, one list row per code.
        JsonObject order = pay(tickets(3));
        // as OrderDetailsActivity opens it
        QMListActivity codes = Robolectric.buildActivity(QMListActivity.class,
                new Intent().putExtra("oid", order.get("ORDERCODE").getAsString())).setup().get();
        StandIn.settle();
        ListView list = codes.findViewById(R.id.xlv_member_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("券码：" + code(order, 0), text(row(list, 0), R.id.tv_adapter_qm_code));
        assertEquals("未使用", text(row(list, 0), R.id.tv_adapter_qm_status));
        assertEquals("退款", text(codes, R.id.tv_view_title_menu));

        // The title bar carries the refund menu; the intent it starts is kept so its result can be
        // delivered later.
        codes.findViewById(R.id.flayout_view_title).performClick();
        Intent choose = shadowOf(codes).getNextStartedActivity();
        QMTKActivity refund = Robolectric.buildActivity(QMTKActivity.class, choose).setup().get();
        refund.findViewById(R.id.btn_qm_tk_submit).performClick();
        // Both this choose-a-code toast and the rules toast below come before any request, so no
        // settle is needed between them.
        assertEquals("请选择退款券码", ShadowToast.getTextOfLatestToast());
        ListView choices = refund.findViewById(R.id.xlv_qm_tk_list);
        CheckBox first = row(choices, 0).findViewById(R.id.cb_adapter_qm_select);
        first.performClick();
        refund.findViewById(R.id.btn_qm_tk_submit).performClick();
        assertEquals("请阅读并同意《退款规则》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) refund.findViewById(R.id.cb_qm_tk_rule)).setChecked(true);
        refund.findViewById(R.id.btn_qm_tk_submit).performClick();
        StandIn.settle();
        assertEquals("退款申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
        // Refunding one of the three codes leaves ORDERSTATUS at 1 and stores a REFUNDFEE of
        // 120.00 for that one code.
        assertEquals(1, order.get("ORDERSTATUS").getAsInt());
        assertEquals("120.00", StandIn.server.table("refunds").get(0).get("REFUNDFEE").getAsString());

        // Delivering the result makes the list reload, after which row 0 shows the
        // refund-requested status.
        shadowOf(codes).receiveResult(choose, Activity.RESULT_OK, null);
        StandIn.settle();
        assertEquals("已申请退款", text(row(list, 0), R.id.tv_adapter_qm_status));
        // a code asked for is no longer offered
        codes.findViewById(R.id.flayout_view_title).performClick();
        refund = Robolectric.buildActivity(QMTKActivity.class, shadowOf(codes).getNextStartedActivity()).setup().get();
        choices = refund.findViewById(R.id.xlv_qm_tk_list);
        // The code already asked for is no longer offered, leaving 2 choices with the second code
        // first and still selectable.
        assertEquals(2, choices.getAdapter().getCount());
        assertEquals("券码：" + code(order, 1), text(row(choices, 0), R.id.cb_adapter_qm_select));
        assertTrue(row(choices, 0).findViewById(R.id.cb_adapter_qm_select).isEnabled());

        // A row click passes the code as "qm" and status 6, and TKActivity then shows
        // layout_tk_two instead of layout_tk_one.
        list.performItemClick(null, 0, 0);
        Intent progress = shadowOf(codes).getNextStartedActivity();
        assertEquals(code(order, 0), progress.getStringExtra("qm"));
        assertEquals(6, progress.getIntExtra("status", 0));
        TKActivity tk = Robolectric.buildActivity(TKActivity.class, progress).setup().get();
        StandIn.settle();
        assertEquals(View.VISIBLE, tk.findViewById(R.id.layout_tk_two).getVisibility());
        assertEquals(View.GONE, tk.findViewById(R.id.layout_tk_one).getVisibility());
    }
}
