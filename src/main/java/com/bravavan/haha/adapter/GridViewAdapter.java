package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.tools.Model;
import com.bravavan.haha.tools.Utils;

import java.util.List;

/**
 * 分类格子的一页：第 curIndex 页，每页 pageSize 个图标和名字。
 */
public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Model> mDatas;
    private int curIndex;
    private int pageSize;

    public GridViewAdapter(Context context, List<Model> mDatas, int curIndex, int pageSize) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.curIndex = curIndex;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        return Math.min(pageSize, mDatas.size() - curIndex * pageSize);
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(curIndex * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        return curIndex * pageSize + position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_grid, parent, false);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) view.findViewById(R.id.iv_adapter_grid_pic);
            holder.tvName = (TextView) view.findViewById(R.id.tv_adapter_grid_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Model model = mDatas.get(curIndex * pageSize + position);
        Utils.showImage(context, model.getImageUrl(), R.drawable.no_pic, holder.ivPic);
        holder.tvName.setText(model.getName());
        return view;
    }

    static class ViewHolder {
        ImageView ivPic;
        TextView tvName;
    }
}
