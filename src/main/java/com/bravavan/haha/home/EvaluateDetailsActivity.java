/*
 * Shows one review in full. The review id comes from the "eid" extra that EvaluateListActivity
 * passes when a row is tapped. onCreate first binds the views and creates the empty reply list and
 * its adapter in findViewsInit, then posts a single request with OP 2005. The success callback
 * fills the rating, text, joined package titles and tappable image thumbnails, and appends the
 * replies to the list. findViewsInit must run first, because the callback writes into the views
 * and the list it creates.
 */
package com.bravavan.haha.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterEDetailsReply;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.mine.ImageBigActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.EDetailsReplyResponse;
import com.bravavan.haha.response.EvaluateResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.CircularImage;
import com.bravavan.haha.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravavan.haha.net.Const;

/**
 * 评价详情
 */
public class EvaluateDetailsActivity extends BaseActivity {

    /**
     * Container that the success callback empties and then refills with one ImageView per image in
     * the comma-separated IMGS field.
     */
    private LinearLayout llayoutPic;
    private RatingBar rbScore;
    private TextView tvScore, tvName, tvETime, tvSTime, tvType, tvContent;
    private CircularImage ivHead;

    private String eid;//评论id

    private MyListView myListView;//回复列表
    /**
     * Backing list shared with adapterEDetailsReply. It is filled only by adding items and then
     * notifying the adapter, never by replacing the list object.
     */
    private List<EDetailsReplyResponse> replyList;
    private AdapterEDetailsReply adapterEDetailsReply;
    /**
     * One LayoutParams instance (match_parent width, 5dp top and bottom margins) reused for every
     * image view the callback creates.
     */
    private LinearLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_evaluate_details);
        findViewsInit();

        getEvaluateDetails();
    }

    private void findViewsInit() {
        setTitles("评价详情");
        eid = getIntent().getStringExtra("eid");

        llayoutPic = (LinearLayout) findViewById(R.id.llayout_evaluate_details_pics);//图片容器
        rbScore = (RatingBar) findViewById(R.id.rb_evaluate_details_score);//评分
        // The filled-star drawable is decoded only to read its pixel height. The rating bar is
        // then given exactly that height with wrap_content width.
        Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ratingbar_true);
        LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mbitmap.getHeight());
        rbScore.setLayoutParams(rLayoutParams);
        ivHead = (CircularImage) findViewById(R.id.iv_evaluate_details_head);//头像
        tvName = (TextView) findViewById(R.id.tv_evaluate_details_name);//昵称
        tvETime = (TextView) findViewById(R.id.tv_evaluate_details_etime);//评价时间
        tvSTime = (TextView) findViewById(R.id.tv_evaluate_details_stime);//出发时间
        tvType = (TextView) findViewById(R.id.tv_evaluate_details_type);//套餐类型
        tvContent = (TextView) findViewById(R.id.tv_evaluate_details_content);//评价内容

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int dp = Utils.dp2px(this, 5);
        layoutParams.topMargin = dp;
        layoutParams.bottomMargin = dp;

        myListView = (MyListView) findViewById(R.id.mlv_evaluate_details_reply);//回复列表
        replyList = new ArrayList<EDetailsReplyResponse>();
        adapterEDetailsReply = new AdapterEDetailsReply(EvaluateDetailsActivity.this, replyList);
        myListView.setAdapter(adapterEDetailsReply);

        tvScore = (TextView) findViewById(R.id.tv_evaluate_details_score);//分数
    }

    //评价详情
    protected void getEvaluateDetails() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("COMMENTID", eid);
        map.put("OP", "2005");

        // pd, this activity's shared field, is passed as the first argument. Success is split into
        // onRequestSuccess and onRequestFail, and the separate listener's onError covers the
        // remaining failures.
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, EvaluateResponse.class, new JsonHttpRepSuccessListener<EvaluateResponse>() {

            @Override
            public void onRequestSuccess(EvaluateResponse obj, String descript) {
                try {
                    rbScore.setRating(obj.GRADE);
                    tvScore.setText(obj.GRADE + "分");
                    tvName.setText(obj.NICKNAME);
                    tvContent.setText(obj.CONTENT);
                    tvETime.setText("评价时间：" + obj.CREATETIME);
                    tvSTime.setText("出发时间：" + obj.CREATETIME);

                    // Package titles are joined with "、", with no separator after the last one.
                    // For example, titles A, B and C produce "套餐：A、B、C", and an empty list
                    // produces just "套餐：".
                    int pNum = obj.packageList.size();
                    StringBuffer sbName = new StringBuffer();
                    for (int a = 0; a < pNum; a++) {
                        sbName.append(obj.packageList.get(a).TITLE);
                        if (a != pNum - 1) {
                            sbName.append("、");
                        }
                    }
                    tvType.setText("套餐：" + sbName.toString());

                    // Old thumbnails are removed before new ones are added, so running this
                    // callback again does not stack a second set.
                    llayoutPic.removeAllViews();
                    Utils.showImage(EvaluateDetailsActivity.this, obj.HEADIMG, R.drawable.no_pic, ivHead);
                    if (!Utils.isEmpty(obj.IMGS)){
                        // IMGS is split on commas, so "u1,u2" yields two thumbnails. j copies i
                        // because the click listener can only capture a final local.
                        final String[] array = obj.IMGS.split(",");
                        int length = array.length;
                        for (int i = 0; i < length; i++) {
                            final int j = i;
                            ImageView imageView = new ImageView(EvaluateDetailsActivity.this);
                            imageView.setAdjustViewBounds(true);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setLayoutParams(layoutParams);
                            Utils.showImage(EvaluateDetailsActivity.this, array[i], R.drawable.no_pic, imageView);

                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The full array and the tapped index are both passed, so
                                    // ImageBigActivity receives every image along with which one
                                    // was tapped.
                                    startActivity(new Intent(EvaluateDetailsActivity.this, ImageBigActivity.class)
                                            .putExtra("imgArray", array)
                                            .putExtra("index", j));
                                }
                            });
                            llayoutPic.addView(imageView);
                        }
                    }

                    // Replies are appended rather than replacing the list. This request runs once
                    // from onCreate, so the list starts out empty.
                    replyList.addAll(obj.reply);
                    adapterEDetailsReply.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                // A request the server rejects shows the server's own description. onError below
                // shows a fixed message instead.
                Utils.showToast(EvaluateDetailsActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(EvaluateDetailsActivity.this, "请求失败或解析数据错误");
            }
        });
    }

}
