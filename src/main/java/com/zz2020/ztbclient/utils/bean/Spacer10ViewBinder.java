/*
 * Renders a SpacerItem as the item_white10 spacer row; there is no data to bind, so
 * onBindViewHolder is empty.
 */
package com.zz2020.ztbclient.utils.bean;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.adapter.multitype.ItemViewBinder;

public class Spacer10ViewBinder extends ItemViewBinder<SpacerItem, Spacer10ViewBinder.Spacer10ViewHolder> {

    @NonNull
    @Override
    protected Spacer10ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Shares SpacerItem with SpacerViewBinder and differs only in the layout it inflates.
        View view = inflater.inflate(R.layout.item_white10, parent, false);
        return new Spacer10ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull Spacer10ViewHolder holder, @NonNull SpacerItem SpacerItem) {
    }

    /**
     * Holder only wraps the inflated view, with no child views to look up.
     */
    class Spacer10ViewHolder extends RecyclerView.ViewHolder {
        Spacer10ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
