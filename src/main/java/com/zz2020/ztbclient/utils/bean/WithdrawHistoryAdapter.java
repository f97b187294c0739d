/*
 * Binds WithdrawRecord items to rows inflated from activity_withdrawalhistory. bindItem formats
 * the amount, shows the time and rate as stored, maps State to one of three status texts, and
 * shows Note as a rejection reason only when it has real text. The holder finds its five TextViews
 * once. Every bind sets each view's text or visibility, so a recycled row does not show an earlier
 * item's note or status.
 */
package com.zz2020.ztbclient.utils.bean;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.adapter.multitype.BaseItemBinder;
import com.zz2020.ztbclient.utils.common.StringUtils;

public class WithdrawHistoryAdapter extends BaseItemBinder{
    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder( @NonNull LayoutInflater inflater,  @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder,  @NonNull Object item) {
        // The casts assume only WithdrawRecord items are routed here.
        bindItem((WithdrawViewHolder) holder, (WithdrawRecord) item);
    }

    @NonNull
    protected WithdrawViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new WithdrawViewHolder(inflater.inflate(R.layout.activity_withdrawalhistory, parent, false));
    }

    protected void bindItem(@NonNull WithdrawViewHolder holder, @NonNull final WithdrawRecord item) {

        // getAmount must be numeric text; null or any other text throws inside Double.parseDouble.
        holder.amount.setText("提现金额："+StringUtils.formatMoney(Double.parseDouble(item.getAmount()))+"元");
        holder.addTime.setText("申请时间："+item.getAddTime());
        holder.rate.setText("手续费率："+item.getRate());
        // Visibility is forced on at every bind. A state other than "0", "1" or "2" leaves the
        // status text empty on a visible view.
        holder.status.setVisibility(View.VISIBLE);
        String status = "";
        // The three checks are independent rather than else-if, but the values differ, so at most
        // one matches. For example, a State of "1" yields 提现状态：审核通过.
        if("0".equals(item.getState())){
            status = "提现状态：待审核";
        }

        if("1".equals(item.getState())){
            status = "提现状态：审核通过";
        }

        if("2".equals(item.getState())){
            status = "提现状态：审核未通过";
        }

        holder.status.setText(status);
        String note = item.getNote();
        // A note that is empty or the text "null" becomes "", so the next check hides the view.
        // Any other note is shown after the 被拒原因: prefix.
        if(TextUtils.isEmpty(note)||"null".equals(note)){
            note = "";
        }

        if(TextUtils.isEmpty(note)){
            holder.note.setVisibility(View.GONE);
        }else{
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText("被拒原因:"+note);
        }


    }

    static class WithdrawViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView amount;
        @NonNull
        private final TextView addTime;
        @NonNull
        private final TextView note;
        @NonNull
        private final TextView status;
        @NonNull
        private final TextView rate;

        WithdrawViewHolder(@NonNull View itemView) {
            super(itemView);
            this.note = (TextView) itemView.findViewById(R.id.tv_note);
            this.amount = (TextView) itemView.findViewById(R.id.tv_amount);
            this.addTime = (TextView) itemView.findViewById(R.id.tv_addtime);
            this.status = (TextView) itemView.findViewById(R.id.tv_status);
            this.rate = (TextView) itemView.findViewById(R.id.tv_rate);

        }
    }


}
