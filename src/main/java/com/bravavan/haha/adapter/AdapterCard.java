/*
 * Shows a list of bound cards with face value, expiry date and balance, plus an optional checkbox
 * per row for choosing cards to pay with. The chosen cards live in cardSelectedList, which rows
 * consult when drawn and which their checkbox listeners change. A new check is refused once the
 * balances already chosen reach MyCardSelectActivity.instance.totalPrice. After any change to the
 * selection the OnDateListener is fired so the owner can re-read cardSelectedList. Each redraw
 * through notifyDataSetChanged first drops chosen cards that are no longer in the list.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.mine.MyCardSelectActivity;
import com.bravavan.haha.response.CardBindResponse;
import com.bravavan.haha.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdapterCard extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CardBindResponse> list;
	/**
	 * Controls checkbox visibility in every row; change it through setShowCb so the rows are
	 * redrawn.
	 */
	public boolean showCb = false;
	public boolean selectAll = false;
    /**
     * Matching in contains, remove and retainAll uses CardBindResponse.equals, so two equal card
     * objects count as the same selection.
     */
    public List<CardBindResponse> cardSelectedList;

	public AdapterCard(Context context, List<CardBindResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
        cardSelectedList = new ArrayList<CardBindResponse>();
	}

    public void setOnDateListener(OnDateListener listener) {
        onDateListener = listener;
    }

    private OnDateListener onDateListener;
    /**
     * Carries no data; the receiver reads cardSelectedList itself after each possible change.
     */
    public interface OnDateListener {
        void onGet();
    }

	public void setShowCb(boolean show) {
		showCb = show;
		notifyDataSetChanged();
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// cards no longer listed (a refresh brings new ones) leave the selection
		if (cardSelectedList.retainAll(list) && onDateListener != null) {
			onDateListener.onGet();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public CardBindResponse getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_card, null);
			holder = new ViewHolder();
			holder.tvMZ = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_mz);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_date);
			holder.tvBanlance = (TextView) convertView
					.findViewById(R.id.tv_adapter_card_banlance);
			holder.cbSelect = (CheckBox) convertView
					.findViewById(R.id.cb_adapter_card_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final CardBindResponse data = getItem(position);
			holder.tvMZ.setText("面值：" + data.DENOMINATION + "元");
			// Keeps the first ten characters, for example the date part of a date-time string; a
			// non-empty value shorter than ten characters makes substring throw.
			holder.tvDate.setText("到期时间："
					+ (Utils.isEmpty(data.DURATION) ? "" : data.DURATION
							.substring(0, 10)));
			holder.tvBanlance.setText("余额：￥"
					+ (Utils.isEmpty(data.BALANCE) ? "0.0" : data.BALANCE));
			holder.cbSelect.setVisibility(showCb ? View.VISIBLE : View.GONE);
			// a recycled row still holds the listener of the card it showed before
			holder.cbSelect.setOnCheckedChangeListener(null);
			// The checked state comes from cardSelectedList, not from the recycled view, and is
			// set while no listener is attached so it is not treated as a user click.
			holder.cbSelect.setChecked(cardSelectedList.contains(data));
            holder.cbSelect
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if(isChecked){
                                // Only cards already chosen are summed, not this one: with a total
                                // of 100 and 60 chosen, a 50 card is still added, giving 110, and
                                // any further check is refused.
                                if(!bigThanTotal()){
                                    cardSelectedList.add(data);
                                }else{
                                    Utils.showToast(context, "选择卡额不能大于订单总金额");
                                    // Unchecking here re-enters this listener with isChecked
                                    // false, which removes nothing and fires onGet, and then the
                                    // outer call fires onGet again.
                                    buttonView.setChecked(false);
                                }
                            }else{
                                cardSelectedList.remove(data);
                            }
                            if(onDateListener != null)
                                onDateListener.onGet();
                        }
                    });
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvMZ;
		TextView tvDate;
		TextView tvBanlance;
		CheckBox cbSelect;
	}

    /**
     * Blank balances count as 0, and a balance that is not numeric text makes Double.valueOf
     * throw; MyCardSelectActivity.instance must be set before any checkbox is ticked.
     */
    private boolean bigThanTotal(){
        double selectPrice = 0;
        int size = cardSelectedList.size();
        for(int i = 0; i < size; i++){
            selectPrice = selectPrice + (Utils.isEmpty(cardSelectedList.get(i).BALANCE) ? 0 : Double.valueOf(cardSelectedList.get(i).BALANCE));
        }
        // The comparison uses >=, so a selection that equals the order total exactly also blocks
        // further choices.
        return selectPrice >= MyCardSelectActivity.instance.totalPrice;
    }
}
