package com.bravavan.haha.home;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseFragment;
import com.bravavan.haha.tools.Utils;

/**
 * 产品详情的亮点、费用、须知：显示参数 "tip" 的文字（可以是HTML）。
 */
public class LightFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light, container, false);
        String tip = getArguments().getString("tip");
        ((TextView) view.findViewById(R.id.tv_light_content)).setText(Html.fromHtml(Utils.isEmpty(tip) ? "" : tip));
        return view;
    }
}
