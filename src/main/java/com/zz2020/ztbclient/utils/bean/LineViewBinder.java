/*
 * Renders each LineItem as a static item_line view; binding does nothing because the item carries
 * no data and the row has no per-item content.
 */
package com.zz2020.ztbclient.utils.bean;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.adapter.multitype.ItemViewBinder;

public class LineViewBinder extends ItemViewBinder<LineItem, LineViewBinder.LineViewHolder> {

    @NonNull
    @Override
    protected LineViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflating against the parent with attachToRoot false gives the view the parent's layout
        // params and leaves attaching it to the RecyclerView.
        View view = inflater.inflate(R.layout.item_line, parent, false);
        return new LineViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull LineViewHolder holder, @NonNull LineItem lineItem) {
    }

    class LineViewHolder extends RecyclerView.ViewHolder {
        LineViewHolder(View itemView) {
            super(itemView);
        }
    }
}
