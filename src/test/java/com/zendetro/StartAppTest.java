/*
 * Drives the launch path under Robolectric, from the package's launcher intent to the splash
 * activity and then to the login screen. The splash activity is built from the launcher intent.
 * The test follows the intent the splash recorded as its next start to LoginActivity and checks
 * the login screen's visible text. Each screen passes through show, which prints its visible texts
 * and draws its decor view into a 480x800 PNG under target/screenshots, one image per screen name.
 */
package com.zendetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from its launcher activity against the replacement server on loopback, prints
 * what each screen shows and saves a screenshot of each in target/screenshots/ (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestBase {

	@Test
	public void launcherShowsSplashThenLoginScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zendetro");
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		show("splash", splash);

		// Robolectric only records the activity the splash starts. The recorded intent must name
		// LoginActivity before that activity is built from it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The main looper is idled, then the test sleeps in real time, then it idles again. This
		// lets delayed posts, and work posted during the sleep, run before the login texts are
		// read.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		String texts = show("login", login);
		assertTrue(texts, texts.contains("登录"));
	}

	private static String show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		String texts = AppTestSupport.visibleTexts(root);
		System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ") ===\n" + texts);
		// The view tree is measured and laid out at exactly 480 by 800 before drawing, so its
		// views have real sizes under native graphics. The bitmap has the same bounds.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return texts;
	}
}
