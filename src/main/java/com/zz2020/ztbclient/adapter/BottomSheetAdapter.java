package com.zz2020.ztbclient.adapter;

import com.zz2020.ztbclient.utils.bean.LabeledItem;

import java.util.List;

/**
 * Pick list of mini programs in a bottom sheet: one row per item, showing its name (type).
 */
public class BottomSheetAdapter extends BottomSheetListAdapter<LabeledItem> {

    public BottomSheetAdapter(List<LabeledItem> data) {
        super(data);
    }

    @Override
    protected CharSequence label(LabeledItem item) {
        return item.getType();
    }
}
