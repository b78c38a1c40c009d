/*
 * Checks the favourites screen, which hosts collected products and collected posts in two
 * fragments in one container. Favourites are made by posting op 1015 to the server, as the details
 * screens do, before the activity is built, so its first load already sees them. The second test
 * takes op 1016 out of StandIn.server.ops to make one page request fail. It then puts it back to
 * check that the retry still gets the missing row.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.discovery.PostDetailsActivity;
import com.bravavan.haha.home.ProductDetailsActivity;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.server.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.bravavan.haha.mine.OrderListActivityTest.click;
import static com.bravavan.haha.mine.OrderListActivityTest.post;
import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollentListActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    /**
     * Fragment views are children of flayout_collent_content in tab order, 0 for products and 1
     * for posts. Both hold a list with the same id xlv_list, so the search has to start from the
     * child.
     */
    private static ListView list(CollentListActivity activity, int fragment) {
        return ((ViewGroup) activity.findViewById(R.id.flayout_collent_content)).getChildAt(fragment).findViewById(R.id.xlv_list);
    }

    @Test
    public void favouriteProductsAndPosts() {
        // collected as the product and post details screens do; the second product then uncollected
        post(BaseResponse.class, "OP", "1015", "TYPE", "0", "ACTION", "1", "OBJID", "101");
        post(BaseResponse.class, "OP", "1015", "TYPE", "0", "ACTION", "1", "OBJID", "103");
        // ACTION 0 undoes the collect of 103, leaving only 101, so the products list has one row.
        post(BaseResponse.class, "OP", "1015", "TYPE", "0", "ACTION", "0", "OBJID", "103");
        post(BaseResponse.class, "OP", "1015", "TYPE", "1", "ACTION", "1", "OBJID", "t1");

        CollentListActivity activity = Robolectric.buildActivity(CollentListActivity.class).setup().get();
        StandIn.settle();
        ListView products = list(activity, 0);
        assertEquals(1, rows(products).getCount());
        assertEquals("海洋馆亲子两日游", text(row(products, 0), R.id.tv_adapter_home_project_name));
        click(products, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("pid"));

        // The posts tab is clicked and settled before its list is read.
        activity.findViewById(R.id.rb_collent_list_bar).performClick();
        StandIn.settle();
        ListView posts = list(activity, 1);
        assertEquals(1, rows(posts).getCount());
        assertEquals("论坛发帖须知", text(row(posts, 0), R.id.tv_adapter_discovery_title));
        click(posts, 0);
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("t1", details.getStringExtra("pid"));
        // The post row passes its "cid" alongside "pid", and both are expected in the started
        // intent.
        assertEquals("c1", details.getStringExtra("cid"));
    }

    @Test
    public void aFailedPageOfFavouriteProductsIsAskedForAgain() {
        // Eleven copies of product 101 are collected under new ids, so the favourites span two
        // pages: ten rows, then one.
        for (int i = 0; i < 11; i++) {
            JsonObject copy = StandIn.server.find("products", "ID", "101").deepCopy();
            copy.addProperty("ID", "x" + i);
            StandIn.server.table("products").add(copy);
            post(BaseResponse.class, "OP", "1015", "TYPE", "0", "ACTION", "1", "OBJID", "x" + i);
        }
        CollentListActivity activity = Robolectric.buildActivity(CollentListActivity.class).setup().get();
        StandIn.settle();
        ListView products = list(activity, 0);
        assertEquals(10, rows(products).getCount());
        ProductFragment fragment = (ProductFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Removing the handler makes the next page request fail. The retry after restoring it must
        // still ask for page two, so a failed page must not count as loaded. Had the page counter
        // advanced, the retry would ask for page three and the list would stay at 10.
        StandInServer.Op favourites = StandIn.server.ops.remove("1016");
        fragment.onLoadMore();
        StandIn.settle();
        StandIn.server.ops.put("1016", favourites);
        fragment.onLoadMore();
        StandIn.settle();
        assertEquals(11, rows(products).getCount());
    }
}
