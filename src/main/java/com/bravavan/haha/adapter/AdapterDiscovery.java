/*
 * Binds a list of posts, each row showing the author's avatar and nickname, the title, the
 * category, the view, comment and praise counts, a pinned marker and a nested grid of images. On
 * each bind the image grid gets a new AdapterDiscoveryImg over the comma-split IMGS string, and
 * that adapter handles taps on the thumbnails. Row views are recycled through a ViewHolder stored
 * as the view's tag.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.PostResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.CircularImage;
import com.bravavan.haha.view.MyGridView;

import java.util.List;

public class AdapterDiscovery extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<PostResponse> list;

	public AdapterDiscovery(Context context, List<PostResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public PostResponse getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_discovery, null);
			holder = new ViewHolder();
			holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_discovery_head);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_adapter_discovery_name);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_adapter_discovery_title);
			holder.tvCategory = (TextView) convertView
					.findViewById(R.id.tv_adapter_discovery_category);
			holder.tvView = (TextView) convertView
					.findViewById(R.id.tv_adapter_discovery_view);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tv_adapter_discovery_comment);
			holder.tvZan = (TextView) convertView
					.findViewById(R.id.tv_adapter_discovery_praise);
			holder.mgvImage = (MyGridView) convertView
					.findViewById(R.id.mgv_adapter_discovery_pics);
			holder.ivTop = (ImageView) convertView
					.findViewById(R.id.iv_adapter_discovery_top);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final PostResponse data = getItem(position);
			holder.tvName.setText(data.NICKNAME);
			holder.tvTitle.setText(data.TITLE);
			// NAME is shown when present; an empty NAME falls back to CATEGORYNAME.
			holder.tvCategory.setText(Utils.isEmpty(data.NAME) ? data.CATEGORYNAME : data.NAME);
			holder.tvView.setText(data.VIEWNUM);
			holder.tvComment.setText(data.COMMENTNUM);
			holder.tvZan.setText(data.FABULOUS);
			// Only a TYPE of 1 shows the marker; any other value hides it, which also clears it
			// from a recycled row.
			holder.ivTop.setVisibility(data.TYPE == 1 ? View.VISIBLE : View.GONE);
			Utils.showImage(context, data.HEADIMG, R.drawable.default_head,
					holder.ivHead);
			// An IMGS of 没得 or an empty value hides the grid; otherwise "a.jpg,b.jpg" yields a
			// two-image grid. Hiding the grid in the else branch matters because a recycled row
			// may still show the previous post's images.
			if (!"没得".equals(data.IMGS) && !Utils.isEmpty(data.IMGS)) {
				holder.mgvImage.setVisibility(View.VISIBLE);
				holder.mgvImage.setAdapter(new AdapterDiscoveryImg(context, data.IMGS.split(",")));
			} else {
				holder.mgvImage.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {

		CircularImage ivHead;
		TextView tvName;
		TextView tvTitle;
		TextView tvCategory;
		TextView tvView;
		TextView tvComment;
		TextView tvZan;
		MyGridView mgvImage;
		ImageView ivTop;
	}

}
