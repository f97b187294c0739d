/*
 * Shows the withdrawal records as a paged list with pull-to-refresh and load-on-scroll. onCreate
 * wires the views and a MultiTypeAdapter that draws WithdrawRecord rows plus loading and end
 * footers, then shows a progress dialog and asks for task 32. fetchData maps task 32 to the
 * draw-cash list call for the current page and pageSize. onResult turns each Records entry into a
 * WithdrawRecord, clearing the list for page 1, and onError steps a failed later page back. The
 * requesting and loadMorePending flags keep refreshes, scroll loads and replies from overlapping.
 */
package com.zz2020.ztbclient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.adapter.multitype.MultiTypeAdapter;
import com.zz2020.ztbclient.adapter.multitype.OnLoadMoreListener;
import com.zz2020.ztbclient.utils.bean.LoadingEndItem;
import com.zz2020.ztbclient.utils.bean.LoadingEndViewBinder;
import com.zz2020.ztbclient.utils.bean.LoadingItem;
import com.zz2020.ztbclient.utils.bean.LoadingViewBinder;
import com.zz2020.ztbclient.utils.bean.WithdrawHistoryAdapter;
import com.zz2020.ztbclient.utils.bean.WithdrawRecord;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.widget.RecyclerViewNoBugLinearLayoutManager;
import com.zz2020.ztbclient.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithDrawRefreshMultiActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {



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
     * True from the start of a refresh or next-page load until onResult or onError clears it;
     * onRefresh and loadMore are no-ops meanwhile.
     */
    protected boolean requesting = false;

    /**
     * Rows in display order: records, possibly followed by a LoadingItem or LoadingEndItem footer.
     */
    @VisibleForTesting
    List<Object> items = new ArrayList<>();

    private static final int FIRST_PAGE = 1;
    /**
     * 1-based page sent to the server. Refresh resets it, loadMore raises it, and onError lowers
     * it after a failed later page.
     */
    private int page = FIRST_PAGE;
    private int pageSize = 10;
    /**
     * Copied from HasMore in the last successful reply; starting true lets the first scroll ask
     * for page 2.
     */
    private boolean hasMore =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_multi);
        setHeadVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tv_base_title);
        titleView.setText("提现记录");

        backIcon = (ImageView) findViewById(R.id.iv_left);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // 设置Adapter
        adapter = new MultiTypeAdapter();
        // 注册ViewBinder
        adapter.register(WithdrawRecord.class, new WithdrawHistoryAdapter());
        // 注册LoadingViewBinder
        adapter.register(LoadingItem.class, new LoadingViewBinder());
        // 注册LoadingEndViewBinder
        adapter.register(LoadingEndItem.class, new LoadingEndViewBinder());

        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this, LinearLayout.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Clearing the flag first means repeated scroll callbacks start only one loadMore
                // until a reply re-arms it.
                if (loadMorePending) {
                    loadMorePending = false;
                    loadMore();
                }
            }
        });

        ZZApplication.getInstance().addActivity(this);

        // The first page loads behind a progress dialog; onResult and onError both dismiss it.
        DialogHelper.showCancelable(this, getString(R.string.text_load), false);
        request(32);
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
        // Ignored while a request is in flight. Otherwise it restarts at page 1, and onResult
        // clears the old rows when page 1 returns.
        if (!requesting) {
            showRefresh();
            page = FIRST_PAGE;
            request(32);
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

                // Set before the 300 ms delay so a refresh in that window is refused. page is
                // raised only when the delayed task runs.
                requesting = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        request(32);
                    }
                }, 300);

            } else {
                // With no more pages, an end footer is added. loadMorePending stays false, so
                // scrolling does not return here until a later reply re-arms it.
                items.add(new LoadingEndItem());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                WithDrawRefreshMultiActivity.this.finish();
                break;

        }
    }

    /**
     * Reads page when called, so the value set just before request(32) picks the page. Unknown
     * task ids return null.
     */
    @Override
    public Object fetchData(int taskId, String type) throws RequestException {
        switch (taskId) {
            case 32:
                return apiClient.getDrawCashList(page,pageSize);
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
            // still lets the next load start.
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
                case 32:
                    try {
                        JSONObject json = new JSONObject(getMsgResult);
                        String result = json.optString("result");
                        // result "0" marks success. Other values toast the server's message, and a
                        // missing message falls into the catch.
                        if ("0".equals(result)) {

                            JSONArray recordArray = json.getJSONObject("data").getJSONArray("Records");

                            hasMore = json.getJSONObject("data").getBoolean("HasMore");

                            // Page 1 replaces the list, footers included; later pages append.
                            if (page == FIRST_PAGE) {
                                items.clear();
                            }
                            // An empty page goes to onEmptyResult, which may turn the loading
                            // footer into the end footer and leaves loadMorePending false.
                            if (recordArray.length() == 0) {
                                onEmptyResult();
                            } else {
                                // 加载更多
                                if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingItem) {
                                    items.remove(items.size() - 1);
                                }
                                for (int i = 0; i < recordArray.length(); i++) {
                                    JSONObject itemJson = recordArray.getJSONObject(i);
                                    WithdrawRecord card = new WithdrawRecord();
                                    // Amount, AddTime, Note, Rate and State are all required.
                                    // getString throws on a missing key, and the catch shows the
                                    // generic error toast.
                                    card.setAmount(itemJson.getString("Amount"));
                                    card.setAddTime(itemJson.getString("AddTime"));
                                    card.setNote(itemJson.getString("Note"));
                                    card.setRate(itemJson.getString("Rate"));
                                    card.setState(itemJson.getString("State"));

                                    items.add(card);

                                }
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                                // Arms the scroll callback for the next page.
                                loadMorePending = true;
                            }
                        } else {
                            Toast.makeText(WithDrawRefreshMultiActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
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
                // Example: page 2 fails, so page returns to 1 and the footer row is removed. The
                // next scroll adds a footer and asks for page 2 again.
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
     * shapes stay unchanged.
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
}
