/*
 * Tests redeeming coupons by a typed code and by a QR code read through the scanner the coupon
 * screen starts. The scan helper grants camera and storage permissions and starts CaptureActivity
 * from the scan button. It feeds one drawn preview frame to that screen's camera, then hands the
 * scanner's result intent back to the coupon screen. After each redeem the list count shows
 * whether a coupon was added.
 */
package com.bravavan.haha.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.activity.ShowRuleActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    /**
     * Built and settled in setUp, so the list already holds the four coupons the first assertion
     * expects.
     */
    private CouponActivity coupons;
    private ListView list;

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
        coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        StandIn.settle();
        list = coupons.findViewById(R.id.xlv_coupon_list);
    }

    /**
     * Types the code, taps exchange, settles and returns the latest toast; an empty string checks
     * the empty-input prompt.
     */
    private String redeem(String code) {
        ((EditText) coupons.findViewById(R.id.et_coupon_input)).setText(code);
        coupons.findViewById(R.id.btn_coupon_exchange).performClick();
        StandIn.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Shows the camera a QR code of the text, on the scanner the coupon screen opens, and hands its result back. */
    private void scan(String text) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        coupons.findViewById(R.id.iv_coupon_sao).performClick();
        // The scanner must be started with request code 0; the same intent goes to receiveResult
        // so the reply matches that request.
        ShadowActivity.IntentForResult started = shadowOf(coupons).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A 12-bit-per-pixel preview frame holds width × height luma bytes, then half as many
        // chroma bytes, hence 3/2 of the pixel count. Filling it with 255 makes the picture white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Only the luma plane is drawn: module (x, y) goes to row y + 20, column x + 20,
                // so module (0, 0) lands at index 20 × width + 20. This leaves a white margin, and
                // the preview must be at least 260 pixels each way.
                frame[(y + 20) * size.width + x + 20] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The scanner is expected to have set RESULT_OK by the time the preview callback returns.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(coupons).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        StandIn.settle();
    }

    @Test
    public void redeemATypedCode() {
        assertEquals(4, rows(list).getCount());
        assertEquals("请输入优惠券号码", redeem(""));
        assertEquals("优惠券码不存在", redeem("HH0000"));
        assertEquals("兑换成功", redeem("HH2024"));
        // A successful redeem clears the input and puts the new coupon at the top, as row 0 shows.
        assertEquals("", text(coupons, R.id.et_coupon_input));
        assertEquals(5, rows(list).getCount());
        assertEquals("新人优惠券", text(row(list, 0), R.id.tv_adapter_coupon_content));
        assertEquals("(满200可使用)", text(row(list, 0), R.id.tv_adapter_coupon_man));
        // The same code again is refused and the list stays at five.
        assertEquals("您已兑换过该优惠券", redeem("HH2024"));
        assertEquals(5, rows(list).getCount());
    }

    @Test
    public void redeemAScannedCode() throws Exception {
        scan("TX8888");
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(5, rows(list).getCount());
        assertEquals("9折特惠", text(row(list, 0), R.id.tv_adapter_coupon_jian));

        // a code of the wrong form is refused before the server hears of it
        scan("https://example.com/x");
        assertEquals("无效的优惠券码", ShadowToast.getTextOfLatestToast());
        assertEquals(5, rows(list).getCount());

        coupons.findViewById(R.id.flayout_view_title).performClick();
        Intent rule = shadowOf(coupons).getNextStartedActivity();
        assertEquals(ShowRuleActivity.class.getName(), rule.getComponent().getClassName());
        // The coupon screen's title opens the rules screen with index 2.
        assertEquals(2, rule.getIntExtra("index", -1));
    }
}
