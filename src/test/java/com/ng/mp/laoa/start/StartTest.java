/*
 * Covers the splash start. On first start the splash ad is stored, and at the next start it is
 * shown and opened on tap. A saved account logs in automatically through WelcomeActivity. An
 * update dialog appears when the server publishes a newer release. updateDialog sets version 2.0
 * on the server, starts the splash, waits for the dialog and checks its title, and the two update
 * tests press its buttons.
 */
package com.ng.mp.laoa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.ng.mp.laoa.AppTest;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.start.LoginActivity;
import com.ng.mp.laoa.ui.start.SplashActivity;
import com.ng.mp.laoa.ui.start.WelcomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

	@Test
	public void firstStartStoresTheAdAndGoesToLogin() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		follow(LoginActivity.class);
		// The ad link is kept in the shared preferences file NAME_SHAREDPREFERENCES; because the
		// default is empty, a missing entry fails the comparison.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("NAME_SHAREDPREFERENCES", 0);
		assertEquals("http://server.example/page/ad", sp.getString("adSplashLinkUrl", ""));
	}

	@Test
	public void storedAdShowsAtNextStartAndOpensOnTap() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		follow(LoginActivity.class);
		// The second splash start finds the ad stored by the first and loads its image; the image
		// is tapped once a drawable has been set.
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final ImageView ad = (ImageView) s.findViewById(R.id.image_splash);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getDrawable() != null;
			}
		}, 15000);
		ad.performClick();
		assertEquals("http://server.example/page/ad", follow(WebActivity.class).getIntent().getStringExtra("key_url"));
	}

	@Test
	public void savedAccountLogsInAutomatically() throws Exception {
		// login() saves the account, so the next splash routes through WelcomeActivity.
		login();
		Robolectric.buildActivity(SplashActivity.class).setup();
		follow(WelcomeActivity.class);
		assertEquals("laoa", follow(MainActivity.class).getIntent().getStringExtra("passport"));
		idle(6000); // Welcome's 5 s fallback does nothing once it has routed
		assertNull(started(MainActivity.class));
		assertNull(started(LoginActivity.class));
	}

	private Dialog updateDialog() throws Exception {
		server.admin("/admin/release?vid=2.0");
		Robolectric.buildActivity(SplashActivity.class).setup();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		}, 15000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("发现新版本 V2.0"));
		return d;
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		updateDialog().findViewById(R.id.dialog_btn1).performClick();
		final Intent[] install = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The install Intent is implicit, so it is taken straight from the started queue
				// instead of through follow.
				install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return install[0] != null;
			}
		}, 15000);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The Intent's data must point to a downloaded file that is not empty.
		assertTrue(new java.io.File(install[0].getData().getPath()).length() > 0);
	}

	@Test
	public void declinedUpdateGoesOnToLogin() throws Exception {
		updateDialog().findViewById(R.id.dialog_btn2).performClick();
		follow(LoginActivity.class);
	}
}
