/*
 * Fills a date grid with one cell per DatePriceResponse, showing the day, the adult price and the
 * seats left, and lets the user pick a departure date. Each bind reads otype from
 * GoDetailsActivity.instance to choose between PRICE and GROUPPRICE, and stores that choice in
 * ADULT.PRICESHOW. A click reads PRICESHOW, writes price, priceId and dateStr back to that
 * activity instance, highlights the cell and opens a tip dialog, so clicks depend on the cell
 * having been bound first.
 */
package com.bravavan.haha.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.home.GoDetailsActivity;
import com.bravavan.haha.response.DatePriceResponse;
import com.bravavan.haha.tools.DateUtil;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.ShowTipDialog;

import java.util.List;

public class AdapterDate extends BaseAdapter {

	private Context context;
	private List<DatePriceResponse> list;
	private LayoutInflater inflater;
	/**
	 * Position of the highlighted cell; -1 matches no position, so nothing is highlighted until a
	 * click sets it.
	 */
	public int selectItem = -1;// 选中的行
	private String type;

	public AdapterDate(Context context, List<DatePriceResponse> list,String type) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.type = type;
	}

	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public Object getItem(int position) {
		return (list == null ? null : list.get(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_date, null);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.num = (TextView) convertView.findViewById(R.id.tv_date_num);
			holder.price = (TextView) convertView.findViewById(R.id.tv_date_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DatePriceResponse data = list.get(position);
		// A DATE longer than eight characters shows only its text from index 8 on, so a
		// ten-character value shaped like yyyy-MM-dd shows its last two characters; today's date
		// is then replaced by the today label.
		if (data.DATE.length() > 8) {
			holder.date.setText(data.DATE.substring(8));
		}else{
			holder.date.setText(data.DATE);
		}
		if(data.DATE.equals(DateUtil.getDateToDay())){
			holder.date.setText("今天");
		}
		holder.date.setTextColor(context.getResources().getColor(R.color.three));
		if (data.ADULT != null && !Utils.isEmpty(data.ADULT.PRICE)) {
			// An otype of "0" shows PRICE and any other value shows GROUPPRICE, parsed to a
			// double, so "120" displays as ￥120.0; the same choice is saved in PRICESHOW for the
			// click handler.
			holder.price.setText("￥" + (GoDetailsActivity.instance.otype.equals("0") ? Double.valueOf(data.ADULT.PRICE): Double.valueOf(data.ADULT.GROUPPRICE)));
			data.ADULT.PRICESHOW = GoDetailsActivity.instance.otype.equals("0") ? data.ADULT.PRICE :data.ADULT.GROUPPRICE ;
			// Seats left are MAXAGE minus USENUM, e.g. 20 and 5 give 余15.
			holder.num.setText("余" + (data.ADULT.MAXAGE - data.ADULT.USENUM));

		} else {
			holder.price.setText("");
			holder.num.setText("");
		}
		if(data.isInLastMonth){
			holder.date.setTextColor(context.getResources().getColor(R.color.nine));
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A date that compares below the current value from Utils only gets the expiry
				// toast; a cell whose PRICESHOW is empty gets the unavailable toast instead.
				if (Utils.getNowDate() > Utils.strToDate(data.DATE)) {
					Utils.showToast(context, "您选择的日期已过期");
				}else if (data.ADULT != null && !Utils.isEmpty(data.ADULT.PRICESHOW)) {
					selectItem = position;
					notifyDataSetChanged();
					GoDetailsActivity.instance.price = Double.valueOf(data.ADULT != null && !Utils.isEmpty(data.ADULT.PRICESHOW) ? data.ADULT.PRICESHOW : "0");
					GoDetailsActivity.instance.tvPrice.setText(Html.fromHtml("<font color=\"#333333\">"+GoDetailsActivity.instance.title + "    </font><font color=\"#FE0034\">￥" + GoDetailsActivity.instance.price + "</font>"));
					GoDetailsActivity.instance.priceId = data.ADULT == null ? "" : data.ADULT.ID;
					// dateStr gets the same trimmed day text as the cell, never the today label.
					GoDetailsActivity.instance.dateStr = data.DATE.length()> 8 ? data.DATE.substring(8) : data.DATE;
					String priceStr = data.ADULT != null && !Utils.isEmpty(data.ADULT.PRICESHOW) ? GoDetailsActivity.instance.title+"："+ "￥"+ Double.valueOf(data.ADULT.PRICESHOW): "";
					showTipDialog(priceStr); 
				}else {
					Utils.showToast(context, "该出发日期不可用，请选择其他日期");
				}
			}
		});
		// Both branches set every color they touch because a recycled cell keeps the styling of
		// the position it showed before.
		if (selectItem == position) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.theme_blue));
			holder.date.setTextColor(context.getResources().getColor(R.color.black));
			holder.price.setTextColor(context.getResources().getColor(R.color.black));
        } else { 
        	convertView.setBackgroundColor(context.getResources().getColor(R.color.white)); 
        	if(data.isInLastMonth){
        		holder.date.setTextColor(context.getResources().getColor(R.color.nine));
        	}else{
        		holder.date.setTextColor(context.getResources().getColor(R.color.three));
        	}
        	holder.price.setTextColor(context.getResources().getColor(R.color.money_red));
        }  

		return convertView;
	}
	/**
	 * 选择了时间
	 */
	private void showTipDialog(String priceStr) {
		// The adapter adds no action to either button, so the dialog only presents the chosen
		// price text.
		ShowTipDialog showTipDialog = new ShowTipDialog(context);
		showTipDialog.setTitle("提示");
		showTipDialog.setMessage(priceStr);
		showTipDialog
				.setOnCancelListener(new ShowTipDialog.OnCancelListener() {

					@Override
					public void onCancel() {
					}
				});
		showTipDialog
				.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {

					@Override
					public void onConfirm() {
					}
				});
		showTipDialog.show();
	}

	class ViewHolder {
		TextView date;
		TextView num;
		TextView price;
	}

}
