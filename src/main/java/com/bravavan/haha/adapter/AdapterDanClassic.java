/*
 * Single-select list of departure cities. The public result field holds the chosen FROMCITY and
 * decides each row's colors. A tap stores the city, redraws the list and asks
 * GoDetailsActivity.instance to reload dinner prices for that city. The adapter therefore relies
 * on that static instance being set while the list is shown.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.home.GoDetailsActivity;
import com.bravavan.haha.response.FromCityResponse;

import java.util.List;

/**
 * 出发城市：result 是选中的城市，点选后重新取该城市的日期价格。
 */
public class AdapterDanClassic extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<FromCityResponse> list;
    /**
     * Null until a row is tapped or a caller assigns it, so no row is highlighted at first; equals
     * against null is false.
     */
    public String result;

    public AdapterDanClassic(Context context, List<FromCityResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public FromCityResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_dan_classic, parent, false);
        }
        TextView tvCity = (TextView) view.findViewById(R.id.tv_adapter_dan_classic);
        final String city = getItem(position).FROMCITY;
        tvCity.setText(city);
        boolean selected = city.equals(result);
        // The selected row gets a theme_blue background with white text; the others get a white
        // background with the "three" text color.
        tvCity.setBackgroundColor(context.getResources().getColor(selected ? R.color.theme_blue : R.color.white));
        tvCity.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.three));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = city;
                notifyDataSetChanged();
                // The city is passed only after result is updated and the redraw is requested, so
                // the highlight and the price request refer to the same city.
                GoDetailsActivity.instance.getProductDinnerPrice(result);
            }
        });
        return view;
    }
}
