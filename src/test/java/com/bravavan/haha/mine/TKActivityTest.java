/*
 * Covers TKActivity in two roles: opened with status 1 it is a refund request form for a paid
 * group trip, validated step by step before submission, and opened with status 6 and a code it
 * shows where an existing refund stands. The form test presses submit repeatedly and then checks
 * the stored refund and OrderDetailsActivity; the progress test edits the refund row in "refunds"
 * between two builds of the activity to see the refused and paid-back steps.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.response.BaseResponse;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.pay;
import static com.bravavan.haha.mine.OrderListActivityTest.paidTrip;
import static com.bravavan.haha.mine.OrderListActivityTest.post;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.OrderListActivityTest.tickets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TKActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    /**
     * Click, settle, then read the toast, so each message belongs to that one press.
     */
    private static String submit(TKActivity tk) {
        tk.findViewById(R.id.btn_tk_submit).performClick();
        StandIn.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The picture above a step: which circle it shows. */
    private static int circle(TKActivity tk, int id) {
        // Index 1 of getCompoundDrawables() is the top drawable; its shadow tells the resource id
        // it was made from, compared below with the gray and yellow circle ids.
        return shadowOf(((TextView) tk.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void askForTheRefundOfAGroupTrip() {
        JsonObject order = paidTrip();
        // as OrderDetailsActivity opens it
        TKActivity tk = Robolectric.buildActivity(TKActivity.class, new Intent()
                .putExtra("oid", order.get("ID").getAsString()).putExtra("ocode", order.get("ORDERCODE").getAsString())
                .putExtra("gid", order.get("GROUPID").getAsString()).putExtra("status", 1).putExtra("typeTo", 0))
                .setup().get();
        assertEquals("请输入退款理由", submit(tk));
        EditText reason = tk.findViewById(R.id.et_tk_content);
        reason.setText("孩子生病了");
        // The 5-character reason passes the empty check but fails the 20-character minimum; the
        // 21-character one below passes, leaving only the rules checkbox.
        assertEquals("退款理由必须是20字以上", submit(tk));
        reason.setText("孩子发烧了，医生建议在家休息一周，去不了了");
        assertEquals("请阅读并同意《退款规则》", submit(tk));
        ((CheckBox) tk.findViewById(R.id.cb_tk_rule)).setChecked(true);
        assertEquals("退款申请已提交，请等待审核", submit(tk));
        assertEquals(Activity.RESULT_OK, shadowOf(tk).getResultCode());
        // The trip refund moves the order to ORDERSTATUS 6 and stores REFUNDTYPE "0" with
        // REFUNDFEE 698.00.
        assertEquals(6, order.get("ORDERSTATUS").getAsInt());
        JsonObject refund = StandIn.server.table("refunds").get(0);
        assertEquals("0", refund.get("REFUNDTYPE").getAsString());
        assertEquals("698.00", refund.get("REFUNDFEE").getAsString());

        // Reopened details show the under-review status with submit disabled.
        OrderDetailsActivity details = OrderDetailsActivityTest.open(order);
        assertEquals("审核中", text(details, R.id.tv_order_details_status));
        assertFalse(details.findViewById(R.id.btn_order_details_submit).isEnabled());
    }

    @Test
    public void progressLightsTheStepTheRefundIsAt() {
        JsonObject order = pay(tickets(1));
        JsonObject code = order.getAsJsonArray("ORDERPAR").get(0).getAsJsonObject();
        // The refund for the single code is posted directly with op "5584" and REFUNDTYPE "1",
        // creating the row in "refunds" read below.
        post(BaseResponse.class, "OP", "5584", "GROUPID", "0", "ORDERCODE", code.get("ORDERID").getAsString(),
                "CODEIDS", code.get("ID").getAsString(), "REFUNDTYPE", "1", "REFUNDBZ", "票务退款");
        JsonObject refund = StandIn.server.table("refunds").get(0);
        // as QMListActivity opens it
        Intent intent = new Intent().putExtra("ocode", code.get("ORDERID").getAsString()).putExtra("status", 6)
                .putExtra("qm", code.get("CODE").getAsString());

        // the back office refuses it
        refund.addProperty("REFUNDSTATUS", "2");
        // The row is changed before each build because the activity loads the refund when built;
        // status "2" with this remark is the refused outcome.
        refund.addProperty("REFUNDBZ", "已过退款期限");
        TKActivity tk = Robolectric.buildActivity(TKActivity.class, intent).setup().get();
        StandIn.settle();
        assertEquals(View.VISIBLE, tk.findViewById(R.id.layout_tk_three).getVisibility());
        assertEquals("审核未通过，原因：已过退款期限", text(tk, R.id.tv_tk_amount));
        // On refusal step one's circle is gray and step three's yellow, and the remark follows the
        // reason label.
        assertEquals(R.drawable.refound_gray_circle_2x, circle(tk, R.id.tv_tk_one));
        assertEquals(R.drawable.refound_yellow_circle_2x, circle(tk, R.id.tv_tk_three));

        // ... or pays it back
        refund.addProperty("REFUNDSTATUS", "3");
        // Status "3" is the paid-back outcome: step four lights and the amount shows 120.00 for
        // the one code.
        tk = Robolectric.buildActivity(TKActivity.class, intent).setup().get();
        StandIn.settle();
        assertEquals(View.VISIBLE, tk.findViewById(R.id.layout_tk_four).getVisibility());
        assertEquals("退款金额：￥120.00", text(tk, R.id.tv_tk_reason));
        assertEquals(R.drawable.refound_gray_circle_2x, circle(tk, R.id.tv_tk_three));
        assertEquals(R.drawable.refound_yellow_circle_2x, circle(tk, R.id.tv_tk_four));
    }
}
