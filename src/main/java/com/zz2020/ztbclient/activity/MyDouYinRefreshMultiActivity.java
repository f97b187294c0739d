/*
 * Shows a paged list of accounts loaded with request code 18 and lets the user delete one with
 * request code 19. onCreate sets up a swipe-to-refresh RecyclerView whose multi-type adapter draws
 * account rows through a ProjectViewBinder, plus loading and end footers, and then asks for the
 * first page. Refresh resets page, and load-more appends a loading footer and fetches the next
 * page after a short delay. onResult parses each page into ProjectInfo items, replacing the list
 * on page one and appending on later pages. Tapping a row asks for confirmation, then stores the
 * chosen id and item for fetchData and onResult before sending the delete.
 */
package com.zz2020.ztbclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.adapter.multitype.MultiTypeAdapter;
import com.zz2020.ztbclient.adapter.multitype.OnLoadMoreListener;
import com.zz2020.ztbclient.utils.bean.ProjectInfo;
import com.zz2020.ztbclient.utils.bean.ProjectViewBinder;
import com.zz2020.ztbclient.utils.bean.LoadingItem;
import com.zz2020.ztbclient.utils.bean.LoadingEndItem;
import com.zz2020.ztbclient.utils.bean.LoadingEndViewBinder;
import com.zz2020.ztbclient.utils.bean.LoadingViewBinder;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.widget.RecyclerViewNoBugLinearLayoutManager;
import com.zz2020.ztbclient.widget.DialogHelper;
import com.zz2020.ztbclient.widget.DouyinQrDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 我的抖音号
 *
 */
public class MyDouYinRefreshMultiActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected MultiTypeAdapter adapter;
    /**
     * Set after a list page with records arrives and cleared when the scroll listener uses it, so
     * each loaded page allows one loadMore.
     */
    protected boolean loadingMore = false;
    /**
     * Guards only the list request 18. A pending delete does not set it, so refresh and load-more
     * can still start during a delete.
     */
    protected boolean requesting = false;
    @VisibleForTesting
    List<Object> items = new ArrayList<>();
    private Button startButton;
    private TextView titleView;
    /**
     * Kept in a field so onCreate can attach the row-click listener that starts the delete flow.
     */
    private ProjectViewBinder accountBinder;
    /**
     * 1-based page sent with request 18. It is reset on refresh, incremented in the delayed
     * load-more task and stepped back when that page fails.
     */
    private int page = FIRST_PAGE;
    private int pageSize = 10;
    /**
     * Id of the account confirmed for deletion, set just before request 19 so that fetchData sends
     * it.
     */
    private String selectedId;
    private ImageView backView;
    /**
     * Copied from the server's HasMore flag on each successful list parse. When it is false,
     * loadMore adds the end footer instead of requesting.
     */
    private boolean hasMore = true;
    private static final int FIRST_PAGE = 1;
    /**
     * The confirmed row. When the delete succeeds, List.remove takes it out of items by matching
     * with equals.
     */
    private ProjectInfo selectedAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_multi);
        setHeadVisibility(View.GONE);

        backView = (ImageView) findViewById(R.id.iv_left);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_base_title);
        titleView.setText(R.string.my_douyin_account);

        startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        adapter = new MultiTypeAdapter();

        accountBinder = new ProjectViewBinder();
        accountBinder.setListener(new ProjectViewBinder.ProjectClickListener() {
            @Override
            public void onProjectClick(final String id,final ProjectInfo account) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyDouYinRefreshMultiActivity.this);
                builder.setTitle(R.string.remain);
                builder.setMessage(R.string.remain_delete_douyin);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both fields are set before request 19 because fetchData reads selectedId
                        // and onResult removes selectedAccount.
                        selectedId = id;
                        selectedAccount = account;

                        DialogHelper.showCancelable(MyDouYinRefreshMultiActivity.this, getString(R.string.text_load), false);
                        request(19);
                    }
                });
                // The cancel button does nothing beyond the dialog's default dismissal.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
        // All ProjectInfo items are drawn by accountBinder, so its click listener covers every
        // account row.
        adapter.register(ProjectInfo.class, accountBinder);
        adapter.register(LoadingItem.class, new LoadingViewBinder());
        adapter.register(LoadingEndItem.class, new LoadingEndViewBinder());

        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Clearing loadingMore before loadMore makes this a one-shot trigger until
                // onResult or onError sets it again.
                if (loadingMore) {
                    loadingMore = false;
                    loadMore();
                }
            }
        });
        ZZApplication.getInstance().addActivity(this);

        // A blocking dialog covers the first load. onResult dismisses it when a non-null result
        // arrives, and onError dismisses it on failure.
        DialogHelper.showCancelable(this, getString(R.string.text_load), false);
        request(18);

    }

    /**
     * Both spinner helpers post to the layout, so setRefreshing runs from the view's UI message
     * queue.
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
            // With page back at the first page, onResult clears the old rows before adding new
            // ones, so a refresh replaces the list.
            page = FIRST_PAGE;
            request(18);
            requesting = true;
        }
    }

    public void loadMore() {
        if (!requesting) {
            if (hasMore) {
                // The footer shows at once. onResult drops it when records arrive, and onError
                // removes it if the page fails.
                items.add(new LoadingItem());
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                requesting = true;
                // Example: after a first page of 10 accounts the list holds 11 items, and 300 ms
                // later page becomes 2 and request 18 asks for page 2 with size 10.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        request(18);
                    }
                }, 300);
            } else {
                // No request is sent. The listener already cleared loadingMore, so the end footer
                // is added once, until a later page with records sets the flag again.
                items.add(new LoadingEndItem());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int v = view.getId();
        switch (v) {
            case R.id.btn_start:
                // A new dialog object is built on each tap of the start button.
                DouyinQrDialog mQrDialog = new DouyinQrDialog(this);
                mQrDialog.show();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        switch (requestCode) {
            case 18:
                // page and pageSize are read when the request runs, picking up the refresh reset
                // or the delayed increment.
                return apiClient.getDouyinList(page, pageSize);
            case 19:
                // Uses the id stored when the user confirmed the delete.
                return apiClient.deleteDouyin(selectedId);
        }
        return null;
    }

    @Override
    public void onResult(int requestCode, Object result) {
        // This runs for both request 18 and request 19; only a list result clears the paging flags.
        try {
            if (requestCode == 18) {
                requesting = false;
                loadingMore = false;
            }
            // The spinner is stopped for both request codes, so a delete reply also ends any
            // refresh animation.
            stopRefreshing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            DialogHelper.dismiss();
            String jsonData = (String) result;
            Logger.e("xxx", "getMsgResult=" + jsonData);
            switch (requestCode) {
                case 18:
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        String rs = json.optString("result");
                        // A result value of "0" marks success. Any other value shows the server's
                        // message field as a toast.
                        if ("0".equals(rs)) {
                            JSONArray jsonArray = json.getJSONObject("data")
                                    .getJSONArray("Accounts");
                            hasMore = json.getJSONObject("data").getBoolean(
                                    "HasMore");

                            // On the first page the old rows, including any footer, are dropped
                            // before the new accounts are added.
                            if (page == FIRST_PAGE) {
                                items.clear();
                            }

                            // An empty page ends paging: onLoadFinished turns a trailing loading
                            // footer into the end footer and leaves loadingMore cleared.
                            if (jsonArray.length() == 0) {
                                onLoadFinished();
                            } else {
                                // Example: 10 rows plus a LoadingItem give size 11, the footer is
                                // removed, and 10 more accounts bring the list to 20. A list of
                                // one item is never trimmed here.
                                if (items.size() > 1) {
                                    if (items.get(items.size() - 1) instanceof LoadingItem) {
                                        items.remove(items.size() - 1);
                                    }
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonAccount = jsonArray.getJSONObject(i);
                                    ProjectInfo item = new ProjectInfo();
                                    // Fields map as Avatar to image URL, Gender to description,
                                    // NickName to title, State to state and Validity to link.
                                    // Every key must be present, or the loop stops and the generic
                                    // error toast shows.
                                    item.setId(jsonAccount.getString("Id"));
                                    item.setImageUrl(jsonAccount.getString("Avatar"));
                                    item.setDescription(jsonAccount.getString("Gender"));
                                    item.setTitle(jsonAccount.getString("NickName"));
                                    item.setState(jsonAccount.getString("State"));
                                    item.setLink(jsonAccount.getString("Validity"));

                                    items.add(item);
                                }
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                                // Only a page with records sets the scroll trigger again.
                                loadingMore=true;
                            }

                        } else {
                            Toast.makeText(
                                    MyDouYinRefreshMultiActivity.this,
                                    json.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(
                                MyDouYinRefreshMultiActivity.this,
                                getString(R.string.default_err),
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                case 19:
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        String rs = json.optString("result");
                        if ("0".equals(rs)) {
                            // The delete is applied only to the local list. Nothing is reloaded,
                            // so page and hasMore stay as they were.
                            items.remove(selectedAccount);

                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(
                                    MyDouYinRefreshMultiActivity.this,
                                    json.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(
                                MyDouYinRefreshMultiActivity.this,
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
            // A failed delete leaves requesting, loadingMore and page untouched, because those
            // flags belong to the list request.
            if (requestCode == 18) {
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
            }
            stopRefreshing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every error for either request dismisses the loading dialog.
        DialogHelper.dismiss();
    }

    /**
     * Turns a trailing loading footer into the end footer when the list has more than one item. An
     * empty list is only redrawn, and a list of one item is left as it is. loadingMore always ends
     * cleared, so scrolling stops asking for pages.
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
