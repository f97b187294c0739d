/*
 * Binds TeamMember items to rows inflated from activity_team, showing the avatar, the nickname and
 * the Wx value with a copy control. bindMember treats a Wx that is null, empty or the literal text
 * "null" as unset: it shows a placeholder and hides the control. Otherwise it labels the value and
 * shows the control. Tapping the control puts the member's Wx text on the system clipboard and
 * shows a short toast.
 */
package com.zz2020.ztbclient.utils.bean;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.adapter.multitype.BaseItemBinder;

public class TeamAdapter extends BaseItemBinder{
    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder( @NonNull LayoutInflater inflater,  @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder,  @NonNull Object item) {
        // The casts assume only TeamMember items reach this binder.
        bindMember((TeamViewHolder) holder, (TeamMember) item);
    }

    @NonNull
    protected TeamViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TeamViewHolder(inflater.inflate(R.layout.activity_team, parent, false));
    }

    protected void bindMember(@NonNull TeamViewHolder holder,
                                    @NonNull final TeamMember member) {
        final Context context = holder.itemView.getContext();

        // If the face image fails to load, Glide shows the logo drawable instead.
        Glide.with(context).load(member.getFace()).error(R.drawable.logo).into(holder.logo);

        holder.name.setText(member.getNickname());
        String weixin = member.getWx();
        // The literal text "null" is checked along with null and empty, so a Wx stored as that
        // word is treated as unset.
        if("null".equals(weixin)||TextUtils.isEmpty(weixin)){
            holder.weixin.setText("未设置微信号");
            holder.copyButton.setVisibility(View.GONE);
        }else{
            holder.weixin.setText(("微信号："+member.getWx()));
            holder.copyButton.setVisibility(View.VISIBLE);
        }
        //复制微信号到剪贴板
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(member.getWx());
                Toast.makeText(context, "微信号复制成功", Toast.LENGTH_SHORT).show();
            }
        });

    }

    static class TeamViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final ImageView logo;
        @NonNull
        private final TextView name;
        @NonNull
        private final TextView weixin;
        @NonNull
        private final TextView copyButton;

        TeamViewHolder(@NonNull View itemView) {
            super(itemView);
            this.logo = (ImageView)itemView.findViewById(R.id.iv_headlogo);
            this.name = (TextView)itemView.findViewById(R.id.tv_name);
            this.weixin = (TextView)itemView.findViewById(R.id.tv_weixin);
            this.copyButton = (TextView)itemView.findViewById(R.id.tv_weixin_copy);
        }
    }


}
