/*
 * Tests the member tab inside MainActivity. openMine logs in a user, switches to the tab, waits
 * for loading and returns the MineFragment's view, and clicks on that view are then matched
 * against the intents MainActivity started. Users "1", "2" and "3" show the plain-member, leader
 * and merchant layouts. Other tests run the update download across two hosts and the logout.
 * confirm and started are also used by the other profile tests.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.activity.MainActivity;
import com.bravavan.haha.tools.MyPreferences;
import com.bravavan.haha.view.SelectQRDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.OrderListActivityTest.tickets;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileMineTest {

    /** Confirms the ShowTipDialog on top. */
    static void confirm() {
        // Presses the confirm view of the newest dialog, so the caller must have just opened a
        // ShowTipDialog; with any other dialog findViewById gives null and the click throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
    }

    /** The class name of the screen the activity started last. */
    static String started(android.app.Activity activity) {
        // getNextStartedActivity removes the oldest unread intent from Robolectric's queue, so
        // calls must follow the starts they check, one for one.
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * Set by each openMine call, so it points at the host of the most recent tab.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        StandIn.reset();
    }

    private View openMine(String user) {
        // Login happens before MainActivity is built, so the tab loads this user's data.
        StandIn.loginAs(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_main_mine)).setChecked(true);
        StandIn.settle();
        // The fragment is found by type among those the support manager holds; if none matches,
        // the test fails with "no mine tab".
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no mine tab");
    }

    @Test
    public void theMemberPageShowsTheMemberAndLeadsToEveryEntry() {
        StandIn.loginAs("1");
        tickets(1);
        View mine = openMine("1");
        assertEquals("小哈", text(mine, R.id.tv_mine_name));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_mine_sex_age).getVisibility());
        // After tickets(1) the to-pay badge reads "1", while the to-travel badge and the check-in
        // block stay hidden for this user.
        assertEquals("1", text(mine, R.id.tv_mine_check_pay_order_num));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_mine_check_go_order_num).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.layout_mine_hexiao).getVisibility());

        // Each row holds the clicked view id, the expected short class name and, for order
        // entries, the expected "status" extra: "" for all orders, then "0", "1" and "2" for the
        // three order filters.
        Object[][] entries = {
                {R.id.llayout_mine_info, ".mine.UserInfoActivity"}, {R.id.tv_mine_check_all_order, ".mine.OrderListActivity", ""},
                {R.id.flayout_mine_check_pay_order, ".mine.OrderListActivity", "0"},
                {R.id.flayout_mine_check_go_order, ".mine.OrderListActivity", "1"},
                {R.id.flayout_mine_check_pingjia_order, ".mine.OrderListActivity", "2"},
                {R.id.tv_mine_card, ".mine.MyCardActivity"}, {R.id.tv_mine_coupon, ".mine.CouponActivity"},
                {R.id.tv_mine_taobi, ".mine.MyBiActivity"}, {R.id.tv_mine_score, ".mine.MyDouActivity"},
                {R.id.tv_mine_path, ".mine.PathListActivity"}, {R.id.tv_mine_msg, ".mine.MsgListActivity"},
                {R.id.tv_mine_fapiao, ".mine.FaPiaoOrderActivity"}, {R.id.tv_mine_trip, ".mine.TripListActivity"},
                {R.id.tv_mine_collent, ".mine.CollentListActivity"}, {R.id.tv_mine_about, ".mine.AboutActivity"},
                {R.id.tv_mine_busi, ".mine.BusiActivity"}, {R.id.iv_mine_sign, ".mine.SignActivity"}};
        // The intent is read right after each click, so each entry is matched to the start it
        // caused; a click that starts nothing leaves null and the test fails.
        for (Object[] entry : entries) {
            mine.findViewById((Integer) entry[0]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(entry[1], intent.getComponent().getShortClassName());
            if (entry.length > 2) {
                assertEquals(entry[2], intent.getStringExtra("status"));
            }
        }
        mine.findViewById(R.id.tv_mine_my_people).performClick();
        // From here the traveller list opens in "none_select" mode, the browsing mode that
        // ProfilePeopleTest also uses.
        assertEquals("none_select", shadowOf(main).getNextStartedActivity().getStringExtra("flag"));
        mine.findViewById(R.id.tv_mine_invate).performClick();
        assertEquals("小哈", shadowOf(main).getNextStartedActivity().getStringExtra("fName"));
        mine.findViewById(R.id.iv_mine_head).performClick();
        // Tapping the head opens an image viewer with a one-element array: the server url plus the
        // avatar path.
        assertArrayEquals(new String[]{StandIn.server.url() + "/img/head1.png"},
                shadowOf(main).getNextStartedActivity().getStringArrayExtra("imgArray"));

        mine.findViewById(R.id.llayout_mine_call).performClick();
        // The contact entry opens a QR dialog, not an activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectQRDialog);
        mine.findViewById(R.id.tv_mine_update).performClick();
        StandIn.settle();
        // No newer version is seeded in this test, so the update check ends in the already-latest
        // toast.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        mine.findViewById(R.id.tv_mine_clear).performClick();
        // Clearing asks for confirmation first, and the test only presses confirm.
        confirm();
    }

    @Test
    public void theCheckInEntryShowsForLeadersAndMerchantsOnly() {
        // User "2" is a leader, so the check-in block shows the leader label and the sex/age line
        // is hidden.
        View mine = openMine("2");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_mine_hexiao).getVisibility());
        assertEquals("领队核销", text(mine, R.id.tv_mine_sj));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_mine_sex_age).getVisibility());
        mine.findViewById(R.id.tv_mine_sj).performClick();
        assertEquals(".mine.SJHeXiaoActivity", started(main));
        // A fresh MainActivity for user "3" shows the merchant label in the same view.
        assertEquals("商家核销", text(openMine("3"), R.id.tv_mine_sj));
    }

    @Test
    public void closedDuringAnUpdateDownloadTheMemberTabLetsTheNextOneDownload() {
        JsonObject version = new JsonObject();
        // Seeding version 999 makes the update check find a newer build and offer to download it.
        version.addProperty("VERSION", 999);
        version.addProperty("DOWNLOADURL", StandIn.server.url() + "/app.apk");
        version.addProperty("APPTYPE", "0");
        StandIn.server.table("versions").add(version);
        StandIn.loginAs("1");
        // Two rounds run: the first host is destroyed during its download, and the second, in a
        // new host, must still reach the downloading toast.
        for (int i = 0; i < 2; i++) {
            ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
            ((RadioButton) host.get().findViewById(R.id.rb_main_mine)).setChecked(true);
            StandIn.settle();
            host.get().findViewById(R.id.tv_mine_update).performClick();
            StandIn.settle();
            // Clearing toasts means the assertion sees only the toast raised by confirming this
            // round's download.
            ShadowToast.reset();
            confirm();
            assertEquals("正在下载最新版本，请稍候", ShadowToast.getTextOfLatestToast());
            // The host is torn down while its download is still under way.
            host.pause().stop().destroy();
        }
    }

    @Test
    public void loggingOutClearsTheMemberAndGoesBackToTheTabs() {
        openMine("1").findViewById(R.id.tv_mine_logout).performClick();
        confirm();
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        // After logout the stored user id is empty while the guide flag stays true.
        assertEquals("", preferences.getUserId());
        assertTrue(preferences.getGuide());
        // Logout starts MainActivity again and finishes the current one.
        assertEquals(".activity.MainActivity", started(main));
        assertTrue(main.isFinishing());
    }
}
