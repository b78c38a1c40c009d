package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.SignRecordResponse;

import java.util.List;

/**
 * 签到记录
 */
public class AdapterSignRecord extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SignRecordResponse> list;

    public AdapterSignRecord(Context context, List<SignRecordResponse> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SignRecordResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_sign_record, null);
        }
        SignRecordResponse data = getItem(position);
        ((TextView) view.findViewById(R.id.tv_adapter_sign_record_title)).setText(data.TITLE);
        ((TextView) view.findViewById(R.id.tv_adapter_sign_record_time)).setText(data.CREATETIME);
        ((TextView) view.findViewById(R.id.tv_adapter_sign_record_content)).setText(data.CONTENT);
        ((TextView) view.findViewById(R.id.tv_adapter_sign_record_point)).setText("+" + data.INTGEAL);
        return view;
    }
}
