/*
 * Exercises the three broadcast screens reached from the 发现 tab: the mass-message history and
 * composer, the 48-hour broadcast and the timed reminder. A composer test types or picks content,
 * waits for the confirm prompt to appear as a row, replies y, then checks the toast and the row
 * the reload brings. Server-side state is set or read through server.admin. Rows are drawn afresh
 * from the adapter and read as text, so helpers never keep a view across reloads, and each wait
 * polls for up to fifteen seconds.
 */
package com.ng.mp.laoa.ui.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.AppTest;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.model.Broadcast48Message;
import com.ng.mp.laoa.model.BroadcastMessage;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.message.MaterialActivity;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.widget.SwitchButton;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BroadcastApi;
import stubserver.Images;

/** 发现 -> 群发消息, 48小时群发, 定时群发提醒 (jobs D1-D5). */
public class BroadcastTest extends AppTest {
	/**
	 * The prompt's head for the six-character text the tests send; the tail that follows differs
	 * by account, 。 for one and , for the protected one.
	 */
	private static final String PROMPT = "你正在尝试群发一条【文字】消息，长达【6字】";

	/** Logs in and opens the 发现 entry with the button. */
	private <T extends Activity> T open(String passport, int button, Class<T> cls) throws Exception {
		// Every account logs in with the same password.
		MainActivity main = login(passport, "123456");
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		idle(100);
		click(main, button);
		T a = follow(cls);
		// Toasts shown during login are cleared, so the first toast() read belongs to the screen
		// under test.
		ShadowToast.reset();
		return a;
	}

