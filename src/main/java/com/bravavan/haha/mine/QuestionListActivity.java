/*
 * Loads one questionnaire from the server (OP 5001, keyed by the "qid" intent extra) and builds
 * one view per question, using a radio group for TYPE 1 or 2 and checkboxes for any other TYPE. If
 * the first question carries recorded answers (UIDANSWER), the restored choices are shown disabled
 * with a "正确答案" line under each question; otherwise the title bar gets a "提交" menu. Picks made in
 * this session go into pickedIds through listeners on the buttons. Tapping the title-bar view asks
 * for confirmation, then getAnswer serializes pickedIds and submitAnswer posts it (OP 5002); on
 * success the activity returns RESULT_OK and finishes.
 */
package com.bravavan.haha.mine;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.QuestionListResponse;
import com.bravavan.haha.response.QuestionResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.ShowTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravavan.haha.net.Const;

/**
 * 描述：提交知识问卷答案
 */
public class QuestionListActivity extends BaseActivity {


    /**
     * Container that receives one inflated question view per entry of questionList, in server
     * order.
     */
    private LinearLayout linearLayout;
    private List<QuestionListResponse> questionList;
    /**
     * Indexed directly by a question's TYPE, so only TYPE 0, 1 and 2 have a label; any other TYPE
     * throws inside the try in getQuestionList and stops building the remaining questions.
     */
    private String[] typeQs = {"多选", "单选","可多选"};
    /**
     * Maps each question ID to the answer IDs picked in this session; every key gets an empty list
     * while the views are built, the button listeners add or remove entries, and getAnswer reads
     * the lists back in questionList order.
     */
    private Map<String, List<String>> pickedIds;
    /**
     * Flat, de-duplicated set of IDs parsed by getSelectedId from earlier answers; a restored
     * button is checked when its answer ID is in this list.
     */
    private List<String> answerList;
    /**
     * Answer labels 'A' to 'Z' by position, so a question with more than 26 answers would index
     * past the end.
     */
    private char[] indexArray;
    private String qid;
    /**
     * Reassigned to each question's UIDANSWER in turn while building views; a non-empty list puts
     * that question in read-only mode.
     */
    private List<String> selectAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加到当前Activity
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_question_list);
        // Must follow setContentView so findViewById can find the container, and must precede
        // getQuestionList because the request reads qid and fills the collections created here.
        findViewsInit();
        getQuestionList();
    }

    private void findViewsInit() {
        setTitles("知识问卷详情");
        qid = getIntent().getStringExtra("qid");
        linearLayout = (LinearLayout) findViewById(R.id.llayout_question_list);
        questionList = new ArrayList<>();
        pickedIds = new HashMap<>();
        answerList = new ArrayList<>();
        selectAnswer = new ArrayList<>();
        indexArray = new char[26];
        for (int i = 0; i < 26; i++) {
            // 65 is the char code of 'A', so index 0 becomes 'A' and index 2 becomes 'C'.
            indexArray[i] = (char) (i + 65);
        }
    }

    /**
     * Runs only for the first question, so answerList holds IDs from that question's UIDANSWER
     * alone; with no recorded answers it just shows the submit menu and leaves answerList empty.
     */
    private void getSelectedId() {
        int size = selectAnswer.size();
        if (size == 0) {
            setRightMenu("提交");
        } else {
            // 已作答：把以“_”和“,”分隔的各项ID收集到answerList
            for (int i = 0; i < size; i++) {
                // For example "q1_a3,a5" splits into "q1" and "a3,a5"; the first piece is added as
                // is and the second is split again, so answerList gains "q1", "a3" and "a5", each
                // only once.
                String[] split = selectAnswer.get(i).split("_");
                int length = split.length;
                for (int j = 0; j < length; j++) {
                    if (!split[j].contains(",")) {
                        if (!answerList.contains(split[j])) {
                            answerList.add(split[j]);
                        }
                    } else {
                        String[] ids = split[j].split(",");
                        int idCount = ids.length;
                        for (int k = 0; k < idCount; k++) {
                            if (!answerList.contains(ids[k])) {
                                answerList.add(ids[k]);
                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * On success, rebuilds the whole question list and its views from the response; failures
     * reported by the server show its message, and transport or parse errors show a fixed toast.
     */
    protected void getQuestionList() {
        Map<String, String> strParams = new HashMap<>();
        strParams.put("OP", "5001");
        strParams.put("QNID", qid);
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, strParams, QuestionResponse.class, new JsonHttpRepSuccessListener<QuestionResponse>() {
            @Override
            public void onRequestSuccess(QuestionResponse obj, String descript) {
                try {
                    // Clears earlier entries so questionList mirrors only this response; views
                    // already added to linearLayout are not removed.
                    questionList.clear();
                    questionList.addAll(obj.QUESTIONS);
                    int size = questionList.size();
                    for (int i = 0; i < size; i++) {
                        // Every question needs a key here before getAnswer runs, since getAnswer
                        // and the listeners call get() on this map without a null check.
                        pickedIds.put(questionList.get(i).ID, new ArrayList<String>());
                        // getSelectedId reads selectAnswer, so the assignment must come before
                        // that call for the first question.
                        selectAnswer = questionList.get(i).UIDANSWER;
                        if (i == 0) {
                            getSelectedId();
                        }
                        View view = getLayoutInflater().inflate(R.layout.adapter_question_list, null);
                        View vLine = view.findViewById(R.id.v_adapter_question_line);
                        TextView tvTitle = (TextView) view.findViewById(R.id.tv_adapter_question_title);
                        LinearLayout llayoutRight = (LinearLayout) view.findViewById(R.id.llayout_adapter_question_right);
                        TextView tvRight = (TextView) view.findViewById(R.id.tv_adapter_question_right);
                        final LinearLayout cbLayout = (LinearLayout) view.findViewById(R.id.llayout_adapter_question_cb);
                        final RadioGroup rbGroup = (RadioGroup) view.findViewById(R.id.rg_adapter_question_rb);
                        // The separator is hidden only above the first question, so lines appear
                        // between questions only.
                        vLine.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
                        // For example, the second question with TYPE 1 and title "X" is shown as
                        // "2、X(单选)".
                        tvTitle.setText((i + 1) + "、" + questionList.get(i).TITLE + "(" + typeQs[questionList.get(i).TYPE] + ")");
                        if (questionList.get(i).TYPE != 1 && questionList.get(i).TYPE != 2) {
                            cbLayout.setVisibility(View.VISIBLE);
                            rbGroup.setVisibility(View.GONE);
                        } else {
                            cbLayout.setVisibility(View.GONE);
                            rbGroup.setVisibility(View.VISIBLE);
                        }

                        int answerCount = questionList.get(i).ANSWER.size();
                        final int pos = i;
                        LinearLayout.LayoutParams paramsCb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        RadioGroup.LayoutParams paramsRb = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                        for (int j = 0; j < answerCount; j++) {
                            if (questionList.get(i).TYPE == 1 || questionList.get(i).TYPE == 2) {
                                final RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.adapter_question_rb, null);
                                rb.setLayoutParams(paramsRb);
                                // Stores each answer's position in the shared response object; the
                                // listeners below rely on the same position through the button ID.
                                questionList.get(i).ANSWER.get(j).index = j;
                                rb.setText(indexArray[j] + "、" + questionList.get(i).ANSWER.get(j).TITLE);
                                // The button ID equals the answer's position, which lets the group
                                // listener use checkedId directly as an index into ANSWER.
                                rb.setId(j);
                                // In answered mode the restored choice is shown read-only.
                                // Checking happens before the listener is attached, so restored
                                // choices never enter pickedIds.
                                if (selectAnswer.size() > 0) {
                                    rb.setChecked(answerList.contains(questionList.get(i).ANSWER.get(j).ID));
                                    rb.setTag(rb.isChecked() ? indexArray[j] : "0");
                                    rb.setEnabled(false);
                                    rbGroup.setEnabled(false);
                                    // For TYPE 1 the line lists the letters of answers marked
                                    // ISRIGHT == 1; for TYPE 2 it lists the letter the user had
                                    // checked, taken from the tag set above.
                                    if (questionList.get(i).TYPE == 1) {
                                        if (questionList.get(i).ANSWER.get(j).ISRIGHT == 1) {
                                            questionList.get(i).rightAnswer.append(indexArray[j]);
                                            questionList.get(i).rightAnswer.append("、");
                                        }
                                    } else {
                                        if (rb.isChecked()) {
                                            questionList.get(i).rightAnswer.append(String.valueOf(rb.getTag()));
                                            questionList.get(i).rightAnswer.append("、");
                                        }
                                    }
                                }
                                rbGroup.addView(rb);
                                // Replaced on each pass with an equivalent listener, since pos is
                                // fixed for the question. Each check adds an ID and none is ever
                                // removed, so the list can grow; getAnswer sends only the last
                                // entry for radio questions.
                                rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                                        pickedIds.get(questionList.get(pos).ID).add(questionList.get(pos).ANSWER.get(checkedId).ID);
                                    }
                                });
                            } else {
                                final CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.adapter_question_cb, null);
                                cb.setLayoutParams(paramsCb);
                                questionList.get(i).ANSWER.get(j).index = j;
                                cb.setText(indexArray[j] + "、" + questionList.get(i).ANSWER.get(j).TITLE);
                                if (selectAnswer.size() > 0) {
                                    cb.setChecked(answerList.contains(questionList.get(i).ANSWER.get(j).ID));
                                    // Checked boxes are tagged with their letter and the others
                                    // with "0".
                                    cb.setTag(cb.isChecked() ? indexArray[j] : "0");
                                    cb.setEnabled(false);
                                    if (questionList.get(i).ANSWER.get(j).ISRIGHT == 1) {
                                        questionList.get(i).rightAnswer.append(indexArray[j]);
                                        questionList.get(i).rightAnswer.append("、");
                                    }
                                }
                                cb.setId(j);
                                // Attached after the restored setChecked call, so pre-checked
                                // boxes are not added to pickedIds.
                                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {
                                            pickedIds.get(questionList.get(pos).ID).add(questionList.get(pos).ANSWER.get(buttonView.getId()).ID);
                                        } else {
                                            // Removes by value, so unchecking drops that answer's
                                            // ID and keeps the remaining picks in the order they
                                            // were checked.
                                            pickedIds.get(questionList.get(pos).ID).remove(questionList.get(pos).ANSWER.get(buttonView.getId()).ID);
                                        }
                                    }
                                });
                                cbLayout.addView(cb);
                            }

                        }
                        // Tests this question's own UIDANSWER, not answerList, to decide whether
                        // to show the correct-answer row.
                        if (selectAnswer.size() > 0) {
                            llayoutRight.setVisibility(View.VISIBLE);
                            String s = questionList.get(i).rightAnswer.toString();
                            // Each letter is followed by "、", so the last character is cut. For
                            // example, "A、C、" becomes "A、C"; an empty one stays empty.
                            tvRight.setText("正确答案：" + (s.isEmpty() ? s : s.substring(0, s.length() - 1)));

                        }
                        linearLayout.addView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(QuestionListActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(QuestionListActivity.this, "请求失败或解析数据错误");
            }
        });

    }

    /**
     * Builds "questionID_picks" per question, joined by ";". For example, checkbox picks [a1, a2]
     * on Q1 and radio picks [b1, b3] on Q2 give "Q1_a1,a2;Q2_b3"; a question with no picks yields
     * "Q3_", and an empty questionList yields "".
     */
    private String getAnswer() {
        StringBuffer str = new StringBuffer();
        int size = questionList.size();
        for (int i = 0; i < size; i++) {
            int pickCount = pickedIds.get(questionList.get(i).ID).size();
            str.append(questionList.get(i).ID);
            str.append("_");
            for (int j = 0; j < pickCount; j++) {
                // Checkbox questions send every picked ID joined by commas, in the order they were
                // checked.
                if (questionList.get(i).TYPE != 1 && questionList.get(i).TYPE != 2) {
                    str.append(pickedIds.get(questionList.get(i).ID).get(j));
                    if (j != pickCount - 1) {
                        str.append(",");
                    }
                } else {
                    // Radio questions keep only the last ID in the list, which is the answer
                    // currently checked.
                    if (j == pickCount - 1) {
                        str.append(pickedIds.get(questionList.get(i).ID).get(j));
                    }
                }
            }
            // The separator is added only between questions, so there is no trailing ";".
            if (i != size - 1) {
                str.append(";");
            }
        }

        return str.toString();
    }

    /**
     * Posts the serialized answers for the same qid that was loaded; nothing is checked before
     * sending, so unanswered questions go out with empty picks.
     */
    protected void submitAnswer() {
        Map<String, String> strParams = new HashMap<>();
        strParams.put("OP", "5002");
        strParams.put("QNID", qid);
        strParams.put("ANSWER", getAnswer());
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, strParams, BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse obj, String descript) {
                try {
                    Utils.showToast(QuestionListActivity.this, descript);
                    // Lets the calling activity know the questionnaire was submitted before this
                    // screen closes.
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(QuestionListActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(QuestionListActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * 显示提交答案确认对话框
     */
    private void showSubmitDialog() {
        final ShowTipDialog showTipDialog = new ShowTipDialog(this);
        showTipDialog.setTitle("提示");
        showTipDialog.setMessage("确认要提交知识问卷答案吗？");
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        // Submission starts only on confirm; cancelling does nothing and keeps the current picks.
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                submitAnswer();
            }
        });
        showTipDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the title-bar view is handled here; every other click goes to BaseActivity alone.
        switch (v.getId()) {
            case R.id.flayout_view_title:
                showSubmitDialog();
                break;
        }
    }
}
