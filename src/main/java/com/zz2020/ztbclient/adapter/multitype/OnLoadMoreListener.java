package com.zz2020.ztbclient.adapter.multitype;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore whenever a scroll or layout leaves the last item of the list visible.
 * Callers keep their own flag so that one page triggers one load.
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int itemCount = layoutManager.getItemCount();
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (itemCount > 0 && lastVisible == itemCount - 1) {
                onLoadMore();
            }
        }
    }

    public abstract void onLoadMore();
}
