package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.TeacherListResponse;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 领队列表。
 */
public class AdapterTeacher extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TeacherListResponse> list;

    public AdapterTeacher(Context context, List<TeacherListResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public TeacherListResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_teacher, parent, false);
        }
        TeacherListResponse data = getItem(position);
        Utils.showImage(context, data.HEADIMG, R.drawable.default_head, (ImageView) view.findViewById(R.id.iv_adapter_teacher_head));
        ((TextView) view.findViewById(R.id.tv_adapter_teacher_name)).setText(data.REALNAME + "  " + data.TEACHERSCORE + "分");
        ((TextView) view.findViewById(R.id.tv_adapter_teacher_info)).setText(data.INTRODUCE);
        ((TextView) view.findViewById(R.id.tv_adapter_teacher_num)).setText("带团" + data.TEAMNUMBER + "次  订单" + data.ORDERNUM);
        return view;
    }
}
