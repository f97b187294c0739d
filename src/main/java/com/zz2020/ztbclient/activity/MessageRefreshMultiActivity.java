/*
 * Shows a paged list of notices, fetched with request code 22. onCreate sets up a swipe-to-refresh
 * RecyclerView whose multi-type adapter draws message rows, a loading footer and an end footer,
 * and then asks for the first page. Pulling to refresh resets page and reloads the list. Scrolling
 * calls loadMore, which appends a loading footer and asks for the next page after a short delay.
 * onResult parses the JSON, replacing the list on page one and appending on later pages, while
 * onError rolls back a failed next page. The shared flags requesting and loadingMore stop refresh
 * and load-more from starting while the other's request is pending.
 */
package com.zz2020.ztbclient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.adapter.multitype.MultiTypeAdapter;
import com.zz2020.ztbclient.adapter.multitype.OnLoadMoreListener;
import com.zz2020.ztbclient.utils.bean.LoadingItem;
import com.zz2020.ztbclient.utils.bean.LoadingEndItem;
import com.zz2020.ztbclient.utils.bean.LoadingEndViewBinder;
import com.zz2020.ztbclient.utils.bean.LoadingViewBinder;
import com.zz2020.ztbclient.utils.bean.MessageItem;
import com.zz2020.ztbclient.utils.bean.MessageViewBinder;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.widget.RecyclerViewNoBugLinearLayoutManager;
import com.zz2020.ztbclient.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 系统通知
 *
 */
