/*
 * Drives UserInfoActivity through Robolectric against StandIn.server, checking that the profile
 * form loads user "1", validates and saves its edits and children, hands tag picking to
 * TagsActivity, and uploads a new avatar taken by camera or picked from the album. setUp resets
 * StandIn, logs in as "1", builds the activity and settles before grabbing the children container,
 * so every test starts with the form already filled. Most tests end the same way: save() clicks
 * and settles, and me() or the "children" table shows what was actually stored.
 */
package com.bravavan.haha.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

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
import java.util.List;

import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.ProfileMineTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileUserInfoTest {

    private UserInfoActivity info;
    /**
     * Holds one row view per child, stored or newly added, so its child count is the number of
     * rows the form shows.
     */
    private LinearLayout children;

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // settle() follows setup so the profile load has been handled before any test reads the
        // name, phone or child rows.
        StandIn.settle();
        children = info.findViewById(R.id.llayout_user_info_add_child);
    }

    /**
     * Reads the user row from the "users" table by its "ID" column, so asserts see what a save
     * stored rather than what the form shows.
     */
    private JsonObject me() {
        return StandIn.server.find("users", "ID", "1");
    }

    /**
     * Click then settle, so the toast read right after is the one this save produced.
     */
    private void save() {
        info.findViewById(R.id.btn_user_info_save).performClick();
        StandIn.settle();
    }

    @Test
    public void theProfileIsShownChangedAndAChildAdded() {
        assertEquals("小哈", text(info, R.id.et_user_info_name));
        assertEquals("13800000001", text(info, R.id.et_user_info_phone));
        // With no tags saved, the label grid stays hidden; the tag test shows it turning visible.
        assertEquals(View.GONE, info.findViewById(R.id.mgv_user_info_lable).getVisibility());
        assertEquals(1, children.getChildCount());
        assertEquals("哈宝", text(children.getChildAt(0), R.id.et_user_info_child_name));
        assertEquals("男", text(children.getChildAt(0), R.id.tv_user_info_child_sex));

        info.findViewById(R.id.et_user_info_name).performClick();
        ((EditText) info.findViewById(R.id.et_user_info_name)).setText("哈哈妈");
        ((EditText) info.findViewById(R.id.et_user_info_phone)).setText("13911112222");
        // The new empty row is appended at index 1, after the stored child at index 0; the
        // reference is kept because the row is only filled after a failed save.
        info.findViewById(R.id.tv_user_info_add).performClick();
        View child = children.getChildAt(1);
        save();
        // The blank new row stops the save with the child-name toast, so nothing is stored and the
        // row can still be filled.
        assertEquals("请输入孩子姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) child.findViewById(R.id.et_user_info_child_name)).setText("哈妹");
        child.findViewById(R.id.llayout_user_info_child_sex).performClick();
        // Item 1 of the sex dialog is stored as SEX 1, as asserted below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        child.findViewById(R.id.llayout_user_info_child_birthday).performClick();
        // Confirming the date wheel without scrolling keeps its starting value, stored as
        // "1985-01-01".
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_date_done).performClick();
        save();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        assertEquals("哈哈妈", me().get("NICKNAME").getAsString());
        // The new child is stored after the existing one, so index 1 of the 2 rows with UID "1" is
        // the one just added.
        List<JsonObject> kids = StandIn.server.where("children", "UID", "1");
        assertEquals(2, kids.size());
        assertEquals("哈妹", kids.get(1).get("NAME").getAsString());
        assertEquals(1, kids.get(1).get("SEX").getAsInt());
        assertEquals("1985-01-01", kids.get(1).get("BIRTHDAY").getAsString());

        // A second instance loads from the server again, proving the phone and both children were
        // saved.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        StandIn.settle();
        assertEquals("13911112222", text(again, R.id.et_user_info_phone));
        assertEquals(2, ((LinearLayout) again.findViewById(R.id.llayout_user_info_add_child)).getChildCount());
    }

    @Test
    public void aChildThatCannotBeSavedKeepsTheScreenOpen() {
        info.findViewById(R.id.tv_user_info_add).performClick();
        View child = children.getChildAt(1);
        ((EditText) child.findViewById(R.id.et_user_info_child_name)).setText("哈妹");
        child.findViewById(R.id.llayout_user_info_child_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        child.findViewById(R.id.llayout_user_info_child_birthday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_date_done).performClick();
        // 哈宝 was deleted on another phone meanwhile
        StandIn.server.table("children").remove(0);
        save();
        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }

    @Test
    public void tagsArePickedInTheirScreenAndSaved() {
        info.findViewById(R.id.tv_user_info_addr).performClick();
        assertEquals(".mine.AddrActivity", ProfileMineTest.started(info));
        info.findViewById(R.id.tv_user_info_add_tags).performClick();
        Intent toTags = shadowOf(info).getNextStartedActivityForResult().intent;
        // With no tags saved yet, the picker is started with an empty "tags" extra.
        assertEquals("", toTags.getStringExtra("tags"));
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, toTags).setup().get();
        StandIn.settle();
        GridView grid = tags.findViewById(R.id.gv_tags);
        assertEquals(4, grid.getAdapter().getCount());
        // Tapping positions 1 and 3 of the 4 tags selects them; the title click returns their
        // names joined by a comma in grid order.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_adapter_classic_name).performClick();
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.tv_adapter_classic_name).performClick();
        tags.findViewById(R.id.flayout_view_title).performClick();
        Intent picked = shadowOf(tags).getResultIntent();
        assertEquals("育儿交流,问答求助", picked.getStringExtra("tags"));

        // Feeding the picker's result back shows the label grid, whose position 1 holds the second
        // picked tag.
        shadowOf(info).receiveResult(toTags, Activity.RESULT_OK, picked);
        GridView lables = info.findViewById(R.id.mgv_user_info_lable);
        assertEquals(View.VISIBLE, lables.getVisibility());
        assertEquals("问答求助", text(lables.getAdapter().getView(1, null, lables), R.id.tv_adapter_lable_name));
        save();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("育儿交流,问答求助", me().get("TAGS").getAsString());

        // opened again: the saved ones are selected, a tap unselects
        TagsActivity again = Robolectric.buildActivity(TagsActivity.class, toTags.putExtra("tags", "育儿交流,问答求助")).setup().get();
        StandIn.settle();
        GridView grid2 = again.findViewById(R.id.gv_tags);
        assertTrue(grid2.getAdapter().getView(1, null, grid2).findViewById(R.id.tv_adapter_classic_name).isSelected());
        assertFalse(grid2.getAdapter().getView(0, null, grid2).findViewById(R.id.tv_adapter_classic_name).isSelected());
        grid2.getAdapter().getView(1, null, grid2).findViewById(R.id.tv_adapter_classic_name).performClick();
        again.findViewById(R.id.flayout_view_title).performClick();
        assertEquals("问答求助", shadowOf(again).getResultIntent().getStringExtra("tags"));
    }

    @Test
    public void aNewAvatarIsTakenCroppedUploadedAndSaved() throws Exception {
        // Both permissions are granted first so the head click reaches the picture dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        info.findViewById(R.id.llayout_user_info_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        // A picture is written for the camera intent before its RESULT_OK arrives, so the crop
        // step has something to work on.
        StandIn.writePicture(camera.intent);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        cropUploadAndSave();
    }

    @Test
    public void aNewAvatarIsPickedCroppedUploadedAndSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        info.findViewById(R.id.llayout_user_info_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        // The album answer carries this file's Uri as data; its three bytes only need to exist.
        File picked = new File(info.getFilesDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{4, 5, 6});
        }
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropUploadAndSave();
    }

    /**
     * Shared tail of both avatar tests: the next started activity must be the CROP action, a
     * picture is written for it, and after its OK result the test waits for the progress dialog pd
     * to close before saving, so HEADIMG already holds a server url plus "/upload/" path.
     */
    private void cropUploadAndSave() throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        StandIn.writePicture(crop.intent);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        StandIn.waitFor(() -> !info.pd.isShowing());
        save();
        assertTrue(me().get("HEADIMG").getAsString().startsWith(StandIn.server.url() + "/upload/"));
    }

    @Test
    public void aFailedAvatarUploadIsReported() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        info.findViewById(R.id.llayout_user_info_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // the cropper answers OK but wrote no picture
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Waiting until pd is hidden means the upload attempt is over, so the toast read next
        // comes from it.
        StandIn.waitFor(() -> !info.pd.isShowing());
        assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void childrenAreDeletedByALongPress() {
        info.findViewById(R.id.tv_user_info_add).performClick();
        // The new, unsaved row is removed on confirm without any request, so the count drops to 1
        // with no settle.
        children.getChildAt(1).findViewById(R.id.llayout_user_info_child_name).performLongClick();
        confirm();
        assertEquals(1, children.getChildCount());

        // A long press on the stored child's sex area also deletes, but that one goes to the
        // server, hence the settle before checking that no child rows remain there or on screen.
        children.getChildAt(0).findViewById(R.id.llayout_user_info_child_sex).performLongClick();
        confirm();
        StandIn.settle();
        assertEquals(0, children.getChildCount());
        assertEquals(View.VISIBLE, info.findViewById(R.id.v_user_info_line10).getVisibility());
        assertTrue(StandIn.server.where("children", "UID", "1").isEmpty());
        // A save with zero children still succeeds.
        save();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
