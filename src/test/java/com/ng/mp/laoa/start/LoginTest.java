/*
 * Drives the login screens end to end against the StubServer. It covers password login, a wrong
 * password, the image code, picking a saved account, QR and SMS verification, binding an official
 * account, the register, help and notice pages, adding an account and an expired session. Helpers
 * fill the login form, read the code the server currently expects from its admin endpoints, and
 * wait for images and list rows that arrive asynchronously. Assertions check the cookie_user_tag
 * cookie, the local DBHelper store and the server's state.
 */
package com.ng.mp.laoa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ng.mp.laoa.AppTest;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.db.DBHelper;
import com.ng.mp.laoa.model.UserInfo;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.setting.ChangeAccountActivity;
import com.ng.mp.laoa.ui.setting.FAQActivity;
import com.ng.mp.laoa.ui.start.AddAccountActivity;
import com.ng.mp.laoa.ui.start.BindAccountActivity;
import com.ng.mp.laoa.ui.start.LoginActivity;
import com.ng.mp.laoa.ui.start.NoticeActivity;
import com.ng.mp.laoa.ui.start.QrcodeActivity;
import com.ng.mp.laoa.ui.start.SelectAccountActivity;
import com.ng.mp.laoa.ui.start.SmsActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

	/**
	 * Builds a new LoginActivity with both fields filled but does not tap login, so a test can
	 * still change the form.
	 */
	private LoginActivity loginScreen(String passport, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_passport, passport);
		type(a, R.id.et_password, password);
		return a;
	}

	/**
	 * Asks the server's admin API for the image code it currently expects for this passport.
	 */
	private String code(String passport) throws Exception {
		return server.admin("/admin/imageCode?pass_port=" + passport).path("code").asText();
	}

	private void waitImage(final ImageView v) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return v.getDrawable() != null;
			}
		}, 15000);
	}

	/**
	 * Waits until the adapter holds exactly n rows, then lays out the list's children so that
	 * getChildAt and item clicks work.
	 */
	private ListView waitRows(final ListView l, final int n) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter().getCount() == n;
			}
		}, 15000);
		shadowOf(l).populateItems();
		return l;
	}

	@Test
	public void passwordLoginSavesTheAccount() throws Exception {
		login();
		// The cookie names the official account bound to the user: mp_laoa for laoa.
		assertEquals("mp_laoa", APICommon.getCookieByName("cookie_user_tag"));
		UserInfo info = new DBHelper(RuntimeEnvironment.getApplication()).getLastLoginUserInfo();
		assertEquals("laoa", info.getPassport());
		assertEquals("老农科技", info.getName());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		click(loginScreen("laoa", "654321"), R.id.btn_login);
		assertEquals("帐号或密码错误", toast());
		// A failed login sets no account cookie.
		assertNull(APICommon.getCookieByName("cookie_user_tag"));
	}

	@Test
	public void imageCodeLoginRefreshesOnWrongCode() throws Exception {
		LoginActivity a = loginScreen("captcha", "123456");
		click(a, R.id.btn_login);
		// The first login attempt for captcha makes the app show the image code box and load its
		// picture.
		waitImage((ImageView) a.findViewById(R.id.img_imageCode));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_image_code).getVisibility());
		final String first = code("captcha");
		// A code with x in front cannot match. The server then issues a new code, which is awaited
		// before the correct one is typed.
		type(a, R.id.et_image_code, "x" + first);
		click(a, R.id.btn_login);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !code("captcha").equals(first);
			}
		}, 15000);
		type(a, R.id.et_image_code, code("captcha"));
		click(a, R.id.btn_login);
		follow(MainActivity.class);
	}

	@Test
	public void pickOrForgetASavedAccount() throws Exception {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.saveUser("life", "life", "123456", "老农生活", "", "mp_life");
		db.saveUser("laoa", "laoa", "123456", "老农科技", "", "mp_laoa");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.img_arrow);
		// The request is only peeked at, so follow can still find it; it is kept to deliver the
		// picker's result later.
		Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
		SelectAccountActivity s = follow(SelectAccountActivity.class);
		ListView list = waitRows((ListView) s.findViewById(R.id.list_account), 2);
		assertTrue(texts(s).contains("life"));
		// Deleting the first row removes that account from the database immediately; the list then
		// shrinks to one row.
		list.getChildAt(0).findViewById(R.id.img_delete).performClick();
		assertEquals(1, new DBHelper(s).getUserInfos().size());
		waitRows(list, 1);
		shadowOf(list).performItemClick(0);
		// Delivers the picker's result to LoginActivity, as a return to it would, so that the
		// passport box is filled in.
		shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(new DBHelper(s).getUserInfos().get(0).getLapassport(),
				((android.widget.EditText) a.findViewById(R.id.et_passport)).getText().toString());
	}

	@Test
	public void qrCodeVerification() throws Exception {
		click(loginScreen("qrcode", "123456"), R.id.btn_login);
		assertEquals("帐号已开启登录保护，请扫描二维码验证", toast());
		QrcodeActivity q = follow(QrcodeActivity.class);
		assertTrue(texts(q).contains("请使用微信号life_guard(已绑定公众号安全助手)扫描二维码进行验证"));
		waitImage((ImageView) q.findViewById(R.id.imageview_qrcode));
		// Five seconds of idling before the scan must not open MainActivity.
		idle(5000);
		assertNull(started(MainActivity.class));
		// MainActivity follows only after the server has marked the QR code as scanned.
		server.admin("/admin/scanQr?passport=qrcode");
		follow(MainActivity.class);
		assertEquals("mp_life", APICommon.getCookieByName("cookie_user_tag"));
	}

	@Test
	public void smsVerification() throws Exception {
		click(loginScreen("sms", "123456"), R.id.btn_login);
		assertEquals("帐号已开启登录保护，请输入短信验证码", toast());
		SmsActivity s = follow(SmsActivity.class);
		assertTrue(texts(s).contains("+86 138****8000"));
		click(s, R.id.textView_send_smsCode);
		click(s, R.id.textView_send_smsCode); // a second tap while the countdown runs: no second SMS, one countdown
		// Runs the posted work, so the countdown text is on screen before it is read.
		shadowOf(getMainLooper()).idle();
		assertTrue(texts(s).contains("60秒后重新获取"));
		assertEquals("验证码已发送", toast());
		type(s, R.id.editText_sms_code, "abc");
		click(s, R.id.btn_check_smscode);
		assertEquals("验证码错误", toast());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing()); // 登录中... closes
		// Reads the SMS code the server sent from its admin API.
		type(s, R.id.editText_sms_code, server.admin("/admin/sms").path("code").asText());
		click(s, R.id.btn_check_smscode);
		follow(MainActivity.class);
	}

	@Test
	public void bindAnOfficialAccount() throws Exception {
		click(loginScreen("newbie", "123456"), R.id.btn_login);
		assertEquals("该帐号还没有绑定公众号，请先绑定", toast());
		BindAccountActivity b = follow(BindAccountActivity.class);
		type(b, R.id.et_passport, "life_mp");
		type(b, R.id.et_password, "mp123456");
		click(b, R.id.btn_login);
		waitImage((ImageView) b.findViewById(R.id.img_imageCode));
		type(b, R.id.et_image_code, code("life_mp"));
		click(b, R.id.btn_login);
		follow(MainActivity.class);
		assertEquals("mp_life", APICommon.getCookieByName("cookie_user_tag"));
		// The server now records mp_life as the account bound to newbie.
		assertEquals("mp_life", server.login.users.get("newbie").account);
	}

	@Test
	public void registerPageOpens() throws Exception {
		click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.btn_register);
		WebActivity w = follow(WebActivity.class);
		assertEquals("https://register.example/userpage/postReg",
				shadowOf((android.webkit.WebView) w.findViewById(R.id.webViews)).getLastLoadedUrl());
	}

	@Test
	public void helpListsGuides() throws Exception {
		click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.btn_problem);
		FAQActivity f = follow(FAQActivity.class);
		// Three guides load; tapping the second one opens a WebActivity whose key_url is that
		// guide's page.
		shadowOf(waitRows((ListView) f.findViewById(R.id.list_notice), 3)).performItemClick(1);
		assertTrue(texts(f).contains("收不到短信验证码怎么办？"));
		assertEquals("http://server.example/page/guide-sms", follow(WebActivity.class).getIntent().getStringExtra("key_url"));
	}

	@Test
	public void noticesShowInADialog() throws Exception {
		click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.btn_announcement);
		NoticeActivity n = follow(NoticeActivity.class);
		shadowOf(waitRows((ListView) n.findViewById(R.id.list_notice), 2)).performItemClick(0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("7月5日凌晨2点至4点系统升级，期间无法登录。"));
		// dialog_btn1 opens the notice's page with an implicit Intent, so the Intent is read
		// straight from the queue, because started only matches Intents that have a component.
		d.findViewById(R.id.dialog_btn1).performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://server.example/page/upgrade", view.getDataString());
	}

	@Test
	public void addAnotherAccount() throws Exception {
		MainActivity m = login();
		click(m, R.id.img_head);
		// Tapping the head opens the account switcher, and its add button opens
		// AddAccountActivity.
		click(follow(ChangeAccountActivity.class), R.id.btn_add_account);
		AddAccountActivity add = follow(AddAccountActivity.class);
		type(add, R.id.et_passport, "life");
		type(add, R.id.et_password, "123456");
		click(add, R.id.btn_login);
		follow(MainActivity.class);
		assertEquals("mp_life", APICommon.getCookieByName("cookie_user_tag"));
	}

	@Test
	public void expiredSessionSendsToLogin() throws Exception {
		MainActivity m = login();
		// After the server expires the session, a new MainActivity built from the old Intent is
		// sent back to login and the cookie is cleared.
		server.admin("/admin/expire");
		Robolectric.buildActivity(MainActivity.class, m.getIntent()).setup();
		follow(LoginActivity.class);
		assertNull(APICommon.getCookieByName("cookie_user_tag"));
	}
}
