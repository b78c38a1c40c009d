/*
 * Fills one cell per day in the sign-in calendar. The day number is cut from CREATETIME. The
 * status and the isInLastMonth flag together choose the background and text color. Every bind
 * resets both colors, so recycled cells carry no earlier state.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.SignDate;

import java.util.List;

/**
 * 签到日历的一格：日期；已签到（status "1"）的标蓝，上月的日期变灰
 */
public class AdapterSignDate extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SignDate.SignDateItem> list;

    public AdapterSignDate(Context context, List<SignDate.SignDateItem> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SignDate.SignDateItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_sign_date, null);
        }
        SignDate.SignDateItem data = getItem(position);
        TextView tvDay = (TextView) view.findViewById(R.id.tv_adapter_sign_date_day);
        // For a CREATETIME in yyyy-MM-dd form, substring(8) is the two-digit day, and parseInt
        // drops its leading zero, so 05 shows as 5. Any non-numeric text after index 8 would throw
        // NumberFormatException.
        tvDay.setText(String.valueOf(Integer.parseInt(data.CREATETIME.substring(8))));
        // "1" as the literal receiver means a null status simply counts as not signed.
        boolean signed = "1".equals(data.status);
        tvDay.setBackgroundResource(signed ? R.color.theme_blue : R.color.white);
        // A signed day always gets white text, even in the previous month. Otherwise
        // previous-month days use "nine" and current-month days use "three".
        tvDay.setTextColor(context.getResources().getColor(signed ? R.color.white
                : data.isInLastMonth ? R.color.nine : R.color.three));
        return view;
    }
}
