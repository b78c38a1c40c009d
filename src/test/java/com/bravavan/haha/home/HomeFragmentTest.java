/*
 * Robolectric tests run MainActivity's home screen against StandIn.server: banners and their dots,
 * category pages, ticket and trip lists, paging, the version check and a group invite read from
 * the clipboard. Each test resets StandIn and edits or copies server rows first. open() then
 * builds and settles the activity and clears what it started during setup, so next() returns only
 * what the test triggers. Lifecycle calls on controller check what pausing, resuming or destroying
 * the screen does: banner timers stop, the trip list reloads and update prompts return.
 */
package com.bravavan.haha.home;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.activity.MainActivity;
import com.bravavan.haha.response.ProductResponse;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        StandIn.reset();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        StandIn.settle();
        // Clearing the activities started during setup keeps next() on the ones the test's own
        // taps start.
        shadowOf(main).clearNextStartedActivities();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsBannersCategoriesTicketsAndTripsAndOpensThem() {
        // The copy of b3 under a new ID is one of the three banners the dot row counts.
        JsonObject third = StandIn.server.find("banners", "ID", "b3").deepCopy();
        third.addProperty("ID", "b5");
        StandIn.server.table("banners").add(third);
        StandIn.server.find("products", "ID", "105").addProperty("TRIPSTARTDATENUM", 0);
        StandIn.server.find("products", "ID", "104").addProperty("TAGS", "门票");
        open();

        ListView list = main.findViewById(R.id.xlv_home_project);
        assertEquals("海洋馆亲子两日游", ((ProductResponse) list.getItemAtPosition(2)).TITLE);
        // Three trips plus three rows without a product: trips sit at positions 2 to 4, so
        // positions 0, 1 and 5 are the others.
        assertEquals(3 + 3, list.getCount());
        // the dot lit is the one of the banner shown, page 500 of 3 banners: the third
        RadioGroup dots = main.findViewById(R.id.rg_home_point);
        assertEquals(3, dots.getChildCount());
        // 500 % 3 = 2, the index of the checked dot.
        assertTrue(((RadioButton) dots.getChildAt(500 % 3)).isChecked());

        // the list header holds no product: tapping it opens nothing
        list.performItemClick(null, 1, 1);
        assertNull(next());
        // Position 3 is the second trip, product 102.
        list.performItemClick(null, 3, 3);
        assertEquals("102", next().getStringExtra("pid"));

        // Child 0 of each pager is the grid of its first page.
        GridView types = (GridView) ((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals(4, types.getAdapter().getCount());
        // Cell 0 opens the trip list for category 11 with its title; cell 2 opens ZYActivity
        // instead.
        types.performItemClick(null, 0, 0);
        Intent trips = next();
        assertEquals(ProjectListActivity.class.getName(), trips.getComponent().getClassName());
        assertEquals("11", trips.getStringExtra("cid"));
        assertEquals("亲子游", trips.getStringExtra("title"));
        types.performItemClick(null, 2, 2);
        assertEquals(ZYActivity.class.getName(), next().getComponent().getClassName());

        GridView tickets = (GridView) ((ViewPager) main.findViewById(R.id.viewpager_home_pw)).getChildAt(0);
        assertEquals(2, tickets.getAdapter().getCount());
        tickets.performItemClick(null, 0, 0);
        Intent ticket = next();
        assertEquals(ProductDetailsPWActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("103", ticket.getStringExtra("pid"));

        // a row or a cell bound again to a product with no badge or no label shows none
        View trip = list.getAdapter().getView(2, null, list);
        // The row built for position 2 is bound again for position 4, so its badge has to be
        // cleared, not left over.
        list.getAdapter().getView(4, trip, list);
        assertNull(((ImageView) trip.findViewById(R.id.iv_adapter_home_project_top)).getDrawable());
        View cell = tickets.getAdapter().getView(0, null, tickets);
        tickets.getAdapter().getView(1, cell, tickets);
        assertEquals("", ((TextView) cell.findViewById(R.id.tv_adapter_pw_label)).getText().toString());

        main.findViewById(R.id.et_home_search).performClick();
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());

        // closed, the banners stop turning
        controller.pause().stop().destroy();
        // Idling the main looper for three seconds and then finding nothing queued (Duration.ZERO)
        // shows no banner turn is still scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void categoriesBeyondTenGoOnASecondPage() {
        // Eight copies plus the four seed categories make 12: page one holds 10, page two holds 2,
        // and position 1 on page two is the last copy, x7.
        for (int i = 0; i < 8; i++) {
            JsonObject type = StandIn.server.find("types", "SMALL_ID", "12").deepCopy();
            type.addProperty("SMALL_ID", "x" + i);
            StandIn.server.table("types").add(type);
        }
        open();
        ViewPager pages = main.findViewById(R.id.viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(10, ((GridView) pages.getChildAt(0)).getAdapter().getCount());
        pages.setCurrentItem(1);
        ((GridView) pages.getChildAt(1)).performItemClick(null, 1, 1);
        assertEquals("x7", next().getStringExtra("cid"));
    }

    @Test
    public void tripListLoadsMorePages() {
        // Ten copies of product 105 give 13 trips: the first page shows 10, load-more shows all 13
        // at positions 2 to 14, so position 14 is the last copy, x9.
        for (int i = 0; i < 10; i++) {
            JsonObject trip = StandIn.server.find("products", "ID", "105").deepCopy();
            trip.addProperty("ID", "x" + i);
            StandIn.server.table("products").add(trip);
        }
        open();
        ListView list = main.findViewById(R.id.xlv_home_project);
        assertEquals(10 + 3, list.getCount());
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
        StandIn.settle();
        assertEquals(13 + 3, list.getCount());
        assertEquals("x9", ((ProductResponse) list.getItemAtPosition(14)).ID);

        // back on the home screen, the first page shows again, once
        controller.pause().resume();
        StandIn.settle();
        assertEquals(10 + 3, list.getCount());
    }

    @Test
    public void updateCheckOffersOptionalAndForcedUpdates() {
        JsonObject version = new JsonObject();
        version.addProperty("VERSION", 999);
        version.addProperty("DOWNLOADURL", StandIn.server.url() + "/app.apk");
        version.addProperty("APPTYPE", "0");
        version.addProperty("CONTENT", "修复问题");
        StandIn.server.table("versions").add(version);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.settle();
        assertEquals("提示", dialogText(R.id.tv_show_tip_title));
        assertEquals("发现新版本，是否立即更新？\n更新内容：\n修复问题", dialogText(R.id.tv_show_tip_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
        assertEquals("正在下载最新版本，请稍候", ShadowToast.getTextOfLatestToast());

        // closed during the download, the app downloads again when next started
        controller.pause().stop().destroy();
        // With toasts reset, the next download toast can only come from the new activity.
        ShadowToast.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
        assertEquals("正在下载最新版本，请稍候", ShadowToast.getTextOfLatestToast());

        // APPTYPE 1 and a resume make the check run again and show the forced prompt, whose cancel
        // finishes the activity.
        version.addProperty("APPTYPE", "1");
        controller.pause().resume();
        StandIn.settle();
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals("特别提醒", dialogText(R.id.tv_show_tip_title));
        forced.findViewById(R.id.tv_show_tip_cancel).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void copiedGroupInviteOpensTheGroupBuy() {
        // The invite text carries 【title|gid|pid】: here the title, 1005 as gid and 101 as pid,
        // which the dialog and the started ProductDetailsActivity use.
        ClipboardManager clipboard = (ClipboardManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label",
                "您的好友邀请您参加【海洋馆亲子两日游|1005|101】的拼团，复制这条信息后打开淘学亲子"));
        open();
        assertEquals("拼团提示", dialogText(R.id.tv_show_tip_title));
        assertEquals("您的好友邀请您参加海洋馆亲子两日游的拼团，点击确定进入拼团购买", dialogText(R.id.tv_show_tip_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
        Intent group = next();
        assertEquals(ProductDetailsActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("101", group.getStringExtra("pid"));
        assertEquals("1005", group.getStringExtra("gid"));
        // The clipboard is emptied once the invite has been accepted.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // leaving the group buy asks first
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, group).setup().get();
        details.findViewById(R.id.iv_view_title_back).performClick();
        assertTrue(!details.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
        assertTrue(details.isFinishing());
    }
}
