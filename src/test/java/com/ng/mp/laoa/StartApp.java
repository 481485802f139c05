/*
 * Launches the app from its manifest launcher Intent against the StubServer and follows the chain
 * of Activities it starts, one per round, for at most 10 screens. Each round creates the Activity
 * from its Intent and lets it run for 500 ms. The decor view is then drawn into a bitmap and saved
 * as n-ClassName.png in the screens folder, and the class and texts are printed. The loop then
 * waits up to 10 s for the next Intent and stops when none comes.
 */
package com.ng.mp.laoa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: the stand-in server runs, the app is launched as Android would (the manifest's launcher) and
 * each Activity it starts is followed; every screen's class and texts are printed and its picture saved as a PNG.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// When the laoa.build.dir property is unset, the folder is target/screens.
		File dir = new File(System.getProperty("laoa.build.dir", "target"), "screens");
		dir.mkdirs();
		System.out.println("Stand-in server on 127.0.0.1:" + server.port() + "; accounts (password 123456): "
				+ server.login.users.keySet());
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int n = 1; next != null && n <= 10; n++) {
			Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			idle(500);
			View root = a.getWindow().getDecorView();
			// A zero width or height is raised to 1, because Bitmap.createBitmap rejects sizes of
			// zero.
			Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			File png = new File(dir, n + "-" + a.getClass().getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(png);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen " + n + ": " + a.getClass().getName() + " " + texts(a) + " -> " + png);
			next = nextStarted(10000);
		}
	}

	/** The next Intent that starts an Activity of the app, or null if none comes within ms. */
	private Intent nextStarted(long ms) throws Exception {
		final Intent[] i = new Intent[1];
		final long end = System.currentTimeMillis() + ms;
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// Implicit Intents, which have no component, are taken from the queue and skipped.
				// The condition also turns true once ms have passed, and idleUntil is given 5 s
				// more, so the wait ends here instead of failing.
				return i[0] != null && i[0].getComponent() != null || System.currentTimeMillis() > end;
			}
		}, ms + 5000);
		// After a timeout, the last Intent seen is null or implicit, so null is returned and the
		// walk stops.
		return i[0] != null && i[0].getComponent() != null ? i[0] : null;
	}
}
