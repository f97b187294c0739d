/*
 * Shows the home screen: a banner carousel built from request 8 and a paged product list from
 * request 9, shown in a RecyclerView whose MultiTypeAdapter renders products, a loading footer and
 * an end footer. onCreate wires the views and sends both requests; fetchData turns each request
 * code into an apiClient call, and onResult or onError parses the reply or rolls the paging state
 * back. Pull-to-refresh (onRefresh) and scroll-to-end (loadMore) share the page counter, the items
 * list and the isRequesting and isLoadingMore flags. These flags keep a refresh or load-more from
 * starting while another list request is in flight, and arm the next load only after a page
 * arrives.
 */
package com.zz2020.ztbclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.adapter.multitype.MultiTypeAdapter;
import com.zz2020.ztbclient.adapter.multitype.OnLoadMoreListener;
import com.zz2020.ztbclient.utils.bean.AppInfoResult;
import com.zz2020.ztbclient.utils.bean.LoadingEndItem;
import com.zz2020.ztbclient.utils.bean.LoadingEndViewBinder;
import com.zz2020.ztbclient.utils.bean.LoadingItem;
import com.zz2020.ztbclient.utils.bean.LoadingViewBinder;
import com.zz2020.ztbclient.utils.bean.ProductAdapter;
import com.zz2020.ztbclient.utils.bean.ProductList;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.common.ScreenUtils;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.widget.DialogHelper;
import com.zz2020.ztbclient.widget.GlideImageLoader;
import com.zz2020.ztbclient.widget.RecyclerViewNoBugLinearLayoutManager;
import com.zz2020.ztbclient.widget.SpreadQrDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页：轮播图与产品列表，支持下拉刷新和上滑加载更多
 */
