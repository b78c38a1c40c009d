/*
 * Multi-select grid of TypeResponse names. Tapping a name toggles it in the public classicIdList,
 * which callers read to get the selection, and then redraws every row. A row's highlight is
 * computed from that list on each bind.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.TypeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子：点一下选中，再点取消；选中的名称在 classicIdList 里
 */
public class AdapterClassic extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TypeResponse> list;
    /**
     * Holds the NAME strings of the selected rows, not positions, so two rows with an equal name
     * select and deselect together. It starts empty, meaning nothing is selected.
     */
    public List<String> classicIdList = new ArrayList<>();

    public AdapterClassic(Context context, List<TypeResponse> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public TypeResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_classic, null);
        }
        final String name = getItem(position).NAME;
        TextView tvName = (TextView) view.findViewById(R.id.tv_adapter_classic_name);
        tvName.setText(name);
        // Selection is recomputed from the list on every bind, so a recycled view does not carry
        // over the highlight of the row it showed before.
        tvName.setSelected(classicIdList.contains(name));
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the name was absent, so one call both deselects and
                // decides whether to add. The first tap adds the name and the second removes it.
                if (!classicIdList.remove(name)) {
                    classicIdList.add(name);
                }
                // The whole list is redrawn so that the tapped row's highlight matches the updated
                // list.
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
