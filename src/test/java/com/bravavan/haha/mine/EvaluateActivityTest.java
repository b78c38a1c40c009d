/*
 * Follows one order from payment to review. pay and checkIn from OrderListActivityTest bring it to
 * done, and the order details screen opens EvaluateActivity. The saved review is then checked in
 * the server's reviews table, in the details status and in the reviews tab of PathListActivity.
 * Camera and storage permissions are granted in setUp for the picture step.
 */
package com.bravavan.haha.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.checkIn;
import static com.bravavan.haha.mine.OrderListActivityTest.click;
import static com.bravavan.haha.mine.OrderListActivityTest.pay;
import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.OrderListActivityTest.tickets;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvaluateActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void reviewADoneOrderThenItShowsReviewedAndListed() throws Exception {
        JsonObject order = pay(tickets(1));
        checkIn(order);
        OrderDetailsActivity details = OrderDetailsActivityTest.open(order);
        // After check-in the details screen is expected to show the completed status, and its
        // submit button starts the review screen.
        assertEquals("已完成", text(details, R.id.tv_order_details_status));
        details.findViewById(R.id.btn_order_details_submit).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        // The review screen gets product "103" as pid and is built from that same intent.
        assertEquals("103", intent.getStringExtra("pid"));
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
        StandIn.settle();

        ViewGroup tags = evaluate.findViewById(R.id.lbl_evaluate_path);
        assertEquals(4, tags.getChildCount());
        tags.getChildAt(0).performClick();
        // Tags at positions 0 and 2 are chosen, and the stored LABELS are expected to read "1,3"
        // for them.
        tags.getChildAt(2).performClick();
        ((RatingBar) evaluate.findViewById(R.id.rb_evaluate_path)).setRating(4);
        ((RatingBar) evaluate.findViewById(R.id.rb_evaluate_teacher)).setRating(5);
        ((EditText) evaluate.findViewById(R.id.et_evaluate_path_content)).setText("项目很多，孩子玩得很开心");

        // a picture taken with the camera
        GridView pics = evaluate.findViewById(R.id.mgv_evaluate_pic);
        // Position 0 of the picture grid is the add cell while no picture is chosen; its dialog's
        // camera option starts the camera for result.
        pics.getAdapter().getView(0, null, pics).findViewById(R.id.tv_adapter_add_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(evaluate).getNextStartedActivityForResult();
        // The picture is written before the OK result is delivered, and the result intent itself
        // carries nothing.
        StandIn.writePicture(camera.intent);
        shadowOf(evaluate).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // Adding the picture completes later, so the test waits for exactly one path in
        // pathForSubmitList; IMGS must equal that path.
        StandIn.waitFor(() -> evaluate.pathForSubmitList.size() == 1);

        evaluate.findViewById(R.id.btn_evaluate_submit).performClick();
        StandIn.settle();
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(evaluate).getResultCode());
        JsonObject review = StandIn.server.where("reviews", "UID", "1").get(0);
        // The path rating, 4, lands in GRADE and the teacher rating, 5, in GRADE1.
        assertEquals(4.0, review.get("GRADE").getAsDouble(), 0.001);
        assertEquals(5.0, review.get("GRADE1").getAsDouble(), 0.001);
        assertEquals("1,3", review.get("LABELS").getAsString());
        assertEquals(evaluate.pathForSubmitList.get(0), review.get("IMGS").getAsString());

        // A freshly opened details screen now shows the reviewed status for the same order.
        assertEquals("已评价", text(OrderDetailsActivityTest.open(order), R.id.tv_order_details_status));
        PathListActivity path = Robolectric.buildActivity(PathListActivity.class).setup().get();
        path.findViewById(R.id.rb_path_list_pingjia).performClick();
        StandIn.settle();
        // The reviews list is child 1 of flayout_path_content, read after the tab click and
        // settle.
        ListView mine = ((ViewGroup) path.findViewById(R.id.flayout_path_content)).getChildAt(1).findViewById(R.id.xlv_list);
        assertEquals(1, rows(mine).getCount());
        assertEquals("项目很多，孩子玩得很开心", text(row(mine, 0), R.id.tv_adapter_evaluate_content));
        // The row shows the path rating, 4, formatted with one decimal.
        assertEquals("4.0分", text(row(mine, 0), R.id.tv_adapter_evaluate_score));
        click(mine, 0);
        // Tapping the row passes the review's server ID as "eid".
        assertEquals(review.get("ID").getAsString(), shadowOf(path).getNextStartedActivity().getStringExtra("eid"));
    }
}
