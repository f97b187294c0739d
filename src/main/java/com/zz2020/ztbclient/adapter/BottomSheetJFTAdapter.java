package com.zz2020.ztbclient.adapter;

import com.zz2020.ztbclient.utils.bean.Notice;

import java.util.List;

/**
 * Pick list of Douyin accounts in a bottom sheet: one row per account, showing its nickname (title).
 */
public class BottomSheetJFTAdapter extends BottomSheetListAdapter<Notice> {

    public BottomSheetJFTAdapter(List<Notice> data) {
        super(data);
    }

    @Override
    protected CharSequence label(Notice item) {
        return item.getTitle();
    }
}
