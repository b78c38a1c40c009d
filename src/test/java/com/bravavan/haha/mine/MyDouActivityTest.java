/*
 * Drives bean redemption across four screens: the goods list, the goods details, the order
 * confirmation and the bean ledger. Each next screen is opened from the intent the screen before
 * it started. Results are handed back by calling onActivityResult by hand, first on the details
 * and then on the list, so the test can check the reload each one does. The expected values follow
 * from the data the server holds after StandIn.reset with user "1" logged in: 120 beans, four
 * goods, and goods 0 at 100 beans with 3 of 20 taken.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.activity.ShowRuleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.click;
import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyDouActivityTest {

    /**
     * Resetting before each test keeps counts such as the 120-bean balance and the 3 of 20 taken
     * from depending on which test ran first.
     */
    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    /** Opens the goods at the position of the list, as a tap does, on the details screen. */
    private static GoodsDetailsActivity details(MyDouActivity dou, int position) {
        // click adds the list's header count, so position counts goods rows only and not the
        // ListView's header rows.
        click((ListView) dou.findViewById(R.id.xlv_dou_list), position);
        // The list must start the details for a result. getNextStartedActivityForResult takes the
        // start off the shadow's queue, so the next call in the same test sees the next start.
        Intent intent = shadowOf(dou).getNextStartedActivityForResult().intent;
        assertEquals(GoodsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the details screen that StandIn.open opened from that intent.
        return StandIn.open(GoodsDetailsActivity.class, intent);
    }

    private static ConfirmOrderDouActivity confirm(GoodsDetailsActivity details) {
        // If the buy press starts nothing, reading .intent on the null result throws, so goods
        // that cannot be bought fail here rather than later.
        details.findViewById(R.id.btn_goods_details_buy).performClick();
        return StandIn.open(ConfirmOrderDouActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
    }

    @Test
    public void redeemGoodsForBeans() {
        MyDouActivity dou = StandIn.open(MyDouActivity.class, new Intent());
        // The balance starts at 120 and row 0 costs 100, which is what makes the redemption below
        // affordable.
        assertEquals("120", text(dou, R.id.tv_my_dou));
        ListView list = dou.findViewById(R.id.xlv_dou_list);
        assertEquals(4, rows(list).getCount());
        assertEquals("兑换价格：100淘豆", text(row(list, 0), R.id.tv_adapter_goods_list_price));

        // The details screen shows 3 taken out of a stock of 20 before the redemption.
        GoodsDetailsActivity details = details(dou, 0);
        assertEquals("已兑换：3/20", text(details, R.id.tv_goods_details_num));
        ConfirmOrderDouActivity confirm = confirm(details);
        assertEquals("收货人：张小哈　13800000001", text(confirm, R.id.tv_confirm_order_dou_name_phone));
        assertEquals("收货地址：广东省广州市天河区体育西路1号", text(confirm, R.id.tv_confirm_order_dou_addr));
        confirm.findViewById(R.id.btn_confirm_order_dou_submit).performClick();
        // settle runs before the toast is read, because the submit's answer arrives only after the
        // request completes.
        StandIn.settle();
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The confirm screen answers RESULT_OK, and the stored redemption carries the same address
        // the screen showed.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals("广东省广州市天河区体育西路1号",
                StandIn.server.table("redemptions").get(0).get("ADDRESS").getAsString());

        // the OK goes back through the details to the list, which reloads balance and stock
        details.onActivityResult(0, Activity.RESULT_OK, null);
        // The details screen finishes on an OK. The test then gives the same OK to the list, as
        // the return path would.
        assertTrue(details.isFinishing());
        dou.onActivityResult(0, Activity.RESULT_OK, null);
        StandIn.settle();
        // 120 held minus 100 for row 0 leaves 20, and the row's count moves from 3 to 4 of 20.
        // Both show that the list asked the server again rather than keeping its first answer.
        assertEquals("20", text(dou, R.id.tv_my_dou));
        assertEquals("已兑换：4/20", text(row(list, 0), R.id.tv_adapter_goods_list_sale_num));

        dou.findViewById(R.id.tv_dou_record).performClick();
        // The ledger link starts with a plain startActivity, so it is read with
        // getNextStartedActivity and not the for-result variant.
        DouDetailsActivity record = StandIn.open(DouDetailsActivity.class, shadowOf(dou).getNextStartedActivity());
        ListView ledger = record.findViewById(R.id.xlv_sale_list);
        // There are three entries, newest first: the -100 redemption, then the +20 earned before
        // it. MyScoreListActivityTest shows the same ledger with only the two earlier entries.
        assertEquals(3, rows(ledger).getCount());
        assertEquals("兑换商品", text(row(ledger, 0), R.id.tv_adapter_score_details_title));
        assertEquals("-100", text(row(ledger, 0), R.id.tv_adapter_score_details_point));
        assertEquals("+20", text(row(ledger, 1), R.id.tv_adapter_score_details_point));
    }

    @Test
    public void goodsThatCannotBeRedeemed() {
        MyDouActivity dou = StandIn.open(MyDouActivity.class, new Intent());
        // the sold-out row scrolls off and its view is bound to goods on sale
        ListView list = dou.findViewById(R.id.xlv_dou_list);
        // Row 1, the sold-out goods, is built fresh. It is then handed back as convertView for row
        // 0, which is on sale, as a scrolling ListView reuses views.
        View row = row(list, 1);
        rows(list).getView(0, row, list);
        // The adapter must clear the sold-out image when rebinding; otherwise the on-sale row
        // would keep the mark left by the earlier binding.
        assertNull(((ImageView) row.findViewById(R.id.iv_adapter_goods_list_status)).getDrawable());
        // Sold-out goods at row 1 and off-shelf goods at row 3 both keep the buy button, but
        // disable it and show a text saying why.
        Button soldOut = details(dou, 1).findViewById(R.id.btn_goods_details_buy);
        assertEquals("兑换完毕", soldOut.getText().toString());
        assertFalse(soldOut.isEnabled());
        Button off = details(dou, 3).findViewById(R.id.btn_goods_details_buy);
        assertEquals("已下架", off.getText().toString());
        assertFalse(off.isEnabled());

        // 500 beans asked, 120 held
        ConfirmOrderDouActivity confirm = confirm(details(dou, 2));
        // Row 2 costs 500 while 120 are held, so the server refuses the redemption.
        confirm.findViewById(R.id.btn_confirm_order_dou_submit).performClick();
        StandIn.settle();
        assertEquals("淘豆不足", ShadowToast.getTextOfLatestToast());
        // A refused submit leaves the confirm screen open and the server balance unchanged at 120.
        assertFalse(confirm.isFinishing());
        assertEquals("120", StandIn.server.find("users", "ID", "1").get("POINT").getAsString());

        // nor goods with no address to send them to
        StandIn.server.table("addresses").clear();
        // Row 0 is affordable, so with the address table emptied the only refusal left is the
        // missing address.
        confirm = confirm(details(dou, 0));
        confirm.findViewById(R.id.btn_confirm_order_dou_submit).performClick();
        StandIn.settle();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        // Neither refusal in this test stores a redemption.
        assertTrue(StandIn.server.table("redemptions").isEmpty());

        dou.findViewById(R.id.flayout_view_title).performClick();
        Intent rule = shadowOf(dou).getNextStartedActivity();
        assertEquals(ShowRuleActivity.class.getName(), rule.getComponent().getClassName());
        // Tapping the title opens the rules screen with the extra "index" set to 4.
        assertEquals(4, rule.getIntExtra("index", -1));
    }

    @Test
    public void leavingTheGoodsStopsItsBanner() throws InterruptedException {
        MyDouActivity dou = StandIn.open(MyDouActivity.class, new Intent());
        // The details are built through an ActivityController instead of StandIn.open, so the test
        // can drive pause, stop and destroy itself.
        click((ListView) dou.findViewById(R.id.xlv_dou_list), 0);
        ActivityController<GoodsDetailsActivity> details = Robolectric.buildActivity(GoodsDetailsActivity.class,
                shadowOf(dou).getNextStartedActivityForResult().intent).setup();
        // The banner is kept after destroy so its page can still be read.
        ViewPager banner = details.get().findViewById(R.id.vp_goods_details);
        details.pause().stop().destroy();
        // the banner would have turned after 3 s
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        // The page is still 0, which means the turn scheduled while the screen was showing was
        // cancelled when it left.
        assertEquals(0, banner.getCurrentItem());
    }
}
