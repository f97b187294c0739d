/*
 * Renders a SpacerItem as the item_white spacer row, a static view with no per-item data, so
 * binding leaves it untouched.
 */
package com.zz2020.ztbclient.utils.bean;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.adapter.multitype.ItemViewBinder;

public class SpacerViewBinder extends ItemViewBinder<SpacerItem, SpacerViewBinder.SpacerViewHolder> {

    @NonNull
    @Override
    protected SpacerViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The view is created unattached with the parent's layout params; the RecyclerView adds it
        // to the list itself.
        View view = inflater.inflate(R.layout.item_white, parent, false);
        return new SpacerViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull SpacerViewHolder holder, @NonNull SpacerItem lineItem) {
    }

    class SpacerViewHolder extends RecyclerView.ViewHolder {
        SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
