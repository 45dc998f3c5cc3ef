/*
 * Shows the successful-answer result screen. Its title, experience gain and score gain come from
 * the intent extras "title", "gain_experience" and "gain_score", and an image animation plays the
 * whole time. When no user is logged in it clears the program state instead of building the views.
 * While alive it stays in OverallSituation.contextList, and both buttons close the screen.
 */
package com.dalrilio.poetry;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.syderen.R;

public class AnswerResultNewActivity extends BaseActivity {

	private ImageView main_header_back, answer_result_animation;
	private Button answer_result_next;

	private TextView answer_title, answer_exp, answer_integral;

	MyListener listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			Control.getSingleton().programClear(this);
		} else {
			OverallSituation.contextList.add(this);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.answer_result_new);
			CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.game_answer_result));
			initView();
		}
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		main_header_back = (ImageView) findViewById(R.id.main_header_back);
		answer_result_next = (Button) findViewById(R.id.answer_result_next);
		listener = new MyListener();
		main_header_back.setOnClickListener(listener);
		answer_result_next.setOnClickListener(listener);

		answer_result_animation = (ImageView) findViewById(R.id.answer_result_animation);
		// The linear interpolator replaces the animation resource's timing curve, so the image
		// moves at an even speed.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.img_animation);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		answer_result_animation.startAnimation(operatingAnim);

		answer_title = (TextView) findViewById(R.id.answer_title);
		answer_exp = (TextView) findViewById(R.id.answer_exp);
		answer_integral = (TextView) findViewById(R.id.answer_integral);
		answer_title.setText(getIntent().getStringExtra("title"));
		// Missing extras default to 0, so the screen shows "+0" rather than failing.
		answer_exp.setText("+" + getIntent().getIntExtra("gain_experience", 0));
		answer_integral.setText("+" + getIntent().getIntExtra("gain_score", 0));
	}

	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Next and back do the same thing: both just finish the activity and return to
			// whatever screen is below it.
			switch (v.getId()) {
			case R.id.answer_result_next:
				finish();
				break;
			case R.id.main_header_back:
				finish();
				break;
			}
		}
	}

	/**
	 * Releases the view and listener references, leaves the shared context list and requests a
	 * Control gc before super.onDestroy.
	 */
	protected void onDestroy() {
		listener = null;
		main_header_back = null;
		answer_integral = null;
		answer_exp = null;
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}

}
