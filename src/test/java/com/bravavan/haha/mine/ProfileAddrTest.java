/*
 * Walks the address book screens: list, edit, the three levels of area picking, and picking an
 * address for an order. Each next screen is built from the intent the previous one started.
 * Results go back by hand with receiveResult, from the deepest screen outward, which is the order
 * a real back stack would return them in. After each save or delete the server's address rows for
 * user "1" are read to check what was stored.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.response.GetAddrResponse;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.bravavan.haha.mine.OrderListActivityTest.click;
import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.ProfileMineTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileAddrTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    private AddrActivity open(Intent intent) {
        // settle follows setup so the address list has loaded before the test reads it.
        AddrActivity addr = Robolectric.buildActivity(AddrActivity.class, intent).setup().get();
        StandIn.settle();
        return addr;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the row with the name in an area screen and gives the intent it started or its result. */
    private static Intent pick(Activity level, String name, boolean last) {
        // settle first, since each area level loads its rows after setup.
        StandIn.settle();
        ListView list = level.findViewById(R.id.lv_select_area);
        // Rows are matched by their shown name rather than a fixed position, so this does not
        // depend on the order areas come in.
        for (int i = 0; i < list.getCount(); i++) {
            if (text(row(list, i), R.id.tv_adapter_area_name).equals(name)) {
                click(list, i);
                // The last level answers with a result, while the levels before it start the next
                // level for a result.
                return last ? shadowOf(level).getResultIntent() : shadowOf(level).getNextStartedActivityForResult().intent;
            }
        }
        // A name not present fails the test, with the name as the message.
        throw new AssertionError(name);
    }

    @Test
    public void anAddressIsAddedWithItsAreaPickedLevelByLevel() {
        AddrActivity addr = open(new Intent());
        ListView list = addr.findViewById(R.id.lv_addr);
        // User "1" starts with one address.
        assertEquals("广东省广州市天河区体育西路1号", text(row(list, 0), R.id.tv_adapter_addr_addr));
        addr.findViewById(R.id.btn_addr_add_new).performClick();
        Intent toEdit = shadowOf(addr).getNextStartedActivityForResult().intent;
        EditAddrActivity edit = Robolectric.buildActivity(EditAddrActivity.class, toEdit).setup().get();
        type(edit, R.id.et_edit_addr_phone, "13900000009");
        edit.findViewById(R.id.flayout_view_title).performClick();
        // The phone is filled and the name is empty, so the save check reports the missing name
        // first. Once a name is set, it reports the missing area next.
        assertEquals("请输入联系人的姓名", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_edit_addr_name, "李四");
        edit.findViewById(R.id.flayout_view_title).performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.tv_edit_addr_area).performClick();
        Intent toArea = shadowOf(edit).getNextStartedActivityForResult().intent;
        SelectAreaActivity provinces = Robolectric.buildActivity(SelectAreaActivity.class, toArea).setup().get();
        Intent toCities = pick(provinces, "广东省", false);
        SelectArea2Activity cities = Robolectric.buildActivity(SelectArea2Activity.class, toCities).setup().get();
        assertEquals("广东省", text(cities, R.id.tv_view_title));
        Intent toDistricts = pick(cities, "深圳市", false);
        SelectArea3Activity districts = Robolectric.buildActivity(SelectArea3Activity.class, toDistricts).setup().get();
        // Results are delivered from the district up to the city, then the province, then the edit
        // screen. Each level's result intent is read only after its own child's result has reached
        // it.
        shadowOf(cities).receiveResult(toDistricts, Activity.RESULT_OK, pick(districts, "南山区", true));
        shadowOf(provinces).receiveResult(toCities, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        shadowOf(edit).receiveResult(toArea, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());
        // The edit screen shows province, city and district joined with no separator.
        assertEquals("广东省深圳市南山区", text(edit, R.id.tv_edit_addr_area));

        type(edit, R.id.et_edit_addr_details, "科技园2号");
        edit.findViewById(R.id.flayout_view_title).performClick();
        StandIn.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A successful save answers RESULT_OK, and passing that to the list makes it load again.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(addr).receiveResult(toEdit, Activity.RESULT_OK, null);
        StandIn.settle();
        assertEquals(2, list.getAdapter().getCount());
        // The new address is the second row for user "1". It stores the picked district and city
        // codes, 440305 and 440300.
        JsonObject added = StandIn.server.where("addresses", "UID", "1").get(1);
        assertEquals("440305", added.get("AREACODE").getAsString());
        assertEquals("440300", added.get("CITYCODE").getAsString());
        assertEquals("李四", text(row(list, 1), R.id.tv_adapter_addr_name));
    }

    @Test
    public void anAddressIsChangedDeletedOrPickedForAnOrder() {
        AddrActivity addr = open(new Intent());
        ListView list = addr.findViewById(R.id.lv_addr);
        row(list, 0).findViewById(R.id.tv_adapter_addr_edit).performClick();
        Intent toEdit = shadowOf(addr).getNextStartedActivityForResult().intent;
        EditAddrActivity edit = Robolectric.buildActivity(EditAddrActivity.class, toEdit).setup().get();
        assertEquals("修改地址", text(edit, R.id.tv_view_title));
        type(edit, R.id.et_edit_addr_name, "张大哈");
        edit.findViewById(R.id.flayout_view_title).performClick();
        StandIn.settle();
        List<JsonObject> rows = StandIn.server.where("addresses", "UID", "1");
        assertEquals("张大哈", rows.get(0).get("CONTACTNAME").getAsString());
        // Changing only the name keeps the area code the address already had.
        assertEquals("440106", rows.get(0).get("AREACODE").getAsString());

        // With the "flag" extra set to "select", tapping a row returns that address in the result
        // under "addr" and finishes the screen.
        AddrActivity select = open(new Intent().putExtra("flag", "select"));
        ListView selectList = select.findViewById(R.id.lv_addr);
        row(selectList, 0).performClick();
        GetAddrResponse picked = (GetAddrResponse) shadowOf(select).getResultIntent().getSerializableExtra("addr");
        assertEquals("张大哈", picked.CONTACTNAME);
        assertTrue(select.isFinishing());

        // The delete goes through confirm() before the list and the server rows are checked.
        row(list, 0).findViewById(R.id.tv_adapter_addr_del).performClick();
        confirm();
        StandIn.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The only address is gone, so both the list and the user's rows on the server are empty.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(StandIn.server.where("addresses", "UID", "1").isEmpty());
    }
}
