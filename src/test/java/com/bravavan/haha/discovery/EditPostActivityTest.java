/*
 * Drives the new-post screen, opened with flag "none" by a logged-in user, through choosing a
 * board, filling title and content, adding and removing pictures and a video, and publishing. The
 * checks before publishing run in the order board, title, content, and a failed check adds no row
 * to the posts table. Picked pictures and videos come back through receiveResult as files written
 * into the app's files directory. Picture handling and the video upload finish asynchronously, so
 * the tests wait with waitFor on the list of paths to submit or on the upload toast. A file named
 * vod in the files directory makes the video upload fail.
 */
package com.bravavan.haha.discovery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditPostActivityTest {

    private EditPostActivity edit;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        StandIn.loginAs("1");
        // The camera and storage grants let the screen's permission checks pass, so taps go
        // straight to the pickers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        edit = Robolectric.buildActivity(EditPostActivity.class, new Intent().putExtra("flag", "none")).setup().get();
    }

    /**
     * The publish button is the title bar layout; the toast read after settling tells which check
     * stopped it or whether the post went through.
     */
    private String publish() {
        edit.findViewById(R.id.flayout_view_title).performClick();
        StandIn.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Four bytes, so the picked file exists and is not empty.
     */
    private static File file(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }

    /** Taps the cell of a grid (the "+" is the last one) and returns what it started for a result. */
    private ShadowActivity.IntentForResult tapCell(int gridId, int cell, int dialogAction) {
        // getView builds the cell afresh; in an empty grid cell 0 is the "+", and once an item is
        // present cell 0 is that item, whose tap asks through a confirm dialog to remove it. The
        // picture and video cells use different button ids. A dialogAction of 0 presses nothing in
        // a dialog.
        GridView grid = edit.findViewById(gridId);
        grid.getAdapter().getView(cell, null, grid).findViewById(gridId == R.id.mgv_edit_post_pic
                ? R.id.tv_adapter_add_pic : R.id.iv_adapter_add_video).performClick();
        if (dialogAction != 0) {
            ShadowDialog.getLatestDialog().findViewById(dialogAction).performClick();
        }
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    private void uploadVideo() throws IOException {
        ShadowActivity.IntentForResult video = tapCell(R.id.mgv_edit_post_video, 0, 0);
        assertEquals("video/*", video.intent.getType());
        File movie = file(new File(edit.getFilesDir(), "movie.mp4"));
        shadowOf(edit).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(movie)));
        // settle() only covers Volley requests; the upload reports success later through its own
        // toast, which is awaited separately.
        StandIn.settle();
        StandIn.waitFor(() -> "视频上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void publishChecksBoardTitleAndContentInOrderAndDropsARemovedVideo() throws Exception {
        assertEquals("请选择论坛板块", publish());
        edit.findViewById(R.id.tv_edit_post_type).performClick();
        StandIn.settle();
        AlertDialog boards = ShadowAlertDialog.getLatestAlertDialog();
        // The 4 seeded boards; position 3 picks the fourth, whose name then shows in the field.
        assertEquals(4, boards.getListView().getAdapter().getCount());
        boards.getListView().performItemClick(null, 3, 3);
        assertEquals("问答求助", ((TextView) edit.findViewById(R.id.tv_edit_post_type)).getText().toString());
        assertEquals("请输入帖子标题", publish());
        ((EditText) edit.findViewById(R.id.et_edit_post_title)).setText("哪里能学游泳");
        assertEquals("请输入帖子内容", publish());
        // Still the 5 seeded posts after three refused attempts.
        assertEquals(5, StandIn.server.table("posts").size());

        uploadVideo();
        // Cell 0 is now the uploaded video; confirming the dialog removes it.
        tapCell(R.id.mgv_edit_post_video, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
        ((EditText) edit.findViewById(R.id.et_edit_post_content)).setText("附近有儿童游泳班吗？");
        assertEquals("发帖成功", publish());
        // The removed video's id is not sent with the post.
        assertEquals("", StandIn.server.table("posts").get(0).get("VIDEOS").getAsString());
    }

    @Test
    public void publishWithPicturesAndAVideo() throws Exception {
        edit.findViewById(R.id.tv_edit_post_type).performClick();
        StandIn.settle();
        // Position 2 picks board c3, checked on the saved post below.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        ((EditText) edit.findViewById(R.id.et_edit_post_title)).setText("亲子运动会");
        ((EditText) edit.findViewById(R.id.et_edit_post_content)).setText("接力赛太好玩了");

        // a picture from the album, then removed
        ShadowActivity.IntentForResult album = tapCell(R.id.mgv_edit_post_pic, 0, R.id.tv_select_photo_album);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = file(new File(edit.getFilesDir(), "album.jpg"));
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked picture is handled asynchronously; the path list gains its entry once that
        // finishes.
        StandIn.waitFor(() -> edit.pathForSubmitList.size() == 1);
        tapCell(R.id.mgv_edit_post_pic, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
        assertEquals(0, edit.pathForSubmitList.size());

        // a picture from the camera
        ShadowActivity.IntentForResult camera = tapCell(R.id.mgv_edit_post_pic, 0, R.id.tv_select_photo_camera);
        // The camera writes into the Uri from EXTRA_OUTPUT and returns an intent without data,
        // which writePicture and the empty result intent reproduce.
        StandIn.writePicture(camera.intent);
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        StandIn.waitFor(() -> edit.pathForSubmitList.size() == 1);

        // one video, uploaded through the VOD service; a second one is refused
        uploadVideo();
        // With one video in place, cell 1 is the "+", and tapping it is refused.
        tapCell(R.id.mgv_edit_post_video, 1, 0);
        assertEquals("最多只能上传一个视频", ShadowToast.getTextOfLatestToast());

        assertEquals("发帖成功", publish());
        assertTrue(edit.isFinishing());
        JsonObject post = StandIn.server.table("posts").get(0);
        assertEquals("亲子运动会", post.get("TITLE").getAsString());
        assertEquals("c3", post.get("CATEGORYID").getAsString());
        // With one picture, IMGS is exactly that submitted path.
        assertEquals(edit.pathForSubmitList.get(0), post.get("IMGS").getAsString());
        // The video id handed back by the VOD upload is what gets saved.
        assertTrue(post.get("VIDEOS").getAsString().startsWith("vid"));
    }

    @Test
    public void aFailedVideoUploadClosesItsDialog() throws Exception {
        file(new File(edit.getFilesDir(), "vod")); // the VOD service cannot take the file
        ShadowActivity.IntentForResult video = tapCell(R.id.mgv_edit_post_video, 0, 0);
        File movie = file(new File(edit.getFilesDir(), "movie.mp4"));
        shadowOf(edit).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(movie)));
        StandIn.settle();
        // The upload's progress dialog is dismissed on failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("视频上传失败", ShadowToast.getTextOfLatestToast());
        // Only the "+" cell remains; the failed video was not added.
        assertEquals(1, ((GridView) edit.findViewById(R.id.mgv_edit_post_video)).getAdapter().getCount());
    }
}
