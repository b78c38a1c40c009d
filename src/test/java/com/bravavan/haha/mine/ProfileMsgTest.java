/*
 * Covers the message list and its detail screen, then the questionnaire flow. The questionnaire
 * list shows an untaken state, and the answer screen refuses partial answers. A full submission
 * stores one answer string and returns RESULT_OK, and the list refreshes when that result is fed
 * back. Reopening the same intent shows the correct answers and the user's saved choices.
 */
package com.bravavan.haha.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bravavan.haha.mine.OrderListActivityTest.click;
import static com.bravavan.haha.mine.OrderListActivityTest.row;
import static com.bravavan.haha.mine.OrderListActivityTest.rows;
import static com.bravavan.haha.mine.OrderListActivityTest.text;
import static com.bravavan.haha.mine.ProfileMineTest.confirm;
import static com.bravavan.haha.mine.ProfileMineTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileMsgTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.loginAs("1");
    }

    @Test
    public void messagesAreListedAndRead() {
        MsgListActivity msgs = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        StandIn.settle();
        ListView list = msgs.findViewById(R.id.xlv_msg_list);
        // The list adapter is reached through rows(list), and the count of 2 matches the seeded
        // messages.
        assertEquals(2, rows(list).getCount());
        assertEquals("暑期亲子游报名开始啦", text(row(list, 0), R.id.tv_adapter_msg_title));
        click(list, 1);
        Intent intent = shadowOf(msgs).getNextStartedActivity();
        // The detail screen is built from the intent the row click started, so it receives exactly
        // the extras the list passed.
        MsgDetailsActivity details = Robolectric.buildActivity(MsgDetailsActivity.class, intent).setup().get();
        assertEquals("欢迎加入哈哈亲子游", text(details, R.id.tv_msg_details_title));
        assertEquals("2024-03-01 09:00:00", text(details, R.id.tv_msg_details_time));
        assertTrue(text(details, R.id.tv_msg_details_content).startsWith("感谢您的注册"));
        msgs.findViewById(R.id.tv_msg_list_num).performClick();
        // The count label leads to the questionnaire list.
        assertEquals(".mine.AskListActivity", started(msgs));
    }

    private View question(QuestionListActivity activity, int index) {
        // Questions are children of a plain layout, not adapter rows, so the child index is the
        // question's order.
        return ((ViewGroup) activity.findViewById(R.id.llayout_question_list)).getChildAt(index);
    }

    @Test
    public void aQuestionnaireIsAnsweredThenShownWithTheRightAnswers() {
        AskListActivity asks = Robolectric.buildActivity(AskListActivity.class).setup().get();
        StandIn.settle();
        ListView list = asks.findViewById(R.id.xlv_sale_list);
        assertEquals("未参与", text(row(list, 0), R.id.tv_adapter_ask_result));
        click(list, 0);
        // The answer screen is started for a result so the list can reload after submission.
        Intent toQuestions = shadowOf(asks).getNextStartedActivityForResult().intent;
        QuestionListActivity answer = Robolectric.buildActivity(QuestionListActivity.class, toQuestions).setup().get();
        StandIn.settle();
        assertEquals("1、带孩子乘车时，孩子应该坐在哪里？(单选)", text(question(answer, 0), R.id.tv_adapter_question_title));
        answer.findViewById(R.id.flayout_view_title).performClick();
        // The title bar's menu area submits after a confirmation, and with nothing chosen the
        // answer-all toast appears.
        confirm();
        StandIn.settle();
        assertEquals("请回答全部问题", ShadowToast.getTextOfLatestToast());

        // Checking the second radio button unchecks the first, so question 1's answer is the
        // second option.
        RadioGroup choices = question(answer, 0).findViewById(R.id.rg_adapter_question_rb);
        ((RadioButton) choices.getChildAt(0)).setChecked(true);
        ((RadioButton) choices.getChildAt(1)).setChecked(true);
        // Ticking and then unticking the second box leaves only the first, which checks that an
        // unticked option drops out of the answer.
        ViewGroup boxes = question(answer, 1).findViewById(R.id.llayout_adapter_question_cb);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        ((CheckBox) boxes.getChildAt(1)).setChecked(false);
        answer.findViewById(R.id.flayout_view_title).performClick();
        confirm();
        StandIn.settle();
        assertEquals("提交成功，答对1题", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        // The answer is questionId_optionId pairs joined by ";": 611 with 6112 (the second radio
        // option) and 612 with 6121 (the first box).
        assertEquals("611_6112;612_6121", StandIn.server.where("answers", "UID", "1").get(0).get("ANSWER").getAsString());

        // Feeding RESULT_OK back makes the list reload, and the row then sums up total, right and
        // wrong counts.
        shadowOf(asks).receiveResult(toQuestions, Activity.RESULT_OK, null);
        StandIn.settle();
        assertEquals("共2题，答对1题，答错1题", text(row(list, 0), R.id.tv_adapter_ask_result));
        // a question added since, which this user has not answered
        StandIn.server.find("questionnaires", "ID", "601").getAsJsonArray("QUESTIONS").add(JsonParser.parseString(
                "{\"ID\": \"613\", \"TITLE\": \"您最想去哪里？\", \"TYPE\": 2, \"ANSWER\": ["
                        + "{\"ID\": \"6131\", \"TITLE\": \"海边\", \"ISRIGHT\": 0}, {\"ID\": \"6132\", \"TITLE\": \"山里\", \"ISRIGHT\": 0}]}"));
        // Question 613, added after the answers were sent, gives the review screen a question this
        // user never answered.
        QuestionListActivity review = Robolectric.buildActivity(QuestionListActivity.class, toQuestions).setup().get();
        StandIn.settle();
        // Right options are shown as letters by position (index 0 is A, index 2 is C). Question
        // 613 has no option with ISRIGHT 1, so its label ends at the colon.
        assertEquals("正确答案：B", text(question(review, 0), R.id.tv_adapter_question_right));
        assertEquals("正确答案：A、C", text(question(review, 1), R.id.tv_adapter_question_right));
        assertEquals("正确答案：", text(question(review, 2), R.id.tv_adapter_question_right));
        // Review restores the user's saved choice, so the first box of question 2 is ticked.
        CheckBox first = (CheckBox) ((ViewGroup) question(review, 1).findViewById(R.id.llayout_adapter_question_cb)).getChildAt(0);
        assertTrue(first.isChecked());
        // In review the title menu text is empty.
        assertEquals("", text(review, R.id.tv_view_title_menu));
    }
}
