/*
 * Lists homework notices, or parent-child activities in kindergarten mode, for the user's class,
 * and loads them page by page from a web API. onCreate checks the login, builds the views and,
 * when the identity status is 2, initData posts a page request on a worker thread. Results come
 * back through mHandler: code 1 is parsed by get_data into assignmentList, and code 4 by
 * get_subjectdata into the parallel classSList/classIDList used by the subject grid.
 * Pull-to-refresh, load-more and picking a subject all go through getNewData or page and reuse
 * initData. setDelData and setData change the row last opened, which is recorded in positionDel.
 */
package com.dalrilio.assignment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.animation.MyGridView;
import com.renlelin.animation.OnRefreshListener;
import com.renlelin.animation.SilderListView2;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.dalrilio.SettingSchoolNewActivity;
import com.dalrilio.assignment.bean.AssignmentNewBean;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header buttons and as the refresh/load-more listener of the
 * slider list.
 */
public class AssignmentActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener {

	private TextView assignment_add;
	private SilderListView2 sliderLv;
	private LinearLayout th_no_class;
	private TextView set_information;
	private TextView class_name;
	private ImageView my_class_ima;
	private TextView my_class_name;
	private RelativeLayout main_header;
	private TextView set_name;
	private ImageView main_header_back;
	private TextView main_header_name;
	private MyAdapter adapter;
	private MyGridView grade_subject;
	private LinearLayout grade_subject_layout, teacher_lin;
	private RelativeLayout line_yy;
	private TextView grade_text_view;
	JSONObject json;
	private LayoutInflater inflater;
	private int max_number;
	private GradeAdapter gradeAdapter;
	Intent intent;
	/**
	 * Set in onCreate to the latest instance; MyAdapter reads resources through it.
	 */
	public static AssignmentActivity assignmentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without login data the activity still calls super.onCreate, which Android requires, then
		// hands itself to programClear and builds no views.
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			super.onCreate(savedInstanceState);
			Control.getSingleton().programClear(this);
		} else {
			// Registered in the shared context list here and removed again in onDestroy.
			OverallSituation.contextList.add(this);
			// The title feature has to be requested before setContentView, so this call comes
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.assignment);
			CommonUtil.getInstance().setColor(this,
					getResources().getColor(R.color.font_color_white));
			main_header = (RelativeLayout) findViewById(R.id.main_header);
			main_header_back = (ImageView) main_header
					.findViewById(R.id.main_header_back);
			main_header_back.setVisibility(View.VISIBLE);
			assignmentActivity = AssignmentActivity.this;
			main_header_name = (TextView) main_header
					.findViewById(R.id.main_header_name);
			// The header text chosen here is read again by get_data, which compares it with "亲子活动"
			// to pick the subject source.
			if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
				main_header_name.setText("亲子活动");
			} else {
				main_header_name.setText("作业通知");
			}
			main_header_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			inflater = LayoutInflater.from(AssignmentActivity.this);
			initView();
		}
	}

	private void initView() {
		assignment_add = (TextView) findViewById(R.id.assignment_add);
		sliderLv = (SilderListView2) findViewById(R.id.sliderLv);
		th_no_class = (LinearLayout) findViewById(R.id.th_no_class);
		set_information = (TextView) findViewById(R.id.set_information);
		set_information.setSelected(true);
		class_name = (TextView) findViewById(R.id.class_name);
		my_class_name = (TextView) findViewById(R.id.my_class_name);
		my_class_ima = (ImageView) findViewById(R.id.my_class_ima);
		grade_subject = (MyGridView) findViewById(R.id.grade_subject);
		line_yy = (RelativeLayout) findViewById(R.id.line_yy);
		line_yy.setOnClickListener(this);
		teacher_lin = (LinearLayout) findViewById(R.id.teacher_lin);
		if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
			teacher_lin.setVisibility(View.GONE);
		} else {
			teacher_lin.setVisibility(View.VISIBLE);
		}
		set_name = (TextView) findViewById(R.id.set_name);
		grade_subject_layout = (LinearLayout) findViewById(R.id.grade_subject_layout);
		my_class_name.setOnClickListener(this);
		set_information.setOnClickListener(this);
		assignment_add.setOnClickListener(this);
		// Only identity status 2 gets the list and a first request; every other status shows the
		// no-class placeholder and sends nothing.
		if (MarsControl.getSingleton().studySchoolInfoResponse
				.getIdentityStatusValue() == 2) {
			th_no_class.setVisibility(View.GONE);
			sliderLv.setVisibility(View.VISIBLE);
			initList();
			initData();
		} else {
			grade_subject_layout.setVisibility(View.GONE);
			th_no_class.setVisibility(View.VISIBLE);
			sliderLv.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter must be attached before initData runs, because get_data calls
	 * notifyDataSetChanged on it.
	 */
	private void initList() {
		adapter = new MyAdapter();
		sliderLv.setOnRefreshListener(this);
		sliderLv.setOnItemClickListener(new ListOnItem());
		sliderLv.setAdapter(adapter);
	}

	/**
	 * Index into assignmentList of the row last opened; it stays 0 until a row is clicked.
	 */
	int positionDel = 0;

	/**
	 * Removes the last opened row and lowers max_number by one, so the load-more comparison
	 * against assignmentList.size() still matches.
	 */
	public void setDelData() {
		assignmentList.remove(positionDel);
		max_number--;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Re-derives the opened row's status from its deadline: a deadline still ahead of now gives
	 * status 2 (submission label), a deadline now or past gives 3 (complement label). If the text
	 * does not parse, the status stays as it was and the list is not redrawn.
	 */
	public void setData() {
		Log.e("dahui", "111111");
		AssignmentNewBean model = assignmentList.get(positionDel);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			long t1 = df.parse(model.getCommit_time()).getTime();
			long t2 = new Date().getTime();
			Log.e("dahui", "222222222222");
			System.out.println(t1 > t2);
			if (t2 < t1) {
				model.setStatus(2);
			} else {
				model.setStatus(3);
			}
			Log.e("dahui", "333333333333333");
			adapter.notifyDataSetChanged();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	class ListOnItem implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list's row positions sit one above assignmentList indexes, so clicked row 1
			// opens element 0; the id, subject and status go to the details screen as extras.
			positionDel = position - 1;
			Intent intent = new Intent(AssignmentActivity.this,
					AssignmentDetailsActivity.class);
			intent.putExtra("informid", assignmentList.get(position - 1)
					.getId());
			intent.putExtra("subjectid", assignmentList.get(position - 1)
					.getSubject());
			intent.putExtra("Status", assignmentList.get(position - 1)
					.getStatus());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.assignment_add:
			if (MarsControl.getSingleton().teachSchoolInfoResponse
					.getTeachClassList().size() > 0) {
				intent = new Intent(AssignmentActivity.this,
						SendAssignmentActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, "请先设置班级!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.set_information:
			// The button's text decides the action. get_data sets "发作业" for teachers outside
			// kindergarten mode, and only that text opens the send screen. Any other text, "发活动"
			// included, opens school settings.
			if (set_information.getText().toString().equals("发作业")) {
				if (MarsControl.getSingleton().teachSchoolInfoResponse
						.getTeachClassList().size() > 0) {
					intent = new Intent(AssignmentActivity.this,
							SendAssignmentActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(this, "请先设置班级!", Toast.LENGTH_SHORT).show();
				}
			} else {
				intent = new Intent(this, SettingSchoolNewActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.my_class_name:
			// Toggles the subject panel. When it opens, the current class_name text is copied into
			// nameString so that GradeAdapter highlights the matching entry.
			if (isClassName) {
				isClassName = false;
				my_class_ima.setImageDrawable(getResources().getDrawable(
						R.drawable.search_grade_up));
				grade_subject_layout.setVisibility(View.GONE);
				line_yy.setVisibility(View.GONE);
			} else {
				nameString = class_name.getText().toString();
				isClassName = true;
				my_class_ima.setImageDrawable(getResources().getDrawable(
						R.drawable.search_grade_down));
				grade_subject_layout.setVisibility(View.VISIBLE);
				line_yy.setVisibility(View.VISIBLE);
				// the subject adapter exists only once some data has been loaded
				if (gradeAdapter != null) {
					gradeAdapter.notifyDataSetChanged();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Hides the header only when the list has one, and likewise for the footer below.
	 */
	private void hideHeader() {
		if (sliderLv.getHeaderViewsCount() != 0) {
			sliderLv.hideHeaderView();
		}
	}

	private void hideFooter() {
		if (sliderLv.getFooterViewsCount() != 0) {
			sliderLv.hideFooterView();
		}
	}

	private void loading() {
		LoadProgressDialog.createDialog(this);
	}

	/**
	 * Dismisses the shared progress dialog only if one has been created.
	 */
	private void loadingFinish() {
		if (LoadProgressDialog.customProgressDialog != null) {
			LoadProgressDialog.customProgressDialog.dismiss();
		}
	}

	/**
	 * Request parameters shared by initData and getAllsubject; each clears it and fills it again
	 * before posting.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * On the UI thread this dismisses any open dialog before creating a new one, then fills the
	 * parameters from page and subjectid. The blocking network call runs on a new thread, and its
	 * result reaches mHandler, where case 1 parses it.
	 */
	private void initData() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingFinish();
				loading();
				map.clear();
				map.put("UserId", ""
						+ MarsControl.getSingleton().LoginRenlelin.getUserinfo()
								.getUserid());
				map.put("SessionKey", MarsControl.getSingleton().sessionKey);
				map.put("OS", "2");
				// page is set to 1 by getNewData and raised by onLoadingMore; each request asks
				// for 10 rows.
				map.put("Page", "" + page);
				map.put("PageSize", "10");
				map.put("SchoolId",
						""
								+ MarsControl.getSingleton().studySchoolInfoResponse
										.getSchoolid());
				// Subject id 0 matches the "全部科目" entry both subject lists put first, so 0
				// requests every subject.
				map.put("SubjectId", "" + subjectid);
				new Thread(new Runnable() {

					@Override
					public void run() {
						String url = ClientConnImp.getSingleton()
								.NetQueryWebApi("schoolhomework",
										"getStudentHomework");
						Log.e("dahui", "getStudentHomework==url===" + url);
						OkhttpRequest.getInstance().postInit(url, mHandler,
								map, 1, 1);
					}
				}).start();
			}
		});
	}

	/**
	 * Created with the no-argument constructor on the activity's main thread, so messages are
	 * handled there. Every message, success or failure, ends by hiding the header and footer and
	 * dismissing the dialog.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// getdata
				String val = (String) msg.obj;
				get_data(val);
				break;
			case 4:
				String subjectData = (String) msg.obj;
				get_subjectdata(subjectData);
				break;

			case 3:
				Toast.makeText(AssignmentActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			hideHeader();
			hideFooter();
			loadingFinish();
		};
	};
	/**
	 * Rows from every loaded page, appended in order; only getNewData or setDelData removes them.
	 */
	private ArrayList<AssignmentNewBean> assignmentList = new ArrayList<AssignmentNewBean>();
	/**
	 * Allows one session renewal after a failed Result; a successful response sets it back to
	 * true.
	 */
	boolean isSessionKey = true;
	private int page = 1;
	ArrayList<String> classSList = new ArrayList<String>();
	ArrayList<Integer> classIDList = new ArrayList<Integer>();

	/**
	 * True while the subject panel is open.
	 */
	private boolean isClassName = false;
	/**
	 * Subject name the grid highlights; it is captured from class_name when the panel opens.
	 */
	private String nameString = "";
	/**
	 * Subject filter sent with each list request, taken from classIDList when a subject is tapped.
	 */
	int subjectid = 0;

	/**
	 * Appends one page of rows to assignmentList. A false Result triggers one session renewal and
	 * a reload, and a second failure in a row only shows a toast.
	 */
	private void get_data(final String data) {
		Log.e("dahui", "getgroup==data===" + data);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					json = new JSONObject(data);
					if (json.getBoolean("Result")) {
						// RecordCount is the total across all pages; onLoadingMore compares it
						// with the rows already held.
						max_number = json.getInt("RecordCount");
						isSessionKey = true;
						JSONArray array = json.getJSONArray("Data");
						if (array.length() > 0) {
							th_no_class.setVisibility(View.GONE);
							// Every non-empty page reloads the subject list, from the fixed
							// kindergarten set or from the network depending on the header text.
							if (main_header_name.getText().equals("亲子活动")) {
								getAllsubject2();
							} else {
								getAllsubject();
							}
							for (int i = 0; i < array.length(); i++) {
								json = array.getJSONObject(i);
								AssignmentNewBean model = new AssignmentNewBean();
								model.setId(json.getInt("Id"));
								model.setTitle(json.getString("Title"));
								model.setSubject(json.getString("SubjectName"));
								model.setCommit_time(json
										.getString("DateTime"));
								model.setAdd_time(json
										.getString("Date"));
								model.setUsername(json
										.getString("TeacherName"));
								model.setRelease_time(json
										.getString("Time"));
								model.setStatus(json.getInt("Status"));
								model.setTotal_num(json.getInt("TotalCount"));
								model.setCommit_num(json
										.getInt("SubmitedCount"));
								model.setNeed_commit(json
										.getBoolean("MustSubmit"));
								assignmentList.add(model);
							}
							adapter.notifyDataSetChanged();
						} else {
							th_no_class.setVisibility(View.VISIBLE);
							if (MarsControl.getSingleton().LoginRenlelin
									.getUserinfo().getIsTeacher()) {
								if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
									set_name.setText("暂未发布亲子活动");
									set_information.setText("发活动");
								} else {
									set_name.setText("暂未发布作业通知");
									set_information.setText("发作业");
								}
							} else {
								if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
									set_name.setText("本班老师还未布置活动!");
								} else {
									set_name.setText("本班老师还未布置作业!");
								}
								set_information.setVisibility(View.GONE);
							}
						}
					} else {
						// The renewal call blocks, so it runs on its own thread; only a true
						// result leads to getNewData.
						if (isSessionKey) {
							isSessionKey = false;
							final String str = ClientConnImp.getSingleton()
									.NetQueryWebApi("shop_api", "getsession");
							new Thread(new Runnable() {

								@Override
								public void run() {
									if (OkhttpRequest.getInstance()
											.boutiquePostForSession(
													str,
													""
															+ MarsControl.getSingleton().LoginRenlelin
																	.getUserinfo()
																	.getUserid(),
													MarsControl.getSingleton().sessionKey)) {
										// The list is cleared and reloaded on the UI thread, which its adapter reads from.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												getNewData();
											}
										});
									}
								}
							}).start();
						} else {
							Toast.makeText(AssignmentActivity.this,
									"获取会话信息失败，请退出账号重新登录", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(AssignmentActivity.this, "网络超时！", Toast.LENGTH_SHORT).show();
				}
				hideHeader();
				hideFooter();
				loadingFinish();
			}
		});
	}

	/**
	 * Fixed kindergarten subjects with ids 0, 101 and 102, kept in parallel lists so a grid
	 * position maps to both name and id.
	 */
	private void getAllsubject2() {
		classSList.clear();
		classIDList.clear();
		classSList.add("全部科目");
		classIDList.add(0);
		classSList.add("省编课程");
		classIDList.add(101);
		classSList.add("园本课程");
		classIDList.add(102);
		if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
			teacher_lin.setVisibility(View.GONE);
		} else {
			teacher_lin.setVisibility(View.VISIBLE);
		}
		gradeAdapter = new GradeAdapter();
		grade_subject.setAdapter(gradeAdapter);
	}

	/**
	 * Posts the subject request on a worker thread; mHandler receives the response under code 4.
	 */
	private void getAllsubject() {
		map.clear();
		map.put("UserId", ""
				+ MarsControl.getSingleton().LoginRenlelin.getUserinfo()
						.getUserid());
		map.put("SessionKey", MarsControl.getSingleton().sessionKey);
		map.put("OS", "2");
		map.put("SchoolId", ""
				+ MarsControl.getSingleton().studySchoolInfoResponse
						.getSchoolid());
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = ClientConnImp.getSingleton().NetQueryWebApi(
						"schoolhomework", "getStudentSubject");
				Log.e("dahui", "getStudentSubject==url===" + url);
				OkhttpRequest.getInstance().postInit(url, mHandler, map, 4, 4);
			}
		}).start();
	}

	/**
	 * Both lists are cleared before the array is checked, so an empty Data leaves them empty while
	 * the grid keeps its old adapter.
	 */
	private void get_subjectdata(final String data) {
		Log.e("dahui", "getgroup==data===" + data);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					json = new JSONObject(data);
					if (json.getBoolean("Result")) {
						classSList.clear();
						classIDList.clear();
						JSONArray array = json.getJSONArray("Data");
						if (array.length() > 0) {
							// "全部科目" with id 0 always takes position 0, ahead of the server
							// subjects.
							classSList.add("全部科目");
							classIDList.add(0);
							for (int i = 0; i < array.length(); i++) {
								json = array.getJSONObject(i);
								classSList.add(json.getString("SubjectName"));
								classIDList.add(json.getInt("ItemId"));
							}
							if (OverallSituation.CurrentShowType == OverallSituation.showTypeYoueryuan) {
								teacher_lin.setVisibility(View.GONE);
							} else {
								teacher_lin.setVisibility(View.VISIBLE);
							}
							gradeAdapter = new GradeAdapter();
							grade_subject.setAdapter(gradeAdapter);
						}
					} else {
						Toast.makeText(AssignmentActivity.this, "网络超时", Toast.LENGTH_SHORT)
								.show();
						Log.e("yang", "aaaaaaaaaaaaaaaaaa ");
					}
				} catch (Exception e) {
					Log.e("yang", "bbbbbbbbbb " + e.getLocalizedMessage());
					Toast.makeText(AssignmentActivity.this, "网络超时！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onDownPullRefresh() {
		getNewData();
	}

	/**
	 * Clears the rows and resets page and max_number before requesting, so the response fills an
	 * empty list starting from page 1.
	 */
	private void getNewData() {
		assignmentList.clear();
		page = 1;
		max_number = 0;
		initData();
	}

	/**
	 * For example, with 10 rows held and RecordCount 23, page goes to 2 and another request is
	 * sent. At 23 of 23 only the toast is shown.
	 */
	@Override
	public void onLoadingMore() {
		if (assignmentList.size() < max_number) {
			page++;
			initData();
		} else {
			Toast.makeText(this, "没有更多作业！", Toast.LENGTH_SHORT).show();
		}
		hideFooter();
	}

	/**
	 * Caches one list row's views so recycled rows skip findViewById.
	 */
	class Holder {
		private ImageView result_item_image;
		private TextView result_item_title;
		private TextView result_item_name;
		private TextView result_num_size;
		private TextView result_num;
		private TextView result_item_ms;
		private TextView micro_time;
		private TextView no_submission;
		private TextView submission;
		private TextView complement;
	}

	/**
	 * Draws assignmentList rows. Rows whose date matches the row above hide their date heading.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return assignmentList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AssignmentNewBean model = assignmentList.get(position);
			Holder viewHolder = null;
			if (convertView == null) {
				viewHolder = new Holder();
				convertView = inflater.inflate(R.layout.assignmend_list_new,
						null);
				viewHolder.result_item_image = (ImageView) convertView
						.findViewById(R.id.result_item_image);
				viewHolder.result_item_title = (TextView) convertView
						.findViewById(R.id.result_item_title);
				viewHolder.result_item_name = (TextView) convertView
						.findViewById(R.id.result_item_name);
				viewHolder.result_item_ms = (TextView) convertView
						.findViewById(R.id.result_item_ms);
				viewHolder.micro_time = (TextView) convertView
						.findViewById(R.id.micro_time);
				viewHolder.no_submission = (TextView) convertView
						.findViewById(R.id.no_submission);
				viewHolder.complement = (TextView) convertView
						.findViewById(R.id.complement);
				viewHolder.submission = (TextView) convertView
						.findViewById(R.id.submission);
				viewHolder.result_num = (TextView) convertView
						.findViewById(R.id.result_num);
				viewHolder.result_num_size = (TextView) convertView
						.findViewById(R.id.result_num_size);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (Holder) convertView.getTag();
			}
			viewHolder.result_item_image
					.setImageDrawable(assignmentActivity
							.getResources()
							.getDrawable(
									CommonUtil
											.getInstance()
											.getHomeWorkNew(
													model.getSubject())));
			viewHolder.result_item_title.setText(model.getTitle());
			viewHolder.result_item_ms.setText("发布人：" + model.getUsername());
			// Notices that need no submission show only the release time and hide all counters and
			// status labels.
			if (!model.getNeed_commit()) {
				viewHolder.result_item_name.setText(model.getRelease_time()
						+ "发布");
				viewHolder.no_submission.setVisibility(View.GONE);
				viewHolder.complement.setVisibility(View.GONE);
				viewHolder.submission.setVisibility(View.GONE);
				viewHolder.result_num_size.setVisibility(View.GONE);
				viewHolder.result_num.setVisibility(View.GONE);
			} else {
				viewHolder.result_num_size.setVisibility(View.VISIBLE);
				viewHolder.result_num.setVisibility(View.VISIBLE);
				viewHolder.result_item_name.setText(model.getRelease_time()
						+ "发布|" + model.getCommit_time() + "前提交");
				viewHolder.result_num_size.setText("/" + model.getTotal_num());
				viewHolder.result_num.setText("" + model.getCommit_num());
				// Status 1 shows no_submission, 2 shows submission and 3 shows complement. Any
				// other value leaves whatever a recycled row showed before.
				switch (model.getStatus()) {
				case 1:
					viewHolder.no_submission.setVisibility(View.VISIBLE);
					viewHolder.complement.setVisibility(View.GONE);
					viewHolder.submission.setVisibility(View.GONE);
					break;
				case 2:
					viewHolder.no_submission.setVisibility(View.GONE);
					viewHolder.complement.setVisibility(View.GONE);
					viewHolder.submission.setVisibility(View.VISIBLE);
					break;
				case 3:
					viewHolder.no_submission.setVisibility(View.GONE);
					viewHolder.complement.setVisibility(View.VISIBLE);
					viewHolder.submission.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			// The date heading shows on row 0 and wherever add_time differs from the row above;
			// dates A, A, B give headings on rows 0 and 2.
			if (position == 0) {
				viewHolder.micro_time.setText(model.getAdd_time());
				viewHolder.micro_time.setVisibility(View.VISIBLE);
			} else {
				if (model.getAdd_time().equals(
						assignmentList.get(position - 1).getAdd_time())) {
					viewHolder.micro_time.setVisibility(View.GONE);
				} else {
					viewHolder.micro_time.setText(model.getAdd_time());
					viewHolder.micro_time.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Draws the subject grid from classSList. A tap selects the subject and reloads the list
	 * filtered by it.
	 */
	public class GradeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classSList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GradeHolder holder = null;
			if (convertView == null) {
				holder = new GradeHolder();
				convertView = inflater.inflate(R.layout.micro_class_grade,
						null);
				holder.grade_text = (TextView) convertView
						.findViewById(R.id.grade_text);
				convertView.setTag(holder);
			} else {
				holder = (GradeHolder) convertView.getTag();
			}
			holder.grade_text.setText(classSList.get(position));
			// An entry is highlighted when its name equals nameString, the class_name text saved
			// when the panel opened.
			if (nameString.equals(classSList.get(position))) {
				holder.grade_text.setSelected(true);
				holder.grade_text.setTextColor(getResources().getColor(
						R.color.font_color_white));
			} else {
				holder.grade_text.setSelected(false);
				holder.grade_text.setTextColor(getResources().getColor(
						R.color.prompt));
			}
			final GradeHolder gradeHolder = holder;
			holder.grade_text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// grade_text_view holds the label tapped last, so it is cleared before the new
					// one is highlighted.
					if (grade_text_view != null) {
						grade_text_view.setSelected(false);
						grade_text_view.setTextColor(getResources().getColor(
								R.color.prompt));
					}
					gradeHolder.grade_text.setSelected(true);
					gradeHolder.grade_text.setTextColor(getResources().getColor(
							R.color.font_color_white));
					grade_text_view = gradeHolder.grade_text;
					my_class_ima.setImageDrawable(getResources().getDrawable(
							R.drawable.search_grade_up));
					grade_subject_layout.setVisibility(View.GONE);
					line_yy.setVisibility(View.GONE);
					isClassName = false;
					class_name.setText(classSList.get(position));
					// The position maps to the parallel id list, and getNewData then reloads from
					// page 1 with that filter.
					subjectid = classIDList.get(position);
					getNewData();
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the single label view of a grid cell.
	 */
	class GradeHolder {
		private TextView grade_text;
	}

	/**
	 * Both sides use a format without a year, so only month, day and time are compared; "12-31
	 * 23:00" against a current "01-05 10:00" counts as not passed. A parse failure returns false.
	 */
	private boolean isTimePassed(String data) {
		boolean now = false;
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		String now_date = sdf.format(new Date());
		try {
			Date data_date = sdf.parse(data);
			Date now_date2 = sdf.parse(now_date);
			if (data_date.getTime() < now_date2.getTime()) {
				now = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return now;
	}

	/**
	 * Clears the header views and removes the activity from the shared context list before calling
	 * the superclass.
	 */
	@Override
	protected void onDestroy() {
		main_header = null;
		main_header_back = null;
		main_header_name = null;
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}
}
