/*
 * Takes the place of a camera recorder: the record button writes a new .mp4 under syderen/video on
 * external storage holding only MP4_TYPE_BOX, then returns that path to the caller.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renlelin.util.BitmapUtil;
import com.syderen.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 录像。摄像头是设备，这里是替身界面：按录像键在 syderen/video 下存一个占位的 mp4 文件
 * （只有文件类型头），以 "videoPath" 返回给调用方（请求码 120）。
 */
public class RecordVideoActivity extends BaseActivity {
	/**
	 * The array is 24 bytes long, matching the big-endian size in its first four bytes that the
	 * MP4 box layout requires.
	 */
	private static final byte[] MP4_TYPE_BOX = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
			'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which is why it precedes super.onCreate here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		Button record = (Button) findViewById(R.id.camera_shutter);
		record.setText("录像");
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordVideo();
			}
		});
	}

	private void recordVideo() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/syderen/video/"
				+ BitmapUtil.getInstance().getPhotoFileName(".mp4");
		try {
			File file = new File(path);
			// Creates the video folder the first time a file is written.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(MP4_TYPE_BOX);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		Intent data = new Intent();
		data.putExtra("videoPath", path);
		setResult(RESULT_OK, data);
		finish();
	}
}
