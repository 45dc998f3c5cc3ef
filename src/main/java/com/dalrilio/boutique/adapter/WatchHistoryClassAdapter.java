package com.dalrilio.boutique.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * 微课观看情况里的班级列表的适配器：界面只声明了这个字段，从不创建它，所以只要类型本身。
 */
public abstract class WatchHistoryClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
