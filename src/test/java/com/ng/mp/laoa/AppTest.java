/*
 * Gives every test a new StubServer that the app reaches through the JVM's HTTP proxy properties.
 * It rebuilds the HttpHelper singleton before each test and stops that singleton's request threads
 * afterwards. It also offers helpers that drive the app the way a user would. Most helpers rely on
 * idleUntil, which alternates short real sleeps with steps of the main looper so that replies from
 * background threads get delivered. started, follow and parcelled together turn the Intents the
 * app fires into created Activities, and texts walks a view tree for assertions.
 */
package com.ng.mp.laoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.ng.mp.laoa.net.HttpHelper;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.start.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Base of the app's tests: the stand-in server runs in-process (fresh state per test) and the app reaches it as its proxy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	/**
	 * Created anew in startServer, so each test begins with the server's seeded data and no state
	 * left by an earlier test.
	 */
	protected StubServer server;
	/**
	 * Holds Intents already drained from the application's started-activity queue but not yet
	 * claimed by started, so a search for one class loses no Intent meant for another.
	 */
	private final List<Intent> started = new ArrayList<Intent>();

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// start() returns the port the server listens on, and the proxy host is the loopback
		// address, so the app's HTTP goes to this server.
		System.setProperty("http.proxyPort", "" + server.start());
		// the HttpHelper singleton outlives a test: a new one for this test's app and port
		Field f = HttpHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Clearing the static field lets the getInstance call below build a new instance with this
		// test's application.
		f.set(null, null);
		HttpHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() throws Exception {
		// requests still running would answer into the next test (a relogin code there logs it out)
		Field f = HttpHelper.class.getDeclaredField("httpClient");
		f.setAccessible(true);
		// Fetches the instance built in startServer and reads its client by reflection.
		AsyncHttpClient client = (AsyncHttpClient) f.get(HttpHelper.getInstance(null));
		client.cancelAllRequests(true);
		// Cancelling alone leaves the worker threads alive; shutdownNow interrupts them, and
		// waiting up to 10 s lets them end before the server stops.
		client.getThreadPool().shutdownNow();
		client.getThreadPool().awaitTermination(10, TimeUnit.SECONDS);
		server.stop();
		// ImageLoader is also a process-wide singleton; destroying it keeps image loads from this
		// test out of the next one.
		ImageLoader.getInstance().destroy();
	}

	/** Idles the main looper (its clock running about twice real time) until the condition holds; fails after ms. */
	protected void idleUntil(Callable<Boolean> condition, long ms) throws Exception {
		// The deadline uses wall time. The condition is checked before each round, so a condition
		// that is already true returns without any idling.
		long end = System.currentTimeMillis() + ms;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The real sleep gives background threads time to post their results before the looper
			// is stepped by 20 ms.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Lets the app run for ms of its own clock. */
	protected void idle(long ms) throws Exception {
		// The target is on the app's own clock, and the wall-time limit adds 10 s of slack; for
		// example, idle(500) fails after at most about 10.5 s of real time.
		final long until = android.os.SystemClock.uptimeMillis() + ms;
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return android.os.SystemClock.uptimeMillis() >= until;
			}
		}, ms + 10000);
	}

	/** Takes the latest not yet followed Intent that started an Activity of the class, or null. */
	protected Intent started(Class<? extends Activity> cls) {
		// First drains every newly started Intent into the list, so that none is dropped by a
		// search for a different class.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			started.add(i);
		// Searches from newest to oldest and removes the match, so the same Intent is never
		// followed twice; implicit Intents, which have no component, never match.
		for (int i = started.size() - 1; i >= 0; i--)
			if (started.get(i).getComponent() != null
					&& started.get(i).getComponent().getClassName().equals(cls.getName()))
				return started.remove(i);
		return null;
	}

	/** Waits until the app starts an Activity of the class and creates it from that Intent, as Android would. */
	protected <T extends Activity> T follow(final Class<T> cls) throws Exception {
		final Intent[] intent = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The match is stored as a side effect, so the Intent is at hand once the wait
				// ends.
				return (intent[0] = started(cls)) != null;
			}
		}, 15000);
		// setup() takes the Activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(cls, parcelled(intent[0])).setup().get();
	}

	/** The Intent as the other side gets it: parcelled, so no extra is shared by reference. */
	protected static Intent parcelled(Intent i) {
		android.os.Parcel p = android.os.Parcel.obtain();
		i.writeToParcel(p, 0);
		// Rewinds the parcel so reading starts where writing began.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// Extras are unparcelled with the test's class loader, so app classes stored in them can
		// be read.
		copy.setExtrasClassLoader(AppTest.class.getClassLoader());
		return copy;
	}

	/** Puts a picture of the bytes in the gallery (the media store) and returns its Uri, as a picker hands it back. */
	protected static Uri galleryPicture(byte[] data) throws Exception {
		// Marks external storage as mounted before the media store is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.png");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// The DATA column gives the file path that the media store assigned. The bytes are written
		// there, after its directories are created, so anything reading the Uri finds the picture.
		Cursor c = r.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		c.close();
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return uri;
	}

	/** Waits until a toast shows and returns its text (then forgets it). */
	protected String toast() throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 15000);
		String text = ShadowToast.getTextOfLatestToast();
		// Resetting clears the latest toast, so the next toast() call waits for a new toast
		// instead of returning this text again.
		ShadowToast.reset();
		return text;
	}

	/** The texts of the shown TextViews (labels, buttons, edit boxes) below the view, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A view that is hidden or gone adds nothing, and its children are skipped with it.
		if (v.getVisibility() != View.VISIBLE)
			return out;
		// Empty texts are skipped; children are visited depth first in index order, which gives
		// layout order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The texts shown by the Activity's screen. */
	protected static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Types the text into the view with the id. */
	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view with the id. */
	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Scrolls the list to its end and taps the line below the rows (its last position) with a real touch. */
	protected void tapLineBelow(ListView lv) throws Exception {
		// Selecting the last position scrolls it into view; after 100 ms of idling, the last
		// visible child must be that position, which the assertion checks.
		lv.setSelection(lv.getCount() - 1);
		idle(100);
		View line = lv.getChildAt(lv.getChildCount() - 1);
		assertEquals(lv.getCount() - 1, lv.getPositionForView(line));
		long t = SystemClock.uptimeMillis();
		// The down and up events hit the line's top edge 10 px in from the left and are 50 ms
		// apart, so the list sees a tap rather than a long press; the 500 ms idle afterwards lets
		// the click be handled.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, line.getTop(), 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, line.getTop(), 0));
		idle(500);
	}

	/** Logs in on the real LoginActivity and returns the MainActivity it opens, once the user detail has arrived. */
	protected MainActivity login(String passport, String password) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_passport, passport);
		type(a, R.id.et_password, password);
		click(a, R.id.btn_login);
		// Waits for the MainActivity Intent and creates the Activity from it, then also waits
		// until MPApplication holds a user detail.
		MainActivity main = follow(MainActivity.class);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MPApplication.getInstance().getUserDetail() != null;
			}
		}, 15000);
		return main;
	}

	/** Logs in as the seeded app account (laoa / 123456, official account mp_laoa). */
	protected MainActivity login() throws Exception {
		return login("laoa", "123456");
	}
}
