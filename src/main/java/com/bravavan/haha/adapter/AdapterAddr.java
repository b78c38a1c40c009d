/*
 * Adapter for the shipping address list: each GetAddrResponse row shows contact name, phone and
 * the province, city, area and street text joined without separators. The edit link starts
 * EditAddrActivity for result with flag "update" and the address as a serializable extra. The
 * delete link confirms, posts OP 6002 with the address id and, on success, removes the row and
 * sets the host's result to RESULT_OK. Tapping a whole row acts only when
 * AddrActivity.instance.flag is "select", returning the address as the host's result and finishing
 * it. The context must be a BaseActivity, since these actions cast it.
 */
package com.bravavan.haha.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.mine.AddrActivity;
import com.bravavan.haha.mine.EditAddrActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.GetAddrResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.ShowTipDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravavan.haha.net.Const;

public class AdapterAddr extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The constructor keeps the caller's list reference, so rows removed after a delete are also
     * gone from the caller's list.
     */
    private List<GetAddrResponse> list;

    public AdapterAddr(Context context, List<GetAddrResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
	}

    @Override
    public int getCount() {
        // A null list shows no rows, so getView is never asked for a position in that case.
        return list == null ? 0 : list.size();
    }

    @Override
    public GetAddrResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.adapter_addr, null);
            holder = new ViewHolder();
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_adapter_addr_name);
            holder.tvPhone = (TextView)convertView.findViewById(R.id.tv_adapter_addr_phone);
            holder.tvAddr = (TextView)convertView.findViewById(R.id.tv_adapter_addr_addr);
            holder.tvEdit = (TextView)convertView.findViewById(R.id.tv_adapter_addr_edit);
            holder.tvDel = (TextView)convertView.findViewById(R.id.tv_adapter_addr_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(list != null) {
            final GetAddrResponse data = getItem(position);
            holder.tvName.setText(data.CONTACTNAME);
            holder.tvPhone.setText(data.PHONE);
            // Parts are concatenated directly, so province "A", city "B", area "C" and address "D"
            // display as "ABCD".
            holder.tvAddr.setText(data.PROVINCENAME + data.CITYNAME + data.AREANAME + data.ADDRESS);
            holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//实现编辑地址
                    Bundle bundle = new Bundle();
                    // The edit screen reads the address under key "addr"; request code 0 sends its
                    // result to the host activity's onActivityResult.
                    bundle.putSerializable("addr", data);
                    ((BaseActivity) context).startActivityForResult(new Intent(context, EditAddrActivity.class)
                            .putExtra("flag", "update")
                            .putExtras(bundle), 0);
                }
            });

            holder.tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog(data);
                }
            });

            //选择模式下返回所选地址
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty flag means plain browsing, so row taps do nothing; this line needs
                    // AddrActivity.instance to be set.
                    if(Utils.isEmpty(AddrActivity.instance.flag))
                        return;
                    // In select mode the chosen address goes back under the same "addr" key the
                    // edit screen uses.
                    if(AddrActivity.instance.flag.equals("select")) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("addr", data);
                        intent.putExtras(bundle);
                        ((BaseActivity) context).setResult(Activity.RESULT_OK, intent);
                        ((BaseActivity) context).finish();
                    }
                }
            });

        }

        return convertView;
    }

    private void showDelDialog(final GetAddrResponse data) {
        ShowTipDialog showDialog = new ShowTipDialog(context);
        showDialog.setTitle("提示");
        showDialog.setMessage("是否删除该收货地址？");
        showDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        showDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                delAddr(data);
            }
        });
        showDialog.show();
    }
    /**
     * 删除收货地址
     AID 地址主键
     OP 操作代码 6002
     */
    protected void delAddr(final GetAddrResponse data) {
        Map<String,String> map = new HashMap<>();
        // The row's USER_ADDRESS_INFO_ID is sent as AID to identify which address to delete.
        map.put("AID",data.USER_ADDRESS_INFO_ID);
        map.put("OP","6002");

        // null is passed in the first slot, where activities pass their pd.
        AsynHttpRequest.httpPost(null, context, Const.BASE_URL, map, BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse obj, String descript) {
                try {
                    Utils.showToast(context, descript);
                    ((BaseActivity)context).setResult(Activity.RESULT_OK);
                    // Removes the same object that was bound to the row, then redraws the
                    // shortened list.
                    list.remove(data);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(context,descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(context, "请求失败或解析数据错误");
            }
        });
    }

    class ViewHolder{
        TextView tvName, tvPhone, tvAddr, tvEdit, tvDel;
    }
}
