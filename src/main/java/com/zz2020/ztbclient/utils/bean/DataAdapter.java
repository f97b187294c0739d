/*
 * Binds DataItem rows to the item_data_item layout inside a RecyclerView. Both BaseItemBinder
 * hooks cast their arguments and forward to createViewHolder and bindItem, so any list that uses
 * this binder must route only DataItem objects to it. DataViewHolder looks up its five views once
 * when a row is created. bindItem then fills them on every bind with the title, the formatted
 * amount, the payment count, the name and a logo loaded by Glide.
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
import com.zz2020.ztbclient.adapter.multitype.BaseItemBinder;
import com.zz2020.ztbclient.utils.common.StringUtils;

public class DataAdapter extends BaseItemBinder{
    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder( @NonNull LayoutInflater inflater,  @NonNull ViewGroup parent) {
        // Inflating with attachToRoot false lets the parent supply layout params while
        // RecyclerView attaches the view itself.
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder,  @NonNull Object item) {
        // Both casts throw ClassCastException if an item of another type is routed to this binder.
        bindItem((DataViewHolder) holder, (DataItem) item);
    }

    @NonNull
    protected DataViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new DataViewHolder(inflater.inflate(R.layout.item_data_item, parent, false));
    }

    protected void bindItem(@NonNull DataViewHolder holder, @NonNull final DataItem item) {
        final Context context = holder.itemView.getContext();

        holder.title.setText(item.getTitle());
        // getAmount must hold numeric text: null makes Double.parseDouble throw
        // NullPointerException, and other text throws NumberFormatException. The formatted value
        // then gets the 元 suffix.
        holder.money.setText(StringUtils.formatMoney(Double.parseDouble(item.getAmount()))+"元");
        // The count is placed unparsed between the two literals, so a count of "5" reads 总支付5次 and
        // a null count reads 总支付null次.
        holder.count.setText("总支付"+item.getCount()+"次");
        holder.name.setText(item.getName());

        Glide.with(context).load(item.getLogo()).into(holder.logo);

    }

    static class DataViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView title;
        @NonNull
        private final TextView money;
        @NonNull
        private final TextView count;
        @NonNull
        private final TextView name;
        @NonNull
        private final ImageView logo;

        DataViewHolder(@NonNull View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);
            this.money = (TextView) itemView.findViewById(R.id.tv_money);
            this.count = (TextView) itemView.findViewById(R.id.tv_number);
            this.name = (TextView) itemView.findViewById(R.id.tv_name);
            this.logo = (ImageView) itemView.findViewById(R.id.iv_logo);
        }
    }


}
