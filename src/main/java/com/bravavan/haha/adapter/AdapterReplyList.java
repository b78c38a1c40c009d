/*
 * Binds reply records to list rows, reusing each row's child views through a ViewHolder kept in
 * its tag. getView fills the avatar, nickname, time and a "reply to" line. It hides the like icon
 * and nested list that the shared row layout also holds. It then sets a click listener that links
 * this adapter to PostDetailsActivity: if the reply was sent to the logged-in user, tapping the
 * row hands its nickname, floor, user id and post id to that activity's static instance.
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
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.discovery.PostDetailsActivity;
import com.bravavan.haha.response.ReplyListResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.CircularImage;
import com.bravavan.haha.view.MyListView;

import java.util.List;

public class AdapterReplyList extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ReplyListResponse> list;

    public AdapterReplyList(Context context, List<ReplyListResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 3 : list.size();
    }

    @Override
    public ReplyListResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so the layout is inflated and its child
        // views are looked up once and cached in a ViewHolder set as the tag; otherwise the tag
        // returns that holder.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_reply, null);
            holder = new ViewHolder();
            holder.ivHead = (CircularImage) view.findViewById(R.id.iv_adapter_reply_head);
            holder.tvName = (TextView) view.findViewById(R.id.tv_adapter_reply_name);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_adapter_reply_time);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_adapter_reply_content);
            holder.ivZan = (ImageView) view.findViewById(R.id.iv_adapter_reply_zan);
            holder.myListView = (MyListView) view.findViewById(R.id.mlv_adapter_reply_list);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (list != null) {
            final ReplyListResponse data = getItem(position);
            Utils.showImage(context, data.HEADIMG, R.drawable.default_head, holder.ivHead);
            // An empty nickname falls back to the placeholder "暂无昵称".
            holder.tvName.setText(Utils.isEmpty(data.NICKNAME) ? "暂无昵称" : data.NICKNAME);
            holder.tvTime.setText(data.CREATETIME);
            // For example, NICKNAMEto "A" and CONTENT "hi" show as "回复A：hi".
            holder.tvContent.setText("回复" + data.NICKNAMEto + "：" + data.CONTENT);
            holder.myListView.setVisibility(View.GONE);
            holder.ivZan.setVisibility(View.GONE);
            // A new listener is set on every bind, so a recycled row never acts on the reply it
            // showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to BaseActivity to read the stored user id, so this
                    // adapter must be built with a BaseActivity; a reply with an empty TOUID does
                    // nothing when tapped.
                    if (!Utils.isEmpty(data.TOUID) && data.TOUID.equals(((BaseActivity)context).preferences.getUserId())) {
                        PostDetailsActivity.instance.setEditStatus(data.NICKNAME, data.FLOOR, data.UID, data.POST_ID);
                    }
                }
            });
        }
        return view;
    }

    class ViewHolder {
        CircularImage ivHead;//头像
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        ImageView ivZan;
        MyListView myListView;
    }
}
