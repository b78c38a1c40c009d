/*
 * Lets the user pick a departure city and a priced date for one package, then hands the choice to
 * order confirmation. onCreate sets year and month to the current date and computes the calendar
 * range, then requests the cities with OP 2007. When the cities arrive, the first one is selected
 * and the priced dates for that city and range are requested with OP 5597. The previous-month and
 * next-month buttons change the month, recompute the range and request the dates again. Submit
 * requires the priceId set through the date adapter, and starts one of two confirmation screens
 * for a result. A RESULT_OK coming back is passed on to this activity's caller and this screen
 * finishes.
 */
package com.bravavan.haha.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterDanClassic;
import com.bravavan.haha.adapter.AdapterDate;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.DatePriceResponse;
import com.bravavan.haha.response.FromCityResponse;
import com.bravavan.haha.tools.DateUtil;
import com.bravavan.haha.tools.TimeUtil;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 出发详情
 */
public class GoDetailsActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it refers to this activity only while it is
     * alive. A later instance overwrites it, and destroying either instance sets it to null.
     */
    public static GoDetailsActivity instance = null;
    /**
     * pid is sent with both requests. gid is only forwarded to the confirmation screen.
     */
    private String pid, gid;//产品id,订单套餐id
    /**
     * These fields are public. The date adapter sets priceId, price and dateStr when a day is
     * picked; this class only clears priceId when the month changes.
     */
    public String title, otype;
    public String priceId;
    private String mid;//套餐id
    private String type;
    /**
     * Kept within 1 to 12 by the wrap-around in onClick. year moves when month wraps.
     */
    private int month;//显示的月份
    private int year;//显示的年份
    private String tip;
    public double price;

    /**
     * Both counts come from intent extras, default to 0 and are forwarded unchanged to the
     * confirmation screen.
     */
    private int manNum = 0;//成人数量
    private int childNum = 0;//儿童数量
    public String dateStr;


    public TextView tvMonth, tvPrice;
    private MyGridView mgvDate, mgvCity;
    private List<FromCityResponse> cityList;//起飞城市列表
    private List<DatePriceResponse> datePriceList;//日期价格列表
    private AdapterDanClassic adapterDanClassic;
    private AdapterDate adapterDate;

    /**
     * Both values are recomputed whenever the month changes. Each date request sends them as
     * STARTDATE and ENDDATE.
     */
    private String startTime = "";
    private String endTime = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_go_details);
        // year and month must be set before findViewsInit, because it builds the first calendar
        // range and the month label from them.
        year = Integer.parseInt(DateUtil.getCurrentYear());
        month = Integer.parseInt(DateUtil.getCurrentMonth());
        findViewsInit();

        getFromCity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void findViewsInit() {
        setTitles("出发详情");

        pid = getIntent().getStringExtra("pid");
        gid = getIntent().getStringExtra("gid");
        mid = getIntent().getStringExtra("mid");
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        otype = getIntent().getStringExtra("otype");
        manNum = getIntent().getIntExtra("manNum", 0);
        childNum = getIntent().getIntExtra("childNum", 0);
        tip = getIntent().getStringExtra("tip");

        mgvDate = (MyGridView) findViewById(R.id.mgv_go_details_date);//日期
        cityList = new ArrayList<FromCityResponse>();
        datePriceList = new ArrayList<DatePriceResponse>();
        adapterDate = new AdapterDate(GoDetailsActivity.this, datePriceList, type);
        mgvDate.setAdapter(adapterDate);
        tvMonth = (TextView) findViewById(R.id.tv_go_details_month);//日期月份
        findViewById(R.id.iv_go_details_shang).setOnClickListener(this);
        findViewById(R.id.iv_go_details_xia).setOnClickListener(this);
        mgvCity = (MyGridView) findViewById(R.id.mgv_go_details_city);//起飞城市

        //日历的开始日期和结束日期
        startTime = DateUtil.dateToDays(TimeUtil.getFirstDayOfWeek(TimeUtil.getFirstDayOfMonth(DateUtil.timeForDate(year + "" + month))));
        // The month is appended to the year without zero padding before being handed to
        // DateUtil.timeForDate. startTime is the first day of the week that contains the month's
        // first day, so the grid can open with days of the previous month; endTime is the month's
        // last day.
        endTime = DateUtil.dateToDays(TimeUtil.getLastDayOfMonth(DateUtil.timeForDate(year + "" + month)));
        tvMonth.setText(year + "年" + month + "月");
        findViewById(R.id.tv_go_details_submit).setOnClickListener(this);
        tvPrice = (TextView) findViewById(R.id.tv_go_details_price);//价格
        // Shows the package title with a ￥0.00 placeholder price.
        tvPrice.setText(Html.fromHtml("<font color=\"#333333\">" + title + "    </font>" + "<font color=\"#FE0034\">￥0.00</font>"));
    }

    //城市列表
    protected void getFromCity() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("PRODUCTID", pid);
        map.put("OP", "2007");

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                try {
                    int length = obj.length();

                    // Cleared before filling, so a repeated city response replaces the list
                    // instead of appending to it.
                    cityList.clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        FromCityResponse fromCityResponse = new Gson().fromJson(jsonObject.toString().trim(), FromCityResponse.class);
                        cityList.add(fromCityResponse);
                    }
                    // The city adapter is created only here. Until this runs, adapterDanClassic is
                    // null, which the month buttons check for.
                    adapterDanClassic = new AdapterDanClassic(GoDetailsActivity.this, cityList);
                    mgvCity.setAdapter(adapterDanClassic);
                    // The first city becomes the default selection, and the dates for it are
                    // requested straight away. An empty array makes get(0) throw, which the catch
                    // below absorbs, and then no date request is made.
                    adapterDanClassic.result = cityList.get(0).FROMCITY;
                    getProductDinnerPrice(adapterDanClassic.result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(GoDetailsActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(GoDetailsActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    //日期列表
    public void getProductDinnerPrice(String city) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("PRODUCTID", pid);
        map.put("OP", "5597");
        map.put("FROMCITY", city);
        map.put("STARTDATE", startTime);
        map.put("ENDDATE", endTime);
        // mid, the package id taken from the "mid" extra, limits the returned prices to this
        // package.
        map.put("PACKAGEID", mid);

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                try {
                    int length = obj.length();

                    // The grid contents are replaced for each response, so switching the month or
                    // the city never mixes dates.
                    datePriceList.clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        DatePriceResponse datePriceResponse = new Gson().fromJson(jsonObject.toString().trim(), DatePriceResponse.class);

                        //判断显示前7天的月份（处理好前7天是上个月还是这个月）
                        if (i < 7) {
                            // Takes everything from the ninth character of DATE as the day of the
                            // month. Only the first seven entries, the grid's first row, are
                            // checked. Because the grid starts in the week that holds the 1st, a
                            // day above 20 in that row must belong to the previous month. Example:
                            // a row of 28, 29, 30, 31, 1, 2, 3 flags its first four cells.
                            int day = Integer.valueOf(datePriceResponse.DATE.substring(8));
                            boolean isInLastMonth = day > 20;
                            datePriceResponse.isInLastMonth = isInLastMonth;
                        }

                        datePriceList.add(datePriceResponse);
                    }
                    adapterDate.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(GoDetailsActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(GoDetailsActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches both startActivityForResult calls. On RESULT_OK the result is
        // passed to this activity's caller and this screen closes too.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_go_details_shang://上一月
                // The selected cell and its price id are cleared before switching, because the date
                // grid is about to be refilled for another month.
                adapterDate.selectItem = -1;
                priceId = "";
                adapterDate.notifyDataSetChanged();

                // Wraps backwards across the year. Example: month 1 becomes month 12 of the
                // previous year.
                month--;
                if (month < 1) {
                    year = year - 1;
                    month = 12;
                }
                tvMonth.setText(year + "年" + month + "月");

                //日历的开始日期和结束日期
                startTime = DateUtil.dateToDays(TimeUtil.getFirstDayOfWeek(TimeUtil.getFirstDayOfMonth(DateUtil.timeForDate(year + "" + month))));
                endTime = DateUtil.dateToDays(TimeUtil.getLastDayOfMonth(DateUtil.timeForDate(year + "" + month)));
                // adapterDanClassic is created once the cities arrive; until then there is no city
                // to request dates for. Dates are re-requested for the city currently selected.
                if (adapterDanClassic != null) {
                    getProductDinnerPrice(adapterDanClassic.result);
                }
                break;

            case R.id.iv_go_details_xia://下一月
                adapterDate.selectItem = -1;
                priceId = "";
                adapterDate.notifyDataSetChanged();

                // Wraps forwards across the year. Example: month 12 becomes month 1 of the next
                // year.
                month++;
                if (month > 12) {
                    year = year + 1;
                    month = 1;
                }
                tvMonth.setText(year + "年" + month + "月");

                //日历的开始日期和结束日期
                startTime = DateUtil.dateToDays(TimeUtil.getFirstDayOfWeek(TimeUtil.getFirstDayOfMonth(DateUtil.timeForDate(year + "" + month))));
                endTime = DateUtil.dateToDays(TimeUtil.getLastDayOfMonth(DateUtil.timeForDate(year + "" + month)));
                if (adapterDanClassic != null) {
                    getProductDinnerPrice(adapterDanClassic.result);
                }
                break;

            case R.id.tv_go_details_submit://确认订单
                // priceId is the only required choice; changing the month clears it.
                if (Utils.isEmpty(priceId)) {
                    Utils.showToast(this, "请选择出发日期");
                    return;
                }

                // type comes from the "type" extra. The value "2" opens ConfirmOrderUnitActivity,
                // the only target that also receives "tip"; any other value opens
                // ConfirmOrderActivity. "mzsm" is copied straight from this activity's own intent
                // for both targets.
                if (type.equals("2")) {
                    startActivityForResult(new Intent(GoDetailsActivity.this, ConfirmOrderUnitActivity.class)
                            .putExtra("pid", pid)
                            .putExtra("mzsm", getIntent().getStringExtra("mzsm"))
                            .putExtra("title", title)
                            .putExtra("price", price)
                            .putExtra("pID", priceId)
                            .putExtra("date", dateStr)
                            .putExtra("manNum", manNum)
                            .putExtra("childNum", childNum)
                            .putExtra("otype",otype)
                            .putExtra("gid", gid)
                            .putExtra("tip", tip), 0);
                }
                else {
                    startActivityForResult(new Intent(GoDetailsActivity.this, ConfirmOrderActivity.class)
                            .putExtra("pid", pid)
                            .putExtra("mzsm", getIntent().getStringExtra("mzsm"))
                            .putExtra("title", title)
                            .putExtra("price", price)
                            .putExtra("pID", priceId)
                            .putExtra("date", dateStr)
                            .putExtra("manNum", manNum)
                            .putExtra("childNum", childNum)
                            .putExtra("otype",otype)
                            .putExtra("gid", gid), 0);
                }
                break;

            default:
                break;
        }
    }

}
