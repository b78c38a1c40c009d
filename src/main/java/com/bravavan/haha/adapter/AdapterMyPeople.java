package com.bravavan.haha.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.mine.AddPeopleActivity;
import com.bravavan.haha.response.PeopleResponse;
import com.bravavan.haha.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的常用旅客
 */
public class AdapterMyPeople extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<PeopleResponse> list;

    public boolean showCb = false;
    public boolean selectAll = false;

    /**
     * Both setters redraw all rows so the new checkbox visibility or state is applied at once.
     */
    public void setShowCb(boolean showCb) {
        this.showCb = showCb;
        notifyDataSetChanged();
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        peopleSelectedList.clear();
        if (selectAll) {
            peopleSelectedList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // travellers no longer listed (deleted, or a reload brings new ones) leave the selection
        peopleSelectedList.retainAll(list);
        super.notifyDataSetChanged();
    }

    /**
     * Holds the travellers the user has checked. Entries are added and removed by the checkbox
     * listener in getView, and all at once by setSelectAll.
     */
    public List<PeopleResponse> peopleSelectedList;

    public AdapterMyPeople(Context context, List<PeopleResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        peopleSelectedList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public PeopleResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_my_people, null);
            holder = new ViewHolder();
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_adapter_my_people);

            holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_adapter_my_people_info);
            holder.tvBirthID = (TextView) convertView.findViewById(R.id.tv_adapter_my_people_birth_id);
            holder.ivEdit = (ImageView) convertView.findViewById(R.id.iv_adapter_my_people_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
            final PeopleResponse data = getItem(position);
            try {
                // Age 18 and above counts as 成人, and 17 or below as 儿童. Any exception from the age
                // or sex lookup is printed, and this line then shows the name alone.
                holder.tvInfo.setText(data.NAME + "\n" + (Utils.getCurrentAgeByBirthdate(data.BIRTHDAY) > 17 ? "成人" : "儿童") + " | " + Utils.getSex(data.SEX));
            } catch (Exception e) {
                e.printStackTrace();
                holder.tvInfo.setText(data.NAME);
            }
            // Shows the ID card when IDCARD is non-empty, otherwise the passport or other document
            // number.
            holder.tvBirthID.setText("出生日期：" + data.BIRTHDAY + "\n" + (!Utils.isEmpty(data.IDCARD) ? "身份证：" + data.IDCARD : "护照/其他证件：" + data.POSSPORT));

            holder.cbSelect.setVisibility(showCb ? View.VISIBLE : View.GONE);
            // The checked state shows whether the row's traveller is selected. A recycled row still
            // holds the listener of the traveller it showed before, so that is detached first.
            holder.cbSelect.setOnCheckedChangeListener(null);
            holder.cbSelect.setChecked(peopleSelectedList.contains(data));
            holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        peopleSelectedList.add(data);
                    } else {
                        peopleSelectedList.remove(data);
                    }
                }
            });
            holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The traveller object is passed as a Serializable extra. The context must be
                    // a BaseActivity so the result, with request code 0, returns there.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("people", data);
                    ((BaseActivity) context).startActivityForResult(new Intent(context, AddPeopleActivity.class)
                            .putExtras(bundle), 0);
                }
            });
        }
        return convertView;
    }


    class ViewHolder {
        CheckBox cbSelect;
        ImageView ivEdit;
        TextView tvInfo, tvBirthID;

    }
}
