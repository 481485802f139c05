/*
 * Drives the main screen through login() and the stub server from AppTest: drawer contents and
 * head picture, back handling, the tab strip, drawer entries that open screens or show toasts,
 * update and notice dialogs, and cache clearing. The drawer is reached two ways: item() clicks
 * adapter rows by their text, and swipe() feeds raw touch events to the DragLayout. Dialogs and
 * list contents load asynchronously, so each check polls through idleUntil with a 15000 limit
 * before asserting.
 */
package com.ng.mp.laoa.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.bluemor.reddotface.view.DragLayout;
import com.ng.mp.laoa.AppTest;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.db.UserDBHelper;
import com.ng.mp.laoa.model.MPMessage;
import com.ng.mp.laoa.net.api.APICommon;
import com.ng.mp.laoa.ui.setting.AboutMeActivity;
import com.ng.mp.laoa.ui.setting.DescriptionActivity;
import com.ng.mp.laoa.ui.setting.FAQActivity;
import com.ng.mp.laoa.ui.setting.FeedbackActivity;
import com.ng.mp.laoa.ui.setting.NoticeSettingActivity;
import com.ng.mp.laoa.ui.start.LoginActivity;
import com.ng.mp.laoa.util.FileUtils;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The main screen and its drawer: account, entries, update check, cache, back, notices (jobs H1, H5-H6, H9, H12, I2). */
public class MainTest extends AppTest {

	/** Taps the drawer entry with the name. */
	public static void item(MainActivity m, String name) {
		// Every row is built through getView(i, null, l), so rows off screen are searched too;
		// each matching row is clicked, not only the first, and a name that matches nothing clicks
		// nothing.
		ListView l = (ListView) m.findViewById(R.id.list_content);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (texts(l.getAdapter().getView(i, null, l)).contains(name))
				l.performItemClick(null, i, i);
	}

