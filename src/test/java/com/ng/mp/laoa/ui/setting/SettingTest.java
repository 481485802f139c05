/*
 * Robolectric tests for the screens opened from the main screen's drawer and avatar, each checked
 * against what the test server keeps in its setting data. open logs in, keeps the main screen in
 * main and taps a drawer entry by its label through MainTest.item; accounts also saves a second
 * user to the local database first, so the account list holds two rows. dialog always returns the
 * most recent dialog, so each check has to follow right after the dialog it means.
 */
package com.ng.mp.laoa.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.mp.laoa.AppTest;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.db.DBHelper;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.main.MainTest;
import com.ng.mp.laoa.ui.start.LoginActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's screens: profile, push settings, ignored keywords, about, feedback, accounts (jobs H2-H4, H7-H8, H10, I3). */
public class SettingTest extends AppTest {
	private MainActivity main;

	/** Logs in and opens the drawer entry's screen. */
	private <T extends Activity> T open(String entry, Class<T> cls) throws Exception {
		main = login();
		MainTest.item(main, entry);
		return follow(cls);
	}

	private void until(Callable<Boolean> c) throws Exception {
		idleUntil(c, 15000);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static int rows(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	@Test
	public void profileShowsDetailsAndActions() throws Exception {
		// Built before any login, so the share button has no profile to share and starts nothing.
		DescriptionActivity none = Robolectric.buildActivity(DescriptionActivity.class).setup().get(); // no user detail yet
		click(none, R.id.btn_right_text);
		assertNull(shadowOf(none).getNextStartedActivity());
		final DescriptionActivity d = open("我的资料", DescriptionActivity.class);
		assertTrue(texts(d).containsAll(Arrays.asList("老农科技", "订阅号", "laoa_mp", "广东 广州", "农业资讯与农技服务", "未绑定")));
		click(d, R.id.btn_right_text);
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("老农科技 http://server.example/page/mp_laoa", share.getStringExtra(Intent.EXTRA_TEXT));
		// Confirming the dialog for the unbound weibo row only shows a toast.
		click(d, R.id.layout_weibo);
		dialog().findViewById(R.id.dialog_btn1).performClick();
		assertEquals("微博未绑定", toast());
		// The QR image loads asynchronously, and saving it needs the drawable in place first.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) d.findViewById(R.id.img_qrcode)).getDrawable() != null;
			}
		});
		click(d, R.id.layout_qrcode);
		dialog().findViewById(R.id.dialog_btn1).performClick();
		assertFalse(dialog().isShowing());
		// One insert after confirming means the QR image was saved once.
		assertEquals(1, shadowOf(d.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void pushSwitchIsKeptByTheServer() throws Exception {
		final NoticeSettingActivity n = open("通知设置", NoticeSettingActivity.class);
		// switch_1 turning checked marks the server's settings as loaded.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return checked(n, R.id.switch_1);
			}
		});
		// The five switches follow the keys in the stored JSON in order: before the tap they read
		// true, false, true, false, true.
		assertEquals("[false, true, false, true]", Arrays.toString(new boolean[] { checked(n, R.id.switch_2),
				checked(n, R.id.switch_3), checked(n, R.id.switch_4), checked(n, R.id.switch_5) }));
		// Without the advanced-developer flag the keyword section stays hidden; the next test sets
		// the flag and sees it.
		assertEquals(View.GONE, n.findViewById(R.id.layout_more).getVisibility());
		// btn_notice2 flips switch_2, which is stored as ukeywordNotPush and goes from 0 to 1 on
		// the server.
		click(n, R.id.btn_notice2);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return server.setting.settings.get("mp_laoa").path("ukeywordNotPush").asInt() == 1;
			}
		});
		// A fresh screen reading the same server state shows the value is kept there, not only in
		// the first screen.
		final NoticeSettingActivity again = Robolectric.buildActivity(NoticeSettingActivity.class).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return checked(again, R.id.switch_2);
			}
		});
		assertEquals("{\"umessagePush\":1,\"ufollowPush\":1,\"ukeywordNotPush\":1,\"ucancelFollowPush\":0,\"unightNotNotify\":1}",
				server.setting.settings.get("mp_laoa").toString());
	}

	@Test
	public void ignoredKeywordsAddAndDelete() throws Exception {
		server.admin("/admin/advancedDev?tag=mp_laoa");
		NoticeSettingActivity n = open("通知设置", NoticeSettingActivity.class);
		assertEquals(View.VISIBLE, n.findViewById(R.id.layout_more).getVisibility());
		click(n, R.id.btn_manager_keyword);
		final KeywordIgnoreActivity k = follow(KeywordIgnoreActivity.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(k, R.id.list_keyword) == 2;
			}
		});
		// an empty keyword only closes the dialog; a known one is refused by the server
		for (String text : new String[] { "  ", "优惠券", "包邮" }) {
			click(k, R.id.btn_right_text);
			Dialog d = dialog();
			assertEquals("添加关键字", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
			((TextView) d.findViewById(R.id.dialog_edittext_enter)).setText(text);
			d.findViewById(R.id.dialog_btn1).performClick();
			assertFalse(d.isShowing());
		}
		// Only the last toast is checked; it comes from the refused 包邮, which the list already
		// held.
		assertEquals("关键字已存在", toast());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(k, R.id.list_keyword) == 3;
			}
		});
		// The added keyword goes to the front of the server's list.
		assertEquals("[优惠券, 代理加盟, 包邮]", keywords());
		ListView l = (ListView) k.findViewById(R.id.list_keyword);
		// Position 0 is the first keyword, as this list has no header views.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("是否删除关键字：优惠券"));
		dialog().findViewById(R.id.dialog_btn1).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(k, R.id.list_keyword) == 2;
			}
		});
		assertEquals("[代理加盟, 包邮]", keywords());
	}

	private String keywords() {
		// Builds the bracketed, comma-separated form of List.toString from each stored node's text
		// field, skipping the separator before the first item; an empty list gives [].
		StringBuilder sb = new StringBuilder();
		for (com.fasterxml.jackson.databind.node.ObjectNode o : server.setting.keywords.get("mp_laoa"))
			sb.append(sb.length() == 0 ? "" : ", ").append(o.path("text").asText());
		return "[" + sb + "]";
	}

	@Test
	public void aboutUsLinks() throws Exception {
		AboutMeActivity a = open("关于我们", AboutMeActivity.class);
		assertTrue(texts(a).contains("V 1.0"));
		click(a, R.id.txt_website);
		assertEquals("http://www.company.example", follow(WebActivity.class).getIntent().getStringExtra("key_url"));
		click(a, R.id.txt_weibo);
		assertEquals("http://weibo.com/example-account", follow(WebActivity.class).getIntent().getStringExtra("key_url"));
	}

	@Test
	public void feedbackIsStoredByTheServer() throws Exception {
		FeedbackActivity f = open("意见反馈", FeedbackActivity.class);
		// Whitespace-only input is refused before anything reaches the server.
		type(f, R.id.et_content, "   ");
		click(f, R.id.btn_send);
		assertEquals("输入内容为空", toast());
		// The surrounding spaces are trimmed before sending, and the input field is cleared after
		// success.
		type(f, R.id.et_content, " 希望增加定时群发 ");
		click(f, R.id.btn_send);
		assertEquals("感谢您的反馈！", toast());
		assertEquals("", ((TextView) f.findViewById(R.id.et_content)).getText().toString());
		// Only one entry is stored, since the blank attempt never left the device.
		assertEquals(1, server.setting.feedback.size());
		assertEquals("希望增加定时群发", server.setting.feedback.get(0).path("content").asText());
		assertEquals("android", server.setting.feedback.get(0).path("device").asText());
	}

	/** Opens the account list from the drawer's avatar, the account life (老农生活) saved before laoa. */
	private ChangeAccountActivity accounts() throws Exception {
		// Saved before login, so the account list shows this user next to the logged-in one.
		new DBHelper(RuntimeEnvironment.getApplication()).saveUser("life", "life", "123456", "老农生活", "", "mp_life");
		main = login();
		click(main, R.id.img_head);
		final ChangeAccountActivity c = follow(ChangeAccountActivity.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(c, R.id.list_account) == 2;
			}
		});
		return c;
	}

	@Test
	public void switchToAnotherAccount() throws Exception {
		ChangeAccountActivity c = accounts();
		ListView l = (ListView) c.findViewById(R.id.list_account);
		// populateItems lays out the list's rows so getChildAt returns them.
		shadowOf(l).populateItems();
		assertTrue(texts(l.getChildAt(0)).contains("老农科技"));
		// Row 0 is the account already in use, so tapping it switches nothing.
		l.performItemClick(null, 0, 0);
		assertNull(started(MainActivity.class));
		// Tapping the other account finishes the current main screen and the account list and sets
		// the user-tag cookie to mp_life.
		l.performItemClick(null, 1, 1);
		final MainActivity life = follow(MainActivity.class);
		assertTrue(main.isFinishing());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return texts(life).contains("老农生活");
			}
		});
		assertEquals("mp_life", APICommon.getCookieByName("cookie_user_tag"));
		assertTrue(c.isFinishing());
	}

	@Test
	public void longPressForgetsAnAccountWithoutSwitching() throws Exception {
		final ChangeAccountActivity c = accounts();
		ListView l = (ListView) c.findViewById(R.id.list_account);
		shadowOf(l).populateItems();
		View row = l.getChildAt(1);
		// The press lands at the centre of row 1.
		float x = row.getWidth() / 2, y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for 1000 ms of idle time, longer than Android's default 500 ms long-press
		// timeout, turns the press into a long press through real touch dispatch.
		idle(1000);
		l.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("确认删除吗？"));
		dialog().findViewById(R.id.dialog_btn1).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(c, R.id.list_account) == 1;
			}
		});
		// The extra idle makes sure no delayed switch follows the delete; the database keeps one
		// user, and the cookie stays on mp_laoa.
		idle(1000);
		assertNull(started(MainActivity.class));
		assertEquals(1, new DBHelper(c).getUserInfos().size());
		assertEquals("mp_laoa", APICommon.getCookieByName("cookie_user_tag"));
	}

	@Test
	public void exitLogsOutAndClosesMain() throws Exception {
		ChangeAccountActivity c = accounts();
		// Exiting opens the login screen, finishes both screens and clears the user-tag cookie.
		click(c, R.id.btn_exit_account);
		follow(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(c.isFinishing());
		assertNull(APICommon.getCookieByName("cookie_user_tag"));
	}
}
