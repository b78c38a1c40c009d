/*
 * Holds both the order list tests and static helpers that the other test classes in this package
 * import. post signs and sends one operation as the logged-in user and returns its parsed DATA.
 * tickets, pay and paidTrip build orders through post the way the booking and payment screens do,
 * and return the stored order so a test can read or change it. rows, row, text and click read and
 * tap list rows without the list's header rows. The tests then open the order list on various tabs
 * and check filtering, deletion, retry of a failed page, and reload after a result.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.adapter.AdapterTKOrder;
import com.bravavan.haha.home.PayActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.CreateOrderResponse;
import com.bravavan.haha.response.PayMoneyResponse;
import com.bravavan.haha.server.StandInServer;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    /** Sends an operation as the screens do (signed, as the logged-in user) and gives its DATA. */
    @SuppressWarnings("unchecked")
    static <T> T post(Class<T> type, String... keysAndValues) {
        // The arguments alternate key and value. An odd count throws on the missing value, and a
        // repeated key keeps its last value.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // This one-element array is a mutable holder, because the anonymous listener can only
        // capture effectively final locals.
        final Object[] data = new Object[1];
        // The activity argument is null, so no screen is involved; any failure, whether reported
        // by the server or the transport, fails the test at once.
        AsynHttpRequest.httpPost(null, RuntimeEnvironment.getApplication(), Const.BASE_URL, map, type,
                new JsonHttpRepSuccessListener<T>() {
                    public void onRequestSuccess(T t, String remark) {
                        data[0] = t;
                    }

                    public void onRequestFail(String status, String remark) {
                        fail(remark);
                    }
                }, (noNet, status, raw, headers) -> fail("error " + status));
        // settle runs before data[0] is read. If no success arrived by then the helper returns
        // null, and the cast on the next line is unchecked.
        StandIn.settle();
        return (T) data[0];
    }

    /** Tickets of product 103 (120 each) for user "1", ordered as ConfirmOrderPWActivity does. */
    static JsonObject tickets(int num) {
        CreateOrderResponse order = post(CreateOrderResponse.class, "OP", "5587", "ORDERNUM", String.valueOf(num),
                "PHONE", "13800000001", "CONTACTNAME", "张小哈", "PRODUCTID", "103");
        // The order is read back from the server table by the ID in the response, so callers get
        // the stored object with its codes and amounts.
        return StandIn.server.find("orders", "ID", order.ID);
    }

    /** Pays the order in 淘币 as PayActivity does. */
    static JsonObject pay(JsonObject order) {
        // The balance is raised to 100000 so it covers any amount paid here. The same order object
        // is returned, so callers see the changes the payment makes to it.
        StandIn.server.find("users", "ID", "1").addProperty("CURRENCY", "100000");
        post(PayMoneyResponse.class, "OP", "4004", "ORDERID", order.get("ID").getAsString(), "PAYTYPE", "0",
                "ID", "", "PRODUCTID", order.get("PRODUCTID").getAsString(), "CURRENCY", order.get("AMOUNT").getAsString());
        return order;
    }

    /** A group trip of product 101 tomorrow for travellers 301 and 302, booked as ConfirmOrderActivity does, paid. */
    static JsonObject paidTrip() {
        // Tomorrow is now plus 86400000 ms, one day, formatted as yyyy-MM-dd in the default time
        // zone and joined to the price ID after "r1@".
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        CreateOrderResponse order = post(CreateOrderResponse.class, "OP", "5593", "ISDOGROUP", "1",
                "PRICEID", "r1@" + tomorrow, "TRIPUSER", "301_302", "ORDERNUM", "1", "AMOUNT", "698.00",
                "PHONE", "13800000001", "CONTACTNAME", "张小哈", "PRODUCTID", "101");
        return pay(StandIn.server.find("orders", "ID", order.ID));
    }

    static String code(JsonObject order, int i) {
        // Reads the ticket code of the i-th entry of ORDERPAR.
        return order.getAsJsonArray("ORDERPAR").get(i).getAsJsonObject().get("CODE").getAsString();
    }

    /** The merchant checks every ticket code of the order in: the order is then done. */
    static void checkIn(JsonObject order) {
        // Check-in is posted as user "3", one request per ORDERPAR entry, and user "1" is logged
        // in again afterwards so later calls act as the test's user.
        StandIn.loginAs("3");
        for (int i = 0; i < order.getAsJsonArray("ORDERPAR").size(); i++) {
            post(JSONArray.class, "OP", "5595", "CODE", code(order, i));
        }
        StandIn.loginAs("1");
    }

    static ListAdapter rows(ListView list) {
        // Unwraps a HeaderViewListAdapter, so counts and positions leave out the pull-to-refresh
        // header and footer rows.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh view for the row.
        return rows(list).getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // The lookup starts from the decor view, so views anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static void click(ListView list, int position) {
        // performItemClick counts header rows, so they are added to turn a data position into a
        // list position.
        list.performItemClick(null, position + list.getHeaderViewsCount(), 0);
    }

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    private OrderListActivity open(String status) {
        // The "status" extra picks the starting tab: "0" shows unpaid orders and "" shows all.
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class,
                new Intent().putExtra("status", status)).setup().get();
        StandIn.settle();
        return activity;
    }

    @Test
    public void tabsListTheOrdersOfTheirStatus() {
        // One unpaid order of 1 ticket (120) and one paid order of 2 tickets, so every tab below
        // has a known count.
        JsonObject unpaid = tickets(1);
        JsonObject paid = pay(tickets(2));
        OrderListActivity activity = open("0");
        ListView list = activity.findViewById(R.id.xlv_order_list);
        assertEquals(1, rows(list).getCount());
        View row = row(list, 0);
        assertEquals("待付款", text(row, R.id.tv_adapter_order_status));
        assertEquals("删除订单", text(row, R.id.btn_adapter_order_one));
        row.findViewById(R.id.btn_adapter_order_two).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid.get("ORDERCODE").getAsString(), pay.getStringExtra("ocode"));
        // The pay button gives PayActivity the unpaid order's code and its total of 1 × 120.
        assertEquals(120.0, pay.getDoubleExtra("total", 0), 0.001);

        activity.findViewById(R.id.rb_order_list_all).performClick();
        StandIn.settle();
        // The all tab lists both orders, with the paid one, created later, at row 0.
        assertEquals(2, rows(list).getCount());
        assertEquals("已付款", text(row(list, 0), R.id.tv_adapter_order_status));
        click(list, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(paid.get("ID").getAsString(), details.getStringExtra("oid"));
        assertEquals(paid.get("ORDERCODE").getAsString(), details.getStringExtra("ocode"));

        activity.findViewById(R.id.rb_order_list_pingjia).performClick();
        StandIn.settle();
        // Neither order waits for a review, so the review tab is empty and its empty view shows.
        assertEquals(0, rows(list).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        // a refund accepted, shown in the view of the unpaid order's row
        paid.addProperty("ORDERSTATUS", 7);
        activity.findViewById(R.id.rb_order_list_all).performClick();
        StandIn.settle();
        // The view built for row 1 is bound back to row 0, as a reused view is. The buttons must
        // be hidden again even though the unpaid row had shown them.
        row = row(list, 1);
        rows(list).getView(0, row, list);
        assertEquals("已受理", text(row, R.id.tv_adapter_order_status));
        assertEquals(View.GONE, row.findViewById(R.id.btn_adapter_order_one).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_adapter_order_two).getVisibility());
    }

    @Test
    public void deletingAnUnpaidOrderAsksFirst() {
        tickets(1);
        OrderListActivity activity = open("");
        ListView list = activity.findViewById(R.id.xlv_order_list);
        row(list, 0).findViewById(R.id.btn_adapter_order_one).performClick();
        // Cancelling the dialog leaves the order on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_cancel).performClick();
        assertEquals(1, StandIn.server.table("orders").size());
        row(list, 0).findViewById(R.id.btn_adapter_order_one).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
        StandIn.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After the confirmed delete, the row goes from the list and the order goes from the
        // table.
        assertEquals(0, rows(list).getCount());
        assertTrue(StandIn.server.table("orders").isEmpty());
    }

    @Test
    public void aFailedPageOfOrdersIsAskedForAgain() {
        // Eleven unpaid orders make one full page of 10 plus one left over.
        for (int i = 0; i < 11; i++) {
            tickets(1);
        }
        OrderListActivity activity = open("0");
        ListView list = activity.findViewById(R.id.xlv_order_list);
        assertEquals(10, rows(list).getCount());
        // Taking op "4000" off the server makes the next page's request fail. The op is put back
        // before the retry.
        StandInServer.Op orders = StandIn.server.ops.remove("4000");
        activity.onLoadMore();
        StandIn.settle();
        StandIn.server.ops.put("4000", orders);
        activity.onLoadMore();
        StandIn.settle();
        // 11 rows means the retry asked for the same second page: had the failure moved the page
        // on, or added rows twice, the count would differ.
        assertEquals(11, rows(list).getCount());
    }

    @Test
    public void aResultOnTheRefundsTabReloadsTheRefunds() {
        JsonObject paid = pay(tickets(2));
        OrderListActivity activity = open("");
        activity.findViewById(R.id.rb_order_list_tuikuan).performClick();
        StandIn.settle();
        ListView list = activity.findViewById(R.id.xlv_order_list);
        // No refund exists yet, so the refunds tab starts empty.
        assertEquals(0, rows(list).getCount());

        // a refund asked for on the details screen, which answers RESULT_OK
        String codeId = paid.getAsJsonArray("ORDERPAR").get(0).getAsJsonObject().get("ID").getAsString();
        // The refund is posted directly for one ticket code with group "0", standing for what the
        // details screen would send before answering OK.
        post(BaseResponse.class, "OP", "5584", "GROUPID", "0", "ORDERCODE", paid.get("ORDERCODE").getAsString(),
                "CODEIDS", codeId, "REFUNDTYPE", "1", "REFUNDBZ", "票务退款");
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        StandIn.settle();
        // The reload keeps the refunds tab, shown by the refund adapter being in place.
        assertTrue(rows(list) instanceof AdapterTKOrder);
        View row = row(list, 0);
        assertEquals("申请中", text(row, R.id.tv_adapter_order_status));
        // One code of 120 was refunded, so the row shows 120.0 and a quantity of 1.
        assertEquals("￥120.0", text(row, R.id.tv_adapter_order_amount));
        assertEquals("数量：1张", text(row, R.id.tv_adapter_order_num));
    }
}
