/*
 * Binds a GridItem to a grid_item cell by loading the item's image with Glide and showing its
 * title. A SingleClickListener is set on the whole cell on each bind, which replaces the one from
 * any earlier bind of a recycled holder.
 */
package com.zz2020.ztbclient.utils.bean;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.adapter.multitype.ItemViewBinder;
import com.zz2020.ztbclient.utils.common.SingleClickListener;

public class GridViewBinder extends ItemViewBinder<GridItem, GridViewBinder.GridViewHolder> {

    @NonNull
    @Override
    protected GridViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new GridViewHolder(inflater.inflate(R.layout.grid_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final GridViewHolder holder, @NonNull final GridItem gridItem) {
        Context context = holder.itemView.getContext();
        holder.itemView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                gridItem.getState().equals("1");
            }
        });
        // Loading through the application context keeps the request independent of the hosting
        // activity's lifecycle, and into() on a recycled image view replaces any earlier request
        // still aimed at it.
        Glide
                .with(context.getApplicationContext())
                .load(gridItem.getImageUrl())
                .crossFade()//渐变
                .error(R.drawable.default_banner)//加载失败时显示的图片
                .into(holder.imageView);
        holder.titleView.setText(gridItem.getTitle());
    }

    /**
     * Holds the cell's title and image views, looked up once per inflated view so that later binds
     * do not search the hierarchy again.
     */
    static class GridViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView titleView;
        @NonNull
        private final ImageView imageView;

        GridViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item);
            imageView = itemView.findViewById(R.id.iv_item);
        }
    }
}
