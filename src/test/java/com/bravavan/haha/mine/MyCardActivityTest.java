/*
 * Exercises the gift-card screens: the active list in MyCardActivity and binding a card by its
 * secret in CardBindActivity. It also covers the used-up and expired list in MyUselessCardActivity
 * with a paging retry, and MyCardSelectActivity, where cards are ticked against an order total.
 * Card rows are read from and changed in the cards table of StandIn.server. A screen reached by a
 * button is built from the intent that button started.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.server.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    /**
     * Types the secret, taps search, settles and returns the latest toast; an empty secret checks
     * the empty-input prompt.
     */
    private static String search(CardBindActivity bind, String secret) {
        ((EditText) bind.findViewById(R.id.et_card_bind_input)).setText(secret);
        bind.findViewById(R.id.btn_card_bind_search).performClick();
        StandIn.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bindACardBySecret() {
        MyCardActivity cards = StandIn.open(MyCardActivity.class, new Intent());
        ListView list = cards.findViewById(R.id.xlv_card_list);
        // User 1 starts with one active card with a balance of 100.
        assertEquals(1, rows(list).getCount());
        assertEquals("到期时间：2030-12-31", text(row(list, 0), R.id.tv_adapter_card_date));
        assertEquals("余额：￥100.0", text(row(list, 0), R.id.tv_adapter_card_banlance));

        cards.findViewById(R.id.tv_card_bind).performClick();
        CardBindActivity bind = StandIn.open(CardBindActivity.class, shadowOf(cards).getNextStartedActivity());
        assertEquals("请输入礼品卡卡密", search(bind, ""));
        assertEquals("卡密错误，未找到该礼品卡", search(bind, "K9M8N7P0"));
        // The matching secret lists one unused card whose button offers to bind it to this
        // account.
        search(bind, "K9M8N7P6");
        View card = bind.findViewById(R.id.xlv_card_bind_list);
        View found = row((ListView) card, 0);
        assertEquals("卡号：8800004", text(found, R.id.tv_adapter_card_bind_num));
        assertEquals("未使用", text(found, R.id.tv_adapter_card_bind_status));
        assertEquals("绑定到当前账号", text(found, R.id.btn_adapter_card_bind_submit));
        found.findViewById(R.id.btn_adapter_card_bind_submit).performClick();
        StandIn.settle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Binding changes the same row's button text in place, without a new search.
        assertEquals("已绑定到当前账号", text(found, R.id.btn_adapter_card_bind_submit));

        // looked up again: bound, so no second binding
        search(bind, "K9M8N7P6");
        found = row((ListView) card, 0);
        assertEquals("已使用", text(found, R.id.tv_adapter_card_bind_status));
        // Searching again rebuilds the row: the card now reads as used and its button is disabled,
        // so it cannot be bound twice.
        assertFalse(found.findViewById(R.id.btn_adapter_card_bind_submit).isEnabled());

        // onRefresh is called directly, and the active list grows to two with the newly bound
        // card.
        cards.onRefresh();
        StandIn.settle();
        assertEquals(2, rows(list).getCount());
    }

    @Test
    public void usedUpAndExpiredCardsApart() {
        MyCardActivity cards = StandIn.open(MyCardActivity.class, new Intent());
        cards.findViewById(R.id.tv_card_useless).performClick();
        MyUselessCardActivity useless = StandIn.open(MyUselessCardActivity.class, shadowOf(cards).getNextStartedActivity());
        ListView list = useless.findViewById(R.id.xlv_card_list);
        // Two dead cards are listed, one spent down to zero and one past its expiry; this screen
        // hides the card actions section.
        assertEquals(2, rows(list).getCount());
        assertEquals("余额：￥0.0", text(row(list, 0), R.id.tv_adapter_card_banlance));
        assertEquals("到期时间：2023-06-30", text(row(list, 1), R.id.tv_adapter_card_date));
        assertEquals(View.GONE, useless.findViewById(R.id.layout_card_opera).getVisibility());
    }

    @Test
    public void aFailedPageOfDeadCardsIsAskedForAgain() {
        // Ten copies of dead card 702 plus the two dead cards already there make 12, more than the
        // first page of 10.
        for (int i = 0; i < 10; i++) {
            JsonObject copy = StandIn.server.find("cards", "URSER_CARD_ID", "702").deepCopy();
            copy.addProperty("URSER_CARD_ID", "x" + i);
            StandIn.server.table("cards").add(copy);
        }
        MyUselessCardActivity useless = StandIn.open(MyUselessCardActivity.class, new Intent());
        ListView list = useless.findViewById(R.id.xlv_card_list);
        assertEquals(10, rows(list).getCount());
        // Removing op 5608 makes the second page fail. After it is put back, the retry must still
        // ask for page two, or the list would stay at 10 rather than 12.
        StandInServer.Op dead = StandIn.server.ops.remove("5608");
        useless.onLoadMore();
        StandIn.settle();
        StandIn.server.ops.put("5608", dead);
        useless.onLoadMore();
        StandIn.settle();
        assertEquals(12, rows(list).getCount());
    }

    @Test
    public void tickCardsUpToTheOrderTotal() {
        // Card 704 is made active for user 1, so two cards can be ticked.
        JsonObject second = StandIn.server.find("cards", "URSER_CARD_ID", "704");
        second.addProperty("UID", "1");
        second.addProperty("STATUS", 1);
        // as PayActivity opens it for an order of which 80 is left to pay
        MyCardSelectActivity select = StandIn.open(MyCardSelectActivity.class, new Intent().putExtra("total", 80.0));
        ListView list = select.findViewById(R.id.xlv_card_select_list);
        assertEquals(2, rows(list).getCount());
        View first = row(list, 0);
        first.findViewById(R.id.cb_adapter_card_select).performClick();
        // The first card, worth 100, is taken although the order total is 80.
        assertEquals("选择卡额￥100.0", text(select, R.id.tv_card_select_amount));
        // the row scrolls off and its view is bound to the second card
        rows(list).getView(1, first, list);
        assertEquals("选择卡额￥100.0", text(select, R.id.tv_card_select_amount));
        row(list, 1).findViewById(R.id.cb_adapter_card_select).performClick();
        // With 100 already chosen against 80 to pay, the second tick is refused and the amount
        // stays 100.
        assertEquals("选择卡额不能大于订单总金额", ShadowToast.getTextOfLatestToast());
        assertEquals("选择卡额￥100.0", text(select, R.id.tv_card_select_amount));

        select.findViewById(R.id.btn_card_select_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        // The result carries card "701" in "ids" and card_dk 100.0, the card's full value rather
        // than the 80 owed.
        assertEquals("701", result.getStringExtra("ids"));
        assertEquals(100.0, result.getDoubleExtra("card_dk", 0), 0.001);
    }
}
