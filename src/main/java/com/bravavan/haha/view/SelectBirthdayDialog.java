/*
 * Shows a three-wheel picker for year, month and day, and reports the chosen date as a yyyy-MM-dd
 * string. The wheels start from the given birthday, or from 1985-01-01 when it is empty. Whenever
 * a wheel stops, the string is rebuilt from the three wheel positions. A change of year or month
 * first rebuilds the day wheel for that month's length. Tapping done hands the string to the
 * OnDateListener before the dialog closes.
 */
package com.bravavan.haha.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bravavan.haha.R;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.wheeltime.OnWheelScrollListener;
import com.bravavan.haha.wheeltime.WheelView;
import com.bravavan.haha.wheeltime.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class SelectBirthdayDialog extends Dialog implements View.OnClickListener {

	private Context context;
	/**
	 * 选择生日
	 */
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private String birthday;

	public SelectBirthdayDialog(Context context, String birthday) {
		super(context, R.style.ShareDialog);
		this.context = context;
		if (Utils.isEmpty(birthday)) {
			this.birthday = "1985-01-01";
		} else {
			this.birthday = birthday;
		}
	}

	public interface OnDateListener {
		public void onGet(String msg);
	}

	private OnDateListener onDateListener;

	public void setOnDateListener(OnDateListener onDateListener) {
		this.onDateListener = onDateListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_date_picker);
		findViewsInit();
	}

	private void findViewsInit() {
		Calendar c = Calendar.getInstance();
		int nowYear = c.get(Calendar.YEAR);

		// 解析 yyyy-MM-dd 格式的生日
		int curYear = Integer.valueOf(birthday.substring(0, 4));
		// The fixed offsets 0-4, 5-7 and 8-10 need the full yyyy-MM-dd form; a shorter string or a
		// non-digit part throws before any wheel is set up.
		int curMonth = Integer.valueOf(birthday.substring(5, 7));
		int curDate = Integer.valueOf(birthday.substring(8, 10));
		year = (WheelView) findViewById(R.id.wheel_year);
		// Year positions run from 1950 up to the current year, so position = year - 1950; for
		// example, 1985 sits at position 35.
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(
				context, 1950, nowYear);
		yearAdapter.setLabel("年");
		year.setViewAdapter(yearAdapter);
		year.setCyclic(true);// 是否可循环滑动
		year.addScrollingListener(scrollListener);

		month = (WheelView) findViewById(R.id.wheel_month);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(
				context, 1, 12, "%02d");
		monthAdapter.setLabel("月");
		month.setViewAdapter(monthAdapter);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) findViewById(R.id.wheel_day);

		// Must come after day is looked up, since initDay sets its adapter on that field.
		initDay(curYear, curMonth);
		day.setCyclic(true);
		day.addScrollingListener(dayScrollListener);

		year.setVisibleItems(7);// 设置显示行数
		month.setVisibleItems(7);
		day.setVisibleItems(7);

		// 设置默认选项
		year.setCurrentItem(curYear - 1950);
		// Wheel positions are zero-based, so month 1 and day 1 both sit at position 0.
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);

		findViewById(R.id.tv_wheel_date_done).setOnClickListener(this);
		findViewById(R.id.tv_wheel_date_cancel).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem() + 1950;// 年
			int n_month = month.getCurrentItem() + 1;// 月

			// Rebuilds the day wheel for the newly chosen month before the string is built; for
			// example, moving to February 1987 leaves 28 days.
			initDay(n_year, n_month);
			birthday = (year.getCurrentItem() + 1950)
					+ "-"
					+ (month.getCurrentItem() + 1 < 10 ? "0"
							+ (month.getCurrentItem() + 1)
							: (month.getCurrentItem() + 1))
					+ "-"
					+ (day.getCurrentItem() + 1 < 10 ? "0"
							+ (day.getCurrentItem() + 1) : (day
							.getCurrentItem() + 1));
		}
	};

	/**
	 * Returns a month's length. Years divisible by 4 count as leap, so February 1988 gives 29 and
	 * February 1985 gives 28; any month not listed gets 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}

		return day;
	}

	private void initDay(int selectedYear, int selectedMonth) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
				context, 1, getDay(selectedYear, selectedMonth), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	OnWheelScrollListener dayScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Only the day changed, so the day wheel keeps its adapter; the string is rebuilt with
			// zero padding, so day position 4 becomes 05.
			birthday = (year.getCurrentItem() + 1950)
					+ "-"
					+ (month.getCurrentItem() + 1 < 10 ? "0"
							+ (month.getCurrentItem() + 1)
							: (month.getCurrentItem() + 1))
					+ "-"
					+ (day.getCurrentItem() + 1 < 10 ? "0"
							+ (day.getCurrentItem() + 1) : (day
							.getCurrentItem() + 1));

		}

	};

	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.tv_wheel_date_done:
			if (onDateListener != null) {
				onDateListener.onGet(birthday);
			}
			break;
		case R.id.tv_wheel_date_cancel:
			break;
		default:
			break;
		}
		// Runs for every click, so done and cancel both close the dialog. The birthday reported is
		// the last one built by a scroll, or the constructor's value if no wheel moved.
		dismiss();
	}

}
