package com.syderen.homework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrilio.TopActivity;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.syderen.AppTestBase;
import com.syderen.R;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Ways of reaching and using the homework and notice screens shared by their tests. */
abstract class HomeworkBase extends AppTestBase {

	/** Logs in and opens the home screen's entry of that name. */
	protected <T extends Activity> T entry(String account, String name, Class<T> screen) {
		guideSeen();
		TopActivity top = login(account, "123456", TopActivity.class);
		ListView entries = (ListView) top.findViewById(R.id.top_list);
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if (entries.getAdapter().getItem(i).equals(name)) {
				shadowOf(entries).performItemClick(i);
			}
		}
		return next(top, screen);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A fresh view of an adapter's item, as the list shows it. */
	protected static View item(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static void tap(AdapterView<?> list, int position) {
		list.performItemClick(null, position, 0);
	}

	protected static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	protected static Dialog dialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(text, ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
		return dialog;
	}

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected void mobileNetwork() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Waits until a screen has started the service (playback starts MusicServer). */
	protected void waitForService(Class<?> service) {
		waitUntil(service.getSimpleName(), () -> {
			Intent started = shadowOf(app).getNextStartedService();
			return started != null && started.getComponent().getClassName().equals(service.getName());
		});
	}

	/** The album picker was started from the screen: it returns photos of n pictures taken before. */
	protected void pickPhotos(Activity screen, int n) throws Exception {
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<PhotoModel> photos = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			File file = new File(app.getCacheDir(), "photo" + i + ".jpg");
			Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.rgb(20 * i, 120, 200));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			PhotoModel photo = new PhotoModel();
			photo.setOriginalPath(file.getPath());
			photos.add(photo);
		}
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
	}

	/** Records a voice clip of that many seconds on a homework or notice screen. */
	protected static void record(Activity screen, int seconds) {
		screen.findViewById(R.id.send_add_audio).performClick();
		screen.findViewById(R.id.audio_start).performClick();
		for (int i = 0; i < seconds; i++) {
			idle(Duration.ofSeconds(1));
		}
		screen.findViewById(R.id.audio_stop).performClick();
	}

	/** Students of a class in the server's store. */
	protected int students(long classid) {
		int n = 0;
		for (JSONObject user : server.store.where("users", "classid", classid)) {
			n += user.optBoolean("is_student") ? 1 : 0;
		}
		return n;
	}

	/** A stored file's download address as the server hands it out. */
	protected String path(String resid, String name) {
		return server.url() + "/download?resid=" + resid + "&name=" + name;
	}
}
