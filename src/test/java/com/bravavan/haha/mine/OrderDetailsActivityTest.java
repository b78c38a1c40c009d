/*
 * Opens the order details screen for orders created and paid through the server helpers of
 * OrderListActivityTest. It checks what each order kind shows and which screen each button starts,
 * with which extras. Each state is checked on a freshly opened screen, because open reads the
 * order from the server once, when the screen is set up.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.home.PayActivity;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.bravavan.haha.mine.OrderListActivityTest.pay;
import static com.bravavan.haha.mine.OrderListActivityTest.paidTrip;
import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.OrderListActivityTest.tickets;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    /** As OrderListActivity opens it. */
    static OrderDetailsActivity open(JsonObject order) {
        // Only the order's ID and code go into the intent; the screen fetches everything else
        // itself, so settle must follow setup.
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent()
                .putExtra("oid", order.get("ID").getAsString())
                .putExtra("ocode", order.get("ORDERCODE").getAsString())).setup().get();
        StandIn.settle();
        return activity;
    }

    private static Intent next(OrderDetailsActivity activity, Class<?> expected) {
        // This checks only the class of the next started activity and returns its intent, so
        // callers can check the extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void ticketOrderIsPaidThenShowsItsCodes() {
        JsonObject order = tickets(2);
        OrderDetailsActivity activity = open(order);
        assertEquals("票务订单详情", text(activity, R.id.tv_view_title));
        assertEquals("待付款", text(activity, R.id.tv_order_details_status));
        // Two tickets at 120 each give 240, and the pay button hands PayActivity that total along
        // with the order code.
        assertEquals("需支付￥240.0", text(activity, R.id.tv_order_details_pay_amount));
        activity.findViewById(R.id.btn_order_details_submit).performClick();
        Intent pay = next(activity, PayActivity.class);
        assertEquals(order.get("ORDERCODE").getAsString(), pay.getStringExtra("ocode"));
        assertEquals(240.0, pay.getDoubleExtra("total", 0), 0.001);

        // The screen is opened anew after paying, since the first instance keeps what it loaded at
        // setup.
        activity = open(pay(order));
        assertEquals("已付款", text(activity, R.id.tv_order_details_status));
        assertEquals("支付方式：支付宝", text(activity, R.id.tv_order_details_pay_way));
        // pay settles the whole amount in the in-app currency, so the deduction line shows the
        // full 240.0.
        assertEquals("淘币抵扣金额：￥240.0", text(activity, R.id.tv_order_details_pay_bi));
        assertEquals("查看券码", text(activity, R.id.btn_order_details_tk));
        activity.findViewById(R.id.btn_order_details_tk).performClick();
        // The code list receives the order code under the extra "oid", not the order ID.
        assertEquals(order.get("ORDERCODE").getAsString(), next(activity, QMListActivity.class).getStringExtra("oid"));
    }

    @Test
    public void groupTripShowsTravellersAndMembersAndOffersARefund() {
        JsonObject order = paidTrip();
        OrderDetailsActivity activity = open(order);
        assertEquals("订单详情", text(activity, R.id.tv_view_title));
        // TRIPUSER "301_302" booked two travellers, hence 2 people and two rows in the traveller
        // list.
        assertEquals("活动人数：2人", text(activity, R.id.tv_order_details_num));
        ListView persons = activity.findViewById(R.id.mlv_order_details_person);
        assertEquals(2, persons.getAdapter().getCount());
        assertEquals("张小哈\n成人 | 男", text(row(persons, 0), R.id.tv_adapter_order_details_person_info1));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_order_details_cktcy).getVisibility());
        activity.findViewById(R.id.btn_order_details_cktcy).performClick();
        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class,
                next(activity, MemberListActivity.class)).setup().get();
        ListView list = members.findViewById(R.id.xlv_member_list);
        // Only the booker has joined the group, so the member list has one row, marked as leader
        // and paid.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("小哈(团长)", text(row(list, 0), R.id.tv_adapter_pt_member_name));
        assertEquals("已付款", text(row(list, 0), R.id.tv_adapter_pt_member_status));

        // On a paid trip the same button starts TKActivity with the order code and group ID, plus
        // status 1 and typeTo 0.
        activity.findViewById(R.id.btn_order_details_tk).performClick();
        Intent refund = next(activity, TKActivity.class);
        assertEquals(order.get("ORDERCODE").getAsString(), refund.getStringExtra("ocode"));
        assertEquals(order.get("GROUPID").getAsString(), refund.getStringExtra("gid"));
        assertEquals(1, refund.getIntExtra("status", -1));
        assertEquals(0, refund.getIntExtra("typeTo", -1));
    }

    @Test
    public void aTripWithNoGroupOrTravellerListStillShowsItsStatus() {
        JsonObject order = paidTrip();
        order.remove("GROUPID");
        // With the group ID removed and the traveller list set to JSON null, the screen must still
        // bind the status and hide the member button rather than fail.
        order.add("TRIPPERSONS", JsonNull.INSTANCE);
        OrderDetailsActivity activity = open(order);
        assertEquals("已付款", text(activity, R.id.tv_order_details_status));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_order_details_cktcy).getVisibility());
    }
}
