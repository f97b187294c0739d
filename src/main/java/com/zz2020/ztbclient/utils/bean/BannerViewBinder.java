/*
 * Binds a ProductList to one row holding an auto-scrolling image banner, with one page per
 * product. Each bind sizes the banner to the screen width at a fixed image ratio, collects the
 * product icons, and starts the banner with Glide-backed loading, a five-second interval and a
 * depth-page transition. It then installs a click handler that may open a web page for the tapped
 * product.
 */
package com.zz2020.ztbclient.utils.bean;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.activity.ProgressWebActivity;
import com.zz2020.ztbclient.adapter.multitype.ItemViewBinder;
import com.zz2020.ztbclient.widget.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerViewBinder extends ItemViewBinder<ProductList, BannerViewBinder.BannerViewHolder> {

    @NonNull
    @Override
    protected BannerViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new BannerViewHolder(inflater.inflate(R.layout.item_banner, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final BannerViewHolder holder, @NonNull final ProductList productList) {
        final Context context = holder.itemView.getContext();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthScreen = dm.widthPixels;
        //固定尺寸
        int imageWidth = 809;
        int imageHeight = 417;
        // Height keeps the 809:417 ratio using integer division; for example, a 1080 px wide
        // screen gives 1080 * 417 / 809 = 556 px.
        int bannerHeight = widthScreen * imageHeight / imageWidth;
        // Width fills the parent, and the height from the layout is replaced by the computed value
        // on every bind.
        holder.banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
        //设置图片加载器
        holder.banner.setImageLoader(new GlideImageLoader());
        //设置轮播间隔时间
        holder.banner.setDelayTime(5000);
        List<String> lists = new ArrayList<>();
        List<String> bannerString = new ArrayList<>();
        // Icons are collected in product order, so banner position i points at product i; the
        // click handler below relies on this when it indexes getProducts().
        for (ProductList.ProductItem productInfo : productList.getProducts()) {
            bannerString.add(productInfo.getIcon());
            // Names that are null, the literal text "null", or only whitespace are stored as an
            // empty string.
            String name = productInfo.getName();
            if (name == null || "null".equals(name) || "".equals(name.trim())) {
                name = "";
            }
            lists.add(name);
        }
        boolean show = false;
        for (String list : lists) {
            if (!TextUtils.isEmpty(list)) {
                show = true;
            }
        }
        //设置banner动画效果
        holder.banner.setBannerAnimation(Transformer.DepthPage);
        //设置图片集合
        holder.banner.setImages(bannerString)
                .setImageLoader(new GlideImageLoader())
                .start();
        //设置点击事件
        holder.banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Only products whose status is "1" react to a tap; the product name and its
                // remark, used as the url, are passed to ProgressWebActivity.launch with the row's
                // context.
                if ("1".equals(productList.getProducts().get(position).getStatus())) {
                    String name = productList.getProducts().get(position).getName();
                    String url = productList.getProducts().get(position).getRemark();
                    ProgressWebActivity.launch(context, name, url);
                }
            }
        });
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final Banner banner;

        BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
        }
    }

}
