/*
 * Lets the user pick which classes to send an assignment to, from the list that
 * SendAssignmentActivity keeps in classList. addList holds the chosen items, and every row and the
 * "全选" row show a check icon that reflects whether that item or every item is in it. Rows toggle
 * single items through setSendNum, and the "全选" row adds or removes all of them. The confirm
 * button stays dimmed and disabled while nothing is chosen and shows the count otherwise.
 * Confirming hands addList to SendAssignmentActivity.setChosenClasses and closes the screen.
 */
package com.dalrilio.assignment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.dalrilio.school.bean.NoticeUserBean;
import com.syderen.R;

import java.util.ArrayList;

/**发布作业选择班级*/
public class SendAssignmentClassActivity extends BaseActivity implements View.OnClickListener {
	private TextView notice_user_add;
	private RelativeLayout main_header;
	private ImageView main_header_back;
	private TextView main_header_name;
	
	private RelativeLayout notice_user_whole;
	private ImageView group_urse_item_check;
	private ImageView group_urse_item_face;
	private TextView group_urse_item_name;
	private UserAdapter userAdapter;
	
	private ListView notice_user_list;
	ArrayList<NoticeUserBean> friendInfoList;
	/**
	 * The chosen classes, checked and removed through contains and remove, which rely on
	 * NoticeUserBean's equals; the list object itself is passed back on confirm.
	 */
	ArrayList<NoticeUserBean> addList= new ArrayList<NoticeUserBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(MarsControl.getSingleton().LoginRenlelin==null){
			super.onCreate(savedInstanceState);
			Control.getSingleton().programClear(SendAssignmentClassActivity.this);
		}else{
			OverallSituation.contextList.add(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
			super.onCreate(savedInstanceState);
			setContentView(R.layout.send_school_notice_group_user);
	        CommonUtil.getInstance().setColor(SendAssignmentClassActivity.this, getResources().getColor(R.color.font_color_white));

			main_header= (RelativeLayout) findViewById(R.id.main_header);
			main_header_back= (ImageView) main_header.findViewById(R.id.main_header_back);
			main_header_back.setVisibility(View.VISIBLE);
			main_header_name= (TextView) main_header.findViewById(R.id.main_header_name);
			main_header_name.setText("选择群组");
			main_header_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			initView();
		}
	}
	/**
	 * 实例化
	 */
	private void initView() {
		// Holds the same list object as SendAssignmentActivity, not a copy, so that activity's
		// static instance must exist before this screen opens.
		friendInfoList=SendAssignmentActivity.sendAssignmentActivity.classList;
		notice_user_whole= (RelativeLayout) findViewById(R.id.notice_user_whole);
		group_urse_item_check= (ImageView) notice_user_whole.findViewById(R.id.group_urse_item_check);
		group_urse_item_face= (ImageView) notice_user_whole.findViewById(R.id.group_urse_item_face);
		group_urse_item_name= (TextView) notice_user_whole.findViewById(R.id.group_urse_item_name);
		group_urse_item_face.setVisibility(View.GONE);
		group_urse_item_name.setText("全选");
		notice_user_whole.setOnClickListener(this);
		
		notice_user_add= (TextView) findViewById(R.id.notice_user_add);
		notice_user_list= (ListView) findViewById(R.id.notice_user_list);
		notice_user_add.setOnClickListener(this);
		// Nothing is chosen yet, so the button starts dimmed (alpha 100 of 255) and disabled.
		notice_user_add.setTextColor(Color.argb(100, 0, 0, 0));
		notice_user_add.setEnabled(false);
		
		userAdapter= new UserAdapter();
		notice_user_list.setAdapter(userAdapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_user_whole:
			// If every class is already chosen this clears the choice, otherwise it chooses all of
			// them; for example 2 of 4 chosen becomes 4 with "确定(4)", and 4 of 4 becomes none with
			// the button disabled. An empty class list takes the first branch, since 0 equals 0.
			if(addList.size()==friendInfoList.size()){//全部选中
				group_urse_item_check.setImageDrawable(getResources().getDrawable(R.drawable.task_button_up));
    			notice_user_add.setText("确定");
    			notice_user_add.setTextColor(Color.argb(100, 0, 0, 0));
    			notice_user_add.setEnabled(false);
    			addList.clear();
    			userAdapter.notifyDataSetChanged();
    		}else{						//没有全部选中
    			group_urse_item_check.setImageDrawable(getResources().getDrawable(R.drawable.task_button_down));
    			notice_user_add.setText("确定("+friendInfoList.size()+")");
    			notice_user_add.setTextColor(Color.argb(200, 0, 0, 0));
    			notice_user_add.setEnabled(true);
    			// Cleared before refilling so items already chosen are not added twice.
    			addList.clear();
    			for (NoticeUserBean friendInfo : friendInfoList) {
    				addList.add(friendInfo);
    			}
    			userAdapter.notifyDataSetChanged();
    		}
			break;
		case R.id.notice_user_add:
			// Disabled first so a second tap before the screen closes cannot hand the list over
			// again.
			notice_user_add.setEnabled(false);
			SendAssignmentActivity.sendAssignmentActivity.setChosenClasses(addList);
			finish();
			break;
		default:
			break;
		}
	}
	
