package com.dalrilio.boutique.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrilio.learning.adapter.OnItemClickListener;
import com.renlelin.bean.TastModel;
import com.syderen.R;

import java.util.List;

/**
 * 微课观看情况里的班级列表（"2班 5/30"），点击回调 onItemClick(v, 位置, 1) 切换班级。
 */
public class WatchHistoryClassAdapter extends RecyclerView.Adapter<WatchHistoryClassAdapter.ViewHolder> implements View.OnClickListener {

    private List<TastModel> list;
    private Context mContext;
    private OnItemClickListener itemClickListener;

    public WatchHistoryClassAdapter(List<TastModel> list, Context mContext, OnItemClickListener itemClickListener) {
        this.list = list;
        this.mContext = mContext;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.horizontal_sub, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.grade_text.setText(list.get(i).getText());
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
        private TextView grade_text;

        public ViewHolder(View view) {
            super(view);
            grade_text = (TextView) view.findViewById(R.id.grade_text);
        }
    }
}
