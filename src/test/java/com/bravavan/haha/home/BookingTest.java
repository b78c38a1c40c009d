/*
 * Robolectric tests walk the booking flow. GoDetailsActivity picks a departure city and date; then
 * ConfirmOrderActivity, ConfirmOrderUnitActivity or ConfirmOrderPWActivity check the form, price
 * the order and pass it to PayActivity. Each test starts from StandIn.reset() with user "1" logged
 * in and opens one screen through StandIn.open(). click() settles after each tap, so toasts and
 * server rows can be read at once. Travellers are added through choose(), which answers the
 * people-list request with a row from StandIn.server. Server rows are edited in place between
 * submits to trigger the seat and stock checks.
 */
package com.bravavan.haha.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.mine.MyPeopleListActivity;
import com.bravavan.haha.response.DatePriceResponse;
import com.bravavan.haha.response.PeopleResponse;
import com.bravavan.haha.server.StandInServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Formatted once, when the class loads, as yyyy-MM-dd; substring(8) keeps the two-digit day
     * that the order screens take as "date".
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    /** The order screens end as closing them ends them, for the screens of later tests. */
    @After
    public void tearDown() {
        // These fields are static, so they outlive the activities they point to unless cleared
        // here.
        ConfirmOrderActivity.instance = null;
        ConfirmOrderUnitActivity.instance = null;
        GoDetailsActivity.instance = null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        StandIn.settle();
    }

    /** Taps the calendar day of that DATE, or else the last one. */
    private static void tapDay(GoDetailsActivity go, String date) {
        GridView days = go.findViewById(R.id.mgv_go_details_date);
        // The scan starts from the last cell and checks every cell, so the last cell whose DATE
        // matches wins; with a date no cell carries, the last cell is tapped.
        int at = days.getCount() - 1;
        for (int i = 0; i < days.getCount(); i++) {
            at = ((DatePriceResponse) days.getAdapter().getItem(i)).DATE.equals(date) ? i : at;
        }
        // The click goes to a newly built cell view, not to a child already in the grid.
        days.getAdapter().getView(at, null, days).performClick();
    }

    /** The traveller the people list hands back. */
    private static void choose(Activity order, String id) {
        click(order, R.id.tv_confirm_order_select_man);
        // The intent taken here is the one passed back to receiveResult, which finds the request
        // it was started with.
        Intent list = shadowOf(order).getNextStartedActivity();
        assertEquals(MyPeopleListActivity.class.getName(), list.getComponent().getClassName());
        // The server row is turned into a PeopleResponse with Gson, so the result holds exactly
        // the fields that map from its columns.
        JsonObject row = StandIn.server.find("people", "TRAVEL_PERSON_ID", id);
        shadowOf(order).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra("people", new Gson().fromJson(row, PeopleResponse.class)));
    }

    private static void fillAndSubmit(Activity order) {
        ((CheckBox) order.findViewById(R.id.cb_confirm_order_rule)).setChecked(true);
        ((EditText) order.findViewById(R.id.et_confirm_order_name)).setText("张小哈");
        ((EditText) order.findViewById(R.id.et_confirm_order_phone)).setText("13800000001");
        click(order, R.id.btn_confirm_order_submit);
    }

    @Test
    public void departureCityAndDateAreChosenFromTheCalendar() {
        // The city grid shows the two cities from the server; without a date, submit only shows a
        // toast.
        GoDetailsActivity go = StandIn.open(GoDetailsActivity.class, new Intent().putExtra("pid", "101").putExtra("mzsm", "免责")
                .putExtra("title", "成人价").putExtra("mid", "201").putExtra("type", "0").putExtra("otype", "0"));
        assertEquals(2, ((GridView) go.findViewById(R.id.mgv_go_details_city)).getCount());
        click(go, R.id.tv_go_details_submit);
        assertEquals("请选择出发日期", ShadowToast.getTextOfLatestToast());

        // One tap on iv_go_details_shang and four on iv_go_details_xia reach two months whose last
        // days are refused with different toasts; three more shang taps follow, and tapDay(go,
        // TODAY) then needs TODAY in the grid, or it taps the last cell.
        click(go, R.id.iv_go_details_shang);
        tapDay(go, "");
        assertEquals("您选择的日期已过期", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) {
            click(go, R.id.iv_go_details_xia);
        }
        tapDay(go, "");
        assertEquals("该出发日期不可用，请选择其他日期", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            click(go, R.id.iv_go_details_shang);
        }

        // another city, its own prices
        GridView cities = go.findViewById(R.id.mgv_go_details_city);
        // Choosing city 1 reloads the calendar with that city's price rows, so TODAY costs 429.0
        // there; runs of whitespace in the price text are turned into single spaces before
        // comparing.
        cities.getAdapter().getView(1, null, cities).performClick();
        StandIn.settle();
        tapDay(go, TODAY);
        assertEquals("成人价 ￥429.0", StandIn.text(go, R.id.tv_go_details_price).replaceAll("\\s+", " "));
        click(go, R.id.tv_go_details_submit);
        Intent confirm = shadowOf(go).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // pID joins the price row id and the date with "@", here r2 and TODAY; "date" carries only
        // the day of the month.
        assertEquals("r2@" + TODAY, confirm.getStringExtra("pID"));
        assertEquals(429.0, confirm.getDoubleExtra("price", 0), 0.001);
        assertEquals(TODAY.substring(8), confirm.getStringExtra("date"));
        assertEquals("免责", confirm.getStringExtra("mzsm"));

        // the departure cities fail to load: the months still turn
        StandInServer.Op fromCities = StandIn.server.ops.remove("2007");
        go = StandIn.open(GoDetailsActivity.class, go.getIntent());
        StandIn.server.ops.put("2007", fromCities);
        click(go, R.id.iv_go_details_shang);
        assertEquals(0, ((GridView) go.findViewById(R.id.mgv_go_details_date)).getCount());
    }

    @Test
    public void tripOrderIsCheckedThenPricedPerTraveller() {
        ConfirmOrderActivity order = StandIn.open(ConfirmOrderActivity.class, new Intent().putExtra("pid", "101")
                .putExtra("title", "成人价").putExtra("price", 399.0).putExtra("date", TODAY.substring(8))
                .putExtra("pID", "r1@" + TODAY).putExtra("otype", "0").putExtra("mzsm", "免责"));
        // Submit checks in order: the rule checkbox, then at least one traveller, then contact
        // name, then phone, each with its own toast.
        click(order, R.id.btn_confirm_order_submit);
        assertEquals("请先阅读并同意特别提示、取消条款等重要条款", ShadowToast.getTextOfLatestToast());
        ((CheckBox) order.findViewById(R.id.cb_confirm_order_rule)).setChecked(true);
        click(order, R.id.btn_confirm_order_submit);
        assertEquals("请添加出行人", ShadowToast.getTextOfLatestToast());

        // Two travellers at 399.0 each give 2 × 399.0 = 798.00 to pay.
        choose(order, "301");
        choose(order, "302");
        assertEquals("2名", StandIn.text(order, R.id.tv_confirm_order_man_count));
        assertEquals("实际支付￥798.00", StandIn.text(order, R.id.tv_confirm_order_total_price));
        click(order, R.id.btn_confirm_order_submit);
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        ((EditText) order.findViewById(R.id.et_confirm_order_name)).setText("张小哈");
        click(order, R.id.btn_confirm_order_submit);
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());

        fillAndSubmit(order);
        assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(798.0, pay.getDoubleExtra("total", 0), 0.001);
        // The order row is found by the oid passed to PayActivity; travellers 301 and 302 are
        // stored as one adult and one child, and a new order has status 0.
        JsonObject row = StandIn.server.find("orders", "ID", pay.getStringExtra("oid"));
        assertEquals(pay.getStringExtra("ocode"), row.get("ORDERCODE").getAsString());
        assertEquals(1, row.get("PERSONNUMBER").getAsInt());
        assertEquals(1, row.get("KIDSNUMBER").getAsInt());
        assertEquals(0, row.get("ORDERSTATUS").getAsInt());

        // The info link passes the mzsm text on as "tip".
        click(order, R.id.tv_confirm_order_info);
        assertEquals("免责", shadowOf(order).getNextStartedActivity().getStringExtra("tip"));
    }

    @Test
    public void packageOrderSplitsAdultsAndChildrenAndNeedsSeats() {
        ConfirmOrderUnitActivity order = StandIn.open(ConfirmOrderUnitActivity.class, new Intent().putExtra("pid", "101")
                .putExtra("title", "一大一小套餐").putExtra("price", 599.0).putExtra("date", TODAY.substring(8))
                .putExtra("pID", "r3@" + TODAY).putExtra("otype", "0").putExtra("manNum", 1).putExtra("childNum", 1)
                .putExtra("tip", "一位成人和一位儿童的费用"));
        // manNum and childNum of 1 give this title, and the two travellers end up as one row in
        // the adult list and one in the child list.
        assertEquals("1个成人1个儿童", StandIn.text(order, R.id.tv_confirm_order_man_title2));
        choose(order, "301");
        choose(order, "302");
        assertEquals(1, ((LinearLayout) order.findViewById(R.id.llayout_confirm_order_man)).getChildCount());
        assertEquals(1, ((LinearLayout) order.findViewById(R.id.llayout_confirm_order_child)).getChildCount());

        // A MAXAGE of 1 on price row r3 makes submit fail for lack of seats; with 10, the same
        // filled form goes through.
        StandIn.server.find("prices", "ID", "r3").addProperty("MAXAGE", 1);
        fillAndSubmit(order);
        assertEquals("该日期余位不足", ShadowToast.getTextOfLatestToast());
        StandIn.server.find("prices", "ID", "r3").addProperty("MAXAGE", 10);
        click(order, R.id.btn_confirm_order_submit);
        Intent pay = shadowOf(order).getNextStartedActivity();
        // The price is per package, not per traveller: two people still pay 599.0, which is also
        // stored as AMOUNT.
        assertEquals(599.0, pay.getDoubleExtra("total", 0), 0.001);
        assertEquals(true, pay.getBooleanExtra("isUnit", false));
        assertEquals(599.0, StandIn.server.find("orders", "ID", pay.getStringExtra("oid")).get("AMOUNT").getAsDouble(), 0.001);
    }

    @Test
    public void ticketOrderCountsTicketsAndStock() {
        ConfirmOrderPWActivity order = StandIn.open(ConfirmOrderPWActivity.class, new Intent().putExtra("pid", "103")
                .putExtra("price", 120.0).putExtra("title", "欢乐谷门票"));
        // The count starts at 1 and a minus tap keeps it there; two plus taps make 3 tickets, and
        // 3 × 120.0 = 360.00.
        click(order, R.id.iv_go_details_man_jian);
        assertEquals("1", StandIn.text(order, R.id.tv_go_details_man_num));
        click(order, R.id.iv_go_details_man_jia);
        click(order, R.id.iv_go_details_man_jia);
        assertEquals("实际支付￥360.00", StandIn.text(order, R.id.tv_confirm_order_total_price));

        // STOCK is stored as a string; "2" is below the 3 tickets asked for, so submit fails,
        // while "500" lets it through.
        StandIn.server.find("products", "ID", "103").addProperty("STOCK", "2");
        fillAndSubmit(order);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        StandIn.server.find("products", "ID", "103").addProperty("STOCK", "500");
        click(order, R.id.btn_confirm_order_submit);
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(360.0, pay.getDoubleExtra("total", 0), 0.001);
        // The ticket order passes no date on, so odate is empty.
        assertEquals("", pay.getStringExtra("odate"));
    }
}
