/*
 * Robolectric tests cover two post lists: a board's list in DiscoveryPartActivity with posting
 * through EditPostActivity, and PostSearchActivity with its saved keyword history. Each test
 * resets StandIn, builds the activities directly and settles after each step that loads data.
 * titles() reads the PostResponse titles between the list's first and last rows, which hold no
 * post. Results passed between screens are delivered by hand with receiveResult, so the board's
 * reload is driven the way the system would drive it.
 */
package com.bravavan.haha.discovery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.activity.LoginActivity;
import com.bravavan.haha.response.PostResponse;
import com.bravavan.haha.tools.MyPreferences;
import com.bravavan.haha.view.LineBreakLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostListsTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    private static List<String> titles(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> titles = new ArrayList<>();
        // Positions 0 and count - 1 are skipped: a list with count 4 yields positions 1 and 2, two
        // posts.
        for (int i = 1; i < list.getCount() - 1; i++) {
            titles.add(((PostResponse) list.getItemAtPosition(i)).TITLE);
        }
        return titles;
    }

    @Test
    public void boardListsItsPostsAndShowsANewOneOnReturn() {
        Intent intent = new Intent().putExtra("cid", "c2").putExtra("title", "育儿交流");
        DiscoveryPartActivity part = Robolectric.buildActivity(DiscoveryPartActivity.class, intent).setup().get();
        StandIn.settle();
        assertEquals("育儿交流", ((TextView) part.findViewById(R.id.tv_view_title)).getText().toString());
        assertEquals(2, titles(part, R.id.xlv_sale_list).size());

        // Logged out, the title button opens LoginActivity; once logged in, it starts
        // EditPostActivity for a result with request code 0.
        part.findViewById(R.id.flayout_view_title).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(part).getNextStartedActivity().getComponent().getClassName());
        StandIn.loginAs("1");
        part.findViewById(R.id.flayout_view_title).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(part).getNextStartedActivityForResult();
        assertEquals(0, toEdit.requestCode);

        // The edit screen is built from the very intent the board started, so it gets the board's
        // cid and title; the type field stays hidden for it.
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class, toEdit.intent).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.tv_edit_post_type).getVisibility());
        ((EditText) edit.findViewById(R.id.et_edit_post_title)).setText("午睡要不要叫醒");
        ((EditText) edit.findViewById(R.id.et_edit_post_content)).setText("孩子午睡太久，晚上不睡。");
        edit.findViewById(R.id.flayout_view_title).performClick();
        StandIn.settle();
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Feeding RESULT_OK back for that intent makes the board reload: now 3 posts, with the new
        // one first.
        shadowOf(part).receiveResult(toEdit.intent, Activity.RESULT_OK, null);
        StandIn.settle();
        assertEquals(3, titles(part, R.id.xlv_sale_list).size());
        assertEquals("午睡要不要叫醒", titles(part, R.id.xlv_sale_list).get(0));
    }

    /**
     * Types the key and fires the IME search action on the field, which is what starts a search
     * here; StandIn.settle() then lets the results load.
     */
    private static void search(PostSearchActivity activity, String key) {
        EditText et = activity.findViewById(R.id.et_search);
        et.setText(key);
        shadowOf(activity).setCurrentFocus(et);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.settle();
    }

    @Test
    public void searchKeepsHistoryChipsSearchAgainAndHistoryClears() {
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        PostSearchActivity activity = Robolectric.buildActivity(PostSearchActivity.class).setup().get();
        StandIn.settle();
        // With no keyword the list shows 5 posts; an empty keyword only gives a toast.
        assertEquals(5, titles(activity, R.id.lv_search_list).size());
        search(activity, "");
        assertEquals("请输入帖子关键字搜索", ShadowToast.getTextOfLatestToast());
        search(activity, "绘本");
        assertEquals("[推荐几本亲子绘本]", titles(activity, R.id.lv_search_list).toString());
        // History keeps each keyword once, newest first: searching 绘本, then 挑食, then 绘本 again
        // stores "绘本,挑食".
        search(activity, "挑食");
        search(activity, "绘本");
        assertEquals("绘本,挑食", preferences.getPostHistory());

        // A new activity reads the saved history: two chips, and child 1 is 挑食, the older keyword.
        activity = Robolectric.buildActivity(PostSearchActivity.class).setup().get();
        StandIn.settle();
        LineBreakLayout history = activity.findViewById(R.id.lbl_search_history);
        assertEquals(2, history.getChildCount());
        history.getChildAt(1).performClick();
        StandIn.settle();
        assertEquals("[孩子挑食怎么办？]", titles(activity, R.id.lv_search_list).toString());
        ((ListView) activity.findViewById(R.id.lv_search_list)).performItemClick(null, 1, 1);
        assertEquals("t3", shadowOf(activity).getNextStartedActivity().getStringExtra("pid"));

        // The title button asks first; confirming empties the saved history and hides the chip
        // row.
        activity.findViewById(R.id.flayout_view_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
        assertEquals("", preferences.getPostHistory());
        assertEquals(View.GONE, history.getVisibility());

        // a new keyword after "查看更多" starts again at page 1
        JsonObject book = StandIn.server.find("posts", "THREADID", "t5");
        // Ten copies of t5 give 11 posts that match 绘本, so the first page stops at 10 and
        // load-more adds the 11th.
        for (int i = 0; i < 10; i++) {
            JsonObject copy = book.deepCopy();
            copy.addProperty("THREADID", "t5-" + i);
            StandIn.server.table("posts").add(copy);
        }
        search(activity, "绘本");
        assertEquals(10, titles(activity, R.id.lv_search_list).size());
        ListView list = activity.findViewById(R.id.lv_search_list);
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        StandIn.settle();
        assertEquals(11, titles(activity, R.id.lv_search_list).size());
        search(activity, "挑食");
        assertEquals("[孩子挑食怎么办？]", titles(activity, R.id.lv_search_list).toString());
    }
}
