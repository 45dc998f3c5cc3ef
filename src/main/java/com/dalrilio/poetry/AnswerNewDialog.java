/*
 * A dialog whose layout and buttons depend on mType, which onCreate reads: type 1 asks the player
 * to confirm entering a level, types 2 and 4 show the not-enough-points panel, and type 3 offers a
 * choice between two periods. The long constructor fills the level number, time, score, period and
 * reward fields that the type 1 layout reads, so they must be set before the dialog is shown. A
 * click either starts another activity or posts an Integer on the default EventBus, and then the
 * dialog dismisses itself.
 */
package com.dalrilio.poetry;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelin.util.CommonUtil;
import com.dalrilio.learning.AnswerIntegralActivity;
import com.syderen.R;

import org.greenrobot.eventbus.EventBus;

public class AnswerNewDialog extends Dialog implements View.OnClickListener {

	private Context mContext;

	private Button btn_cancel, btn_sure;

	private TextView txt_level, txt_time, txt_score;

	/**
	 * time is in seconds and is shown as minutes or seconds; period and number go into the intent
	 * for AnswerNewActivity when the player confirms.
	 */
	private int period, time, score;

	private TextView txt_lack_1, txt_lack_2;

	private Button btn_rule;
	private int gainScore,gainExp,hadPassCount;

	/**
	 * number is the level number shown in the title and sent as the "scene" extra.
	 */
	private int mType, number;

	private TextView answer_describe;

	private Button btn_junior, btn_primary;

	public AnswerNewDialog(Context context) {
		super(context);
	}

	public AnswerNewDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	/**
	 * passNumber is stored as hadPassCount and picks the reward hint shown by promptPassCount.
	 */
	public AnswerNewDialog(Context context, int theme,int time,int score,int number,int passNumber,int gainScore,int gainExp,int period,int mType) {
		super(context,theme);
		this.mContext = context;
		this.mType = mType;
		this.time = time;
		this.score = score;
		this.period = period;
		this.number = number;
		this.hadPassCount = passNumber;
		this.gainScore = gainScore;
		this.gainExp = gainExp;
	}

	public AnswerNewDialog(Context context, int theme, int mType) {
		super(context, theme);
		this.mContext = context;
		this.mType = mType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.AnimationPreview_2);
		// Types 2 and 4 share one layout and differ only in texts and in what the rule button
		// does. Any other mType sets no content view, so the dialog has no views and no listeners.
		switch (mType) {
		case 1:
			enoughScore();
			break;
		case 2:
			lackScore();
			break;
		case 3:
			changePeriod();
			break;
		case 4:
			lackScore();
			break;
		}
	}

	/**
	 * 积分足够
	 */
	private void enoughScore() {
		setContentView(R.layout.answer_dialog);
		((RelativeLayout) findViewById(R.id.answer_integral)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.ly_lack_integral)).setVisibility(View.GONE);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		txt_level = (TextView) findViewById(R.id.txt_level);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_score = (TextView) findViewById(R.id.txt_score);
		answer_describe = (TextView) findViewById(R.id.answer_describe);
		findViewById(R.id.txt_cost_score).setVisibility(View.GONE);
		txt_score.setVisibility(View.GONE);
		answer_describe.setVisibility(View.GONE);
		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);

		// The reward hint is written even though answer_describe was hidden just above, so it only
		// appears if the view is made visible again.
		answer_describe.setText(promptPassCount(hadPassCount,gainScore,gainExp));

		// The level number is turned into Chinese numerals by CommonUtil, and everything from the
		// first "零" onward is cut off the text before it is shown.
		String name = CommonUtil.getInstance().toChinese(number+"");
		int index = name.indexOf("零");
		if (index != -1) {
			name = name.substring(0, index);
		}
		txt_level.setText("第"+name+"关");
		// Integer division turns seconds into whole minutes once there are at least 60. For
		// example, 90 shows "1分钟" and 45 shows "45秒".
		if(time/60 >0){
			txt_time.setText((time/60)+"分钟");
		}else{
			txt_time.setText(time +"秒");
		}
		txt_score.setText(score+"点");
	}

	/**
	 * 积分不足
	 */
	private void lackScore() {
		setContentView(R.layout.answer_dialog);
		((RelativeLayout) findViewById(R.id.answer_integral)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.ly_lack_integral)).setVisibility(View.VISIBLE);
		txt_level = (TextView) findViewById(R.id.txt_level);
		txt_lack_1 = (TextView) findViewById(R.id.txt_lack_1);
		txt_lack_2 = (TextView) findViewById(R.id.txt_lack_2);
		btn_rule = (Button) findViewById(R.id.btn_rule);
		btn_rule.setOnClickListener(this);

		findViewById(R.id.txt_cost_score).setVisibility(View.GONE);
		answer_describe = (TextView) findViewById(R.id.answer_describe);
		txt_score = (TextView) findViewById(R.id.txt_score);
		txt_score.setVisibility(View.GONE);
		answer_describe.setVisibility(View.GONE);

		String name = CommonUtil.getInstance().toChinese(number+"");
		int index = name.indexOf("零");
		if (index != -1) {
			name = name.substring(0, index);
		}
		txt_level.setText("第"+name+"关");
		// Type 4 swaps in the "do not skip levels" text and a "got it" label. Type 2 keeps the
		// layout's texts, and in that case the rule button opens AnswerIntegralActivity.
		if(mType != 2){
			btn_rule.setText("我知道了");
			txt_lack_1.setText("路漫漫其修远兮");
			txt_lack_2.setText("请勿越级挑战");
		}
	}

	private void changePeriod(){
		setContentView(R.layout.answer_choice_dialog);
		btn_primary = (Button) findViewById(R.id.btn_primary);
		btn_junior = (Button) findViewById(R.id.btn_junior);
		btn_primary.setOnClickListener(this);
		btn_junior.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every branch falls through to close(), so any click dismisses the dialog, even one on a
		// view with no case here.
		switch (v.getId()) {
		case R.id.btn_rule:
			if(mType == 2){
				Intent intent = new Intent(mContext, AnswerIntegralActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case R.id.btn_sure: {
			Intent intent = new Intent(mContext, AnswerNewActivity.class);
			intent.putExtra("period", period);
			intent.putExtra("scene", number);
			mContext.startActivity(intent);
			break;
		}
		case R.id.btn_primary:
			// Posts 1 for the primary button and 2 for the junior one. Subscribers to Integer
			// events choose the period from this value.
			EventBus.getDefault().post(new Integer(1));
			break;
		case R.id.btn_junior:
			EventBus.getDefault().post(new Integer(2));
			break;
		}
		close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key dismisses the dialog. Returning false leaves the key event unconsumed.
		dismiss();
		return false;
	}

	public void close() {
		dismiss();
	}

	private String promptPassCount(int hadCount,int gainScore,int gainExp){
		String desc = "";
		// A count of 0 shows the full reward amounts, and 1 to 3 promise only a little experience.
		// Anything else, including 4 or more or a negative count, says no reward is given.
		if(hadCount == 0){
			desc = "闯关通过将获得" + gainScore + "激励值和" + gainExp + "经验奖励";
		}else if(hadCount == 1 || hadCount == 2 || hadCount == 3){
			desc = "重复闯关将获得少量经验奖励";
		}else{
			desc = "重复闯关将不再获得奖励";
		}
		return desc;
	}
}
