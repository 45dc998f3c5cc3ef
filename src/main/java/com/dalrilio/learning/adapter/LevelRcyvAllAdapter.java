/*
 * Binds each GameTypeModel's title into a row. Rather than a listener per bind, the adapter itself
 * is set as the click listener when each view is created. onBindViewHolder writes the row's
 * position into the view tag, and onClick reads it back and calls itemClickListener with type 1.
 */
package com.dalrilio.learning.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrilio.learning.bean.GameTypeModel;
import com.syderen.R;

import java.util.List;

/**
 * 关卡地图底部的横向页标题，点击标题回调 onItemClick(v, 位置, 1) 切换到该页。
 */
public class LevelRcyvAllAdapter extends RecyclerView.Adapter<LevelRcyvAllAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Held by reference, not copied, so the caller's changes show up on the next bind.
     */
    private List<GameTypeModel> list;
    private Context mContext;
    private OnItemClickListener itemClickListener;

    public LevelRcyvAllAdapter(List<GameTypeModel> list, Context mContext, OnItemClickListener itemClickListener) {
        this.list = list;
        this.mContext = mContext;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.level_rcyv_all_adapter, parent, false);
        // Set once per created view, so onClick cannot know the position directly and reads it
        // from the tag.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.txt_title.setText(list.get(i).getTitle());
        // Rewritten on every bind because recycled views move to other positions, and a stale tag
        // would report the wrong page.
        holder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        itemClickListener.onItemClick(v, (Integer) v.getTag(), 1);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_title;

        public ViewHolder(View view) {
            super(view);
            txt_title = (TextView) view.findViewById(R.id.txt_title);
        }
    }
}
