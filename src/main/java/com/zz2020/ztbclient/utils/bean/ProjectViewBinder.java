/*
 * Binds a ProjectInfo to a row showing the project's logo, title and a status label, and forwards
 * taps to one ProjectClickListener shared by every row this binder draws. The listener is held in
 * a field set through setListener. Each bind reinstalls the row's click handler, so a recycled row
 * reports the project it currently shows.
 */
package com.zz2020.ztbclient.utils.bean;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.adapter.multitype.ItemViewBinder;
import com.zz2020.ztbclient.utils.log.Logger;

public class ProjectViewBinder extends ItemViewBinder<ProjectInfo, ProjectViewBinder.ProjectViewHolder> {

    /**
     * Replacing this listener also changes what rows that are already bound report to, because
     * their handlers read the field when clicked, not when bound.
     */
    private ProjectClickListener listener;

    @NonNull
    @Override
    protected ProjectViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ProjectViewHolder(inflater.inflate(R.layout.item_douyin, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ProjectViewHolder holder, @NonNull final ProjectInfo project) {
        final Context context = holder.itemView.getContext();
        View itemView = holder.itemView;
        holder.title.setText(project.getTitle());
        // state must be non-null here, since equals is called on it; "1" shows 正常 (normal) and
        // every other value shows 已过期 (expired).
        if (project.getState().equals("1")) {
            holder.state.setText("正常");
        } else {
            holder.state.setText("已过期");
        }
        // The logo is loaded with the row view's context, so the request follows that context's
        // lifecycle, and a new load replaces any earlier one on the recycled image view.
        Glide.with(context).load(project.getImageUrl()).into(holder.logo);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is logged at error level under tag xxx before the listener is called.
                Logger.e("xxx", "---------------v-----------------------" + "" + project.getId());
                // setListener must be called before a row is tapped. The project id goes out
                // along with the whole project.
                listener.onProjectClick(project.getId(), project);
            }
        });
    }


    static class ProjectViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final ImageView logo;
        @NonNull
        private final TextView title;
        @NonNull
        private final TextView state;

        ProjectViewHolder(@NonNull View itemView) {
            super(itemView);
            this.logo = itemView.findViewById(R.id.iv_logo);
            this.title = itemView.findViewById(R.id.tv_title);
            this.state = itemView.findViewById(R.id.tv_state);
        }
    }

    /**
     * Callback for a tapped project row.
     */
    public interface ProjectClickListener {
        void onProjectClick(String projectId, ProjectInfo projectInfo);
    }

    public ProjectClickListener getListener() {
        return listener;
    }

    public void setListener(ProjectClickListener listener) {
        this.listener = listener;
    }
}
