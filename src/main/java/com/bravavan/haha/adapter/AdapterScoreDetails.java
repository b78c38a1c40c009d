/*
 * Lists point records for beans or coins with title, content, time and a signed, colored amount.
 * The sign and color come only from ACTION. Rows use a ViewHolder kept in the view's tag, so child
 * views are looked up once per inflation.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.ScoreDetailsResponse;

import java.util.List;

/**
 * 淘豆/淘币明细：ACTION 为 "0" 是收入，其余是支出
 */
public class AdapterScoreDetails extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<ScoreDetailsResponse> list;

    public AdapterScoreDetails(Context context, List<ScoreDetailsResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ScoreDetailsResponse getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_score_details, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_score_details_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_score_details_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_score_details_time);
            holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_adapter_score_details_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ScoreDetailsResponse data = getItem(position);
        // Only the exact string "0" counts as income; any other value, and null too, since the
        // literal is the receiver, counts as an expense.
        boolean income = "0".equals(data.ACTION);
        holder.tvTitle.setText(data.TITLE);
        holder.tvContent.setText(data.CONTENT);
        holder.tvTime.setText(data.CREATETIME);
        // POINT 20 with ACTION "0" shows "+20"; with any other ACTION it shows "-20".
        holder.tvPoint.setText((income ? "+" : "-") + data.POINT);
        // Income is shown in money_red and expenses in theme_blue. The color is set on every bind
        // so a recycled row does not keep the previous sign's color.
        holder.tvPoint.setTextColor(context.getResources().getColor(income ? R.color.money_red : R.color.theme_blue));
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle, tvContent, tvTime, tvPoint;
    }
}
