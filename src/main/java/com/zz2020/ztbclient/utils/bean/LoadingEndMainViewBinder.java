/*
 * Renders a LoadingEndItem as the item_loading_end_main_bg view, a static row with no per-item
 * data, so binding leaves the view as inflated.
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
 * LoadingEndMainViewBinder
 * item_loading_end_main_bg
 */
public class LoadingEndMainViewBinder extends ItemViewBinder<LoadingEndItem, LoadingEndMainViewBinder.LoadingEndMainViewHolder> {

    @NonNull
    @Override
    protected LoadingEndMainViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated against the parent without attaching, so the row takes the parent's layout
        // params and the RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.item_loading_end_main_bg, parent, false);
        return new LoadingEndMainViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull LoadingEndMainViewHolder holder, @NonNull LoadingEndItem loadingEndItem) {
    }

    /**
     * Holder only wraps the inflated view; it has no child views to look up.
     */
    class LoadingEndMainViewHolder extends RecyclerView.ViewHolder {
        LoadingEndMainViewHolder(View itemView) {
            super(itemView);
        }
    }
}
