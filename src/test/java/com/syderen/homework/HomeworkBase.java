/*
 * Helpers shared by the homework tests: reaching a home-screen entry after login, finding and
 * clicking views, advancing the Robolectric main looper, and faking device state such as mounted
 * storage, a mobile network, album results and voice recording. Before each test, mountStorage
 * takes the fake server's store into a field and mounts external storage. Subclasses can then read
 * or change server rows directly while they drive the screens.
 */
package com.syderen.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import com.dalrilio.TopActivity;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.syderen.AppTestBase;
import com.syderen.R;
import com.syderen.standin.Store;
import org.junit.Before;
import org.robolectric.shadows.*;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reaching and using the homework and notice screens. */
abstract class HomeworkBase extends AppTestBase {
	/**
	 * Set in mountStorage from the fake server. Tests change rows here to shape server replies,
	 * and read them back to check what a screen sent.
	 */
	protected Store store;

	/** Logs in and opens the home screen's entry of that name. */
	protected <T extends Activity> T entry(String account, String name, Class<T> screen) {
		TopActivity top = top(account);
		entry(top, name);
		return next(top, screen);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(Activity screen, int id) {
		// The cast is unchecked, so the caller's variable type chooses T. A wrong id-to-type
		// pairing fails with ClassCastException where the result is assigned, not here.
		return (T) screen.findViewById(id);
	}

	protected static boolean visible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	protected static void click(View view, int id) {
		view.findViewById(id).performClick();
	}

	protected static void tap(AdapterView<?> list, int position) {
		// The view and id passed to the listener are null and 0. Only the position picks the item.
		list.performItemClick(null, position, 0);
	}

	protected static void idle(Duration time) {
		// Advances the paused main looper's clock by time and runs every task due by then.
		// Duration.ZERO runs only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** The latest dialog, which must say text. */
	protected static View dialog(String text) {
		// Fails the test when the newest dialog's text differs, so callers can click its buttons
		// knowing it is the expected prompt.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(text, text(dialog, R.id.dialog_text));
		return dialog;
	}

	@Before
	public void mountStorage() {
		store = server.store;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected void mobileNetwork() {
		// Reports a connected mobile network as the active one. Tests that expect a prompt before
		// a download over mobile data call this first.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Playback starts MusicServer. */
	protected void waitForService(Class<?> service) {
		// Each poll takes one intent off the started-service queue. Services started earlier under
		// other names are dropped, not matched later.
		waitUntil(service.getSimpleName(), () -> {
			Intent started = shadowOf(app).getNextStartedService();
			return started != null && started.getComponent().getClassName().equals(service.getName());
		});
	}

	/** The album picker the screen started returns n pictures. */
	protected void pickPhotos(Activity screen, int n) throws Exception {
		// Takes the screen's next started activity, which must be the album picker, and replies to
		// that same intent.
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<PhotoModel> photos = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			File file = new File(app.getCacheDir(), "photo" + i + ".jpg");
			Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			// The red channel steps by 20, so for n = 10 it runs 0, 20 … 180 and each JPEG
			// differs.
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

	protected static void record(Activity screen, int seconds) {
		click(screen, R.id.send_add_audio);
		click(screen, R.id.audio_start);
		// Idles one second per step, so seconds = 0 stops at once and yields a recording shorter
		// than a second.
		for (int i = 0; i < seconds; i++) {
			idle(Duration.ofSeconds(1));
		}
		click(screen, R.id.audio_stop);
	}

	/** Students of a class in the server's store. */
	protected int students(long classid) {
		// optBoolean yields false when is_student is absent, so users without the flag are not
		// counted.
		return (int) store.where("users", "classid", classid).stream().filter(user -> user.optBoolean("is_student")).count();
	}

	protected String path(String resid, String name) {
		// resid and name are appended as given, without URL encoding.
		return server.url() + "/download?resid=" + resid + "&name=" + name;
	}
}
