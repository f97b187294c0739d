/*
 * Adapts a list of AppItem entries to rows that show each item's name and icon. getView inflates a
 * row only when no recycled view is given. It caches the row's two views in a ViewHolder stored as
 * the view's tag, then sets the name and starts a Glide load of the icon URL.
 */
package com.zz2020.ztbclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.utils.bean.AppInfoResult;

import java.util.List;

/**
 * The sub-product rows of a product card: icon and name of each AppItem.
 */
public class AppListAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfoResult.AppItem> apps;

    public AppListAdapter(Context context, List<AppInfoResult.AppItem> apps) {
        this.context = context;
        // The list is kept as given. getCount reads its size on each call, so changes made by the
        // caller show after the list is redrawn.
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses its holder, so findViewById runs once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_app_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppInfoResult.AppItem app = apps.get(position);
        holder.name.setText(app.getName());
        // Loading with the application context ties the request to the app rather than to a
        // screen. A failed load shows default_banner instead of the icon.
        Glide.with(context.getApplicationContext()).load(app.getIcon()).error(R.drawable.default_banner).into(holder.icon);
        return convertView;
    }

    /**
     * Holds the two child views of a row, stored as the row's tag.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
