package com.zz2020.ztbclient.adapter.multitype;

import android.support.v7.widget.RecyclerView;

/**
 * Binder taking any item and any holder; subclasses cast both to their own types.
 */
public abstract class BaseItemBinder extends ItemViewBinder<Object, RecyclerView.ViewHolder> {
}
