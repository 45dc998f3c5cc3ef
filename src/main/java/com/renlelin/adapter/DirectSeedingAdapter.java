/*
 * Feeds live-course entries into list rows. getView inflates course_video_list only when no
 * recycled row is given, caches its six child views in a Holder stored as the row's tag, and fills
 * them from the LiveCourseBean at that position. upData swaps the whole list but does not call
 * notifyDataSetChanged, so the caller must do that to refresh the rows.
 */
package com.renlelin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelin.util.CommonUtil;
import com.syderen.R;

import java.util.ArrayList;

/**
 * 直播课堂列表：封面、标题、年级·科目、老师、状态、开始时间。
 */
public class DirectSeedingAdapter extends BaseAdapter {
	/**
	 * Indexed by the numeric status; slot 0 is blank so that 1, 2 and 3 map straight to their
	 * labels.
	 */
	private static final String[] STATUS = {"", "尚未开始", "正在直播", "直播历史"};
	private Activity activity;
	private ArrayList<LiveCourseBean> list = new ArrayList<LiveCourseBean>();

	public DirectSeedingAdapter(Activity activity) {
		this.activity = activity;
	}

	/** 状态 1、2、3 的名称 */
	public static String statusName(String status) {
		// The status must be a decimal integer string, or parseInt throws; in-range values pick a
		// label, while 0, 4 or negatives give an empty string.
		int i = Integer.parseInt(status);
		return i > 0 && i < STATUS.length ? STATUS[i] : "";
	}

	public void upData(ArrayList<LiveCourseBean> list) {
		// Keeps the caller's list object itself, so later changes the caller makes to it show up
		// at the next redraw.
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.course_video_list, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.result_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.result_item_title);
			holder.ms = (TextView) convertView.findViewById(R.id.result_item_ms);
			holder.name = (TextView) convertView.findViewById(R.id.result_item_name);
			holder.status = (TextView) convertView.findViewById(R.id.result_item_num);
			holder.time = (TextView) convertView.findViewById(R.id.result_item_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		LiveCourseBean bean = list.get(position);
		holder.title.setText(bean.getTitle());
		// Shows the raw subjectid, not a subject name: grade 7 and subjectid 3 display as "7 · 3".
		holder.ms.setText(bean.getGrade() + " · " + bean.getSubjectid());
		holder.name.setText(bean.getUsername());
		holder.status.setText(statusName(bean.getStatus()));
		holder.time.setText(bean.getBegintime());
		CommonUtil.getInstance().setHttpImage(activity, bean.getLogo_img(), holder.image);
		return convertView;
	}

	class Holder {
		ImageView image;
		TextView title, ms, name, status, time;
	}
}
