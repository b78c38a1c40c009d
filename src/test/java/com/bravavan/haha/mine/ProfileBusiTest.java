/*
 * Drives the business-cooperation form and the invite and about screens through Robolectric
 * against the StandIn server. The form is submitted again after each fix, so its validation toasts
 * appear one at a time before the request reaches the server's "business" table. The invite screen
 * is checked for its loaded code, the clipboard copy, the WeChat share and the QR dialog. Each
 * test starts from a reset StandIn with member "1" logged in.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.view.SelectQRDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileBusiTest {

    @Before
    public void setUp() {
        // Reset comes before login, so no server rows or session from an earlier test carry over.
        StandIn.reset();
        StandIn.loginAs("1");
    }

    @Test
    public void aBusinessRequestIsCheckedThenSent() {
        BusiActivity busi = Robolectric.buildActivity(BusiActivity.class).setup().get();
        View submit = busi.findViewById(R.id.btn_busi_submit);
        // Every field is still empty here, so the name check is the one that reports.
        submit.performClick();
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) busi.findViewById(R.id.et_busi_name)).setText("赵老板");
        ((EditText) busi.findViewById(R.id.et_busi_phone)).setText("13700000007");
        // With name and phone filled in, validation moves on to the city, which the form only gets
        // back from the area picker.
        submit.performClick();
        assertEquals("请选择您所在的城市", ShadowToast.getTextOfLatestToast());
        busi.findViewById(R.id.tv_busi_city).performClick();
        // The city row starts the picker for a result, and feeding its intent back with province,
        // city and district extras plays the part of the user's choice.
        Intent toArea = shadowOf(busi).getNextStartedActivityForResult().intent;
        shadowOf(busi).receiveResult(toArea, Activity.RESULT_OK, new Intent()
                .putExtra("province", "北京市").putExtra("city", "北京市").putExtra("distr", "海淀区"));
        ((CheckBox) busi.findViewById(R.id.cb_busi_five)).setChecked(true);
        // Ticking this box reveals the free-text field, and submitting while it is empty gives the
        // ideas toast.
        assertEquals(View.VISIBLE, busi.findViewById(R.id.et_busi_content).getVisibility());
        submit.performClick();
        assertEquals("请输入您的合作想法", ShadowToast.getTextOfLatestToast());

        ((CheckBox) busi.findViewById(R.id.cb_busi_three)).setChecked(true);
        // Ticking the other option hides the field again, and the stored CONTENT below is that
        // option's label, not typed text.
        assertEquals(View.GONE, busi.findViewById(R.id.et_busi_content).getVisibility());
        submit.performClick();
        // The request is answered asynchronously, so settle runs before the success toast, the
        // finish and the stored row are checked.
        StandIn.settle();
        assertEquals("提交成功，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
        assertTrue(busi.isFinishing());
        JsonObject request = StandIn.server.table("business").get(0);
        // The stored city is the three picker extras joined without separators: "北京市" + "北京市" +
        // "海淀区".
        assertEquals("北京市北京市海淀区", request.get("CITY").getAsString());
        assertEquals("研学旅行合作", request.get("CONTENT").getAsString());
    }

    @Test
    public void theInviteCodeIsShownSharedAndCopied() {
        InvateActivity invite = Robolectric.buildActivity(InvateActivity.class,
                new Intent().putExtra("fName", "小哈")).setup().get();
        // The invite code comes from the server, so it is only on screen after settle.
        StandIn.settle();
        assertEquals("100001", text(invite, R.id.tv_invate_code));
        invite.findViewById(R.id.flayout_view_title).performClick();
        // The toast and the clipboard's first item are both checked, so a copy that only shows the
        // toast would fail.
        assertEquals("已复制邀请码到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        invite.findViewById(R.id.iv_invate_wechat).performClick();
        // The test environment has no WeChat client, so sharing ends in the not-installed toast.
        assertEquals("尚未安装微信客户端", ShadowToast.getTextOfLatestToast());
        invite.findViewById(R.id.iv_invate_qr).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectQRDialog);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about screen needs no server data, and its version line is read straight after
        // setup.
        assertEquals("版本 1.0", text(about, R.id.tv_about_version));
    }
}
