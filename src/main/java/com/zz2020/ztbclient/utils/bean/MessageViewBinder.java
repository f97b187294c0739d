/*
 * Binds a MessageItem to an item_msg row that shows its title and time, and makes the row open
 * MessageDetailActivity for that message. Each bind replaces the row's click listener, so a
 * recycled holder opens the message it currently shows.
 */
package com.zz2020.ztbclient.utils.bean;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.activity.MessageDetailActivity;
import com.zz2020.ztbclient.adapter.multitype.ItemViewBinder;

public class MessageViewBinder extends ItemViewBinder<MessageItem, MessageViewBinder.MessageViewHolder> {

    @NonNull
    @Override
    protected MessageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new MessageViewHolder(inflater.inflate(R.layout.item_msg, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull MessageViewHolder holder, @NonNull final MessageItem item) {
        final Context context = holder.itemView.getContext();
        View itemView = holder.itemView;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the message id under the extra key "msgId"; it is
                // started from the row view's own context, captured when the row was bound.
                Intent intent = new Intent(context, MessageDetailActivity.class);
                intent.putExtra("msgId", item.getId());
                context.startActivity(intent);
            }
        });
        holder.titleView.setText(item.getTitle());
        // The time string is shown as given, with no formatting.
        holder.timeView.setText(item.getTime());
    }

    /**
     * Holds the title and time views, found once from tv_title_name and tv_time.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView titleView;
        @NonNull
        private final TextView timeView;

        MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title_name);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }
}
