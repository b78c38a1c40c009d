/*
 * Feeds a grid of square thumbnails from an array of image addresses, and opens ImageBigActivity
 * on the tapped one with the whole array and its index.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravavan.haha.R;
import com.bravavan.haha.mine.ImageBigActivity;
import com.bravavan.haha.tools.Utils;

public class AdapterDiscoveryImg extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private int imgWidth;
	/**
	 * Built once in the constructor and shared by every cell, since all cells have the same size.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private String[] array;

	public AdapterDiscoveryImg(Context context, String[] array) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.array = array;
		// Three thumbnails share the screen width minus 30dp, e.g. a 1080px screen at density 3
		// gives (1080 - 90) / 3 = 330px per side.
		imgWidth = (Utils.getScreenWidth(context) - Utils.dip2px(context, 30)) / 3;
		layoutParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
	}

	@Override
	public int getCount() {
		return (array == null ? 0 : array.length);
	}

	@Override
	public String getItem(int position) {
		return array[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_discovery_img, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_discovery_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (array != null) {
			// The shared square LayoutParams is reapplied on each bind so every cell keeps the
			// computed size.
			holder.ivPic.setLayoutParams(layoutParams);
			final String data = getItem(position);
			Utils.showImage(context, data, R.drawable.no_pic_fang, holder.ivPic);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, ImageBigActivity.class).putExtra("imgArray", array).putExtra("index", position));
				}
			});
		}
		return convertView;
	}

	class ViewHolder {

		ImageView ivPic;
	}

}
