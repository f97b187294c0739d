/*
 * Renders a LoadingItem as an item_loading row and tints its indeterminate ProgressBar with the
 * splash_bg color on every bind. Older platforms get the tint through DrawableCompat, and newer
 * ones through a color filter on the drawable.
 */
package com.zz2020.ztbclient.utils.bean;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.adapter.multitype.ItemViewBinder;

public class LoadingViewBinder extends ItemViewBinder<LoadingItem, LoadingViewBinder.LoadingViewHolder> {

    @NonNull
    @Override
    protected LoadingViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_loading, parent, false);
        return new LoadingViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull LoadingViewHolder holder, @NonNull LoadingItem item) {
        Context context = holder.itemView.getContext();
        // Below Lollipop, the tint is applied through a DrawableCompat wrapper of the bar's
        // drawable, which is then unwrapped and set back on the bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapDrawable = DrawableCompat.wrap(holder.progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(R.color.splash_bg));
            holder.progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            // SRC_IN keeps the drawable's shape and alpha and replaces its color with splash_bg.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.splash_bg), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The progress bar is found once, when the holder is created, from the progress_footer id, so
     * each bind reuses it.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_footer);
        }
    }
}
