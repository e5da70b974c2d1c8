/*
 * Finds the launcher activity by querying the package manager rather than naming it, so it follows
 * whatever the manifest declares. Each later activity is built from the intent that the previous
 * one's shadow recorded as started. The test then pumps the main looper until the Application
 * holds a bitmap and at least two quotes. Finally it lays out the decor view at the display size
 * that the configured qualifiers give, and draws it in native graphics mode.
 */
package com.calvinor.android.smartstock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Starts the app as a launcher would: the stand-in server comes up, the activity that the manifest
 * marks MAIN/LAUNCHER starts, its first-run pages are accepted with their defaults, and the home
 * screen it opens is shown once its quotes and chart arrive. Saves the screen to target/screen.png
 * and prints its texts. Run with {@code mvn test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Application app = (Application) RuntimeEnvironment.getApplication();

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// get(0) needs at least one match; a manifest with no MAIN/LAUNCHER activity for this
		// package makes it throw.
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		String mainClass = found.get(0).activityInfo.name;
		System.out.println("MAIN/LAUNCHER: " + mainClass);
		Activity first = Robolectric.buildActivity(activityClass(mainClass), main).setup().get();

		// terms: accept; guide: OK; setup: OK (the defaults)
		Intent next = null;
		// At most three pages are clicked, and the loop stops as soon as a click starts another
		// activity, so fewer pages also work. If no click starts one, next stays null and the
		// getComponent call below throws.
		for (int page = 0; page < 3 && next == null; page++) {
			// A page that shows button1 has an accept action; otherwise its button2 is pressed.
			View accept = first.findViewById(R.id.button1);
			View ok = first.findViewById(R.id.button2);
			(accept.getVisibility() == View.VISIBLE ? accept : ok).performClick();
			next = shadowOf(first).getNextStartedActivity();
		}
		System.out.println("started: " + next.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next)
				.setup().get();

		// Up to 500 rounds of idle plus a 20 ms sleep, about ten seconds, let the background loads
		// finish. The loop never fails on timeout, so the screen is saved as it stands.
		for (int i = 0; i < 500 && !(app.getBitmap() != null && app.getQuotes().getItems().size() >= 2); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle delivers anything that the last finished load posted.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = home.getWindow().getDecorView();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		// No window pass lays out the decor here, so it is measured exactly to the display size
		// and placed at the origin before drawing.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", "screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath() + " (" + width + "x" + height + ")");
		printTexts(decor);
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
		// The cast is unchecked, so a class that is not an Activity is caught only when
		// Robolectric tries to build it.
		return (Class<? extends Activity>) Class.forName(name);
	}

	static void printTexts(View view) {
		// Hidden subtrees, INVISIBLE or GONE, are skipped whole, so only what the screen shows is
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts are left out to keep the printout to visible words.
			if (text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
