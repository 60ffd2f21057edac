/*
 * Boots the app from its launcher intent under Robolectric with native graphics and follows it
 * through at most five screens. start() brings up the test server first. For each intent it then
 * builds and sets up the named activity, runs the main looper for three simulated seconds and
 * passes the screen to show(). It then follows the next activity that screen started. show()
 * prints the visible texts that collect() gathers and draws the decor view into a PNG under
 * target/.
 */
package com.obvatia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): boots the app as a phone would, from the manifest's launcher: the application,
 * SplashActivity, 1 s later the screen it leads to and whatever that screen starts on its own.
 * Prints the texts of each screen shown and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The loop stops when a screen starts nothing (null intent) or after the fifth screen, so
		// screens that start each other in a circle still end the run.
		for (int n = 1; intent != null && n <= 5; n++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			for (int i = 0; i < 30; i++) { // 3 s: the splash timer, the screen's own tasks
				// Each pass moves the simulated main looper 100 ms ahead, and 30 passes make the 3
				// s. The real 20 ms sleep gives other threads wall time to finish and post back
				// before the next idle.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			show(n, activity);
			// Only the next started activity is followed, and getNextStartedActivity takes it off
			// the shadow's queue.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void show(int n, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== screen " + n + ": " + activity.getClass().getSimpleName() + texts);
		// A decor view that was never laid out reports zero size, and createBitmap rejects a zero
		// width or height, so 480x800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-" + n + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + png);
	}

	private static void collect(View v, StringBuilder texts) {
		// A view that is not VISIBLE or has no visible rect cuts off its whole subtree.
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) { // shown on the screen
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