	/** Drags from the left edge to the right over the main screen. */
	private static void swipe(MainActivity m) {
		DragLayout dl = (DragLayout) m.findViewById(R.id.dl);
		// All events share one down time; the moves go from x=20 in 10 steps of 30 px, 10 ms
		// apart, so the gesture ends at x=320 after 110 ms, a 300 px drag.
		long t = android.os.SystemClock.uptimeMillis();
		dl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		for (int i = 1; i <= 10; i++)
			dl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 30, 300, 0));
		dl.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 320, 300, 0));
	}

	/**
	 * Waits for the most recent dialog that is showing and has the title among its texts, then
	 * returns ShadowDialog's latest dialog.
	 */
	private Dialog dialog(final String title) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(title);
			}
		}, 15000);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void drawerShowsTheAccountAndBackClosesIt() throws Exception {
		final MainActivity m = login();
		// Expected colour of the head picture's pixel (0,0), derived from the file name's hash:
		// alpha is forced to 0xff, and each colour byte is 0x40 | (hash byte & 0xbf), so it lies
		// between 0x40 and 0xff. A hash byte of 0x00 gives 0x40; 0xff gives 0xff.
		final int head = 0xff404040 | ("head_mp_laoa.png".hashCode() & 0xbfbfbf);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) m.findViewById(R.id.img_head)).getDrawable();
				return texts(m).contains("20") && d instanceof BitmapDrawable
						&& ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == head;
			}
		}, 15000);
		assertTrue(texts(m).containsAll(java.util.Arrays.asList("老农科技", "订阅号", "我的资料", "通知设置", "常见问题",
				"检查更新", "关于我们", "意见反馈")));
		// The seven rows include 清除缓存, which clearCacheEmptiesFilesAndMessages taps, and the six
		// entries checked in drawerEntriesOpenTheirScreens.
		assertEquals(7, ((ListView) m.findViewById(R.id.list_content)).getAdapter().getCount());
		assertSame(m, MainActivity.getInstance());
		// The regex drops counts listed after a label, so "[消息, 15, 粉丝, …]" becomes "[消息, 粉丝, …]"
		// whatever the unread numbers are.
		assertEquals("[消息, 粉丝, 发现, 阅读]", texts(((TabHost) m.findViewById(android.R.id.tabhost)).getTabWidget())
				.toString().replaceAll(", \\d+", ""));
		swipe(m);
		assertEquals(DragLayout.Status.Open, m.getDragStatus());
		// With the drawer open, the first back only closes it. The second back moves the task to
		// the back instead of finishing the activity.
		m.onBackPressed();
		assertEquals(DragLayout.Status.Close, m.getDragStatus());
		assertFalse(shadowOf(m).isTaskMovedToBack());
		m.onBackPressed();
		assertTrue(shadowOf(m).isTaskMovedToBack());
		assertFalse(m.isFinishing());
	}

	@Test
	public void serverDownSendsBackToLogin() throws Exception {
		MainActivity m = login();
		server.stop();
		// A second MainActivity, built from the first one's intent while the server is down, must
		// fail to fetch the user, go to login and leave no user cookie.
		Robolectric.buildActivity(MainActivity.class, m.getIntent()).setup();
		assertEquals("获取用户信息失败！", toast());
		follow(LoginActivity.class);
		assertNull(APICommon.getCookieByName("cookie_user_tag"));
	}

	@Test
	public void noDrawerOnTheNewsTab() throws Exception {
		MainActivity m = login();
		((TabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		swipe(m);
		assertEquals(DragLayout.Status.Close, m.getDragStatus());
		((TabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		swipe(m);
		assertEquals(DragLayout.Status.Open, m.getDragStatus());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void drawerEntriesOpenTheirScreens() throws Exception {
		MainActivity m = login();
		// Parallel to names; null for 检查更新, which starts no screen and is checked by its toast
		// after the loop.
		Class<?>[] screens = { DescriptionActivity.class, NoticeSettingActivity.class, FAQActivity.class, null,
				AboutMeActivity.class, FeedbackActivity.class };
		String[] names = { "我的资料", "通知设置", "常见问题", "检查更新", "关于我们", "意见反馈" };
		for (int i = 0; i < names.length; i++) {
			item(m, names[i]);
			if (screens[i] != null)
				assertNotNull(names[i], started((Class<? extends Activity>) screens[i]));
		}
		assertEquals("已经是最新版本！", toast());
		item(m, "常见问题");
		final ListView faq = (ListView) follow(FAQActivity.class).findViewById(R.id.list_notice);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return faq.getAdapter().getCount() == 3;
			}
		}, 15000);
	}

	@Test
	public void updateCheckOffersANewerVersion() throws Exception {
		MainActivity m = login();
		// Awaiting and dismissing the notice first means it cannot show up later and become the
		// latest dialog while the update dialog is awaited.
		dialog("系统公告").dismiss();
		server.admin("/admin/release?vid=1.0.1"); // three parts, against the local 1.0
		item(m, "检查更新");
		dialog("发现新版本 V1.0.1").findViewById(R.id.dialog_btn2).performClick();
		// The second release has a two-part version and URL-encoded release notes, which must
		// appear in the dialog text.
		server.admin("/admin/release?vid=1.5&vcontent=" + java.net.URLEncoder.encode("修复若干问题", "UTF-8"));
		item(m, "检查更新");
		Dialog d = dialog("发现新版本 V1.5");
		assertTrue(texts(d.getWindow().getDecorView()).contains("修复若干问题"));
		d.findViewById(R.id.dialog_btn2).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void clearCacheEmptiesFilesAndMessages() throws Exception {
		MainActivity m = login();
		// A file in the app's storage directory and one stored last-read message give the cache
		// clear something to remove in both places.
		File f = new File(FileUtils.getInstance(m).getStorageDirectory(), "voice.amr");
		f.createNewFile();
		UserDBHelper db = new UserDBHelper(m, "mp_laoa");
		MPMessage msg = new MPMessage();
		msg.setFakeid("2000000101");
		msg.setContent("你好");
		msg.setDataTime("1400000000");
		db.setLastReadMessage(msg);
		assertEquals(1, db.getAllLastMessage().size());
		item(m, "清除缓存");
		assertEquals("清除缓存成功", toast());
		assertFalse(f.exists());
		assertEquals(0, db.getAllLastMessage().size());
	}

	@Test
	public void systemNoticesShowAfterLogin() throws Exception {
		MainActivity m = login();
		Dialog d = dialog("系统公告");
		// The dialog's context wraps the activity itself, so the notice is bound to this
		// MainActivity.
		assertSame(m, ((ContextWrapper) d.getContext()).getBaseContext());
		assertTrue(texts(d.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("系统升级公告",
				"7月5日凌晨2点至4点系统升级，期间无法登录。", "新功能：48小时群发")));
		d.findViewById(R.id.dialog_btn1).performClick();
		assertFalse(d.isShowing());
	}
}
