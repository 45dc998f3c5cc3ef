package com.renlelin.util;

import android.webkit.JavascriptInterface;

import com.dalrilio.ChurchWorkWeb2Activity;
import com.dalrilio.ChurchWorkWebActivity;
import com.dalrilio.ClassroomTask_3Activity;
import com.dalrilio.QuestionBankActivity_2;

/**
 * web事件
 */
public class JavaScriptChurchWork {
	/**
	 * 选择科目
	 * @param homework_new
	 */
	@JavascriptInterface
	public void subject_id(String homework_new) {
		// Saves the chosen subject on the task screen and closes the web page. If the question
		// bank is open, it is refreshed and then closed.
		ClassroomTask_3Activity.classroomTask3Activity.homework_new=homework_new;
		if(ChurchWorkWebActivity.churchWorkWebActivity!=null) ChurchWorkWebActivity.churchWorkWebActivity.finish();
		if(QuestionBankActivity_2.questionBankActivity_2!=null){
			QuestionBankActivity_2.questionBankActivity_2.setQuestion();
			QuestionBankActivity_2.questionBankActivity_2.finish();
		}
	}
	@JavascriptInterface
	public void subject_answer(String answers) {
		// The methods ending in 2 go to ChurchWorkWeb2Activity, the others to
		// ChurchWorkWebActivity. The static reference for the target must be set when the page
		// calls.
		ChurchWorkWebActivity.churchWorkWebActivity.submitAnswers(answers);
	}
	@JavascriptInterface
	public void subject_answer2(String answers) {
		ChurchWorkWeb2Activity.churchWorkWeb2Activity.submitAnswers(answers);
	}
	/**
	 * 关闭作业
	 */
	@JavascriptInterface
	public void work_situation(){
		// Sets type 2, interrupts the timer thread only if it exists and is not already
		// interrupted, then blanks the timer text. The page calls this on its bridge thread, so
		// the text is set on the UI thread.
		ChurchWorkWebActivity.churchWorkWebActivity.type=2;
		if(ChurchWorkWebActivity.churchWorkWebActivity.thread!=null && !ChurchWorkWebActivity.churchWorkWebActivity.thread.isInterrupted()){
			ChurchWorkWebActivity.churchWorkWebActivity.thread.interrupt();
		}
		final ChurchWorkWebActivity activity = ChurchWorkWebActivity.churchWorkWebActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.work_web_time.setText("");
			}
		});
	}
	/**
	 * 提交作业
	 */
	@JavascriptInterface
	public void answer_dialog(){
		ChurchWorkWebActivity.churchWorkWebActivity.answer_dialog();
	}
	@JavascriptInterface
	public void answer_dialog2(){
		ChurchWorkWeb2Activity.churchWorkWeb2Activity.answer_dialog();
	}
	
}
