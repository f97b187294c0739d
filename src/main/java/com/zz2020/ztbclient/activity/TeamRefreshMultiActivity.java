/*
 * Shows the team list as a paged list with pull-to-refresh and load-on-scroll. onCreate wires the
 * views and a MultiTypeAdapter that draws TeamMember rows plus loading and end footers, then asks
 * for task 33. fetchData maps task 33 to the team-list call for the current page and pageSize.
 * onResult parses the JSON reply into items, clearing them first for page 1, and onError steps a
 * failed later page back. The requesting and loadMorePending flags keep refreshes, scroll loads
 * and replies from overlapping.
 */
package com.zz2020.ztbclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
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
import com.zz2020.ztbclient.utils.bean.TeamAdapter;
import com.zz2020.ztbclient.utils.bean.TeamMember;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.widget.RecyclerViewNoBugLinearLayoutManager;
import com.zz2020.ztbclient.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamRefreshMultiActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {




    private TextView titleView;
    private ImageView backIcon;

    private Button inviteButton;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected MultiTypeAdapter adapter;
    /**
     * Set true only after a non-empty page is shown or a failed later page is rolled back; the
     * scroll listener needs it before it will call loadMore.
     */
    protected boolean loadMorePending = false;
    /**
     * True from the start of a refresh or next-page load until onResult or onError clears it;
     * onRefresh and loadMore do nothing while it is set.
     */
    protected boolean requesting = false;

    /**
     * Rows in display order: data objects, possibly followed by a LoadingItem or LoadingEndItem
     * footer.
     */
    @VisibleForTesting
    List<Object> items = new ArrayList<>();

    private static final int FIRST_PAGE = 1;
    /**
     * 1-based page sent to the server. Refresh resets it to FIRST_PAGE, loadMore raises it, and
     * onError lowers it again when a later page fails.
     */
    private int page = FIRST_PAGE;
    private int pageSize = 10;
    /**
     * Copied from the HasMore flag of the last successful reply. It starts true so the first
     * scroll to the bottom can ask for page 2.
     */
    private boolean hasMore =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_multi);
        setHeadVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tv_base_title);
        titleView.setText("我的团队");

        backIcon = (ImageView) findViewById(R.id.iv_left);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);

        inviteButton = (Button) findViewById(R.id.btn_start);
        inviteButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // 设置Adapter
        adapter = new MultiTypeAdapter();
        // 注册ViewBinder
        adapter.register(TeamMember.class, new TeamAdapter());
        // 注册LoadingViewBinder
        adapter.register(LoadingItem.class, new LoadingViewBinder());
        // 注册LoadingEndViewBinder
        adapter.register(LoadingEndItem.class, new LoadingEndViewBinder());

        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this, LinearLayout.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Clearing the flag before loading means a burst of scroll callbacks at the bottom
                // starts only one loadMore until a reply re-arms it.
                if (loadMorePending) {
                    loadMorePending = false;
                    loadMore();
                }
            }
        });

        ZZApplication.getInstance().addActivity(this);

        // The first page loads behind a progress dialog instead of the refresh spinner; onResult
        // and onError both dismiss it.
        DialogHelper.showCancelable(this, getString(R.string.text_load), false);
        request(33);
    }



    /**
     * Both spinner helpers post to the layout's message queue, so setRefreshing runs on the UI
     * thread in a later pass.
     */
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
        // Ignored while a request is in flight. Otherwise it restarts from page 1, and onResult
        // clears the old rows when page 1 comes back.
        if (!requesting) {
            showRefresh();
            page = FIRST_PAGE;
            request(33);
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

                // requesting is set before the 300 ms delay, so a pull-to-refresh in that window
                // is refused. page is only raised when the delayed task runs.
                requesting = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        request(33);
                    }
                }, 300);

            } else {
                // With no more pages, an end footer is shown instead. loadMorePending stays false,
                // so further scrolling does not come back here until a later reply re-arms it.
                items.add(new LoadingEndItem());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                Intent intent = new Intent(TeamRefreshMultiActivity.this, InviteActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_left:
                TeamRefreshMultiActivity.this.finish();
                break;

        }
    }

    /**
     * Reads page when called, so the value set by onRefresh or loadMore just before request(33)
     * decides which page is fetched. Unknown task ids return null.
     */
    @Override
    public Object fetchData(int taskId, String type) throws RequestException {
        switch (taskId) {
            case 33:
                return apiClient.getTeamList(page,pageSize);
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
            // still lets the next refresh or scroll start. loadMorePending is re-armed below only
            // for a non-empty page.
            requesting = false;
            loadMorePending = false;
            hideRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != data) {
            String getMsgResult = (String) data;
            Logger.e("xxx","getMsgResult="+getMsgResult);
            switch (taskId) {
                case 33:
                    try {
                        JSONObject json = new JSONObject(getMsgResult);
                        String result= json.optString("result");
                        // result "0" marks success. Any other value shows the server's message
                        // field, and a missing message falls into the catch below.
                        if("0".equals(result)){

                            JSONArray teamArray = json.getJSONObject("data").getJSONArray("Team");

                            hasMore = json.getJSONObject("data").getBoolean("HasMore");

                            // Page 1 replaces the whole list, footers included; later pages
                            // append.
                            if (page == FIRST_PAGE) {
                                items.clear();
                            }
                            // An empty page goes to onEmptyResult, which may swap a loading footer
                            // for the end footer and leaves loadMorePending false.
                            if (teamArray.length() == 0) {
                                onEmptyResult();
                            } else {
                                // 加载更多
                                if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingItem) {
                                    items.remove(items.size() - 1);
                                }
                                for (int i = 0; i < teamArray.length(); i++) {
                                    JSONObject itemJson = teamArray.getJSONObject(i);
                                    TeamMember member=new TeamMember();
                                    // Each key must be present. getString throws on a missing one,
                                    // and the catch shows the generic error toast.
                                    member.setFace(itemJson.getString("Face"));
                                    member.setNickname(itemJson.getString("Nickname"));
                                    member.setRank(itemJson.getString("Rank"));
                                    member.setWx(itemJson.getString("Wx"));

                                    items.add(member);

                                }
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                                // Arms the scroll callback for the next page.
                                loadMorePending = true;
                            }
                        }
                        else{
                            Toast.makeText(TeamRefreshMultiActivity.this,json.getString("message"),Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Invalid JSON, a missing key or a wrong type all end here.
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
                // Example: page 2 fails, so page goes back to 1 and the last row, the footer, is
                // dropped. The next scroll runs loadMore, which adds a footer and asks for page 2
                // again.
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
     * After a cleared first page (size 0), only the adapter is refreshed so the list shows empty.
     * Other shapes are left as they are.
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