	class Holder {
		private RelativeLayout user_layout;
		private TextView group_urse_item_name;
		private ImageView group_urse_item_check;
	}

	public class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return friendInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each row's check icon is set from addList on every bind, so recycled rows show the
			// right state for their current position.
			final NoticeUserBean user= friendInfoList.get(position);
			final Holder holder;
			if (convertView == null) {
				holder= new Holder();
				convertView= LayoutInflater.from(SendAssignmentClassActivity.this).inflate(R.layout.send_school_notice_group__user_item, null);
				holder.user_layout= (RelativeLayout) convertView.findViewById(R.id.user_layout);
				holder.group_urse_item_name= (TextView) convertView.findViewById(R.id.group_urse_item_name);
				holder.group_urse_item_check= (ImageView) convertView.findViewById(R.id.group_urse_item_check);
				convertView.setTag(holder);
			} else {
				holder= (Holder) convertView.getTag();
			}
			holder.group_urse_item_name.setText(user.getFld_name());
			if(addList.contains(user))
				holder.group_urse_item_check.setImageDrawable(getResources().getDrawable(R.drawable.task_button_down));
			else
				holder.group_urse_item_check.setImageDrawable(getResources().getDrawable(R.drawable.task_button_up));
			// A new listener is set on each bind so that it captures this row's current position
			// and holder.
			holder.user_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles this class in or out of the choice and then updates the counter and
					// the "全选" icon.
					if(addList.contains(friendInfoList.get(position))){
						addList.remove(friendInfoList.get(position));
						holder.group_urse_item_check.setImageDrawable(getResources().getDrawable(R.drawable.task_button_up));
					}else{
						addList.add(friendInfoList.get(position));
						holder.group_urse_item_check.setImageDrawable(getResources().getDrawable(R.drawable.task_button_down));
					}
					setSendNum();
				}
			});
			return convertView;
		}
	}
	/**统计选中个数及状态*/
	private void setSendNum() {
		// For example 3 chosen gives an enabled "确定(3)" at alpha 200, and 0 chosen gives a dimmed,
		// disabled "确定".
		if(addList.size()>0){
			notice_user_add.setTextColor(Color.argb(200, 0, 0, 0));
			notice_user_add.setText("确定("+addList.size()+")");
			notice_user_add.setEnabled(true);
		}else{
			notice_user_add.setTextColor(Color.argb(100, 0, 0, 0));
			notice_user_add.setEnabled(false);
			notice_user_add.setText("确定");
		}
		// The "全选" icon shows checked only when every class is chosen, so that the select-all
		// toggle clears the choice on its next tap.
		if(addList.size()==friendInfoList.size())
			group_urse_item_check.setImageDrawable(getResources().getDrawable(R.drawable.task_button_down));
		else
			group_urse_item_check.setImageDrawable(getResources().getDrawable(R.drawable.task_button_up));
	}
	@Override
	protected void onDestroy() {
		// Clears the header views and removes this activity from the shared contextList that
		// onCreate added it to.
		main_header=null;
		main_header_back=null;
		main_header_name=null;
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}
}
