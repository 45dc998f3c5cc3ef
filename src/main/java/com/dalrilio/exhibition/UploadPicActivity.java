/*
 * Uploads or edits one work for the exhibition named by the "exhibition_id" extra. The user types
 * a title and picks one photo. On send with a photo, the file goes to NetUploadFile with
 * OverallSituation.UPLOADFILETYPE set to 4. When the upload finishes, OnUploadFileFinish passes
 * the returned resource id to sendWork. In edit mode without a new photo, sendWork runs at once
 * with an empty resid. sendWork posts the form from a new thread, and the handler reports the
 * result, refreshes the open exhibition page on success and closes the screen.
 */
package com.dalrilio.exhibition;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.dalrilio.BaseActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 向风采展（exhibition_id）上传一件作品：名称和一张图片；editWork 时改作品 workid。
 */
public class UploadPicActivity extends BaseActivity implements View.OnClickListener {
	public static UploadPicActivity uploadPicActivity;
	private EditText edit_text;
	private ImageView edit_image;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uploadPicActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_page);
		findViewById(R.id.main_header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.main_header_name)).setText(getIntent().getBooleanExtra("editWork", false) ? "编辑作品" : "上传作品");
		((TextView) findViewById(R.id.edit_label)).setText("作品名称，点图片选择作品");
		edit_text = (EditText) findViewById(R.id.edit_text);
		edit_image = (ImageView) findViewById(R.id.edit_image);
		edit_image.setVisibility(View.VISIBLE);
		edit_image.setOnClickListener(this);
		findViewById(R.id.edit_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_header_back:
				finish();
				break;
			case R.id.edit_image:
				// 110 is the request code that onActivityResult checks.
				CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, 110, 1);
				break;
			case R.id.edit_send:
				// The title is checked first, so an empty title blocks sending even when a photo
				// is chosen.
				if (TextUtils.isEmpty(edit_text.getText().toString().trim())) {
					Toast.makeText(this, "请输入作品名称", Toast.LENGTH_SHORT).show();
				} else if (path != null) {
					try {
						// The upload list is a JSON array with a single entry for the picked file.
						JSONArray files = new JSONArray().put(new JSONObject().put("filename", path).put("restype", "6"));
						OverallSituation.UPLOADFILETYPE = 4;
						ClientConnImp.getSingleton().NetUploadFile(files.toString(), "exhibition");
					} catch (Exception e) {
						Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
					}
				} else if (getIntent().getBooleanExtra("editWork", false)) {
					sendWork("");
				} else {
					Toast.makeText(this, "请选择作品图片", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling returns null data, so nothing changes and any earlier choice stays.
		if (requestCode == 110 && data != null && data.getExtras() != null) {
			List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
			if (photos != null && !photos.isEmpty()) {
				// Only the first returned photo is used.
				path = photos.get(0).getOriginalPath();
				// decodeFile returns null for an undecodable file, which leaves the image empty
				// while path is still set.
				edit_image.setImageBitmap(BitmapFactory.decodeFile(path));
			}
		}
	}

	/** 图片传完（工作线程）：提交作品。 */
	public void OnUploadFileFinish(int taskid, String filename, String file_resid, String user_data) {
		// Only the resource id is passed on; the other arguments are ignored.
		sendWork(file_resid);
	}

	private void sendWork(final String resid) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
		map.put("sessionkey", MarsControl.getSingleton().sessionKey);
		map.put("exhibition_id", "" + getIntent().getStringExtra("exhibition_id"));
		// Empty for a new upload; in edit mode it comes from the "workid" extra.
		map.put("workid", getIntent().getBooleanExtra("editWork", false) ? getIntent().getStringExtra("workid") : "");
		// The school subclass sends "1" through the same code.
		map.put("school", this instanceof UploadPicSchoolActivity ? "1" : "0");
		map.put("title", edit_text.getText().toString().trim());
		map.put("resid", resid);
		final String url = ClientConnImp.getSingleton().NetQueryWebApi("exhibition", "uploadWork");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the main thread, and its result comes back through
				// handler.
				OkhttpRequest.getInstance().postInit(url, handler, map, 1, 2);
			}
		}).start();
	}

	/**
	 * Created during activity construction on the main thread, so its messages run on the main
	 * looper, where toasts and finish are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Only what == 1 with a JSON code of 200 counts as success. Parse errors fall
				// through to the failure toast.
				if (msg.what == 1 && new JSONObject((String) msg.obj).getInt("code") == 200) {
					Toast.makeText(UploadPicActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					if (ExhibitionWebviewActivity.exhibitionWebviewActivity != null) {
						ExhibitionWebviewActivity.exhibitionWebviewActivity.refresh();
					}
					finish();
					// Returns early so the failure toast below is skipped.
					return;
				}
			} catch (Exception e) {
				android.util.Log.e("UploadPicActivity", "uploadWork: " + e);
			}
			Toast.makeText(UploadPicActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onDestroy() {
		// Clears the static only if it still holds this instance.
		if (uploadPicActivity == this) {
			uploadPicActivity = null;
		}
		super.onDestroy();
	}
}
