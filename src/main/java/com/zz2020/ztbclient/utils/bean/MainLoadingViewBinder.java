/*
 * Renders a LoadingItem as the item_loading_main_bg row, a static view that needs no data, so
 * binding changes nothing; unlike LoadingViewBinder, it applies no tint.
 */
package com.zz2020.ztbclient.utils.bean;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.adapter.multitype.ItemViewBinder;

/**
 * MainLoadingViewBinder
 * item_loading_main_bg
 */
public class MainLoadingViewBinder extends ItemViewBinder<LoadingItem, MainLoadingViewBinder.MainLoadingViewHolder> {

    @NonNull
    @Override
    protected MainLoadingViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated with the parent for layout params but not attached; the RecyclerView attaches
        // the returned holder's view.
        View view = inflater.inflate(R.layout.item_loading_main_bg, parent, false);
        return new MainLoadingViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull MainLoadingViewHolder holder, @NonNull LoadingItem loadingItem) {
    }

    class MainLoadingViewHolder extends RecyclerView.ViewHolder {

        MainLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
