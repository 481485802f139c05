package com.ng.mp.laoa.start;

import static org.junit.Assert.assertEquals;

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

public class StartTest extends AppTest {

	@Test
	public void firstStartStoresTheAdAndGoesToLogin() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		follow(LoginActivity.class);
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("NAME_SHAREDPREFERENCES", 0);
		assertEquals("http://server.example/page/ad", sp.getString("adSplashLinkUrl", ""));
	}

	@Test
	public void storedAdShowsAtNextStartAndOpensOnTap() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		follow(LoginActivity.class);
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
		login();
		Robolectric.buildActivity(SplashActivity.class).setup();
		follow(WelcomeActivity.class);
		assertEquals("laoa", follow(MainActivity.class).getIntent().getStringExtra("passport"));
	}
}
