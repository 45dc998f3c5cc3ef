/*
 * A BaseAdapter that reuses data bindings. getView inflates a binding or takes it from
 * convertView, sets the item as variableId and binds it at once. For TastModel items it also
 * attaches a click listener to model.btn, which calls sbjClick or classClick depending on
 * classTask.
 */
package com.renlelin.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renlelin.bean.TastModel;

import java.util.ArrayList;

/**
 * 数据绑定的通用列表适配器：每项用 layoutId 布局，数据放进绑定变量 variableId。
 */
public class CommonAdapter<T> extends BaseAdapter {
	private Context context;
	private ArrayList<T> list;
	private int layoutId;
	private int variableId;
	/** 课堂任务：true 时点一项是选科目，否则是选班级。 */
	private boolean classTask = false;

	public CommonAdapter(Context context, ArrayList<T> list, int layoutId, int variableId) {
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
		this.variableId = variableId;
	}

	public void setClassTask(boolean classTask) {
		this.classTask = classTask;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewDataBinding binding;
		if (convertView == null) {
			binding = DataBindingUtil.inflate(LayoutInflater.from(context), layoutId, parent, false);
		} else {
			// Works only for views this adapter inflated through DataBindingUtil, which the
			// ListView recycling here provides.
			binding = DataBindingUtil.getBinding(convertView);
		}
		T item = list.get(position);
		binding.setVariable(variableId, item);
		// 立即绑定，TastModel 的 btn 这时就指向本项的按钮
		binding.executePendingBindings();
		// Other item types get no click listener.
		if (item instanceof TastModel) {
			final TastModel model = (TastModel) item;
			// Replaced on each getView. classTask is read at click time, so setClassTask takes
			// effect without rebinding.
			model.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (classTask) {
						model.getClsInterface().sbjClick(model);
					} else {
						model.getClsInterface().classClick(model);
					}
				}
			});
		}
		return binding.getRoot();
	}
}
