/*
 * Menu for classroom interaction in the whiteboard room named by Control's lnet.room. Each of the
 * two list items opens a DialogSure confirmation with its own code, and Back opens another
 * confirmation instead of leaving. phone and handleBitmap are public and reachable through the
 * static interactionActivity. phone sets OverallSituation.isVideo and starts LibrtcActivity;
 * handleBitmap writes a PNG of the window.
 */
package com.dalrilio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.renlelin.control.Control;
import com.renlelin.util.DialogSure;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * 电子白板课堂互动：和老师通话、保存当前画面；返回时确认结束互动。
 */
public class InteractionActivity extends PageActivity {
	public static InteractionActivity interactionActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		interactionActivity = this;
		setHeader("课堂互动");
		setListTitle("白板房间：" + Control.getSingleton().lnet.room);
		showItems(Arrays.asList("通话", "保存画面"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the call with code 6; position 1 is saving the screen with code 7.
		showDialog(position == 0 ? "是否与老师通话？" : "是否保存当前画面？", position == 0 ? 6 : 7);
	}

	private void showDialog(String text, int sige) {
		// The dialog is stored in OverallSituation.dialogSure, replacing any dialog kept there
		// before.
		OverallSituation.dialogSure = new DialogSure(this, R.style.dialog, text, sige);
		OverallSituation.dialogSure.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: isVideo is cleared and a confirmation with code 3 is shown, but the
		// screen is not finished here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OverallSituation.isVideo = false;
			showDialog("确定要结束互动吗？", 3);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 和老师视频通话。 */
	public void phone() {
		OverallSituation.isVideo = true;
		startActivity(new Intent(this, LibrtcActivity.class));
	}

	/** 把当前画面存成图片。 */
	public void handleBitmap() {
		View view = getWindow().getDecorView();
		// Math.max keeps each side at least 1 pixel, since createBitmap rejects a zero size, as
		// when the window has not been laid out yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The millisecond timestamp in the name keeps one save from overwriting the previous one.
		File file = new File(OverallSituation.IMAGEPATH, "interaction_" + System.currentTimeMillis() + ".png");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Toast.makeText(this, "已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// A failure to open or write the file shows only this toast; nothing is logged.
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (interactionActivity == this) {
			interactionActivity = null;
		}
		super.onDestroy();
	}
}
