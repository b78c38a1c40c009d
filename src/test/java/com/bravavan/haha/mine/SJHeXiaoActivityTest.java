/*
 * Checks in ticket codes as a merchant: user "1" pays for two tickets, then the test logs in as
 * "3" and opens SJHeXiaoActivity, where a code is typed or comes back from CaptureActivity. Each
 * successful check-in clears the input and adds a row to the history list; once both codes are
 * used the order's ORDERSTATUS moves from 1 to 2.
 */
package com.bravavan.haha.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.activity.ShowRuleActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.code;
import static com.bravavan.haha.mine.OrderListActivityTest.pay;
import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.OrderListActivityTest.tickets;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SJHeXiaoActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    /**
     * Types the code, presses exchange, settles and returns the latest toast, so each call yields
     * the answer to exactly that attempt.
     */
    private static String exchange(SJHeXiaoActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_hexiao_input)).setText(code);
        activity.findViewById(R.id.btn_hexiao_exchange).performClick();
        StandIn.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aMerchantChecksCodesInByTypingOrScanning() {
        JsonObject order = pay(tickets(2));
        // Logging in again after paying leaves the order with user "1" while the check-in is done
        // by "3".
        StandIn.loginAs("3");
        SJHeXiaoActivity activity = Robolectric.buildActivity(SJHeXiaoActivity.class).setup().get();
        StandIn.settle();
        ListView list = activity.findViewById(R.id.xlv_hexiao_list);
        // The empty view shows while no check-in exists yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        // An empty input is refused before any request.
        assertEquals("请输入核销券码", exchange(activity, ""));
        assertEquals("核销成功", exchange(activity, code(order, 0)));
        assertEquals("", text(activity, R.id.et_hexiao_input));
        assertEquals(1, rows(list).getCount());
        assertEquals("购买人：小哈", text(row(list, 0), R.id.tv_adapter_hx_man));
        assertEquals("核销数量：1    销量：37", text(row(list, 0), R.id.tv_adapter_hx_num));
        // Reusing a used code is refused, and with one code still unused the order stays at status
        // 1.
        assertEquals("该券码已核销", exchange(activity, code(order, 0)));
        assertEquals(1, order.get("ORDERSTATUS").getAsInt());

        // Camera permission is granted so the scan icon starts CaptureActivity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.iv_hexiao_sao).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.bravavan.haha.mine.CaptureActivity", scan.intent.getComponent().getClassName());
        // The scanner's answer comes back in "codeStr" and is checked in like a typed code.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codeStr", code(order, 1)));
        StandIn.settle();
        assertEquals("核销成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(list).getCount());
        // every code used: the order is done and can be reviewed
        assertEquals(2, order.get("ORDERSTATUS").getAsInt());

        // The title bar opens ShowRuleActivity with "index" 2.
        activity.findViewById(R.id.flayout_view_title).performClick();
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowRuleActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals(2, rules.getIntExtra("index", 0));
    }
}
