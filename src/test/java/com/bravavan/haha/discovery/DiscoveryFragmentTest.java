/*
 * Exercises the discovery tab of MainActivity against seeded server data: the post feed and its
 * header with the banner pager, board grid pages and dots, the search and edit entries, loading
 * more posts, pull to refresh, and splitting boards across grid pages. In the list adapter the
 * list's own header sits at position 0, the banner header at 1 and a load-more footer last, so
 * posts fill positions 2 to count-2. Tests that enlarge the seeded tables do so before openTab(),
 * because the tab fetches its data when it is shown.
 */
package com.bravavan.haha.discovery;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.activity.LoginActivity;
import com.bravavan.haha.activity.MainActivity;
import com.bravavan.haha.home.LargeImageActivity;
import com.bravavan.haha.response.PostResponse;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    /**
     * Kept so a test can pause and resume the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView list;
    /**
     * The banner header view, searched for the banner pager, the board pager and the dots.
     */
    private View head;

    @Before
    public void setUp() {
        StandIn.reset();
    }

    private void openTab() {
        // a person touches the screen: no list row is selected
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Drops intents started during setup, so next() only returns what the test's own taps
        // start.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rb_main_discovory).performClick();
        StandIn.settle();
        list = main.findViewById(R.id.xlv_discovery_list);
        // For a header position, HeaderViewListAdapter hands back the header view itself, so
        // position 1 is the banner header already in the list.
        head = list.getAdapter().getView(1, null, list);
    }

    /** The posts shown, below the list's own header and the banner header. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Starts at 2 to pass both headers and stops before the footer; with 5 seeded posts the
        // count is 8 and i runs from 2 to 6.
        for (int i = 2; i < list.getCount() - 1; i++) {
            titles.add(((PostResponse) list.getItemAtPosition(i)).TITLE);
        }
        return titles;
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tabShowsBannersBoardsAndPostsAndOpensThem() {
        openTab();
        assertEquals(5, titles().size());
        assertEquals("论坛发帖须知", titles().get(0));
        // One dot per seeded banner.
        assertEquals(2, ((RadioGroup) head.findViewById(R.id.rg_discovery_point)).getChildCount());

        // the list header holds no post: tapping it opens nothing
        list.performItemClick(null, 1, 1);
        assertNull(next());
        // Position 3 is the second post, seeded as thread t2 in board c1; both ids travel as
        // extras.
        list.performItemClick(null, 3, 3);
        Intent post = next();
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("t2", post.getStringExtra("pid"));
        assertEquals("c1", post.getStringExtra("cid"));

        // The board pager's first page is a GridView; all 4 seeded boards fit on it.
        GridView boards = (GridView) ((ViewPager) head.findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals(4, boards.getAdapter().getCount());
        // The second board, c2, opens its board screen with its id and title.
        boards.performItemClick(null, 1, 1);
        Intent board = next();
        assertEquals(DiscoveryPartActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("c2", board.getStringExtra("cid"));
        assertEquals("育儿交流", board.getStringExtra("title"));

        // the banner pages around the current one: a post (JUMPTYPE 2) and a picture (4)
        ViewGroup banners = head.findViewById(R.id.vp_discovery);
        boolean sawPost = false, sawImage = false;
        // The pager only keeps some pages as children, in no fixed order, so the flags collect one
        // post and one picture across whatever children exist.
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            Intent banner = next();
            sawPost |= "t2".equals(banner.getStringExtra("pid"));
            sawImage |= LargeImageActivity.class.getName().equals(banner.getComponent().getClassName())
                    && banner.getStringExtra("img").endsWith("/img/forum_banner2.png");
        }
        assertTrue(sawPost && sawImage);

        main.findViewById(R.id.et_discovery_search).performClick();
        assertEquals(PostSearchActivity.class.getName(), next().getComponent().getClassName());
        // Writing a post without a login opens LoginActivity; once logged in, the same button
        // opens the editor with flag "none".
        main.findViewById(R.id.iv_discovery_edit).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        StandIn.loginAs("1");
        main.findViewById(R.id.iv_discovery_edit).performClick();
        Intent edit = next();
        assertEquals(EditPostActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("none", edit.getStringExtra("flag"));
    }

    @Test
    public void feedLoadsMoreAndRefreshes() {
        // Ten copies of t5 under new ids give 15 posts: the first page shows 10 and the next page
        // brings the other 5.
        for (int i = 0; i < 10; i++) {
            JsonObject post = StandIn.server.find("posts", "THREADID", "t5").deepCopy();
            post.addProperty("THREADID", "x" + i);
            StandIn.server.table("posts").add(post);
        }
        openTab();
        assertEquals(10, titles().size());
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
        StandIn.settle();
        assertEquals(15, titles().size());
        // leaving the screen and coming back shows the feed from page 1 again
        controller.pause().resume();
        StandIn.settle();
        assertEquals(10, titles().size());

        JsonObject post = StandIn.server.find("posts", "THREADID", "t5").deepCopy();
        post.addProperty("THREADID", "new");
        post.addProperty("TITLE", "新帖子");
        StandIn.server.table("posts").add(0, post);
        // A 390-pixel downward drag from the top of the list pulls the refresh header out, and
        // releasing after it has grown starts a refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the header grows
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        StandIn.settle();
        // The refresh reloads page 1: still 10 rows, now including the post added at the head of
        // the table.
        assertEquals(10, titles().size());
        assertEquals("新帖子", titles().get(1));
    }

    @Test
    public void moreThanTenBoardsGoOnTwoPages() {
        // Eight copies plus the 4 seeded boards make 12, so the second grid page holds the last 2
        // and its position 1 is the final copy, b7.
        for (int i = 0; i < 8; i++) {
            JsonObject board = StandIn.server.find("boards", "CID", "c1").deepCopy();
            board.addProperty("CID", "b" + i);
            StandIn.server.table("boards").add(board);
        }
        openTab();
        ViewPager pager = head.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Moving to page 1 makes the pager create that page, so getChildAt(1) finds its grid.
        pager.setCurrentItem(1);
        GridView boards = (GridView) pager.getChildAt(1);
        assertEquals(2, boards.getAdapter().getCount());
        boards.performItemClick(null, 1, 1);
        assertEquals("b7", next().getStringExtra("cid"));
    }
}
