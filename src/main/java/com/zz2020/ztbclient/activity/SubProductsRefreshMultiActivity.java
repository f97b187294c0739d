/*
 * Paged list of sub-products for the productId passed in the launching Intent, with
 * pull-to-refresh and scroll-triggered loading. onCreate registers binders for product rows and
 * two footer types, then fetches page 1 behind a loading dialog. onRefresh resets page to
 * START_PAGE, and loadMore appends a LoadingItem footer and requests the next page after 300 ms.
 * fetchData reads the shared page field, while onResult and onError clear isLoading and
 * canLoadMore before handling the reply. onResult replaces the list on page 1 and otherwise
 * appends, and an empty page turns the footer into a LoadingEndItem.
 */
package com.zz2020.ztbclient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.adapter.multitype.MultiTypeAdapter;
import com.zz2020.ztbclient.adapter.multitype.OnLoadMoreListener;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.bean.LoadingEndItem;
import com.zz2020.ztbclient.utils.bean.LoadingEndViewBinder;
import com.zz2020.ztbclient.utils.bean.LoadingItem;
import com.zz2020.ztbclient.utils.bean.LoadingViewBinder;
import com.zz2020.ztbclient.utils.bean.ProductDetail;
import com.zz2020.ztbclient.utils.bean.SubProductAdapter;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.widget.DialogHelper;
import com.zz2020.ztbclient.widget.RecyclerViewNoBugLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubProductsRefreshMultiActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final int REQUEST_CODE_PRODUCT_LIST = 40;
    private TextView titleView;
    private ImageView backButton;
    private String productId;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    private static final int START_PAGE = 1;
    protected boolean canLoadMore = false;// 标记是否可以加载更多数据
    protected boolean isLoading = false;// 标记是否正在加载数据
    protected MultiTypeAdapter adapter;
    @VisibleForTesting
    List<Object> items = new ArrayList<>();
    /**
     * Pages count from 1, and PAGE_SIZE (10) is sent with every request.
     */
    private int page = START_PAGE;//起始页
    private int PAGE_SIZE = 10;//每页显示数据数
    /**
     * Copied from HasMore in each successful reply. It starts true, so the first scroll to the
     * bottom asks for page 2.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_multi);
        setHeadVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_base_title);
        titleView.setText("子产品列表");
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        productId = getIntent().getStringExtra("productId");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        adapter.register(ProductDetail.class, new SubProductAdapter());
        adapter.register(LoadingItem.class, new LoadingViewBinder());
        adapter.register(LoadingEndItem.class, new LoadingEndViewBinder());
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this, RecyclerViewNoBugLinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // canLoadMore is cleared before loadMore runs, so repeated scroll callbacks do nothing
        // until a reply sets it true again.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    canLoadMore = false;
                    loadMore();
                }
            }
        });
        ZZApplication.getInstance().addActivity(this);
        DialogHelper.showCancelable(this, getString(R.string.text_load), false);
        request(REQUEST_CODE_PRODUCT_LIST);
    }

    /**
     * Posting to the layout's queue makes setRefreshing run on its UI thread after any pending
     * layout; hideRefreshing does the same.
     */
    public void showRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    public void hideRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Resetting page to START_PAGE makes onResult clear the old rows before adding the new ones.
     */
    @Override
    public void onRefresh() {
        if (!isLoading) {
            showRefreshing();
            page = START_PAGE;
            request(REQUEST_CODE_PRODUCT_LIST);
            isLoading = true;
        }
    }

    /**
     * When the last reply said HasMore false, an end footer is appended instead of sending a
     * request. Example: page 2 returns HasMore false, so the next scroll adds a LoadingEndItem and
     * page stays at 2.
     */
    public void loadMore() {
        if (!isLoading) {
            if (hasMore) {
                items.add(new LoadingItem());
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                isLoading = true;
                // page is incremented inside the delayed runnable, just before request, so
                // fetchData sees the new page; onError steps it back if that request fails.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        page++;
                        request(REQUEST_CODE_PRODUCT_LIST);
                    }
                }, 300);
            } else {
                items.add(new LoadingEndItem());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Only the product-list code fetches data, using the current page, PAGE_SIZE and productId;
     * other codes return null.
     */
    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        switch (requestCode) {

            case REQUEST_CODE_PRODUCT_LIST:
                return apiClient.getSubProducts(page, PAGE_SIZE, productId);
        }
        return null;
    }

    @Override
    public void onResult(int requestCode, Object data) {
        try {
            // Flags and the spinner are reset even when data is null. The loading dialog is
            // dismissed only after the null check.
            isLoading = false;
            canLoadMore = false;
            this.hideRefreshing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null)
            return;
        DialogHelper.dismiss();
        String str = (String) data;
        Logger.e("xxx", "getMsgResult=" + str);
        switch (requestCode) {
            case REQUEST_CODE_PRODUCT_LIST:
                try {
                    JSONObject jo = new JSONObject(str);
                    String result = jo.optString("result");
                    // For this endpoint "0" means success; any other result shows the reply's
                    // message in a toast.
                    if ("0".equals(result)) {
                        JSONObject joData = jo.getJSONObject("data");
                        JSONArray jsonArray = joData.getJSONArray("Products");
                        hasMore = joData.getBoolean("HasMore");
                        // Page 1 replaces the list, while later pages append to it.
                        if (page == START_PAGE) {
                            items.clear();
                        }
                        if (jsonArray.length() == 0) {
                            showNoMore();
                        } else {
                            // The LoadingItem footer added by loadMore is removed before new rows
                            // are added, so it does not remain between two pages.
                            if (items.size() > 1) {
                                if (items.get(items.size() - 1) instanceof LoadingItem) {
                                    items.remove(items.size() - 1);
                                }
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject product = jsonArray.getJSONObject(i);
                                ProductDetail bean = new ProductDetail();
                                // Any missing field throws a JSONException; the catch block below
                                // turns it into a default_err toast.
                                bean.setId(product.getString("Id"));
                                bean.setTitle(product.getString("Name"));
                                bean.setImage(product.getString("Icon"));
                                ArrayList<ProductDetail.PlatformItem> platformItems = new ArrayList<>();
                                JSONArray platforms = product.getJSONArray("Platforms");
                                for (int j = 0; j < platforms.length(); j++) {
                                    JSONObject platform = platforms.getJSONObject(j);
                                    ProductDetail.PlatformItem platformItem = new ProductDetail.PlatformItem();
                                    platformItem.setName(platform.getString("Name"));
                                    platformItem.setUrl(platform.getString("Icon"));
                                    platformItem.setCode(platform.getString("Code"));
                                    platformItems.add(platformItem);
                                }
                                bean.setPlatforms(platformItems);
                                bean.setRating(product.getString("Rank"));
                                bean.setDescription(product.getString("Note"));
                                items.add(bean);
                            }
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            // The scroll listener is re-enabled only after a non-empty page is
                            // shown.
                            canLoadMore = true;
                        }
                    } else {
                        Toast.makeText(this, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * After a page-1 failure canLoadMore stays false, so only pull-to-refresh retries. Example: if
     * page 3 fails, page goes back to 2 and the footer is removed, and the next scroll requests
     * page 3 again.
     */
    @Override
    public void onError(int requestCode, int errorCode, Object data) {
        try {
            isLoading = false;
            canLoadMore = false;
            if (page > START_PAGE) {
                // A failed next page: its footer goes and the page steps back, so scrolling asks again.
                page--;
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
                canLoadMore = true;
            }
            this.hideRefreshing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogHelper.dismiss();
    }

    /**
     * Replaces a trailing LoadingItem with a LoadingEndItem when the list holds more than one
     * entry. With an empty list it only refreshes the adapter, so a first page with no products
     * shows an empty list.
     */
    public void showNoMore() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingItem) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndItem());
                adapter.notifyDataSetChanged();
            }
        } else if (items.size() == 0) {
            adapter.notifyDataSetChanged();
        }
        canLoadMore = false;
    }
}
