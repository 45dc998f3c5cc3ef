/*
 * Screen where a teacher picks a subject, one or more classes of a single grade and a set of
 * questions, then sends them as timed seat work. At creation, the teaching info from MarsControl
 * becomes a deduplicated subject list and a list of all taught classes, and the first subject is
 * preselected. Subject clicks filter the classes, and class clicks keep every selected class in
 * one grade. The topic button opens the question bank; homework_new and the knowledge point fields
 * carry the chosen questions back and are shown in onResume. Submit validates, sends command 405
 * and waits for the EventBus reply in Event.
 */
package com.dalrilio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renlelin.ClsNet;

import com.cfwf.cb.business_proto.ClientConnSchool;
import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.renlelin.Interface.classTaskInterface;
import com.renlelin.adapter.CommonAdapter;
import com.renlelin.bean.TastModel;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.syderen.R;
import com.syderen.databinding.ClassroomTaskThreeBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassroomTask_3Activity extends BaseActivity implements classTaskInterface, TextWatcher, View.OnClickListener {

	/**
	 * Both list adapters are built from the same row layout; updateClsAdapter is recreated on
	 * every subject change and replaces clsAdapter as the second binding.
	 */
	private CommonAdapter<TastModel> sbjAdapter;
	private CommonAdapter<TastModel> clsAdapter;
	private CommonAdapter<TastModel> updateClsAdapter;
	/**
	 * 后期产生的科目
	 */
	private ArrayList<TastModel> subjects = new ArrayList<TastModel>();
	/**
	 * Every taught class, built once in getAllTeachClass; classRooms_update holds references to
	 * these same objects, so check state set through either list is shared.
	 */
	private ArrayList<TastModel> classRooms = new ArrayList<TastModel>();
	/**
	 * 根据科目搜索班级
	 */
	private ArrayList<TastModel> classRooms_update = new ArrayList<TastModel>();
	/**
	 * Becomes true on the first sbjClick and is never reset; until then class clicks are refused.
	 */
	private boolean had_choose_Sbj = false;
	/**
	 * Number of classes currently selected; current_grade is -1 while none is selected, otherwise
	 * the grade all selected classes share.
	 */
	private int selectCount = 0;
	private int current_grade = -1;
	private RelativeLayout main_header;
	private ImageView  main_header_back;
	private TextView main_header_name;

	private ClassroomTaskThreeBinding bind;

	public static ClassroomTask_3Activity classroomTask3Activity;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the screen bails out before any view, data or EventBus setup.
		if(MarsControl.getSingleton().LoginRenlelin==null) {
			Control.getSingleton().programClear(this);
			return;
		}

		OverallSituation.contextList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bind = DataBindingUtil.setContentView(this,R.layout.classroom_task_three);
		CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
		classroomTask3Activity=this;
		OverallSituation.praserNew.parseSubject(classroomTask3Activity);
		initView();
		initData();

		// Registered last, so replies to the send are delivered to Event; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	private void initData() {
		// Each TeachInfo is one class with a comma-separated subject id string; this response must
		// already be filled when the screen opens.
		List<ClientConnSchool.TeachInfo> list_classInfo = MarsControl.getSingleton().teachSchoolInfoResponse.getTeachClassList();
		ArrayList<String> list_sbj = new ArrayList<String>();
		// Order matters: getSubjects fills both list_sbj and sbj_nameID, which formatSbj and later
		// clicks rely on.
		getSubjects(list_classInfo, list_sbj);
		formatSbj(list_sbj);
		getAllTeachClass(list_classInfo);
		sbjAdapter = new CommonAdapter<TastModel>(this, subjects, R.layout.classroom_task_item_three,7);
		clsAdapter = new CommonAdapter<TastModel>(this, classRooms, R.layout.classroom_task_item_three,7);
		sbjAdapter.setClassTask(true);
		bind.setAdapter(sbjAdapter);
		bind.setAdapter2(clsAdapter);
		// With no subjects nothing is preselected, had_choose_Sbj stays false, and every class
		// click only shows a toast.
		if(subjects.isEmpty()){
			return;
		}
		// Preselecting through sbjClick builds the filtered class list and its adapter, exactly as
		// a user tap would.
		sbjClick(subjects.get(0));
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		main_header=(RelativeLayout)findViewById(R.id.main_header);
		main_header_back=(ImageView)main_header.findViewById(R.id.main_header_back);
		main_header_back.setVisibility(View.VISIBLE);
		main_header_name=(TextView)main_header.findViewById(R.id.main_header_name);
		main_header_name.setText("发"+getResources().getString(R.string.homewor));
		main_header_back.setOnClickListener(this);
		//发布作业
		bind.classroomSubmit.setOnClickListener(this);
		//进行选题
		bind.classroomTopic.setOnClickListener(this);
		//限制答题时间范围
		bind.classroomSecondEdit.addTextChangedListener(this);
	}

	/**
	 * Comma-separated question ids, for example "12,15"; empty means no question chosen, which the
	 * submit and onResume checks both test for.
	 */
	public String homework_new = "";
	public String knowledge_point = "";
	public int knowledge_point_id;
	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty selection switches the topic button to its re-choose state and shows which
		// knowledge point the questions came from.
		if(!strIsNull(homework_new)){
			String showTxt = homework_new;
			bind.txtChoosePrompt.setVisibility(View.VISIBLE);
			showTxt = "已选定“"+knowledge_point + "”下的题目";
			bind.txtChoosePrompt.setText(showTxt);
			
			// Grows the prompt from zero to full size around its own centre over 500 ms.
			ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
												  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 
												  0.5f);
			scale.setDuration(500);
			bind.txtChoosePrompt.startAnimation(scale);
			
			bind.classroomTopic.setSelected(true);
			bind.classroomTopic.setText("重新选题");
			bind.classroomTopic.setTextColor(getResources().getColor(R.color.chooseClass));
		}else{
			bind.classroomTopic.setSelected(false);
			bind.classroomTopic.setText("选择题目");
			bind.classroomTopic.setTextColor(getResources().getColor(R.color.font_color_black));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_header_back:
			finish();
			break;
		case R.id.classroom_topic:
			Log.e("ClassroomTask","had_choose_Sbj:"+had_choose_Sbj+" current_grade:"+current_grade+" selectCount："+selectCount);
			// Needs a subject and at least one selected class, because the question bank is opened
			// with the subject id from sbj_nameID and the selected grade.
			if (had_choose_Sbj && current_grade != -1) {
				Intent intent = new Intent(this, QuestionBankActivity_2.class);
				Bundle bundle = new Bundle();
				bundle.putInt("subject", sbj_nameID.get(choose_subject_name));
				bundle.putInt("grade", current_grade);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				toast("请先选择科目和班级");
			}
			break;
		case R.id.classroom_submit:
			String questionIds=""+homework_new;
			StringBuffer sb = new StringBuffer();
			int school_id = 0;
			int grade = 0;
			// School and grade come from the last checked class; class numbers are joined with a
			// trailing comma, for example "3,5,".
			for (int i = 0; i < classRooms_update.size(); i++) {
				if (classRooms_update.get(i).isCheck()) {
					school_id = classRooms_update.get(i).getSchoolId();
					grade = classRooms_update.get(i).getGrade();
					sb.append(classRooms_update.get(i).getClass_no() + ",");
					Log.e("ClassroomTask", "选中的年级：" + grade + "班级" + classRooms_update.get(i).getClassId());
				}
			}
			// Checks run in order, and only the first failing one is reported: subject, classes,
			// questions, grade match, time.
			if (strIsNull(choose_subject_name)) {
				toast("请先选择科目");
			}else if(strIsNull(""+sb)){
				toast("请先选择要发送的班级");
			}else if(strIsNull(this.homework_new)){
				toast("请先选择题目");
			}else if (current_grade != grade) {
				toast("年级和所选题目不对应，请重新选题或回到对应年级！");
			} else {
				if (strIsNull(bind.classroomSecondEdit.getText().toString())) {
					toast("答题时间不能为空");
				} else {
					int subjectid = sbj_nameID.get(choose_subject_name);
					if(Control.getSingleton().isNetworkAvailable(classroomTask3Activity)){
						// The field holds minutes; onTextChanged keeps it between 1 and 999.
						int time=Integer.parseInt(bind.classroomSecondEdit.getText().toString());

						ClientConnSchool.SendSeatWorkRequest.Builder sendSeatWorkRequest = ClientConnSchool.SendSeatWorkRequest.newBuilder();
						sendSeatWorkRequest.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());

						ClientConnSchool.SeatWorkInfo.Builder seatWorkInfo = ClientConnSchool.SeatWorkInfo.newBuilder();
						seatWorkInfo.setTeacherid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
						seatWorkInfo.setSchoolid(school_id);
						seatWorkInfo.setGrade(grade);
						for (int i = 0; i < classRooms_update.size(); i++) {
							if (classRooms_update.get(i).isCheck()) {
								seatWorkInfo.addSendtoClassid(classRooms_update.get(i).getClassId());
							}
						}
						seatWorkInfo.setSendtoClasses(sb.toString());
						seatWorkInfo.setSubjectid(subjectid);
						seatWorkInfo.setKnowledgepointId(knowledge_point_id);

						// "12,15" splits into two ids, and each becomes one SeatWorkQuestion
						// entry.
						String[] questions = questionIds.split(",");
						for (int i = 0; i < questions.length; i++) {
							ClientConnSchool.SeatWorkQuestion.Builder seatWorkQuestion = ClientConnSchool.SeatWorkQuestion.newBuilder();
							seatWorkQuestion.setId(Integer.parseInt(questions[i]));
							seatWorkInfo.addQuestions(seatWorkQuestion);
						}
						seatWorkInfo.setTiku(ClientConnSchool.SeatWorkInfo.TIKU.TIKU_NEW);
						// Minutes become seconds, so 30 is sent as 1800.
						seatWorkInfo.setTimeLimitSecond(time*60);
						Log.e("ClassroomTask", "workInfo：--*-------" + seatWorkInfo.toString());
						sendSeatWorkRequest.setSeatworkInfo(seatWorkInfo);
						byte[] bytes_sendSeatWorkRequest = sendSeatWorkRequest.build().toByteArray();
						// Command 405 is the same number Event waits for in the response.
						MarsWrapple.marsSend(2, 405, bytes_sendSeatWorkRequest, bytes_sendSeatWorkRequest.length, "sendSeatWork");

						// The progress dialog stays up until Event handles the reply.
						LoadProgressDialog.createDialog(classroomTask3Activity);
					}else {
						toast("当前网络不可用！！！");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clamps while typing: "1500" is replaced with "999", "0" with "1", each with a toast. The
		// replacement fires this listener again, but the value is then in range, so it stops.
		if(!bind.classroomSecondEdit.getText().toString().equals("")){  
			if (Integer.parseInt(bind.classroomSecondEdit.getText().toString()) > 999) {
				bind.classroomSecondEdit.setText("999");
				Toast.makeText(this, "最大不能超过999分钟", Toast.LENGTH_SHORT).show();
			}else if(Integer.parseInt(bind.classroomSecondEdit.getText().toString()) < 1) {
				bind.classroomSecondEdit.setText("1");
				Toast.makeText(this, "最小不能低于1分钟", Toast.LENGTH_SHORT).show();
			}
		} 
	}
	
	

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void sbjClick(TastModel model) {
		had_choose_Sbj = true;
		// Read before the loop changes the selection, so the class list is rebuilt only when the
		// tapped subject was not already checked.
		boolean ischeck = model.isCheck();
		for (TastModel item : subjects) {
			if (model == item) {
				item.setSelectTrue();
			} else {
				item.setSelectFalse();
			}
		}
		if (!ischeck) {
			choose_subject_name = model.getText();
			// A new subject filters the classes afresh, clears the chosen questions and resets the
			// class count and grade, since both belonged to the old subject.
			updateClassRoom(choose_subject_name);
			updateClsAdapter = new CommonAdapter<TastModel>(this, classRooms_update, R.layout.classroom_task_item_three,7);
			bind.setAdapter2(updateClsAdapter);
			initTitle();
			selectCount = 0;
			current_grade = -1;
		}
	}

	@Override
	public void classClick(TastModel model) {

		if (had_choose_Sbj) {
			// Toggles the row, after which btn.isSelected() tells whether this tap selected or
			// deselected it.
			model.setSelectState();
			if (!model.btn.isSelected()) {
				selectCount--;
				if (selectCount == 0) {
					// Deselecting the last class frees the grade and drops chosen questions, so
					// the next class may come from any grade.
					current_grade = -1;
					initTitle();
				}
			} else {
				selectCount++;
				if (current_grade == -1) {
					current_grade = model.getGrade();
				} else if (current_grade != model.getGrade()) {
					selectCount = 1;
					for (TastModel item : classRooms_update) {
						if (item != model) {
							item.setSelectFalse();
						}
					}
					current_grade = model.getGrade();
					initTitle();
				}
			}
		} else {
			// Undoes the visual selection when no subject has been chosen yet.
			model.btn.setSelected(false);
			Toast.makeText(this, "请选择科目！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 选题时使用该接口，产生回调
	 * 
	 * @param knowledge_point，选择的最后一级知识点的名称			
	 * @param knowledge_point_id，选择的最后一级知识点id
	 */
	@Override
	public void questionResult(String knowledge_point, int knowledge_point_id) {
		// Only stores the knowledge point; the question ids themselves arrive through
		// homework_new.
		this.knowledge_point = knowledge_point;
		this.knowledge_point_id = knowledge_point_id;
	}

	/**
	 * Forgets the chosen questions and knowledge point and puts the prompt and topic button back
	 * to their empty state.
	 */
	public void initTitle() {
		homework_new = "";
		knowledge_point = "";
		knowledge_point_id = 0;
		bind.txtChoosePrompt.setText("");
		bind.txtChoosePrompt.setVisibility(View.GONE);
		bind.classroomTopic.setSelected(false);
		bind.classroomTopic.setText("选择题目");
		bind.classroomTopic.setTextColor(getResources().getColor(R.color.font_color_black));
	}

	/**
	 * 根据所选科目筛选班级
	 * 
	 * @param choose_subject
	 */
	private void updateClassRoom(String choose_subject) {
		// Every class is unchecked and loses its bound button before filtering, so no earlier
		// selection carries into the new subject. A class is kept when any of its subject ids maps
		// to the chosen subject's name; empty ids are skipped.
		classRooms_update.clear();
		for (int i = 0; i < classRooms.size(); i++) {
			classRooms.get(i).setCheck(false);
			classRooms.get(i).btn = null;
			String[] sbjIds;
			sbjIds = classRooms.get(i).getSubjectid().split(",");
			for (int j = 0; j < sbjIds.length; j++) {
				if (!"".equals(sbjIds[j]) && (sbjIds[j] != null)) {
					String sbjName = CommonUtil.getInstance().getSbjNameBySbjId(Integer.parseInt(sbjIds[j]));
					if (sbjName.equals(choose_subject)) {
						classRooms_update.add(classRooms.get(i));
					}
				}
			}
		}

	}

	private void getSubjects(List<ClientConnSchool.TeachInfo> list_classInfo,
			ArrayList<String> list_sbj) {
		for (int i = 0; i < list_classInfo.size(); i++) {
			// Empty and "0" ids are skipped; subjects are deduplicated by name, so the first id
			// seen for a name is the one stored in sbj_nameID.
			String[] ids = list_classInfo.get(i).getSubjectids().split(",");
			for (int j = 0; j < ids.length; j++) {
				if (TextUtils.isEmpty(ids[j]) || "0".equals(ids[j])) {
					continue;
				}
				
				String sbj_name = CommonUtil.getInstance().getSbjNameBySbjId(Integer.parseInt(ids[j]));
				if (list_sbj.size() > 0) {
					if (list_sbj.contains(sbj_name)) {
						continue;
					}
				}
				list_sbj.add(sbj_name);
				sbj_nameID.put(sbj_name,Integer.parseInt(ids[j]));
			}
		}
	}

	/**
	 * Subject name to subject id, used to turn the chosen name back into an id for the question
	 * bank and the request.
	 */
	Map<String, Integer> sbj_nameID = new HashMap<String, Integer>();
	private String choose_subject_name;

	private void getAllTeachClass(List<ClientConnSchool.TeachInfo> list_classInfo) {
		for (ClientConnSchool.TeachInfo item : list_classInfo) {
			TastModel model = new TastModel();
			model.setSchoolId((int) item.getSchoolid());
			model.setClassId((int) item.getClassid());
			model.setGrade(item.getGrade());
			model.setClass_no(item.getClassNo());
			model.setSubjectid("" + item.getSubjectids());
			// Label is the grade name, a space, the class number and "班".
			String className = CommonUtil.getInstance().getGradeName("" + item.getGrade()).getName() + " " + item.getClassNo() + "班";
			model.setText(className);
			model.setClsInterface(this);
			classRooms.add(model);
		}

	}

	public void formatSbj(ArrayList<String> sbj) {
		for (int i = 0; i < sbj.size(); i++) {
			TastModel model = new TastModel();
			model.setText(sbj.get(i));
			model.setClsInterface(this);
			subjects.add(model);
		}
	}

	private void defaultChoice() {
	}

	private String classAlias(int g,int c) {
		String grade = "";
		String[] grades = getResources().getStringArray(R.array.school_grade_2);
		for (int i = 0; i < grades.length; i++) {
			String[] result = grades[i].split(",");
			if (g == Integer.parseInt(result[0])) {
				grade = result[1];
				break;
			}
		}
		String[] mClass = getResources().getStringArray(R.array.school_class_2);
		for (int i = 0; i < mClass.length; i++) {
			String[] result = mClass[i].split(",");
			if (c == Integer.parseInt(result[0])) {
				grade = grade + result[1];
				break;
			}
		}

		return grade;
	}

	public void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True for both null and the empty string.
	 */
	private boolean strIsNull(String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Resets the question choice, refreshes ChurchWorkActivity's list, increments its noticeSize
	 * and closes; ChurchWorkActivity.churchWorkActivity must be non-null.
	 */
	public void clearSendInfo(ClsNet.TNConnEventData_SeatWorkInfo event){
		initTitle();
		ChurchWorkActivity.churchWorkActivity.myAdapter.notifyDataSetChanged();
		ChurchWorkActivity.churchWorkActivity.noticeSize++;
		finish();
	}
	
	public void sendFail(){
		toast("发送失败！请重新操作！");
	}

	/**
	 * Only events addressed to this class with command 405 are handled, and their obj is cast to
	 * the send response.
	 */
	@Subscribe(threadMode= ThreadMode.MAIN)
	public void Event(EventBusPojo pojo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pojo.cls.equals(ClassroomTask_3Activity.class)) {
					if (pojo.cmd == 405) {
						ClientConnSchool.SendSeatWorkResponse sendSeatWorkResponse = (ClientConnSchool.SendSeatWorkResponse) pojo.obj;
						// The dialog opened on submit closes on every answer, so a refused send
						// can be retried.
						if (LoadProgressDialog.customProgressDialog != null) {
							LoadProgressDialog.customProgressDialog.dismiss();
						}
						switch (sendSeatWorkResponse.getResult()) {

							case kCmdResultNone:
								Toast.makeText(ClassroomTask_3Activity.this,"服务调用失败 ", Toast.LENGTH_SHORT).show();
								break;
							case kCmdResultSuccess:
								Toast.makeText(ClassroomTask_3Activity.this, "发送成功 ", Toast.LENGTH_SHORT).show();
								// Only success refreshes the work list in ChurchWorkActivity and
								// closes this screen; every other result leaves the form filled in
								// for another try.
								ChurchWorkActivity.churchWorkActivity.onDownPullRefresh();
								finish();
								break;
							case kCmdResultServiceError:
								Toast.makeText(ClassroomTask_3Activity.this, "发送失败", Toast.LENGTH_SHORT).show();
								break;
							case kCmdResultInputError:
								Toast.makeText(ClassroomTask_3Activity.this, "传入数据格式错误或不合法", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
						}
					}

				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