public class HomeRefreshMultiActivity extends BaseActivity implements  SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
    private ImageView douyinIcon;
    private View myDouyinLayout;
    private ImageView teamIcon;
    private View myTeamLayout;
    private ImageView messageIcon;
    private View myMessageLayout;
    private Banner banner;
    private View myAddLayout;
    /**
     * Product id from the last promote tap; fetchData sends it with request 17.
     */
    private String selectedId;
    private View inviteLayout;
    /**
     * Binder for AppInfoResult rows; its promote callback opens the spread QR dialog for the
     * tapped product.
     */
    private ProductAdapter productBinder;

    /**
     * 底部加载更多开关：列表加载成功后置为true，触发加载或请求结束时置为false
     */
    protected boolean isLoadingMore = false;
    /**
     * Guards the product list request. It is set with request(9) in onRefresh and loadMore,
     * and cleared in onResult or onError. While it is true, new refresh or load-more calls are
     * dropped.
     */
    protected boolean isRequesting = false;//防止请求加载太快

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;

    /**
     * Backing list handed to the adapter with setItems; it mixes AppInfoResult rows with
     * LoadingItem and LoadingEndItem footers appended at the end, and a first-page result clears
     * it.
     */
    @VisibleForTesting
    List<Object> items = new ArrayList<>();

    private static final int FIRST_PAGE = 1;

    /**
     * The 1-based page sent with pageSize to getProducts. onRefresh resets it to FIRST_PAGE, and
     * loadMore's delayed task adds one to it, which a failed load-more takes back.
     */
    private int page = FIRST_PAGE;
    /**
     * Number of products asked for per page; with 10, page 3 covers the 21st to 30th product.
     */
    private int pageSize = 10;
    /**
     * Copied from data.HasMore of the latest product page; once false, loadMore appends an end
     * footer instead of requesting.
     */
    private boolean hasMore = true;

    /**
     * Binds the views and click targets, registers one binder per row class, links scrolling and
     * the app bar to loading, and starts the first banner and list requests behind a loading
     * dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi);
        setHeadVisibility(View.GONE);


        banner = (Banner) findViewById(R.id.banner);

        douyinIcon = (ImageView) findViewById(R.id.iv_my_douyin);
        douyinIcon.setOnClickListener(this);
        myDouyinLayout = findViewById(R.id.rl_my_douyin);
        myDouyinLayout.setOnClickListener(this);
        teamIcon = (ImageView) findViewById(R.id.iv_my_team);
        teamIcon.setOnClickListener(this);
        myTeamLayout = findViewById(R.id.rl_my_team);
        myTeamLayout.setOnClickListener(this);
        messageIcon = (ImageView) findViewById(R.id.iv_my_message);
        messageIcon.setOnClickListener(this);
        myMessageLayout = findViewById(R.id.rl_my_message);
        myMessageLayout.setOnClickListener(this);

        myAddLayout = findViewById(R.id.rl_my_add);
        myAddLayout.setOnClickListener(this);
        inviteLayout = findViewById(R.id.rl_invisit);
        inviteLayout.setOnClickListener(this);


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();

        productBinder = new ProductAdapter();

        // Keeps the tapped product's id in selectedId, then shows a SpreadQrDialog for that id.
        productBinder.setPromoteListener(new ProductAdapter.PromoteListener() {
            @Override
            public void onPromote(String id) {
                selectedId = id;
                SpreadQrDialog dialog = new SpreadQrDialog(HomeRefreshMultiActivity.this, selectedId);
                dialog.setListener(new SpreadQrDialog.OnSpreadQrListener() {
                    @Override
                    public void onSpreadResult(String result) {

                    }
                });
                dialog.show();
            }
        });

        // The adapter picks a binder by the item's class, so each object put in items must be one
        // of these three types.
        adapter.register(AppInfoResult.class, productBinder);
        adapter.register(LoadingItem.class, new LoadingViewBinder());
        adapter.register(LoadingEndItem.class, new LoadingEndViewBinder());
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this, RecyclerViewNoBugLinearLayoutManager.VERTICAL, false));//ListView样式layoutManager
        recyclerView.setAdapter(adapter);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        // Scrolling near the end can fire onLoadMore many times; clearing isLoadingMore before
        // calling loadMore lets only the first call through until a new page arms it again.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Request more data.
                if (isLoadingMore) {
                    isLoadingMore = false;
                    loadMore();
                }
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //AppBarLayout完全展开时才允许下拉刷新
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        ZZApplication.getInstance().addActivity(HomeRefreshMultiActivity.this);

        // The dialog is dismissed in onResult when the result is not null, or in onError.
        DialogHelper.showCancelable(this, getString(R.string.text_load), false);
        request(8);//轮播图
        request(9);//列表

    }

    /**
     * 开始刷新：显示刷新动画
     */
    public void startRefreshing() {
        // Posting defers setRefreshing to the view's message queue, so the spinner changes on the
        // UI thread after any pending layout.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }
    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }
    /**
     * fetchData reads page when request 9 runs, so page is reset to 1 here, and the later
     * first-page result clears items before adding rows.
     */
    @Override
    public void onRefresh() {
        //下拉刷新 重新获取第一页
        if (!isRequesting) {
            startRefreshing();
            page = FIRST_PAGE;
            request(9);
            isRequesting = true;
        }
    }
    /**
     * 上滑加载更多数据
     */
    public void loadMore() {
        // Does nothing while a list request is in flight, so a load-more during a refresh or an
        // earlier load-more is dropped rather than queued.
        if (!isRequesting) {
            if (hasMore) {
                // The loading footer shows at once, during the 300 ms delay. isRequesting is set
                // now, so a refresh in that time is dropped.
                items.add(new LoadingItem());
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                isRequesting = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is raised only when the delayed request goes out, so fetchData asks
                        // for the next page; onError lowers it again if that request fails.
                        // Example: after page 2 has loaded, this asks for page 3.
                        page = page + 1;
                        request(9);
                    }
                }, 300);
            } else {
                // With no more pages an end footer is appended and shown; no request is made and
                // isRequesting stays false.
                items.add(new LoadingEndItem());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 点击跳转动作
     */
    @Override
    public void onClick(View v) {
        // Each icon and its surrounding layout share one case, so a tap on either opens the same
        // screen.
        switch (v.getId()) {
            case R.id.iv_my_douyin:
            case R.id.rl_my_douyin:
                startActivity(new Intent(HomeRefreshMultiActivity.this, MyDouYinRefreshMultiActivity.class));
                break;

            case R.id.iv_my_team:
            case R.id.rl_my_team:
                  startActivity(new Intent(HomeRefreshMultiActivity.this, TeamRefreshMultiActivity.class));

                break;
            case R.id.iv_my_message:
            case R.id.rl_my_message:
                startActivity(new Intent(HomeRefreshMultiActivity.this,  MessageRefreshMultiActivity.class));
                break;
            case R.id.rl_invisit://邀请
                startActivity(new Intent(HomeRefreshMultiActivity.this,  InviteActivity.class));
                break;
            // The add entry opens InviteActivity, the same screen as the invite entry.
            case R.id.rl_my_add://新增
                startActivity(new Intent(HomeRefreshMultiActivity.this,  InviteActivity.class));
                break;
        }
    }
    //轮播图
    private void showBanners(final ProductList productList) {

        // The banner height keeps a 135:400 ratio to the screen width less 20dp; for example,
        // 1080px wide with 20dp as 60px gives (1080 - 60) * 135 / 400 = 344px after integer
        // division.
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int width = (dm.widthPixels - ScreenUtils.dpToPx(20.0F));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width * 135 / 400);
        banner.setLayoutParams(lp);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置轮播要显示的标题和图片对应

        List<String> titles = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (ProductList.ProductItem productItem : productList.getProducts()) {
            urls.add(productItem.getIcon());
            String titleString = productItem.getName();
            // A null name, the literal text null, or a blank name all become an empty title.
            if (titleString == null || "null".equals(titleString) || "".equals(titleString.trim())) {
                titleString = "";
            }
            titles.add(titleString);
        }
        boolean hasTitle = false;
        for (String title : titles) {
            if (!TextUtils.isEmpty(title)) {
                hasTitle = true;
                break;
            }
        }

        // Each url in order becomes one slide, so a slide's position matches its index in
        // productList for the click handler below.
        banner.setImages(urls).setImageLoader(new GlideImageLoader()).start();
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The Target value copied into status picks the action: "0" opens the Title and
                // Url in ProgressWebActivity; any other value must parse as a number, where above
                // zero (say "2") opens ArticleActivity with the item's id and zero or below opens
                // nothing.
                if ("0".equals(productList.getProducts().get(position).getStatus())) {
                    ProgressWebActivity.launch(HomeRefreshMultiActivity.this, productList.getProducts().get(position).getName(), productList.getProducts().get(position).getRemark());
                } else if (Double.parseDouble(productList.getProducts().get(position).getStatus()) > 0) {
                    Intent intent = new Intent(HomeRefreshMultiActivity.this, ArticleActivity.class);
                    intent.putExtra("id", productList.getProducts().get(position).getId());
                    startActivity(intent);
                }
            }
        });

    }
    //请求
    @Override
    public Object fetchData(int what, String type) throws RequestException {
        // Maps a request code to its apiClient call: 8 gets banners, 9 gets the product page at
        // the current page and pageSize, 17 gets spread data for selectedId; any other code yields
        // null.
        switch (what) {
            case 8://轮播图
                return apiClient.getBanners();
            case 9://产品列表
                return apiClient.getHomeProducts(page, pageSize);
            case 17://推广二维码
                return apiClient.getSpread(selectedId);
        }
        return null;
    }
    //刷新
    @Override
    public void onResult(int whichRequest, Object result) {
        //请求结束，停止刷新
        try {
            // A product page result clears both flags (a banner result leaves them). Loading more
            // is armed again only by a product page that has items.
            if (whichRequest == 9) {
                isRequesting = false;
                isLoadingMore = false;
            }
            // Stops the refresh spinner after every result, including banner and spread replies.
            stopRefreshing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result returns before DialogHelper.dismiss, so the loading dialog stays up in
        // that case.
        if (result == null) return;
        DialogHelper.dismiss();
        // Every reply body is handled as a JSON string.
        String getMsgResult = (String) result;
        Logger.e("xxx", "getMsgResult=" + getMsgResult);
        switch (whichRequest) {
            case 17:

                try {
                    JSONObject object = new JSONObject(getMsgResult);
                    if ("0".equals(object.getString("result"))) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:

                try {
                    JSONObject object = new JSONObject(getMsgResult);
                    // Only a result of "0" builds banners; a missing key in any entry throws, is
                    // caught and logged, and no banner is shown.
                    if ("0".equals(object.getString("result"))) {
                        ProductList productList = new ProductList();
                        List<ProductList.ProductItem> productItems = new ArrayList<>();
                        JSONArray bannerarray  = object.getJSONArray("data");
                        for(int i=0;i<bannerarray .length();i++){
                            JSONObject banneritem  = bannerarray.getJSONObject(i);
                            ProductList.ProductItem item = new ProductList.ProductItem();
                            // Banner fields are stored in ProductItem slots: Target goes into
                            // status and Url into remark, which the banner click handler reads
                            // back.
                            item.setId(banneritem.getString("Id") );
                            item.setIcon(banneritem.getString("Image"));
                            item.setStatus(banneritem.getString("Target"));
                            item.setName(banneritem.getString("Title"));
                            item.setRemark(banneritem.getString("Url"));

                            productItems.add(item);
                        }
                        productList.setProducts(productItems);

                        showBanners(productList);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:

                try {
                    JSONObject object = new JSONObject(getMsgResult);
                    // optString turns a missing result into an empty string, so such a reply falls
                    // to the else branch.
                    if ("0".equals(object.optString("result"))) {
                        {
                            JSONArray jsonArray = object.getJSONObject("data").getJSONArray("Products");
                            // hasMore is taken from every successful page, even an empty one, and
                            // decides what the next loadMore does.
                            hasMore = object.getJSONObject("data").getBoolean("HasMore");
                            // Only a first-page reply, from onCreate or a refresh, replaces the
                            // list; later pages are appended.
                            if (page == FIRST_PAGE) {
                                items.clear();
                            }
                            // An empty page leaves isLoadingMore false, since it is set true only
                            // after rows are added below.
                            if (jsonArray.length() == 0) {
                                showNoMoreFooter();
                            } else {
                                // Drops the trailing LoadingItem that loadMore added. Example: 10
                                // rows plus the footer is 11 entries; removing it leaves 10, and
                                // 10 new rows make 20.
                                if (items.size() > 1) {
                                    if (items.get(items.size() - 1) instanceof LoadingItem) {
                                        items.remove(items.size() - 1);
                                    }
                                }

                                // Any missing key in a product, platform or sub-product throws, so
                                // the catch shows default_err and isLoadingMore is not armed
                                // again.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    AppInfoResult item = new AppInfoResult();
                                    item.setId(jsonObject.getString("Id"));
                                    item.setName(jsonObject.getString("Name"));
                                    item.setIcon(jsonObject.getString("Icon"));
                                    JSONArray platformsArray = jsonObject.getJSONArray("Platforms");
                                    ArrayList<AppInfoResult.Platform> platforms = new ArrayList<>();
                                    for(int j = 0; j < platformsArray.length(); j++) {
                                        JSONObject jo = platformsArray.getJSONObject(j);
                                        AppInfoResult.Platform platform = new AppInfoResult.Platform();
                                        platform.setName(jo.getString("Name"));
                                        platform.setIcon(jo.getString("Icon"));
                                        platform.setCode(jo.getString("Code"));
                                        platforms.add(platform);
                                    }
                                    item.setPlatforms(platforms);

                                    item.setRank(jsonObject.getString("Rank"));
                                    item.setBilling(jsonObject.getString("Billing"));
                                    item.setPrice(jsonObject.getString("Price"));
                                    item.setCpmPrice(jsonObject.getString("CpmPrice"));
                                    item.setNote(jsonObject.getString("Note"));
                                    item.setState(jsonObject.getString("State"));

                                    List<AppInfoResult.AppItem> appItems = new ArrayList<>();
                                    JSONArray subProducts = jsonObject.getJSONArray("SubProducts");
                                    for(int k = 0; k < subProducts.length(); k++) {
                                        JSONObject subObject = subProducts.getJSONObject(k);
                                        AppInfoResult.AppItem appItem = new AppInfoResult.AppItem();
                                        appItem.setId(subObject.getString("Id"));
                                        appItem.setName(subObject.getString("Name"));
                                        appItem.setIcon(subObject.getString("Icon"));
                                        appItem.setRank(subObject.getString("Rank"));
                                        appItem.setPrice(subObject.getString("Price"));
                                        appItem.setCpmPrice(subObject.getString("CpmPrice"));
                                        appItem.setBilling(subObject.getString("Billing"));
                                        appItem.setNote(subObject.getString("Note"));
                                        appItems.add(appItem);
                                    }
                                    item.setSubProducts(appItems);

                                    items.add(item);
                                }

                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                                // Arms scroll loading again only now that new rows are on screen.
                                isLoadingMore = true;
                            }
                        }
                    } else {
                        // A result other than "0" shows the server's message; if message is
                        // absent, the JSONException is caught and default_err shows instead.
                        Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int what, int responseCode, Object result) {
        try {
            // Only a failed list request touches the paging state; banner or spread failures just
            // stop the spinner and dismiss the dialog.
            if (what == 9) {
                isRequesting = false;
                isLoadingMore = false;
                if (page > FIRST_PAGE) {
                    // A failed next page: its footer goes and the page steps back, so scrolling asks again.
                    page--;
                    // The last entry is the LoadingItem that loadMore added before raising page,
                    // so removing it returns the list to its state before the attempt.
                    items.remove(items.size() - 1);
                    adapter.notifyDataSetChanged();
                    isLoadingMore = true;
                }
            }
            stopRefreshing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogHelper.dismiss();
    }

    /**
     * Replaces a trailing LoadingItem with a LoadingEndItem, or, on an empty list, refreshes the
     * view so the cleared rows disappear; a list of one entry, or one not ending in a LoadingItem,
     * is left as it is.
     */
    public void showNoMoreFooter() {
        if(items.size() > 1) {
            if(items.get(items.size() - 1) instanceof LoadingItem) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndItem());
                adapter.notifyDataSetChanged();
            }
        } else if(items.size() == 0) {
            adapter.notifyDataSetChanged();
        }
        // Disarms scroll loading in every case, since the latest page had no rows.
        isLoadingMore = false;
    }

}
