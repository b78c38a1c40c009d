/*
 * Lists messages with title, time and content. The constructor keeps the caller's list, and each
 * bind rewrites all three texts, so recycled rows do not show stale values. A null list yields
 * zero rows.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.MsgListResponse;

import java.util.List;

/**
 * 消息列表
 */
public class AdapterMsg extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MsgListResponse> list;

    public AdapterMsg(Context context, List<MsgListResponse> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public MsgListResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_msg, null);
        }
        // The three fields are shown exactly as received, with no formatting or truncation in this
        // adapter.
        MsgListResponse data = getItem(position);
        ((TextView) view.findViewById(R.id.tv_adapter_msg_title)).setText(data.TITLE);
        ((TextView) view.findViewById(R.id.tv_adapter_msg_time)).setText(data.CREATETIME);
        ((TextView) view.findViewById(R.id.tv_adapter_msg_content)).setText(data.CONTENT);
        return view;
    }
}
