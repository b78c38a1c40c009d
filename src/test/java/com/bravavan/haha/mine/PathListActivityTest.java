/*
 * Checks the user's own posts on the first tab of the path screen: opening a post, deleting one
 * with a long press, and asking again for a page that failed. Lists are reached through the
 * content layout's children, each child being a tab's fragment view. Server tables are read
 * afterwards to confirm that a delete removed the post and its replies.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.discovery.PostDetailsActivity;
import com.bravavan.haha.server.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.click;
import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PathListActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    private static ListView list(PathListActivity activity, int fragment) {
        // The child at this index of the content layout is taken to be that tab's fragment view,
        // and its list is looked up inside it.
        return ((ViewGroup) activity.findViewById(R.id.flayout_path_content)).getChildAt(fragment).findViewById(R.id.xlv_list);
    }

    @Test
    public void myPostsOpenAndOneIsDeletedWithALongPress() {
        PathListActivity activity = Robolectric.buildActivity(PathListActivity.class).setup().get();
        StandIn.settle();
        ListView posts = list(activity, 0);
        // User "1" starts with two posts, and the newest is at row 0.
        assertEquals(2, rows(posts).getCount());
        assertEquals("周末带娃去湿地公园", text(row(posts, 0), R.id.tv_adapter_discovery_title));
        click(posts, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Tapping the row passes the post's thread ID under "pid", not its row ID.
        assertEquals("t2", details.getStringExtra("pid"));

        // consumed, so that letting go opens no post
        assertTrue(posts.getOnItemLongClickListener().onItemLongClick(posts, null, posts.getHeaderViewsCount(), 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
        StandIn.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(posts).getCount());
        // Deleting removes the post from the posts table and every reply of its thread from the
        // replies table.
        assertNull(StandIn.server.find("posts", "THREADID", "t2"));
        assertEquals(0, StandIn.server.where("replies", "THREADID", "t2").size());
    }

    @Test
    public void aFailedPageOfMyPostsIsAskedForAgain() {
        for (int i = 0; i < 10; i++) {
            // Each copy is a deep copy of post f2 with its own ID and thread ID, so the copies
            // neither share state with f2 nor clash with each other.
            JsonObject copy = StandIn.server.find("posts", "ID", "f2").deepCopy();
            copy.addProperty("ID", "x" + i);
            copy.addProperty("THREADID", "tx" + i);
            StandIn.server.table("posts").add(copy);
        }
        PathListActivity activity = Robolectric.buildActivity(PathListActivity.class).setup().get();
        StandIn.settle();
        ListView posts = list(activity, 0);
        // With 2 posts plus 10 copies there are 12 in all, and the first page shows 10 of them.
        assertEquals(10, rows(posts).getCount());
        MyPostFragment fragment = (MyPostFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Taking op "3007" off the server makes the next page fail; it is put back before the
        // retry.
        StandInServer.Op mine = StandIn.server.ops.remove("3007");
        fragment.onLoadMore();
        StandIn.settle();
        StandIn.server.ops.put("3007", mine);
        fragment.onLoadMore();
        StandIn.settle();
        // 12 rows means the retry fetched the remaining 2, and the failed attempt neither skipped
        // that page nor added rows.
        assertEquals(12, rows(posts).getCount());
    }
}
