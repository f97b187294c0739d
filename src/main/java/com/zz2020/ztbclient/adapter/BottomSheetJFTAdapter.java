package com.zz2020.ztbclient.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.utils.bean.Notice;

import java.util.List;

/**
 * Pick list of Douyin accounts in a bottom sheet: one row per account, showing its nickname (title).
 */
public class BottomSheetJFTAdapter extends RecyclerView.Adapter<BottomSheetJFTAdapter.ViewHolder> {

    private List<Notice> data;
    private OnItemClickListener onItemClickListener;

    public BottomSheetJFTAdapter(List<Notice> data) {
        this.data = data;
    }

    public void setData(List<Notice> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.name.setText(data.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_bottom_sheet_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onClose();
    }
}
