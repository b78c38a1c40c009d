/*
 * Lists knowledge questionnaires with title, creation time and a result line. Each bind rewrites
 * every text, so recycled rows never keep a previous item's values. A null list gives zero rows.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.AskListResponse;

import java.util.List;

/**
 * 知识问卷列表：标题、时间、是否已答及成绩
 */
public class AdapterAsk extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AskListResponse> list;

    public AdapterAsk(Context context, List<AskListResponse> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public AskListResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_ask, null);
        }
        // If ISJOIN is 1, the result line is built from the three counts: TOTALCOUNT 10,
        // RIGHTCOUNT 7 and WRONGCOUNT 3 give "共10题，答对7题，答错3题". Any other ISJOIN value shows "未参与".
        AskListResponse data = getItem(position);
        ((TextView) view.findViewById(R.id.tv_adapter_ask_title)).setText(data.TITLE);
        ((TextView) view.findViewById(R.id.tv_adapter_ask_time)).setText(data.CREATETIME);
        ((TextView) view.findViewById(R.id.tv_adapter_ask_result)).setText(data.ISJOIN == 1
                ? "共" + data.TOTALCOUNT + "题，答对" + data.RIGHTCOUNT + "题，答错" + data.WRONGCOUNT + "题"
                : "未参与");
        return view;
    }
}
