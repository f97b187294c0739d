/*
 * Shows rows from the data-list call for a chosen date range as a paged list with pull-to-refresh
 * and load-on-scroll. Two tappable text views hold the start and end dates, which default to seven
 * days ago and today. onCreate, onRefresh and the search button copy their text into the startDate
 * and endDate fields, and fetchData sends those fields with page and pageSize as task 38. onResult
 * turns each DataList entry into a DataItem, clearing the list for page 1, and onError rolls back
 * a failed later page. The requesting and loadMorePending flags keep refresh, search and scroll
 * loading from overlapping.
 */
package com.zz2020.ztbclient.activity;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.adapter.multitype.MultiTypeAdapter;
import com.zz2020.ztbclient.adapter.multitype.OnLoadMoreListener;
import com.zz2020.ztbclient.utils.bean.DataAdapter;
import com.zz2020.ztbclient.utils.bean.DataItem;
import com.zz2020.ztbclient.utils.bean.LoadingEndItem;
import com.zz2020.ztbclient.utils.bean.LoadingEndViewBinder;
import com.zz2020.ztbclient.utils.bean.LoadingItem;
import com.zz2020.ztbclient.utils.bean.LoadingViewBinder;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.widget.RecyclerViewNoBugLinearLayoutManager;
import com.zz2020.ztbclient.widget.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TuiGuangRefreshMultiActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private TextView startDateView;
    private TextView endDateView;

    private Button searchButton;

    private TextView titleView;
    private ImageView backIcon;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected MultiTypeAdapter adapter;
    /**
     * Set true only after a non-empty page is shown or a failed later page is rolled back; the
     * scroll listener calls loadMore only while it is set.
     */
    protected boolean loadMorePending = false;
    /**
     * True from the start of a load until onResult or onError clears it; onRefresh and loadMore do
     * nothing while it is set.
     */
    protected boolean requesting = false;

    /**
     * Rows in display order: DataItem objects, possibly followed by a LoadingItem or
     * LoadingEndItem footer.
     */
    @VisibleForTesting
    List<Object> items = new ArrayList<>();

    private static final int FIRST_PAGE = 1;
    /**
     * 1-based page sent to the server. Refresh and search reset it, loadMore raises it, and
     * onError lowers it after a failed later page.
     */
    private int page = FIRST_PAGE;
    private int pageSize = 10;
    /**
     * Copied from HasMore in the last successful reply; starting true lets the first scroll ask
     * for page 2.
     */
    private boolean hasMore =true;

    /**
     * Only seeds the date dialogs' first shown day. It is taken once when the activity is created
     * and the pick listeners never change it, so each dialog opens on that day.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);

    /**
     * Dates actually sent by fetchData. They are copied from the text views only in onCreate,
     * onRefresh and on search, so a newly picked date has no effect on loadMore until one of those
     * runs.
     */
    String startDate;
    String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangshuju);
        setHeadVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tv_base_title);
        titleView.setText("推广数据");

        backIcon = (ImageView) findViewById(R.id.iv_left);
        backIcon.setVisibility(View.GONE);
        backIcon.setOnClickListener(this);

        startDateView = (TextView) findViewById(R.id.tv_startDate);
        startDateView.setOnClickListener(this);
        // Default range: start seven days back and end today, both as yyyy-MM-dd.
        startDateView.setText(sevenDaysAgo());

        endDateView = (TextView) findViewById(R.id.tv_endDate);
        endDateView.setOnClickListener(this);
        endDateView.setText(this.today());

        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // 设置Adapter
        adapter = new MultiTypeAdapter();
        // 注册ViewBinder
        adapter.register(DataItem.class, new DataAdapter());
        // 注册LoadingViewBinder
        adapter.register(LoadingItem.class, new LoadingViewBinder());
        // 注册LoadingEndViewBinder
        adapter.register(LoadingEndItem.class, new LoadingEndViewBinder());

        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this, LinearLayout.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadMorePending) {
                    loadMorePending = false;
                    loadMore();
                }
            }
        });

        ZZApplication.getInstance().addActivity(this);

        // The default range is captured before the first request so fetchData has dates to send.
        startDate = startDateView.getText().toString().trim();
        endDate = endDateView.getText().toString().trim();

        // The first page loads without a progress dialog. requesting is set so refresh and
        // scrolling wait for this first reply.
        page = FIRST_PAGE;
        request(38);
        requesting = true;

    }

    public void showRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    public void hideRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        if (!requesting) {

            // Refresh sends whatever dates the views show now and restarts at page 1.
            startDate = startDateView.getText().toString().trim();
            endDate = endDateView.getText().toString().trim();

            Logger.e("xxx", "startData =" + startDate);
            Logger.e("xxx", "endData =" + endDate);

            showRefresh();
            page = FIRST_PAGE;
            request(38);
            requesting = true;
        }
    }

    public void loadMore() {
        if (!requesting) {
            if (hasMore) {
                // 先添加一条UI为Loading的数据，然后再去加载数据
                items.add(new LoadingItem());
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                // Set before the 300 ms delay so refresh is refused in that window; page is raised
                // only when the delayed task runs.
                requesting = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        request(38);
                    }
                }, 300);

            } else {
                // With no more pages, an end footer is shown instead. loadMorePending stays false,
                // so scrolling does not come back here until a later reply re-arms it.
                items.add(new LoadingEndItem());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_start:
                Intent intent = new Intent(TuiGuangRefreshMultiActivity.this, InviteActivity.class);
                startActivity(intent);
                break;

            // Each date view opens its own dialog, which writes only to that view.
            case R.id.tv_startDate:
                pickStartDate(TuiGuangRefreshMultiActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK, startDateView, calendar);
                break;
            case R.id.tv_endDate:
                pickEndDate(TuiGuangRefreshMultiActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK, endDateView, calendar);
                break;

            case R.id.btn_search:


                // Search re-reads both views, so it is the step that makes picked dates take
                // effect.
                startDate = startDateView.getText().toString().trim();
                endDate = endDateView.getText().toString().trim();


                // A date is accepted if it is non-empty and contains "-". Both the picker's
                // unpadded form and the default yyyy-MM-dd pass. Start is checked first, so with
                // both empty only the start-date toast appears.
                if (!TextUtils.isEmpty(startDate) && startDate.contains("-")) {
                    if (!TextUtils.isEmpty(endDate) && endDate.contains("-")) {
                        DialogHelper.showCancelable(this, getString(R.string.text_load), false);
                        // 新的查询从第一页开始
                        page = FIRST_PAGE;
                        request(38);
                        requesting = true;
                    } else {
                        Toast.makeText(this, "请选择截止日期", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请选择起始日期", Toast.LENGTH_SHORT).show();
                }

        break;

            case R.id.iv_left:
                TuiGuangRefreshMultiActivity.this.finish();
                break;

        }
    }

    /**
     * Sends the captured date fields, not the live text, with page as it stands when called.
     * Unknown task ids return null.
     */
    @Override
    public Object fetchData(int taskId, String type) throws RequestException {
        switch (taskId) {
            case 38:
                return apiClient.getDataList(page,pageSize,startDate,endDate);
        }
        return null;
    }

    /**
     * 数据返回及处理
     * 根据返回的taskId调用相应的方法
     */
    @Override
    public void onResult(int taskId, Object data) {

        // 先取消进度框
        DialogHelper.dismiss();
        // 再取消下拉刷新
        try {
            // The flags are reset before the reply is checked, so a null reply or a server error
            // still frees the next refresh, search or scroll.
            requesting = false;
            loadMorePending = false;
            hideRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != data) {
            String getMsgResult = (String) data;
            Logger.e("xxx", "getMsgResult=" + getMsgResult);
            switch (taskId) {
                case 38:
                    try {
                        JSONObject json = new JSONObject(getMsgResult);
                        String result = json.optString("result");
                        // result "0" marks success. Other values toast the server's message, and a
                        // missing message falls into the catch.
                        if ("0".equals(result)) {

                            JSONArray dataArray = json.getJSONObject("data").getJSONArray("DataList");

                            hasMore = json.getJSONObject("data").getBoolean("HasMore");

                            // Page 1, from refresh or search, replaces the list, footers included;
                            // later pages append.
                            if (page == FIRST_PAGE) {
                                items.clear();
                            }
                            // An empty page goes to onEmptyResult, which may swap the loading
                            // footer for the end footer and leaves loadMorePending false.
                            if (dataArray.length() == 0) {
                                onEmptyResult();
                            } else {
                                // 加载更多
                                if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingItem) {
                                    items.remove(items.size() - 1);
                                }
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject itemJson = dataArray.getJSONObject(i);
                                    DataItem dataItem = new DataItem();
                                    // Server keys feed setters of other names: Name to title, Icon
                                    // to logo, ShowAd to orderId, PlayedAd to subtitle, ShowCount
                                    // to remark, PayCount to count, Profit to amount, Date to name
                                    // and DyName to status. Every key is required, since getString
                                    // throws on a missing one.
                                    dataItem.setTitle(itemJson.getString("Name"));
                                    dataItem.setLogo(itemJson.getString("Icon"));
                                    dataItem.setOrderId(itemJson.getString("ShowAd"));
                                    dataItem.setSubtitle(itemJson.getString("PlayedAd"));
                                    dataItem.setRemark(itemJson.getString("ShowCount"));
                                    dataItem.setCount(itemJson.getString("PayCount"));
                                    dataItem.setAmount(itemJson.getString("Profit"));
                                    dataItem.setName(itemJson.getString("Date"));

                                    dataItem.setStatus(itemJson.getString("DyName"));

                                    items.add(dataItem);

                                }
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                                loadMorePending = true;
                            }
                        } else {
                            Toast.makeText(TuiGuangRefreshMultiActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Invalid JSON, a missing key or a wrong type all end here with the
                        // generic error toast.
                        Toast.makeText(this, getString(R.string.default_err), Toast.LENGTH_SHORT)
                                .show();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onError(int taskId, int errorNo, Object data) {
        // 先取消下拉刷新
        try {
            requesting = false;
            loadMorePending = false;
            if (page > FIRST_PAGE) {
                // A failed next page: its footer goes and the page steps back, so scrolling asks again.
                page--;
                // Example: page 3 fails, so page returns to 2 and the footer row is dropped. The
                // next scroll adds a footer and asks for page 3 again.
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
                loadMorePending = true;
            }
            hideRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 后取消进度框
        DialogHelper.dismiss();
    }

    /**
     * After a later page whose last row is a LoadingItem, that footer becomes a LoadingEndItem.
     * After a cleared first page (size 0), the adapter is refreshed so the list shows empty. Other
     * shapes are left unchanged.
     */
    public void onEmptyResult() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingItem) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndItem());
                adapter.notifyDataSetChanged();
            }
        } else if (items.size() == 0) {
            adapter.notifyDataSetChanged();
        }
        loadMorePending = false;
    }

    /**
     * Opens a themed date dialog seeded from the calendar argument and writes the chosen day into
     * startDateView. The listener's startDate is a local that shadows the field, so search or
     * refresh must copy the text before it is sent.
     */
    public void pickStartDate(Activity activity, int theme, TextView tv, Calendar calendar) {
        new DatePickerDialog(activity, theme,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int month,
                                          int day) {
                        // DatePicker months are 0-based, hence +1. Parts are not zero-padded, so
                        // month index 2 and day 5 give year-3-5, unlike the yyyy-MM-dd defaults.
                        String startDate = year + "-" + (month + 1) + "-" + day;
                        startDateView.setText(startDate);
                    }

                },
                //设置初始日期
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Same as pickStartDate but fills endDateView. Its local endDate also leaves the field
     * unchanged until search or refresh.
     */
    public void pickEndDate(Activity activity, int theme, TextView tv, Calendar calendar) {
        new DatePickerDialog(activity, theme,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int month,
                                          int day) {
                        String endDate = year + "-" + (month + 1) + "-" + day;
                        endDateView.setText(endDate);
                    }

                },
                //设置初始日期
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 今天的日期，格式为yyyy-MM-dd
     */
    public String today() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        return formatter.format(c.getTime());
    }

    /**
     * Calendar.add carries across month and year boundaries. For example, the 3rd of a month after
     * a 31-day month gives the 27th of that previous month, formatted as yyyy-MM-dd like today().
     */
    public String sevenDaysAgo() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, -7);
        return formatter.format(c.getTime());
    }

}
