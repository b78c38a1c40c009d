/*
 * Lists the user's paid trips in TripListActivity and opens one into TripDetailsListActivity,
 * whose day rows expand on click. Orders come from the OrderListActivityTest helpers; the second
 * test fills "orders" past one page and takes away the "4008" op for one load to show that a
 * failed page is fetched again by the next onLoadMore.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.server.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.bravavan.haha.mine.OrderListActivityTest.click;
import static com.bravavan.haha.mine.OrderListActivityTest.paidTrip;
import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.OrderListActivityTest.tickets;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripListActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    @Test
    public void paidTripsAreListedAndShownDayByDay() {
        // A ticket order is made too, so the single row shows that only the trip is listed.
        tickets(1);
        JsonObject trip = paidTrip();
        TripListActivity activity = Robolectric.buildActivity(TripListActivity.class).setup().get();
        StandIn.settle();
        ListView list = activity.findViewById(R.id.xlv_sale_list);
        assertEquals(1, rows(list).getCount());
        assertEquals("海洋馆亲子两日游", text(row(list, 0), R.id.tv_adapter_trip_title));
        assertEquals("出发时间：" + trip.get("TRIPSTARTDATE").getAsString(), text(row(list, 0), R.id.tv_adapter_trip_time));
        click(list, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The row click starts the day list with pid "101".
        assertEquals("101", intent.getStringExtra("pid"));

        TripDetailsListActivity days = Robolectric.buildActivity(TripDetailsListActivity.class, intent).setup().get();
        StandIn.settle();
        ListView list2 = days.findViewById(R.id.xlv_sale_list);
        // Two days are listed; the second is labelled D2 and its detail part starts hidden.
        assertEquals(2, rows(list2).getCount());
        View second = row(list2, 1);
        assertEquals("D2", text(second, R.id.tv_adapter_trip_details_day));
        assertEquals("珠海—广州", text(second, R.id.tv_adapter_trip_details_startend));
        assertEquals(View.GONE, second.findViewById(R.id.llayout_adapter_trip_details_gone).getVisibility());
        // Clicking a day's header shows only that day's detail; day 1 stays collapsed.
        second.findViewById(R.id.llayout_adapter_trip_details).performClick();
        assertEquals(View.VISIBLE, row(list2, 1).findViewById(R.id.llayout_adapter_trip_details_gone).getVisibility());
        assertEquals(View.GONE, row(list2, 0).findViewById(R.id.llayout_adapter_trip_details_gone).getVisibility());
    }

    @Test
    public void aFailedPageOfTripsIsAskedForAgain() {
        JsonObject trip = paidTrip();
        // Ten copies with new IDs plus the original give 11 trip orders, of which the first load
        // shows 10.
        for (int i = 0; i < 10; i++) {
            JsonObject copy = trip.deepCopy();
            copy.addProperty("ID", "x" + i);
            StandIn.server.table("orders").add(copy);
        }
        TripListActivity activity = Robolectric.buildActivity(TripListActivity.class).setup().get();
        StandIn.settle();
        ListView list = activity.findViewById(R.id.xlv_sale_list);
        assertEquals(10, rows(list).getCount());
        // With op "4008" removed the first onLoadMore fails; after putting it back the next call
        // must still load the 11th row, so the failed page was not skipped.
        StandInServer.Op trips = StandIn.server.ops.remove("4008");
        activity.onLoadMore();
        StandIn.settle();
        StandIn.server.ops.put("4008", trips);
        activity.onLoadMore();
        StandIn.settle();
        assertEquals(11, rows(list).getCount());
    }
}
