/*
 * Shows the failed-answer result screen, with its title taken from the "title" intent extra. When
 * no user is logged in it clears the program state instead of building the views. While alive it
 * is listed in OverallSituation.contextList, and onDestroy removes it again.
 */
package com.dalrilio.poetry;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.syderen.R;

public class AnswerResultFailNewActivity extends BaseActivity {

	private ImageView main_header_back;
	private Button answer_result_next, answer_result_see;

	private TextView answer_title;

	MyListener listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			Control.getSingleton().programClear(this);
		} else {
			OverallSituation.contextList.add(this);
			// The no-title feature is requested before setContentView, which is the order Android
			// requires. super.onCreate runs only after all of this.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.answer_result_fail_new);
			CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.game_answer_fail));
			initView();
		}
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		main_header_back = (ImageView) findViewById(R.id.main_header_back);
		answer_result_next = (Button) findViewById(R.id.answer_result_next);
		answer_result_see = (Button) findViewById(R.id.answer_result_see);
		listener = new MyListener();
		main_header_back.setOnClickListener(listener);
		answer_result_next.setOnClickListener(listener);
		answer_result_see.setOnClickListener(listener);

		answer_title = (TextView) findViewById(R.id.answer_title);
		answer_title.setText(getIntent().getStringExtra("title"));
	}

	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The "see" button also gets this listener but has no case here, so tapping it does
			// nothing. Both the next and back buttons simply finish the screen.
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

	protected void onDestroy() {
		listener = null;
		main_header_back = null;
		// The activity removes itself from the shared context list and asks Control to collect
		// garbage before the framework tears it down.
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}

}
