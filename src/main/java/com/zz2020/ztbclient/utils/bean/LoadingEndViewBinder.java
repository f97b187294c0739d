/*
 * Renders a LoadingEndItem as the plain item_loading_end row; the row has no per-item content, so
 * onBindViewHolder leaves it as inflated.
 */
package com.zz2020.ztbclient.utils.bean;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.adapter.multitype.ItemViewBinder;

public class LoadingEndViewBinder extends ItemViewBinder<LoadingEndItem, LoadingEndViewBinder.LoadingEndViewHolder> {

    @NonNull
    @Override
    protected LoadingEndViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Created unattached with the parent's layout params; the RecyclerView adds the view
        // itself.
        View view = inflater.inflate(R.layout.item_loading_end, parent, false);
        return new LoadingEndViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull LoadingEndViewHolder holder, @NonNull LoadingEndItem loadingEndItem) {
    }

    /**
     * Holder only wraps the view; there are no child views to look up.
     */
    class LoadingEndViewHolder extends RecyclerView.ViewHolder {
        LoadingEndViewHolder(View itemView) {
            super(itemView);
        }
    }
}
