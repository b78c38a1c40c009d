/*
 * Lists the replies under a review detail. Each row shows the replier's name, the reply content
 * and the time. All three texts are rewritten on every bind, and a null list gives zero rows.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.EDetailsReplyResponse;

import java.util.List;

/**
 * 评价详情的回复。
 */
public class AdapterEDetailsReply extends BaseAdapter {
    private LayoutInflater inflater;
    private List<EDetailsReplyResponse> list;

    public AdapterEDetailsReply(Context context, List<EDetailsReplyResponse> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public EDetailsReplyResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_e_details_reply, parent, false);
        }
        // The name gets a full-width colon appended, so NAME "A" shows as "A：" before the content;
        // content and time are shown unchanged.
        EDetailsReplyResponse data = getItem(position);
        ((TextView) view.findViewById(R.id.tv_adapter_reply_name)).setText(data.NAME + "：");
        ((TextView) view.findViewById(R.id.tv_adapter_reply_content)).setText(data.CONTENT);
        ((TextView) view.findViewById(R.id.tv_adapter_reply_time)).setText(data.CREATETIME);
        return view;
    }
}
