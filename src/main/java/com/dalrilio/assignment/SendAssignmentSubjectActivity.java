/*
 * Lets a teacher pick the subject for a new assignment: it lists SendAssignmentActivity's
 * subject_nameList, reports the tapped index through setChosenSubject, and closes. Without a login
 * it only runs base setup and clears the program state.
 */
package com.dalrilio.assignment;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.syderen.R;

/**发布作业选择学科：列出所教学科，选中后交给 SendAssignmentActivity.setChosenSubject*/
public class SendAssignmentSubjectActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With no login, super.onCreate still runs before programClear, as an Activity must call
		// it.
		if(MarsControl.getSingleton().LoginRenlelin==null){
			super.onCreate(savedInstanceState);
			Control.getSingleton().programClear(SendAssignmentSubjectActivity.this);
		}else{
			OverallSituation.contextList.add(this);
			// requestWindowFeature must precede setContentView, so in this branch it runs ahead of
			// super.onCreate.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.send_school_notice_group);
			CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
			ImageView main_header_back= (ImageView) findViewById(R.id.main_header_back);
			main_header_back.setVisibility(View.VISIBLE);
			main_header_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((TextView) findViewById(R.id.main_header_name)).setText("选择学科");
			ListView group_list= (ListView) findViewById(R.id.group_list);
			// Reads the static SendAssignmentActivity instance, which must be open; a row position
			// is the index into subject_nameList.
			group_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					SendAssignmentActivity.sendAssignmentActivity.subject_nameList));
			group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SendAssignmentActivity.sendAssignmentActivity.setChosenSubject(position);
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Runs in both branches, including the no-login one where the screen was never added to
		// contextList.
		OverallSituation.contextList.remove(this);
		super.onDestroy();
	}
}