	private static Adapter adapter(Activity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_chat_message)).getRefreshableView();
		Adapter ad = lv.getAdapter();
		// A wrapping HeaderViewListAdapter is unwrapped when present, so row indexes count only
		// the list's own items.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** The row the list draws at i. */
	private static View row(Activity a, int i) {
		// A null convertView makes a new row each time, bound to the item's current state.
		return adapter(a).getView(i, null, ((PullToRefreshListView) a.findViewById(R.id.lv_chat_message)).getRefreshableView());
	}

	/** The texts of every row, one string a row. */
	private static List<String> rows(Activity a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter(a).getCount(); i++)
			out.add(texts(row(a, i)).toString());
		return out;
	}

	/** Waits until a row shows the text; returns the index of the last such row. */
	private int waitRow(final Activity a, final String text) throws Exception {
		// Every row is scanned and the last match kept, so a text shown twice gives the lower,
		// newer row; -1 keeps the wait going until a match appears.
		final int[] at = { -1 };
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String> rows = rows(a);
				for (int i = 0; i < rows.size(); i++)
					if (rows.get(i).contains(text))
						at[0] = i;
				return at[0] >= 0;
			}
		}, 15000);
		return at[0];
	}

	private static boolean shows(Activity a, String text) {
		// Matches the string form of the whole list, so its ", " separators can be matched too, as
		// the check for ", n, (发送人数：" relies on.
		return rows(a).toString().contains(text);
	}

	private static void send(Activity a, String text) {
		type(a, R.id.chat_textditor_eet_editer, text);
		click(a, R.id.btn_send);
	}

	/** Three seconds of AMR audio, as the recorder writes it. */
	private static File voice() throws Exception {
		// silentAmr(3) gives three seconds of audio, written to the app's files dir where
		// uploadVoice can read it.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v.amr");
		FileOutputStream out = new FileOutputStream(f);
		out.write(BroadcastApi.silentAmr(3));
		out.close();
		return f;
	}

	/** Puts a small picture in the gallery and picks it (相册), as Android hands it back. */
	private void pickImage(Activity a) throws Exception {
		Uri uri = galleryPicture(Images.placeholder("pick"));
		click(a, R.id.txt_photos);
		// The 相册 button starts an activity for result, and the gallery Uri comes back as its data
		// with RESULT_OK.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(uri));
	}

	/** Picks the first material in MaterialActivity (图文) and hands it back as Android would. */
	private void pickArticle(Activity a) throws Exception {
		click(a, R.id.txt_article);
		final MaterialActivity m = follow(MaterialActivity.class);
		final ListView lv = ((PullToRefreshListView) m.findViewById(R.id.list_material)).getRefreshableView();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// This count includes the list's header, so more than two means at least two
				// articles have loaded.
				return lv.getAdapter().getCount() > 2;
			}
		}, 15000);
		// Position 1 is the first article, just past the header at position 0.
		lv.performItemClick(null, 1, 0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// MaterialActivity's own result is passed to the composer along with the intent that
		// started it.
		shadowOf(a).receiveResult(pick, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	/** Taps the last 3" voice row, drawn anew while its clip (of message id) is not on the phone yet: it plays only
	 * once its own clip has arrived, whatever the other voice rows have. The row is looked up at each tap, as a
	 * reload still landing may move it. */
	private void voicePlaysOnceItsClipIsLoaded(Activity a, int id) throws Exception {
		// The clip's file name is the MD5 name of the message id; deleting it forces a fresh
		// download, and its reappearance marks the download done.
		final File clip = new File(FileUtils.getInstance(a).getFilePath(new Md5FileNameGenerator().generate(id + "")));
		clip.delete();
		View loading = row(a, waitRow(a, "3\""));
		loading.findViewById(R.id.message_layout_messagecontainer).performClick();
		// A tap before the clip exists must not start playback.
		assertFalse("played before its clip arrived", playing(loading));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return clip.exists();
			}
		}, 15000);
		// Looked up again, as a reload may have moved the row while the clip downloaded.
		View loaded = row(a, waitRow(a, "3\""));
		loaded.findViewById(R.id.message_layout_messagecontainer).performClick();
		assertTrue(playing(loaded));
	}

	private static boolean playing(View voiceRow) {
		// Playback shows as the voice icon being swapped for an AnimationDrawable.
		return ((ImageView) voiceRow.findViewById(R.id.message_etv_msgtext)).getDrawable() instanceof AnimationDrawable;
	}

	@Test
	public void historyShowsPastSendsWithCountsAndEnds() throws Exception {
		final BroadcastActivity a = open("laoa", R.id.btn_broadcast, BroadcastActivity.class);
		waitRow(a, "明天起连续高温");
		assertEquals("群发消息", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		String all = rows(a).toString();
		// History rows carry send counts and show article sends by title; this account has six
		// rows.
		assertTrue(all, all.contains("(发送人数：126 成功：124)"));
		assertTrue(all, all.contains("夏季水稻田间管理要点"));
		assertEquals(6, adapter(a).getCount());
		// A pull asks for older history; with everything shown, only a toast comes.
		a.onRefresh(null);
		assertEquals("没有更多了！", toast());
	}

	@Test
	public void textIsSentOnlyAfterY() throws Exception {
		final BroadcastActivity a = open("laoa", R.id.btn_broadcast, BroadcastActivity.class);
		waitRow(a, "明天起连续高温");
		send(a, "明早八点停水");
		// The prompt row must appear, with its hint row, before y is sent.
		waitRow(a, PROMPT + "。回复Y(不分大小写)确认发送！");
		assertTrue(shows(a, "回复y确认发送，其他取消发送"));
		send(a, "Y");
		assertEquals("发送成功", toast());
		int i = waitRow(a, "明早八点停水");
		// The sent text's row now carries the count suffix.
		assertTrue(rows(a).get(i), rows(a).get(i).contains("(发送人数："));
	}

	@Test
	public void anyOtherReplyMakesANewPendingText() throws Exception {
		final BroadcastActivity a = open("laoa", R.id.btn_broadcast, BroadcastActivity.class);
		waitRow(a, "明天起连续高温");
		send(a, "明早八点停水");
		// Any reply other than y becomes a new pending one-character text, so the y after it sends
		// n; the earlier text and its prompt are gone once the list reloads.
		send(a, "n");
		waitRow(a, "长达【1字】");
		send(a, "y");
		assertEquals("发送成功", toast());
		waitRow(a, "明天起连续高温");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(a, ", n, (发送人数：") && !shows(a, "明早八点停水") && !shows(a, "回复y确认发送");
			}
		}, 15000);
	}

	@Test
	public void protectedAccountSendsOnlyAfterTheQrIsScanned() throws Exception {
		final BroadcastActivity a = open("life", R.id.btn_broadcast, BroadcastActivity.class);
		waitRow(a, "端午节快乐");
		send(a, "明早八点停水");
		// The protected account's prompt ends with a comma and has no hint row.
		waitRow(a, PROMPT + ",回复Y(不分大小写)确认发送！");
		assertFalse(shows(a, "回复y确认发送，其他取消发送"));
		send(a, "y");
		// The QR image row sits just above the row asking for the scan.
		int qr = waitRow(a, "请用微信扫描以上二维码进行验证,管理员(life_guard)") - 1;
		final View image = row(a, qr).findViewById(R.id.message_iv_msgimage);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) image).getDrawable() != null;
			}
		}, 15000);
		// Five idle seconds with no toast show the send is held until the scan.
		idle(5000);
		assertNull("sent before the scan", ShadowToast.getTextOfLatestToast());
		image.performClick();
		idle(100);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("开启", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// With storage mounted, 开启 saves the QR to the gallery and then tries to open WeChat,
		// which is not installed here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("未安装微信", toast());
		Cursor saved = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertEquals(1, saved.getCount());
		saved.close();
		// The admin call marks the QR scanned and must report a count of 1; only then does the
		// 发送成功 toast come.
		assertEquals(1, server.admin("/admin/scanBroadcastQr?tag=mp_life").path("count").asInt());
		assertEquals("发送成功", toast());
		int i = waitRow(a, "明早八点停水");
		assertTrue(rows(a).get(i), rows(a).get(i).contains("(发送人数："));
	}

	@Test
	public void unprotectedAccountIsRefusedOnTheSpot() throws Exception {
		// Protection is turned off before login, so the first send fails at once with a row giving
		// the reason.
		server.admin("/admin/protect?tag=mp_laoa&status=0");
		final BroadcastActivity a = open("laoa", R.id.btn_broadcast, BroadcastActivity.class);
		waitRow(a, "明天起连续高温");
		send(a, "明早八点停水");
		waitRow(a, "群发失败：为了更好的保障公共账号的安全，群发消息需开启微信保护！开启方法请见常见问题！");
		// The y that follows sends nothing: no confirm prompt appears and no toast is shown.
		send(a, "y");
		idle(2000);
		assertFalse(shows(a, "确认发送"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedImageVoiceAndArticleAreSent() throws Exception {
		final BroadcastActivity a = open("laoa", R.id.btn_broadcast, BroadcastActivity.class);
		waitRow(a, "明天起连续高温");
		pickImage(a);
		waitRow(a, "【图片】");
		send(a, "y");
		assertEquals("发送成功", toast());
		// uploadVoice is called directly with the file and 3000 ms, skipping the recorder; the
		// prompt then reads 3秒.
		a.uploadVoice(voice(), 3000);
		waitRow(a, "【语音】消息，长达【3秒】");
		send(a, "y");
		assertEquals("发送成功", toast());
		pickArticle(a);
		waitRow(a, "【图文】");
		send(a, "y");
		assertEquals("发送成功", toast());
		int voice = waitRow(a, "3\"");
		// The article title shows twice, once in the seeded history and once for this send.
		assertTrue(rows(a).toString().matches(".*夏季水稻田间管理要点.*夏季水稻田间管理要点.*"));
		voicePlaysOnceItsClipIsLoaded(a, ((BroadcastMessage) adapter(a).getItem(voice)).getId());
		// the picked picture itself reached the server (5006: the first send after the 5 seeded ones)
		assertArrayEquals(Images.placeholder("pick"), server.broadcast.massFile(5006));
	}

	@Test
	public void sendsOfTheSameSecondKeepTheirOrderOnAPull() throws Exception {
		final BroadcastActivity a = open("life", R.id.btn_broadcast, BroadcastActivity.class);
		waitRow(a, "会议地点：村委会二楼。");
		List<String> before = rows(a);
		a.onRefresh(null);
		assertEquals("没有更多了！", toast());
		// A pull with nothing more must leave the rows exactly as before, so sends of the same
		// second are not reordered.
		assertEquals(before, rows(a));
	}

	@Test
	public void broadcast48ArticleWithEscapedQuotesShowsItsTitle() throws Exception {
		final Broadcast48Activity a = open("life", R.id.btn_broadcast48, Broadcast48Activity.class);
		waitRow(a, "(送达人数：20)");
		assertTrue(rows(a).toString(), shows(a, "乡村粽子做法"));
	}

	@Test
	public void broadcast48SendsAndShowsSubmitted() throws Exception {
		final Broadcast48Activity a = open("laoa", R.id.btn_broadcast48, Broadcast48Activity.class);
		waitRow(a, "请带好身份证");
		assertTrue(shows(a, "(送达人数：35)"));
		assertTrue(shows(a, "玉米追肥的最佳时机"));
		send(a, "明早八点停水");
		waitRow(a, PROMPT + "。回复Y(不分大小写)确认发送！");
		send(a, "y");
		// A 48-hour send answers with a started toast rather than 发送成功, and its row shows (已提交).
		assertEquals("群发已经开始，群发完毕后您会收到提示！", toast());
		int i = waitRow(a, "明早八点停水");
		assertTrue(rows(a).get(i), rows(a).get(i).contains("(已提交)"));
		pickImage(a);
		waitRow(a, "【图片】");
		send(a, "y");
		assertEquals("群发已经开始，群发完毕后您会收到提示！", toast());
		a.uploadVoice(voice(), 3000);
		waitRow(a, "【语音】消息，长达【3秒】");
		send(a, "y");
		assertEquals("群发已经开始，群发完毕后您会收到提示！", toast());
		int voice = waitRow(a, "3\"");
		voicePlaysOnceItsClipIsLoaded(a, ((Broadcast48Message) adapter(a).getItem(voice)).getId());
		pickArticle(a);
		waitRow(a, "【图文】");
		send(a, "y");
		assertEquals("群发已经开始，群发完毕后您会收到提示！", toast());
		// After the four sends (text, image, voice, article) the deliver call reports four for
		// this account.
		assertEquals(4, server.admin("/admin/deliver48?tag=mp_laoa").path("count").asInt());
	}

	@Test
	public void timedReminderKeepsThePickedTime() throws Exception {
		final TimeBroadcastActivity a = open("laoa", R.id.btn_timing_broadcast, TimeBroadcastActivity.class);
		final TextView label = (TextView) a.findViewById(R.id.txt_time);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The label and switch start from the saved setting: 20:30, switched on.
				return label.getText().toString().equals("开启定时群发提醒(20:30)");
			}
		}, 15000);
		assertTrue(((SwitchButton) a.findViewById(R.id.switch_on)).isChecked());
		click(a, R.id.btn_on);
		idle(100);
		TimePickerDialog d = (TimePickerDialog) a.getSupportFragmentManager().findFragmentByTag("timepicker");
		((RadialPickerLayout) d.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(9, 5);
		d.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
		assertEquals("开启定时群发提醒(09:05)", label.getText().toString());
		idle(1000); // the picked time's update lands before the switch's own
		a.findViewById(R.id.switch_on).performClick(); // the reminder turned off, at the time just picked
		idle(1000);
		a.finish();
		// A new activity reads the setting back: the picked time is kept and the switch is off.
		TimeBroadcastActivity again = Robolectric.buildActivity(TimeBroadcastActivity.class).setup().get();
		final TextView label2 = (TextView) again.findViewById(R.id.txt_time);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return label2.getText().toString().equals("开启定时群发提醒(09:05)");
			}
		}, 15000);
		assertFalse(((SwitchButton) again.findViewById(R.id.switch_on)).isChecked());
	}
}
