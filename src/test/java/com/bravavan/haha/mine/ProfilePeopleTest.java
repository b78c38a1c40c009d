/*
 * Tests the traveller list in MyPeopleListActivity under two flags. "none_select" is used for
 * browsing, adding, editing and deleting, and "select" returns the tapped traveller to the caller.
 * open builds the screen with a flag and waits for the list, and saved reads user 1's rows from
 * the StandIn "people" table so server-side changes can be checked. Adding and editing go through
 * AddPeopleActivity started for a result.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.response.PeopleResponse;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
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
public class ProfilePeopleTest {

    /**
     * Both fields are replaced by each open call, so after a second open they refer to the new
     * screen.
     */
    private MyPeopleListActivity people;
    private ListView list;

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    private void open(String flag) {
        people = Robolectric.buildActivity(MyPeopleListActivity.class, new Intent().putExtra("flag", flag)).setup().get();
        StandIn.settle();
        list = people.findViewById(R.id.mlv_my_people_list);
    }

    private List<JsonObject> saved() {
        return StandIn.server.where("people", "UID", "1");
    }

    @Test
    public void aTravellerIsAddedAndChanged() {
        open("none_select");
        // The info line shows the name, then age group and sex on a second line. The next row's
        // birth-date line shows the passport with no ID card.
        assertEquals("张小哈\n成人 | 男", text(row(list, 0), R.id.tv_adapter_my_people_info));
        assertEquals("出生日期：2016-05-20\n护照/其他证件：E12345678", text(row(list, 1), R.id.tv_adapter_my_people_birth_id));
        assertTrue(text(row(list, 1), R.id.tv_adapter_my_people_info).contains("儿童"));

        people.findViewById(R.id.llayout_my_people_add).performClick();
        Intent toAdd = shadowOf(people).getNextStartedActivityForResult().intent;
        AddPeopleActivity add = Robolectric.buildActivity(AddPeopleActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.et_add_people_name)).setText("王小美");
        add.findViewById(R.id.tv_add_people_sex).performClick();
        // The sex picker is an AlertDialog, and item 1 is the option that later shows as "女".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        add.findViewById(R.id.tv_add_people_birthday).performClick();
        // Pressing done on the date wheel accepts its preset date.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_date_done).performClick();
        add.findViewById(R.id.btn_add_people_save).performClick();
        // Saving needs an ID card or a passport, and both are empty at this point.
        assertEquals("身份证和护照不能同时为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_add_people_id)).setText("110105198501010022");
        add.findViewById(R.id.btn_add_people_save).performClick();
        StandIn.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Passing the result back to the list reloads it, and the new traveller appears as the
        // third row.
        shadowOf(people).receiveResult(toAdd, Activity.RESULT_OK, null);
        StandIn.settle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("王小美\n成人 | 女", text(row(list, 2), R.id.tv_adapter_my_people_info));

        // The edit icon opens the same add screen for a result, filled in from the row, so the sex
        // already reads "男".
        row(list, 0).findViewById(R.id.iv_adapter_my_people_edit).performClick();
        Intent toEdit = shadowOf(people).getNextStartedActivityForResult().intent;
        AddPeopleActivity edit = Robolectric.buildActivity(AddPeopleActivity.class, toEdit).setup().get();
        assertEquals("男", text(edit, R.id.tv_add_people_sex));
        ((EditText) edit.findViewById(R.id.et_add_people_hz)).setText("G87654321");
        edit.findViewById(R.id.btn_add_people_save).performClick();
        StandIn.settle();
        // The edit updates the row in place: the count stays 3, and the first row gains the new
        // passport and keeps its ID card.
        assertEquals(3, saved().size());
        assertEquals("G87654321", saved().get(0).get("POSSPORT").getAsString());
        assertEquals("440106198806010011", saved().get(0).get("IDCARD").getAsString());
    }

    @Test
    public void tickedTravellersAreDeleted() {
        open("none_select");
        people.findViewById(R.id.flayout_view_title).performClick();
        // The title menu switches on delete mode and shows its bottom bar.
        assertEquals(View.VISIBLE, people.findViewById(R.id.rlayout_my_people).getVisibility());
        people.findViewById(R.id.tv_my_people_del).performClick();
        // Deleting with nothing ticked opens no confirmation.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // Row views are taken straight from the adapter so the test can control view reuse.
        View first = list.getAdapter().getView(0, null, list);
        ((CheckBox) first.findViewById(R.id.cb_adapter_my_people)).setChecked(true);
        // the row scrolls off and its view is bound to the second traveller
        list.getAdapter().getView(1, first, list);
        // The ticked view was rebound to the second traveller before the delete. Traveller 302 is
        // the one left, so the tick followed the first traveller, not the view.
        people.findViewById(R.id.tv_my_people_del).performClick();
        confirm();
        StandIn.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("302", saved().get(0).get("TRAVEL_PERSON_ID").getAsString());
        assertEquals(1, saved().size());
    }

    @Test
    public void aTravellerIsPickedForAnOrder() {
        open("none_select");
        // In browsing mode a tap neither returns a result nor finishes the screen.
        click(list, 0);
        assertTrue(!people.isFinishing());
        open("select");
        click(list, 1);
        // In select mode the tapped PeopleResponse comes back serialised under "people", and the
        // screen finishes.
        PeopleResponse picked = (PeopleResponse) shadowOf(people).getResultIntent().getSerializableExtra("people");
        assertEquals("302", picked.TRAVEL_PERSON_ID);
        assertTrue(people.isFinishing());
    }
}
