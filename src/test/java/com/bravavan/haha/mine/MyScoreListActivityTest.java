/*
 * Checks that the score screen's details tab lists user "1"'s bean ledger, newest entry first.
 */
package com.bravavan.haha.mine;

import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyScoreListActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    @Test
    public void theDetailsTabListsTheBeanLedger() {
        // The screen is built directly rather than with StandIn.open, and settle follows so its
        // first load completes before the tab is tapped.
        MyScoreListActivity score = Robolectric.buildActivity(MyScoreListActivity.class).setup().get();
        StandIn.settle();
        score.findViewById(R.id.rb_my_score_details).performClick();
        // A second settle follows, for the load done when the details tab is picked.
        StandIn.settle();
        // The fragment at index 1 in the support fragment manager is taken to be the details tab's
        // fragment, and the list is found in that fragment's own view.
        ListView list = score.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.xlv_list);
        // Two entries; the newest one earns +20, the same entry that appears under the redemption
        // in MyDouActivityTest.
        assertEquals(2, rows(list).getCount());
        assertEquals("评价行程", text(row(list, 0), R.id.tv_adapter_score_details_title));
        assertEquals("+20", text(row(list, 0), R.id.tv_adapter_score_details_point));
    }
}
