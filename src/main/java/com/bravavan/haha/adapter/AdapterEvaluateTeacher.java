/*
 * Binds the same review layout and view ids as AdapterEvaluate, but fills them from GRADE1 and
 * CONTENT1 instead of GRADE and CONTENT, and always hides the picture grid. The rating bar again
 * takes the height of the filled-star drawable, measured once in the constructor.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.EvaluateResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.MyGridView;

import java.util.List;

public class AdapterEvaluateTeacher extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<EvaluateResponse> list;
	private LinearLayout.LayoutParams ratingBarParams;

	public AdapterEvaluateTeacher(Context context, List<EvaluateResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		// The bitmap is decoded only for its height; each RatingBar then gets that height with a
		// wrapping width.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ratingbar_true);
		ratingBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, bitmap.getHeight());
	}

	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public EvaluateResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_evaluate, null);
			holder = new ViewHolder();
			holder.rbScore = (RatingBar) convertView.findViewById(R.id.rb_adapter_evaluate_rating);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_adapter_evaluate_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_evaluate_name);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_adapter_evaluate_score);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_evaluate_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_evaluate_time);
			holder.mgvPics = (MyGridView) convertView.findViewById(R.id.mgv_adapter_evaluate_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			EvaluateResponse data = getItem(position);
			// GRADE1 fills the stars and, followed by 分, the score text; the name, time and avatar
			// come from the same fields the other review adapter uses.
			holder.rbScore.setRating(data.GRADE1);
			holder.tvName.setText(data.NICKNAME);
			holder.tvContent.setText(data.CONTENT1);
			holder.tvScore.setText(data.GRADE1 + "分");
			holder.tvTime.setText(data.CREATETIME);
			Utils.showImage(context, data.HEADIMG, R.drawable.default_head, holder.ivHead);
			// This row type shows no images, and setting GONE on each bind keeps recycled rows
			// without a grid.
			holder.mgvPics.setVisibility(View.GONE);
		}
		// Set on every row after binding, so each recycled view keeps the measured height.
		holder.rbScore.setLayoutParams(ratingBarParams);
		return convertView;
	}

	class ViewHolder {

		ImageView ivHead;
		TextView tvName;
		TextView tvScore;
		TextView tvContent;
		TextView tvTime;
		RatingBar rbScore;
		MyGridView mgvPics;
	}

}
