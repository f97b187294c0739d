/*
 * Shows a list of items in a RecyclerView, one row per item, with the row text supplied by a
 * subclass through label. setData swaps the whole list and redraws every row, and a tap on a row
 * is forwarded as a position to the listener, if one has been set.
 */
package com.zz2020.ztbclient.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zz2020.ztbclient.R;

import java.util.List;

/**
 * Pick list in a bottom sheet: one row per item, showing its label.
 */
public abstract class BottomSheetListAdapter<T> extends RecyclerView.Adapter<BottomSheetListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; it must be non-null before the list is laid out, since
     * getItemCount reads its size.
     */
    private List<T> data;
    private OnItemClickListener onItemClickListener;

    protected BottomSheetListAdapter(List<T> data) {
        this.data = data;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the row gets the parent's layout params while
        // RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.name.setText(label(data.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Reads the position at tap time rather than the one bound here, so the index
                    // stays right after rows move; it is RecyclerView.NO_POSITION (-1) while the
                    // row is being removed.
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Text for one row; each subclass chooses which field of T to show.
     */
    protected abstract CharSequence label(T item);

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
