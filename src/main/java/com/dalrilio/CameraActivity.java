/*
 * Produces a photo file for the notice and assignment composers. Pressing the shutter writes a
 * 640x480 gray JPEG under OverallSituation.IMAGEPATH, passes its path to the composer that matches
 * the "type" extra, and closes the screen. The static cameraActivity field points at the live
 * instance from onCreate until onDestroy.
 */
package com.dalrilio;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalrilio.assignment.SendAssignmentActivity;
import com.dalrilio.school.SendSchoolNoticeActivity;
import com.renlelin.util.BitmapUtil;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照。相机是设备，这里是替身界面：按拍照键在 IMAGEPATH 下存一张纯色 JPEG，
 * 交给调用的界面的 captureImage（type 20 发通知，21 发作业），然后关闭。
 */
public class CameraActivity extends BaseActivity {
	public static CameraActivity cameraActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		cameraActivity = this;
		findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
	}

	private void takePicture() {
		String path = OverallSituation.IMAGEPATH + BitmapUtil.getInstance().getPhotoFileName(".jpg");
		try {
			File file = new File(path);
			// Creates the missing directories under IMAGEPATH so the FileOutputStream can open the
			// file.
			file.getParentFile().mkdirs();
			Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.GRAY);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On any write error the screen closes without calling a composer, so the caller
			// receives no path.
			finish();
			return;
		}
		// type defaults to 0, which matches neither branch; a composer is also skipped when its
		// static instance is null.
		int type = getIntent().getIntExtra("type", 0);
		if (type == 20 && SendSchoolNoticeActivity.sendSchoolNoticeActivity != null) {
			SendSchoolNoticeActivity.sendSchoolNoticeActivity.captureImage(path);
		} else if (type == 21 && SendAssignmentActivity.sendAssignmentActivity != null) {
			SendAssignmentActivity.sendAssignmentActivity.captureImage(path);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		cameraActivity = null;
		super.onDestroy();
	}
}
