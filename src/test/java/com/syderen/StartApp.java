/*
 * Runs the app's start as a console program: main hands the nested test class to JUnitCore, so the
 * base class starts the local server and points the app at it. The test then walks the launcher's
 * privacy dialog, the login screen and the logged-in main screen, printing each one's visible
 * texts and rendering it into a numbered PNG. Failures are printed as stack traces and decide the
 * exit code.
 */
package com.syderen;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrilio.LoadingActivity;
import com.dalrilio.LoginActivity;
import com.dalrilio.TopActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): the school-server stand-in, then the launcher screen in Robolectric.
 * Shows each screen's texts and saves it as target/start-N.png: the privacy dialog, the login
 * screen after consent, and the main screen after logging in with the seeded student zhangsan.
 * Run with: mvn -B test-compile exec:exec@start
 */
public class StartApp {
	public static void main(String[] args) {
		// Run through JUnit rather than called directly, so that the base class's @Before and
		// @After methods start and stop the server.
		Result result = new JUnitCore().run(Run.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Native graphics mode, so that drawing into the bitmap produces real pixels.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run extends AppTestBase {
		private int shot;

		@Test
		public void start() throws Exception {
			System.out.println("stand-in server on " + server.url());
			LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			Dialog privacy = ShadowDialog.getLatestDialog();
			show("LoadingActivity: privacy dialog", privacy.getWindow().getDecorView());
			((Button) privacy.findViewById(R.id.dialog_agree)).performClick();
			LoginActivity login = next(loading, LoginActivity.class);
			show("LoginActivity", login.getWindow().getDecorView());
			TopActivity top = top("zhangsan");
			show("TopActivity (logged in as zhangsan)", top.getWindow().getDecorView());
		}

		private void show(String title, View root) throws Exception {
			System.out.println("== " + title);
			print(root);
			// Measured and laid out at exactly the bitmap's 480 by 800 size before drawing, so the
			// picture covers the whole bitmap.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Pre-increment: the first call writes start-1.png and the third start-3.png; the
			// target directory must already exist.
			File png = new File("target/start-" + (++shot) + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   saved " + png);
		}

		/**
		 * Depth-first; a view that is not VISIBLE is skipped with all its children, and TextViews,
		 * buttons included, print only when their text is non-empty.
		 */
		private static void print(View view) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println("   " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
