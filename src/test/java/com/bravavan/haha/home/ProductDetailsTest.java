/*
 * Robolectric tests of the trip details screen, ProductDetailsActivity with pid 101, and the
 * ticket details screen, ProductDetailsPWActivity with pid 103. They check the fields shown, where
 * each tap leads, and that collect, buy and customer service go to LoginActivity until
 * StandIn.loginAs("1"), after which the same tap goes on. click taps a view, settles, and returns
 * the intent that tap started. The last two tests destroy screens and check that banners stop
 * turning and that an update download can start again from the next screen.
 */
package com.bravavan.haha.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.activity.LoginActivity;
import com.bravavan.haha.mine.OrderListActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call returns only what its
     * own tap started, or null.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        StandIn.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tripDetailsShowTheProductAndLinkOn() {
        ProductDetailsActivity details = StandIn.open(ProductDetailsActivity.class, new Intent().putExtra("pid", "101"));
        assertEquals("海洋馆亲子两日游", StandIn.text(details, R.id.tv_product_details_title));
        // Each buy button shows its lowest price and a label on two lines. The group price also
        // shows the group size of 3.
        assertEquals("￥399.0起\n直接购买", StandIn.text(details, R.id.btn_product_details_buy));
        assertEquals("￥349.0起\n3人成团", StandIn.text(details, R.id.btn_product_details_buy_pt));
        assertEquals("累计销售2", StandIn.text(details, R.id.tv_product_details_sale));
        assertEquals("4.5分", StandIn.text(details, R.id.tv_product_details_score));
        assertEquals(2, ((ListView) details.findViewById(R.id.mlv_product_details_evaluate)).getCount());
        assertEquals(1, ((ListView) details.findViewById(R.id.mgv_product_details_product)).getCount());
        assertTrue(StandIn.text(details, R.id.tv_light_content).startsWith("行程亮点"));
        // The details tab fills a second list with the two itinerary rows.
        details.findViewById(R.id.rb_product_details_details).performClick();
        StandIn.settle();
        assertEquals(2, ((ListView) details.findViewById(R.id.mlv_list)).getCount());

        LinearLayout packages = details.findViewById(R.id.llayout_product_details_dinner);
        assertEquals(2, packages.getChildCount());
        packages.getChildAt(1).performClick();
        // Package 1's tip goes along with the screen its tap opens.
        assertEquals("一位成人和一位儿童的费用", shadowOf(details).getNextStartedActivity().getStringExtra("tip"));
        assertEquals("101", click(details, R.id.v_product_details_sale).getStringExtra("pid"));
        assertEquals("s1", click(details, R.id.tv_product_details_gs).getStringExtra("gsId"));
        assertEquals(EvaluateListActivity.class.getName(),
                click(details, R.id.tv_product_details_evaluate).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), click(details, R.id.tv_product_details_service).getComponent().getClassName());

        StandIn.loginAs("1");
        assertEquals(ServiceWebViewActivity.class.getName(),
                click(details, R.id.tv_product_details_service).getComponent().getClassName());
        // The share attempt ends in the failure toast here.
        click(details, R.id.tv_product_details_share);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectNeedsLoginAndToggles() {
        ProductDetailsActivity details = StandIn.open(ProductDetailsActivity.class, new Intent().putExtra("pid", "101"));
        assertEquals(LoginActivity.class.getName(), click(details, R.id.flayout_view_title).getComponent().getClassName());

        StandIn.loginAs("1");
        click(details, R.id.flayout_view_title);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StandIn.server.where("favourites", "UID", "1").size());
        // Collecting leaves the result CANCELED. Only uncollecting, below, sets RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());

        // seen again, the product is collected: a tap uncollects it
        details = StandIn.open(ProductDetailsActivity.class, new Intent().putExtra("pid", "101"));
        click(details, R.id.flayout_view_title);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandIn.server.where("favourites", "UID", "1").size());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void buyChoosesAPackageThenADate() {
        ProductDetailsActivity details = StandIn.open(ProductDetailsActivity.class, new Intent().putExtra("pid", "101"));
        assertEquals(LoginActivity.class.getName(), click(details, R.id.btn_product_details_buy).getComponent().getClassName());

        StandIn.loginAs("1");
        click(details, R.id.btn_product_details_buy_pt);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The group-buy tap opens a dialog listing the two packages. Picking one opens
        // GoDetailsActivity.
        ListView packages = dialog.findViewById(R.id.xlv_sale_list);
        assertEquals(2, packages.getCount());
        packages.performItemClick(null, 1, 1);
        Intent go = shadowOf(details).getNextStartedActivity();
        assertEquals(GoDetailsActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("202", go.getStringExtra("mid"));
        assertEquals("2", go.getStringExtra("type"));
        assertEquals("1", go.getStringExtra("otype"));
        // Package 202 counts one adult and one child, which matches the tip shown for package 1 in
        // the first test.
        assertEquals(1, go.getIntExtra("manNum", 0));
        assertEquals(1, go.getIntExtra("childNum", 0));
        assertTrue(go.getStringExtra("mzsm").startsWith("免责声明"));

        // a paid order back from the booking screens opens my orders
        shadowOf(details).receiveResult(go, Activity.RESULT_OK, new Intent());
        Intent orders = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("", orders.getStringExtra("status"));
    }

    @Test
    public void ticketDetailsBuyWithTheDisclaimer() {
        ProductDetailsPWActivity details = StandIn.open(ProductDetailsPWActivity.class, new Intent().putExtra("pid", "103"));
        // The ticket screen shows current price, old price and stock from product 103.
        assertEquals("现价：￥120.0起", StandIn.text(details, R.id.tv_product_details_price));
        assertEquals("原价：￥150.0", StandIn.text(details, R.id.tv_product_details_price_old));
        assertEquals("库存：500", StandIn.text(details, R.id.tv_product_details_num));
        assertEquals("去购买", ((Button) details.findViewById(R.id.btn_product_details_buy)).getText().toString());
        assertEquals(LoginActivity.class.getName(), click(details, R.id.btn_product_details_buy).getComponent().getClassName());

        StandIn.loginAs("1");
        Intent buy = click(details, R.id.btn_product_details_buy);
        assertEquals(ConfirmOrderPWActivity.class.getName(), buy.getComponent().getClassName());
        // The confirm screen gets the unit price 120.0, which PayActivityTest's order doubles to
        // 240.0 for two tickets.
        assertEquals(120.0, buy.getDoubleExtra("price", 0), 0.001);
        assertEquals("欢乐谷门票", buy.getStringExtra("title"));
        assertTrue(buy.getStringExtra("mzsm").startsWith("免责声明"));
    }

    @Test
    public void closedDetailsStopTurningTheirBanners() throws InterruptedException {
        // Two images give the ticket banner a second page, so a turn would change its current
        // item.
        StandIn.server.find("products", "ID", "103").addProperty("IMGS", "/img/p103a.png,/img/p103b.png");
        ActivityController<ProductDetailsActivity> trip = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("pid", "101")).setup();
        ActivityController<ProductDetailsPWActivity> ticket = Robolectric.buildActivity(ProductDetailsPWActivity.class,
                new Intent().putExtra("pid", "103")).setup();
        StandIn.settle();
        // Both screens are destroyed before any turn is due.
        trip.pause().stop().destroy();
        ticket.pause().stop().destroy();
        // the banners turn every 3 s
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        // Both banners stay on item 0, so destroying a screen stops its turning.
        assertEquals(0, ((ViewPager) trip.get().findViewById(R.id.vp_goods_details)).getCurrentItem());
        assertEquals(0, ((ViewPager) ticket.get().findViewById(R.id.vp_goods_details)).getCurrentItem());
    }

    /** Takes the update the screen offers: its download starts. */
    private static void takeTheUpdate() {
        StandIn.settle();
        // Clears earlier toasts so the assertion can only see the toast this confirm produces.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
        assertEquals("正在下载最新版本，请稍候", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsClosedDuringAnUpdateDownloadLetTheNextOneDownload() {
        JsonObject version = new JsonObject();
        // Version 999 with a download link on the server makes each details screen offer an update
        // when it opens.
        version.addProperty("VERSION", 999);
        version.addProperty("DOWNLOADURL", StandIn.server.url() + "/app.apk");
        version.addProperty("APPTYPE", "0");
        StandIn.server.table("versions").add(version);
        Intent trip = new Intent().putExtra("pid", "101");
        ActivityController<ProductDetailsActivity> details = Robolectric.buildActivity(ProductDetailsActivity.class, trip).setup();
        takeTheUpdate();
        // Each screen is destroyed right after its download starts. The next screen must still
        // offer the update and start a new download.
        details.pause().stop().destroy();
        ActivityController<ProductDetailsPWActivity> ticket = Robolectric.buildActivity(ProductDetailsPWActivity.class,
                new Intent().putExtra("pid", "103")).setup();
        takeTheUpdate();
        ticket.pause().stop().destroy();
        // Reopening the trip screen checks that the same screen type can download again after its
        // earlier instance was destroyed mid-download.
        details = Robolectric.buildActivity(ProductDetailsActivity.class, trip).setup();
        takeTheUpdate();
        details.pause().stop().destroy();
    }
}
