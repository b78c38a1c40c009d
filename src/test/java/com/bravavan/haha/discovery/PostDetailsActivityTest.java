/*
 * Robolectric tests drive PostDetailsActivity through a post's details, its likes and favourites,
 * its replies, and the login and update prompts. Each test resets StandIn, then open() builds the
 * activity for a pid and settles it. Small helpers read view text, tap views and return the newest
 * toast, and build rows straight from the reply adapter. Assertions compare the screen with rows
 * held by StandIn.server. The click and send helpers call StandIn.settle() before the toast is
 * read. A test that calls open() again replaces controller and details, so every later lookup goes
 * to the newest activity.
 */
package com.bravavan.haha.discovery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.activity.LoginActivity;
import com.bravavan.haha.mine.ImageBigActivity;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.view.ShowTipDialog;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostDetailsActivityTest {

    /**
     * Kept so a test can destroy the activity; open() overwrites it and details each time it runs.
     */
    private ActivityController<PostDetailsActivity> controller;
    private PostDetailsActivity details;

    @Before
    public void setUp() {
        // Each test starts from StandIn.reset(), because tests here log in and change server rows.
        StandIn.reset();
    }

    /**
     * The cid extra is always c1; only pid varies, and "none" names a post the server does not
     * have.
     */
    private void open(String pid) {
        Intent intent = new Intent().putExtra("pid", pid).putExtra("cid", "c1");
        controller = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup();
        details = controller.get();
        // Settled after setup so the title, counters and replies read next follow the loads the
        // activity starts on create.
        StandIn.settle();
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Returns the newest toast overall, which is an older one if the click shows none; callers
     * check it right after the action.
     */
    private String click(View view) {
        view.performClick();
        StandIn.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String click(int id) {
        return click(details.findViewById(id));
    }

    /**
     * The list has header or footer views, so its adapter is a HeaderViewListAdapter; unwrapping
     * it gives reply positions from 0 with no header offset.
     */
    private ListAdapter replies() {
        ListView list = details.findViewById(R.id.xlv_post_details_reply);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A fresh view of the reply row, as the list binds it. */
    private View reply(int position) {
        // A null convert view makes the adapter inflate a new row, so the row shows the reply's
        // current data, not a recycled view.
        return replies().getView(position, null, details.findViewById(R.id.xlv_post_details_reply));
    }

    /**
     * Writes the input box and taps send; an empty string checks the empty-input prompt.
     */
    private String send(String content) {
        ((EditText) details.findViewById(R.id.et_post_details_input)).setText(content);
        return click(R.id.btn_post_details_send);
    }

    @Test
    public void showsThePostItsPicturesAndReplies() {
        open("t2");
        assertEquals("周末带娃去湿地公园", text(R.id.tv_post_details_title));
        assertEquals("小哈", text(R.id.tv_post_details_name));
        assertEquals("36", text(R.id.tv_post_details_view));
        assertEquals("3", text(R.id.tv_post_details_comment));
        // Post t2 has pictures and no video, so the video view stays gone.
        assertEquals(View.GONE, details.findViewById(R.id.video_view).getVisibility());
        ViewGroup pics = details.findViewById(R.id.llayout_post_details_pics);
        assertEquals(2, pics.getChildCount());
        // Tapping the second of the two pictures opens the big-image screen with both images and
        // index 1, the tapped child's position.
        pics.getChildAt(1).performClick();
        Intent big = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageBigActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(2, big.getStringArrayExtra("imgArray").length);
        assertEquals(1, big.getIntExtra("index", -1));

        // Two seeded replies; the first has sub-replies, so its nested list is visible.
        assertEquals(2, replies().getCount());
        View first = reply(0);
        assertEquals("湿地公园很适合带娃。", ((TextView) first.findViewById(R.id.tv_adapter_reply_content)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.mlv_adapter_reply_list).getVisibility());

        assertEquals("分享失败", click(R.id.iv_post_details_share));
        // Reopening with t4 shows the video view for that post; "none" gives the missing-post
        // toast instead of details.
        open("t4");
        assertEquals(View.VISIBLE, details.findViewById(R.id.video_view).getVisibility());
        open("none");
        assertEquals("该帖子不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeAndCollectThePostAndLikeReplies() {
        // Liking, collecting and reply likes need a logged-in user; uid "1" is the one the
        // favourites rows are counted for.
        StandIn.loginAs("1");
        open("t2");
        // The same icon toggles: FABULOUS on the server goes from 1 to 2 on the first tap and back
        // to 1 on the second.
        assertEquals("点赞成功", click(R.id.iv_post_details_zan));
        assertEquals("2", StandIn.server.find("posts", "THREADID", "t2").get("FABULOUS").getAsString());
        assertEquals("取消点赞成功", click(R.id.iv_post_details_zan));
        assertEquals("1", StandIn.server.find("posts", "THREADID", "t2").get("FABULOUS").getAsString());

        // Adding a favourite leaves the result code at 0, RESULT_CANCELED; only removing one sets
        // RESULT_OK.
        assertEquals("收藏成功", click(R.id.flayout_view_title));
        assertEquals(1, StandIn.server.where("favourites", "UID", "1").size());
        assertEquals(0, shadowOf(details).getResultCode());
        assertEquals("取消收藏成功", click(R.id.flayout_view_title));
        assertEquals(0, StandIn.server.where("favourites", "UID", "1").size());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // reply 1 is liked by me in the seed, reply 2 is not
        assertEquals("成功取消", click(reply(0).findViewById(R.id.iv_adapter_reply_zan)));
        assertEquals(0, StandIn.server.find("replies", "POST_ID", "r1").get("FABULOUS").getAsInt());
        // Reply 2 goes from 0 likes to 1, and a freshly bound row shows the new count.
        assertEquals("成功点赞", click(reply(1).findViewById(R.id.iv_adapter_reply_zan)));
        assertEquals("1", ((TextView) reply(1).findViewById(R.id.tv_adapter_reply_zan)).getText().toString());
        // Reopening reads the post and replies from the server again, so a count of 1 there shows
        // the like was stored, not only drawn.
        open("t2");
        assertEquals("1", ((TextView) reply(1).findViewById(R.id.tv_adapter_reply_zan)).getText().toString());
    }

    @Test
    public void commentOnThePostAndReplyToAReply() {
        StandIn.loginAs("1");
        open("t2");
        // The empty text is refused before anything is sent; the next send adds a third reply,
        // moves the comment count from 3 to 4 and clears the input.
        assertEquals("请输入回复内容", send(""));
        assertEquals("回复成功", send("我们也去过"));
        assertEquals(3, replies().getCount());
        assertEquals("4", text(R.id.tv_post_details_comment));
        assertEquals("", text(R.id.et_post_details_input));

        // my own reply is no target; another's is
        reply(2).performClick();
        assertEquals(View.GONE, details.findViewById(R.id.tv_post_details_at).getVisibility());
        // Tapping another user's reply shows @ and that user's nickname, and makes the next send a
        // sub-reply of r2.
        reply(1).performClick();
        assertEquals("@乐园商家", text(R.id.tv_post_details_at));
        assertEquals("回复成功", send("人不多"));
        assertEquals(View.GONE, details.findViewById(R.id.tv_post_details_at).getVisibility());
        // The sub-reply is stored as the first CONTENT2 entry of r2, with TOUID 3 and NICKNAMEto
        // naming the user replied to; the row's nested list then shows that one entry.
        JsonObject sub = StandIn.server.find("replies", "POST_ID", "r2").getAsJsonArray("CONTENT2").get(0).getAsJsonObject();
        assertEquals("人不多", sub.get("CONTENT").getAsString());
        assertEquals("3", sub.get("TOUID").getAsString());
        assertEquals("乐园商家", sub.get("NICKNAMEto").getAsString());
        assertEquals(1, ((ListView) reply(1).findViewById(R.id.mlv_adapter_reply_list)).getAdapter().getCount());
    }

    @Test
    public void loggedOutUserIsSentToLoginAndAnUpdateIsOffered() {
        open("t2");
        // Logged out, both the favourite button and send start LoginActivity for a result instead
        // of acting.
        for (int id : new int[]{R.id.flayout_view_title, R.id.btn_post_details_send}) {
            details.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(details).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
        // With no newer version row on the server, no update dialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShowTipDialog);

        // A version row with VERSION 999 and APPTYPE 0 makes the next open offer an update;
        // DOWNLOADURL points at StandIn.server itself.
        JsonObject version = new JsonObject();
        version.addProperty("VERSION", 999);
        version.addProperty("DOWNLOADURL", StandIn.server.url() + "/app.apk");
        version.addProperty("APPTYPE", "0");
        version.addProperty("CONTENT", "修复问题");
        StandIn.server.table("versions").add(version);
        open("t2");
        ShowTipDialog dialog = (ShowTipDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本，是否立即更新？\n更新内容：\n修复问题",
                ((TextView) dialog.findViewById(R.id.tv_show_tip_message)).getText().toString());

        // leaving the screen cancels the download; a later update can start again
        dialog.findViewById(R.id.tv_show_tip_confirm).performClick();
        assertEquals("正在下载最新版本，请稍候", ShadowToast.getTextOfLatestToast());
        controller.destroy();
        assertFalse(Const.isDownloading);
    }
}
