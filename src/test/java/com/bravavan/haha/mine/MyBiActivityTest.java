/*
 * Checks the coin screen's balance and its ledger, which loads twenty rows a page. It also checks
 * that a failed second page is fetched again once its handler is restored.
 */
package com.bravavan.haha.mine;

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
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyBiActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    @Test
    public void coinBalanceAndLedgerTwentyRowsAPage() {
        // Twenty-three deductions of 1 to 23 coins for user 1, one per day, fill the first page
        // and spill onto the second.
        for (int day = 1; day <= 23; day++) {
            JsonObject log = new JsonObject();
            log.addProperty("UID", "1");
            log.addProperty("TITLE", "订单抵扣");
            log.addProperty("ACTION", "1");
            log.addProperty("POINT", String.valueOf(day));
            log.addProperty("CREATETIME", String.format("2024-04-%02d 12:00:00", day));
            StandIn.server.table("coinLog").add(log);
        }
        MyBiActivity bi = Robolectric.buildActivity(MyBiActivity.class).setup().get();
        StandIn.settle();
        assertEquals("50", text(bi, R.id.tv_my_bi));
        ListView list = bi.findViewById(R.id.xlv_bi_list);
        assertEquals(20, rows(list).getCount());
        // The newest entry comes first and ACTION 1 shows as a deduction, so row 0 reads -23.
        assertEquals("-23", text(row(list, 0), R.id.tv_adapter_score_details_point));

        // a failed second page is asked for again
        StandInServer.Op ledger = StandIn.server.ops.remove("5578");
        bi.onLoadMore();
        StandIn.settle();
        StandIn.server.ops.put("5578", ledger);
        assertEquals("未知的操作 5578", ShadowToast.getTextOfLatestToast());
        bi.onLoadMore();
        StandIn.settle();
        // The retry must ask for page two again. The 23 added rows plus two the user already had
        // make 25, and row 23 is one of those two, a +30 reward.
        assertEquals(25, rows(list).getCount());
        assertEquals("邀请好友", text(row(list, 23), R.id.tv_adapter_score_details_title));
        assertEquals("+30", text(row(list, 23), R.id.tv_adapter_score_details_point));
    }
}
