/*
 * Binds a MessageTitleItem to an item_msg_title row and shows its title in the tv_title_name text
 * view, the same view id a message row uses in MessageViewBinder.
 */
package com.zz2020.ztbclient.utils.bean;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.adapter.multitype.ItemViewBinder;

public class MessageTitleViewBinder extends ItemViewBinder<MessageTitleItem, MessageTitleViewBinder.MessageTitleViewHolder> {

    @NonNull
    @Override
    protected MessageTitleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new MessageTitleViewHolder(inflater.inflate(R.layout.item_msg_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull MessageTitleViewHolder holder, @NonNull final MessageTitleItem MessageTitleItem) {
        View itemView = holder.itemView;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // A null title leaves the text view empty, since TextView.setText treats null as empty
        // text.
        holder.titleView.setText(MessageTitleItem.getTitle());
    }

    static class MessageTitleViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView titleView;

        MessageTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title_name);
        }
    }
}
