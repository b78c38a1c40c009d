/*
 * Binds a list of reviews: a star rating and a score text from GRADE, the reviewer's avatar and
 * nickname, the text, the creation time and, when IMGS is present, a grid of its comma-separated
 * images through AdapterImg. The rating bar is set to the height of the filled-star drawable on
 * every row.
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

public class AdapterEvaluate extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<EvaluateResponse> list;
	private LinearLayout.LayoutParams ratingBarParams;

	public AdapterEvaluate(Context context, List<EvaluateResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		// Decoding ratingbar_true once here gives its pixel height, so each RatingBar is one star
		// image tall while its width still wraps its content.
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
			// One GRADE drives both views: it fills that many stars, e.g. 4 fills four, and its
			// value followed by 分 becomes the score text.
			holder.rbScore.setRating(data.GRADE);
			holder.tvName.setText(data.NICKNAME);
			holder.tvContent.setText(data.CONTENT);
			holder.tvScore.setText(data.GRADE + "分");
			holder.tvTime.setText(data.CREATETIME);
			Utils.showImage(context, data.HEADIMG, R.drawable.default_head, holder.ivHead);
			// An empty IMGS hides the grid, which also clears images a recycled row showed for an
			// earlier review; otherwise each comma-separated entry becomes one grid cell.
			if (Utils.isEmpty(data.IMGS)) {
				holder.mgvPics.setVisibility(View.GONE);
			} else {
				holder.mgvPics.setVisibility(View.VISIBLE);
				holder.mgvPics.setAdapter(new AdapterImg(context, data.IMGS.split(",")));
			}
		}
		// Applied outside the null check, so every returned row carries the star-height layout.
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
