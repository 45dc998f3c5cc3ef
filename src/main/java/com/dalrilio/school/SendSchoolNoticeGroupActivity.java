/*
 * Lets the user pick a school notice group and then opens the member screen for it. onCreate
 * leaves at once through programClear when no login is held; otherwise it builds the header, calls
 * initView to create the list and adapter, then initData. initData fetches the groups on a worker
 * thread and hands the response to get_data, which parses it on the UI thread into the parallel
 * lists nameList and idList and then attaches the adapter. Tapping a row sends that row's entries
 * from both lists to SendSchoolNoticeGroupUserActivity and closes this screen.
 */
package com.dalrilio.school;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendSchoolNoticeGroupActivity extends BaseActivity {
	/**
	 * 顶部条
	 */
	private RelativeLayout main_header;
	private ImageView main_header_back;
	private TextView main_header_name;
	
	private ListView group_list;
	private UserAdapter userAdapter;
	/**
	 * nameList and idList are filled together, so index i in both describes the same group.
	 */
	ArrayList<String> nameList = new ArrayList<String>();
	ArrayList<String> idList = new ArrayList<String>();
    /**
     * Reused while parsing; after a successful load it holds the last group object, not the whole
     * response.
     */
    JSONObject json;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(MarsControl.getSingleton().LoginRenlelin==null){
			super.onCreate(savedInstanceState);
			Control.getSingleton().programClear(this);
		}else{
			OverallSituation.contextList.add(this);
			// Android requires window features to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.send_school_notice_group);
			CommonUtil.getInstance().setColor(SendSchoolNoticeGroupActivity.this, getResources().getColor(R.color.font_color_white));
			
			/**
			 * 顶部条
			 */
			main_header = (RelativeLayout) findViewById(R.id.main_header);
			main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
			main_header_back.setVisibility(View.VISIBLE);
			main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
			main_header_name.setText("选择群组");
			
			main_header_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			
			// initView must run first, because get_data uses group_list and userAdapter once the
			// data arrives.
			initView();
			initData();
		}
	}
	//=======================加载策略=======================
	private void loading() {
		LoadProgressDialog.createDialog(SendSchoolNoticeGroupActivity.this);
	}
	private void loadingFinish() {
		// The dialog is held in a static field, so this dismisses whichever dialog createDialog
		// last stored.
		if (LoadProgressDialog.customProgressDialog != null) {
			LoadProgressDialog.customProgressDialog.dismiss();
		}
	}
	
   private void initData() {
	   loading();
	   // The request runs off the UI thread because Android does not allow network calls on the
	   // main thread.
	   new Thread(new Runnable(){
			@Override
			public void run() {
		    	String	url=ClientConnImp.getSingleton().NetQueryWebApi("school_inform", "getgroup");
		    	Log.e("dahui", "getgroup=="+"url==="+url);
		    	String data =OkhttpRequest.getInstance().httpGetCookieString(url);
		    	Looper.prepare();
		    	get_data(data);
		    	// get_data hands its work to the UI thread, so this looper has nothing more to do.
		    	Looper.myLooper().quit();
		    	Looper.loop();
			}
	    }).start();
   }
	private void get_data(final String data) {
		Log.e("dahui", "getgroup=="+"data==="+data);
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					// A null or malformed response throws here; the catch logs it and the dialog
					// is still dismissed below.
					json = new JSONObject(data);
					int code = json.getInt("code");
					if(code==200){
						JSONArray arr = json.getJSONArray("data");
						for(int i=0;i < arr.length();i++){
							json = arr.getJSONObject(i);
							// An entry with name "A", count "12" and id "7" shows as "A(12人)" and
							// stores "7".
							nameList.add(json.getString("name")+"("+json.getString("count")+"人"+")");
							idList.add(json.getString("id"));
						}
						// The adapter is attached only after both lists are filled, so the first
						// layout already shows every group.
						group_list.setAdapter(userAdapter);
					}else {
						// Any code other than 200 leaves the list empty and shows only this
						// message.
						Toast.makeText(SendSchoolNoticeGroupActivity.this, "网络超时！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on every path, whether parsing succeeded, the code was not 200, or an
				// exception was caught.
				loadingFinish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		group_list = (ListView) findViewById(R.id.group_list);
		group_list.setOnItemClickListener(new UserOnItem());
		userAdapter = new UserAdapter();
	}
	
	@Override
	protected void onDestroy() {
		/**
		 * 顶部条
		 */
		main_header = null;
		main_header_back = null;
		main_header_name = null;
		// Also runs on the early-exit path of onCreate, where this activity was never added to the
		// list.
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}
	
	public class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nameList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			View view;
			if (convertView == null) {
				holder = new Holder();
				view = LayoutInflater.from(SendSchoolNoticeGroupActivity.this).inflate(
						R.layout.send_school_notice_group_item, null);
				holder.group_item_name = (TextView) view.findViewById(R.id.group_item_name);
				view.setTag(holder);
			}else {
				view = convertView;
				holder = (Holder) convertView.getTag();
			}
			holder.group_item_name.setText(nameList.get(position));
			return view;
		} 
	}
	class Holder {
		private TextView group_item_name;
	}
	class UserOnItem implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(SendSchoolNoticeGroupActivity.this,
					SendSchoolNoticeGroupUserActivity.class);
			// The name sent includes the "(count人)" suffix added during parsing.
			intent.putExtra("groupname", nameList.get(position));
			intent.putExtra("groupid", idList.get(position));
			startActivity(intent);
			// Finishing here means going back from the member screen skips this list.
			finish();
		}
	}
}