public class MessageRefreshMultiActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected MultiTypeAdapter adapter;
    /**
     * Set after a page with records arrives and cleared when the scroll listener uses it, so one
     * scroll to the bottom starts at most one loadMore per loaded page.
     */
    protected boolean loadingMore = false;
    /**
     * True while a refresh or load-more request is pending. onRefresh and loadMore do nothing
     * while it is set, and onResult or onError clear it.
     */
    protected boolean requesting = false;
    /**
     * Backing list for the adapter, holding MessageItem rows with a LoadingItem or LoadingEndItem
     * footer at the end while paging.
     */
    @VisibleForTesting
    List<Object> items = new ArrayList<>();
    private TextView titleView;
    private ImageView backView;
    /**
     * 1-based page sent to getSystemMessages. It is reset to FIRST_PAGE on refresh, incremented
     * inside the delayed load-more task, and taken back when that load fails.
     */
    private int page = FIRST_PAGE;
    private int pageSize = 10;
    /**
     * Copied from the server's HasMore flag on each successful parse. When it is false, loadMore
     * shows the end footer instead of sending a request.
     */
    private boolean hasMore = true;
    private static final int FIRST_PAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_multi);
        setHeadVisibility(View.GONE);


        titleView = (TextView) findViewById(R.id.tv_base_title);
        titleView.setText(R.string.system_notice);
        backView = (ImageView) findViewById(R.id.iv_left);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        adapter = new MultiTypeAdapter();

        adapter.register(MessageItem.class, new MessageViewBinder());
        adapter.register(LoadingItem.class, new LoadingViewBinder());
        adapter.register(LoadingEndItem.class, new LoadingEndViewBinder());

        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Clearing loadingMore before loadMore makes this a one-shot trigger: later scroll
                // callbacks do nothing until onResult or onError sets it again.
                if (loadingMore) {
                    loadingMore = false;
                    loadMore();
                }
            }
        });
        ZZApplication.getInstance().addActivity(this);

        // A blocking dialog covers the first load. onResult dismisses it only when a non-null
        // result arrives, and onError dismisses it on every failure.
        DialogHelper.showCancelable(this, getString(R.string.text_load), false);
        request(22);

    }

    /**
     * Both spinner helpers post to the layout rather than calling setRefreshing directly, so the
     * change runs from the view's UI message queue.
     */
    public void startRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    public void stopRefreshing() {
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
            startRefreshing();
            // With page back at the first page, onResult clears the old rows before adding the new
            // ones, so a refresh replaces the list.
            page = FIRST_PAGE;
            request(22);
            requesting = true;
        }
    }

    public void loadMore() {
        if (!requesting) {
            if (hasMore) {
                // The footer goes in before the request so a loading row shows at once. onResult
                // removes it when records arrive, and onError removes it on failure.
                items.add(new LoadingItem());
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                requesting = true;
                // Example: after a first page of 10 rows the footer makes 11 items, and 300 ms
                // later page becomes 2 and request 22 asks for page 2 with size 10.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        request(22);
                    }
                }, 300);
            } else {
                // No request is sent here. The listener has already cleared loadingMore, so the
                // end footer is added once, until a later page with records sets the flag again.
                items.add(new LoadingEndItem());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int v = view.getId();
        switch (v) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        switch (requestCode) {
            case 22:
                // page and pageSize are read when the request runs, so the value set by onRefresh
                // or by the delayed load-more task is the one sent.
                return apiClient.getNotices(page, pageSize);
        }
        return null;
    }

    @Override
    public void onResult(int requestCode, Object result) {
        try {
            // The flags and the spinner are reset before the null check, so even an empty result
            // frees refresh and load-more.
            requesting = false;
            loadingMore = false;
            stopRefreshing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            DialogHelper.dismiss();
            String jsonData = (String) result;
            Logger.e("xxx", "getMsgResult=" + jsonData);
            switch (requestCode) {
                case 22:
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        String rs = json.optString("result");
                        // A result value of "0" marks success. Any other value shows the server's
                        // message field as a toast.
                        if ("0".equals(rs)) {
                            JSONArray jsonArray = json.getJSONObject("data")
                                    .getJSONArray("Records");
                            hasMore = json.getJSONObject("data").getBoolean(
                                    "HasMore");

                            // On the first page the old rows, including any footer, are dropped
                            // before the new records are added.
                            if (page == FIRST_PAGE) {
                                items.clear();
                            }

                            // An empty page ends paging: onLoadFinished turns a trailing loading
                            // footer into the end footer and leaves loadingMore cleared.
                            if (jsonArray.length() == 0) {
                                onLoadFinished();
                            } else {
                                // Example: 10 rows plus a LoadingItem give size 11, the footer is
                                // removed, and page 2's 10 records bring the list to 20. A list of
                                // one item is never trimmed here.
                                if (items.size() > 1) {
                                    if (items.get(items.size() - 1) instanceof LoadingItem) {
                                        items.remove(items.size() - 1);
                                    }
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonRecord = jsonArray.getJSONObject(i);
                                    MessageItem item = new MessageItem();
                                    // Each record needs Id, AddTime and Title. A missing key
                                    // throws, which ends the loop and shows the generic error
                                    // toast.
                                    item.setId(jsonRecord.getString("Id"));
                                    item.setTime(jsonRecord.getString("AddTime"));
                                    item.setTitle(jsonRecord.getString("Title"));

                                    items.add(item);
                                }
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                                // Arms the scroll callback for the next page.
                                loadingMore = true;
                            }

                        } else {
                            Toast.makeText(
                                    MessageRefreshMultiActivity.this,
                                    json.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(
                                MessageRefreshMultiActivity.this,
                                getString(R.string.default_err),
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onError(int requestCode, int statusCode, Object extra) {
        try {
            requesting = false;
            loadingMore = false;
            // Only a failed next page is rolled back. A failed first page or refresh keeps the
            // current rows and leaves loadingMore cleared.
            if (page > FIRST_PAGE) {
                // A failed next page: its footer goes and the page steps back, so scrolling asks again.
                page--;
                // The last item here is the LoadingItem footer that loadMore appended before
                // sending the request.
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
                loadingMore = true;
            }
            stopRefreshing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike onResult, which dismisses only for a non-null result, every error dismisses the
        // loading dialog.
        DialogHelper.dismiss();
    }

    /**
     * Turns a trailing loading footer into the end footer when the list has more than one item. An
     * empty list is only redrawn, and a list of one item is left as it is. In every case
     * loadingMore ends cleared, so scrolling stops asking for pages.
     */
    public void onLoadFinished() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingItem) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndItem());
                adapter.notifyDataSetChanged();
            }
        } else if (items.size() == 0) {
            adapter.notifyDataSetChanged();
        }
        loadingMore = false;
    }

}
