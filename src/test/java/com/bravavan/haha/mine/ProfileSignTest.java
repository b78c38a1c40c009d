/*
 * Tests the daily sign-in calendar. today finds the grid cell holding today's day number. The
 * first test signs in, checks the button, the cell colour and the point total, taps again to show
 * the 5 beans are added only once, and then opens the record list. The second test moves through
 * months across a year boundary and checks the grid's blank lead cells against Calendar.
 */
package com.bravavan.haha.mine;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.ProfileMineTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileSignTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    /** The grid cell of today's date. */
    private static TextView today(GridView grid) {
        // The day is compared as text because each cell holds only the number.
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Cells are built fresh with a null convertView so each is bound to its own position. The
        // scan goes from the last cell down and returns the first cell whose text matches.
        for (int i = grid.getCount() - 1; i >= 0; i--) {
            TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_adapter_sign_date_day);
            if (cell.getText().toString().equals(day)) {
                return cell;
            }
        }
        throw new AssertionError(day);
    }

    @Test
    public void signingInMarksTodayAndAddsBeansOnce() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        StandIn.settle();
        Calendar now = Calendar.getInstance();
        // The label is year + "年" + month + "月", with 1 added because Calendar months start at 0.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(sign, R.id.tv_sign_year_month));
        GridView grid = sign.findViewById(R.id.mgv_sign_date);
        assertEquals("签到", text(sign, R.id.tv_sign_submit));
        assertEquals(View.VISIBLE, sign.findViewById(R.id.flayout_sign_no).getVisibility());

        sign.findViewById(R.id.tv_sign_submit).performClick();
        StandIn.settle();
        assertEquals("签到成功，获取5个淘豆", ShadowToast.getTextOfLatestToast());
        assertEquals("已签到", text(sign, R.id.tv_sign_submit));
        assertEquals(View.VISIBLE, sign.findViewById(R.id.flayout_sign_yes).getVisibility());
        // After signing in, today's cell text turns white.
        assertEquals(sign.getResources().getColor(R.color.white), today(grid).getCurrentTextColor());
        JsonObject me = StandIn.server.find("users", "ID", "1");
        // The member ends at 125 points after one sign-in, with the toast reporting 5, and a log
        // row titled "每日签到" is written.
        assertEquals(125, me.get("POINT").getAsInt());
        assertEquals("每日签到", StandIn.server.table("pointLog").get(0).get("TITLE").getAsString());

        sign.findViewById(R.id.tv_sign_submit).performClick();
        StandIn.settle();
        // A second tap on the same day leaves the points at 125.
        assertEquals(125, me.get("POINT").getAsInt());

        sign.findViewById(R.id.flayout_view_title).performClick();
        assertEquals(".mine.SignRecordActivity", started(sign));
        // The record screen is built directly, not from the started intent, since this test passes
        // it no extras.
        SignRecordActivity records = Robolectric.buildActivity(SignRecordActivity.class).setup().get();
        StandIn.settle();
        ListView list = records.findViewById(R.id.xlv_sale_list);
        assertEquals(1, rows(list).getCount());
        assertEquals("+5", text(row(list, 0), R.id.tv_adapter_sign_record_point));
    }

    @Test
    public void theCalendarTurnsMonthsAcrossTheYear() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        StandIn.settle();
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Twelve forward taps land on the same month one year later.
        for (int i = 0; i < 12; i++) {
            sign.findViewById(R.id.iv_sign_xia).performClick();
        }
        StandIn.settle();
        assertEquals((year + 1) + "年" + month + "月", text(sign, R.id.tv_sign_year_month));
        sign.findViewById(R.id.iv_sign_shang).performClick();
        StandIn.settle();
        Calendar shown = Calendar.getInstance();
        // One step back is month - 2 in Calendar's 0-based months. For January, month is 1, so
        // set(year + 1, -1, 1) rolls over to December of year.
        shown.set(year + 1, month - 2, 1);
        assertEquals(shown.get(Calendar.YEAR) + "年" + (shown.get(Calendar.MONTH) + 1) + "月", text(sign, R.id.tv_sign_year_month));
        GridView grid = sign.findViewById(R.id.mgv_sign_date);
        // lead is the number of blank cells before the 1st in a Sunday-first week. A month
        // starting on Wednesday gives 4 - 1 = 3, so the grid holds 3 + the month's days, and cell
        // 3 shows "1".
        int lead = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        assertEquals(lead + shown.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getCount());
        assertEquals("1", text(grid.getAdapter().getView(lead, null, grid), R.id.tv_adapter_sign_date_day));
    }
}
