/*
 * Shows a two-row settings list through PageActivity; the first row opens the profile editor and
 * the second asks for confirmation before logging out.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renlelin.util.DialogSure;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import java.util.Arrays;

/**
 * 设置：个人资料、退出登录。
 */
public class SettingActivity extends PageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("设置");
		showItems(Arrays.asList("个人资料", "退出登录"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the list given to showItems in onCreate: 0 is the profile row, and
		// every other position is the logout row.
		if (position == 0) {
			startActivity(new Intent(this, SettingInformationNewActivity.class));
		} else {
			// 42：取消自动登录，关掉所有界面
			OverallSituation.dialogSure = new DialogSure(this, R.style.dialog, "确定要退出登录吗？", 42);
			OverallSituation.dialogSure.show();
		}
	}
}
