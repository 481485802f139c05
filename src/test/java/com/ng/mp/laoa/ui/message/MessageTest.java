/*
 * Drives the 消息 tab and ChatActivity against the stub server: conversation lists, unread dots and
 * badge, sending text, emoticons, phrases, pictures, voices and articles, stored history, and push
 * refreshes. Helpers read lists by building each adapter row and collecting its texts; open()
 * starts a chat the way a tap does and keeps the request so a result can be handed back to
 * MainActivity later. Server state is checked through server.message and changed through admin
 * calls or a replaced handler. Media is a content provider registered per test so gallery and
 * camera results resolve to a file on disk.
 */
package com.ng.mp.laoa.ui.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.bluemor.reddotface.view.DragLayout;
import com.fasterxml.jackson.databind.JsonNode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.AppTest;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseChatActivity;
import com.ng.mp.laoa.db.UserDBHelper;
import com.ng.mp.laoa.model.MPMessage;
import com.ng.mp.laoa.ui.common.CropImageActivity;
import com.ng.mp.laoa.ui.common.ImageBrowserActivity;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.ui.fans.FansInfoActivity;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.start.LoginActivity;
import com.ng.mp.laoa.util.FileUtils;
import com.ng.mp.laoa.util.MPMediaRecorder;
import com.ng.mp.laoa.widget.BadgeView;
import com.ng.mp.laoa.widget.TitleBar;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import cn.jpush.android.api.JPushInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.Images;
import stubserver.MessageApi;
import stubserver.StubServer;

/** 消息 tab and chat (jobs B1-B13) and the push that refreshes them (I1). */
public class MessageTest extends AppTest {
	/**
	 * LIST is the 消息 tab's conversation list, CHAT the message list inside a chat; both are
	 * pull-to-refresh wrappers.
	 */
	private static final int LIST = R.id.list_message, CHAT = R.id.lv_chat_message;
	private static final String ZHANG = "2000000101";
	/**
	 * Set by open() and used later to hand MainActivity a result for the chat it started.
	 */
	private Intent chatRequest;

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static Adapter adapter(Activity a, int id) {
		Adapter ad = list(a, id).getAdapter();
		// The pull-to-refresh list adds header and footer views, so its adapter may be wrapped;
		// unwrapping makes row indices count data rows only.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	private static View row(Activity a, int id, int i) {
		// Builds a fresh view with no convertView, so rows that are not on screen can be read too.
		return adapter(a, id).getView(i, null, list(a, id));
	}

	/** The texts of every row of the list (消息: LIST, chat: CHAT), one string a row. */
	private static List<String> rows(Activity a, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter(a, id).getCount(); i++)
			out.add(texts(row(a, id, i)).toString());
		return out;
	}

	/** Waits until a row shows all the texts; returns the index of the last such row. */
	private int waitRow(final Activity a, final int id, final String... text) throws Exception {
		// Only text[0] and the last text are matched; with one argument both are the same. The
		// loop keeps going, so the index is the last match: matches at rows 1 and 5 return 5.
		final int[] at = { -1 };
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String> rows = rows(a, id);
				for (int i = 0; i < rows.size(); i++)
					if (rows.get(i).contains(text[0]) && rows.get(i).contains(text[text.length - 1]))
						at[0] = i;
				return at[0] >= 0;
			}
		}, 15000);
		return at[0];
	}

	/** The number on the 消息 tab's badge, "" when hidden. */
	private static String badge(View v) {
		// A hidden badge returns "", which is non-null and ends the search. null means no
		// BadgeView in this subtree, so the depth-first search moves on to the next child.
		if (v instanceof BadgeView)
			return v.getVisibility() == View.VISIBLE ? ((BadgeView) v).getText().toString() : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String b = badge(((ViewGroup) v).getChildAt(i));
			if (b != null)
				return b;
		}
		return null;
	}

	private static boolean dot(Activity a, int i) {
		return row(a, LIST, i).findViewById(R.id.img_badge_cache).getVisibility() == View.VISIBLE;
	}

	private MainActivity main() throws Exception {
		MainActivity m = login();
		// Waiting for 张大爷 ensures the conversation list has loaded before a test reads it.
		waitRow(m, LIST, "张大爷");
		return m;
	}

	/** Opens the conversation in the 消息 row i as the user would (its request kept in chatRequest). */
	private ChatActivity open(MainActivity m, int i, String text) throws Exception {
		// External storage is set to mounted before the chat starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Position i + 1 skips the list's single header view, so i is a data row index as in
		// rows().
		list(m, LIST).performItemClick(null, i + 1, 0);
		chatRequest = shadowOf(m).getNextStartedActivityForResult().intent;
		ChatActivity c = follow(ChatActivity.class);
		waitRow(c, CHAT, text);
		return c;
	}

	/** A chat with a follower, started by its Intent. */
	private ChatActivity chat(String fakeid, String text) throws Exception {
		// Starts a chat directly with the follower's fakeid, without going through the list; the
		// nickname is "x".
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("fakeid", fakeid)
				.putExtra("nickname", "x");
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		waitRow(c, CHAT, text);
		return c;
	}

	private static void send(Activity a, String text) {
		type(a, R.id.chat_textditor_eet_editer, text);
		click(a, R.id.btn_send);
	}

	/** The last message the server keeps in the conversation with the follower. */
	private MessageApi.Msg last(String fakeid) {
		// Reads the stub server's store for account mp_laoa; a follower with no conversation fails
		// on the second get, and an empty conversation on the index.
		List<MessageApi.Msg> ms = server.message.convs.get("mp_laoa").get(fakeid).msgs;
		return ms.get(ms.size() - 1);
	}

	private static File file(String name, byte[] data) throws Exception {
		// Written into the app's files directory, replacing any file with the same name.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/** Hands a result to the Activity for the last Activity it started for a result. */
	private static void result(Activity a, int code, Intent data) {
		// getNextStartedActivityForResult consumes the queued request, so each call answers the
		// next request in the order they were started.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, code, data);
	}

	/** Picks the file in the gallery (图片), as Android hands it back. */
	private static void pick(Activity a, File f) {
		click(a, R.id.txt_photos);
		// The provider is registered under authority "media" before the result arrives, so
		// resolving the returned content URI queries Media, which answers with path for any URI.
		Robolectric.setupContentProvider(Media.class, "media");
		Media.path = f.getAbsolutePath();
		result(a, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	private static void touch(View v, int action) {
		// Down time 0 and a fixed point (10,10), which is inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	private void drag(final MainActivity m, final DragLayout.Status s) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return m.getDragStatus() == s;
			}
		}, 5000);
	}

	@Test
	public void conversationsShowUnreadAndPageByPulling() throws Exception {
		MainActivity m = main();
		List<String> rows = rows(m, LIST);
		assertEquals(15, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("[语音]"));
		assertTrue(rows.get(2), rows.get(2).contains("好的，谢谢！[微笑]"));
		// Rows 0 and 14, the first and last of the 15, both carry the unread dot, matching a badge
		// of 15.
		assertTrue(dot(m, 0) && dot(m, 14));
		assertEquals("15", badge(m.getWindow().getDecorView()));
		// The refresh listener is private in PullToRefreshBase, so it is read by reflection to
		// trigger pull-up (older page) and pull-down (newest) directly.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> pull = (PullToRefreshBase.OnRefreshListener2<ListView>) f
				.get(m.findViewById(LIST));
		pull.onPullUpToRefresh(null);
		waitRow(m, LIST, "谢谢你们上次的解答。");
		// The pull-up page adds two conversations to the first 15.
		assertEquals(17, adapter(m, LIST).getCount());
		JPushInterface.setAliasAndTags(m, "", null);
		fanSays("2000000116", "在吗");
		pull.onPullDownToRefresh(null);
		// After the pull-down the follower who just wrote is at row 0 and the count stays at 17.
		assertEquals(0, waitRow(m, LIST, "在吗"));
		assertEquals(17, adapter(m, LIST).getCount());
	}

	@Test
	public void tapOnTheLineBelowTheListOpensNothing() throws Exception {
		MainActivity m = main();
		tapLineBelow(list(m, LIST));
		assertNull(started(ChatActivity.class));
	}

	@Test
	public void doubleTapOnTheTabMarksAllRead() throws Exception {
		MainActivity m = main();
		View tab = ((TabHost) m.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0);
		// Two downs with no time between them count as a double tap on the 消息 tab, which asks
		// whether to mark everything read.
		touch(tab, MotionEvent.ACTION_DOWN);
		touch(tab, MotionEvent.ACTION_DOWN);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否全部标记为已读"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		assertEquals("", badge(m.getWindow().getDecorView()));
		assertFalse(dot(m, 0) || dot(m, 14));
		// Confirming clears the badge and dots and stores a last-read entry for each of the 15
		// conversations.
		assertEquals(15, new UserDBHelper(m, "mp_laoa").getAllLastMessage().size());
	}

	@Test
	public void headerAvatarOpensAndClosesTheDrawer() throws Exception {
		final MainActivity m = main();
		// The avatar in the MessageFragment header toggles the drawer both ways; drag() polls
		// because the drawer animates.
		View head = m.getSupportFragmentManager().findFragmentByTag("MessageFragment").getView().findViewById(R.id.img_head);
		assertEquals(View.VISIBLE, head.getVisibility());
		head.performClick();
		drag(m, DragLayout.Status.Open);
		head.performClick();
		drag(m, DragLayout.Status.Close);
	}

	@Test
	public void chatShowsTheHistoryAndReadsTheConversation() throws Exception {
		MainActivity m = main();
		// "3\"" is text from the chat's last row, so waiting for it means the whole history has
		// been drawn.
		ChatActivity c = open(m, 0, "3\"");
		assertEquals("张大爷", ((TitleBar) c.findViewById(R.id.titleBar)).getTitleTxt());
		List<String> rows = rows(c, CHAT);
		assertEquals(5, rows.size());
		assertFalse(rows.get(0), rows.get(0).contains("已发送"));
		assertTrue(rows.get(1), rows.get(1).contains("您好，可能是缺氮，建议每亩追施尿素5公斤。") && rows.get(1).contains("已发送"));
		assertTrue(rows.get(2), rows.get(2).contains("夏季水稻田间管理要点"));
		assertEquals(5, new UserDBHelper(c, "mp_laoa").getMessages(ZHANG).size());
		// Cancelling the chat still refreshes the list: row 0 loses its dot, row 1 keeps its own,
		// and the badge drops from 15 to 14.
		shadowOf(m).receiveResult(chatRequest, Activity.RESULT_CANCELED, null);
		assertFalse(dot(m, 0));
		assertTrue(dot(m, 1));
		assertEquals("14", badge(m.getWindow().getDecorView()));
	}

	@Test
	public void storedHistoryShowsWithoutTheServer() throws Exception {
		// Opening the chat once stores its five messages locally; a second chat started with the
		// server stopped must show the same five.
		open(main(), 0, "3\"");
		server.stop();
		ChatActivity c = chat(ZHANG, "请问水稻叶子发黄是什么原因？");
		idle(1000);
		assertEquals(5, adapter(c, CHAT).getCount());
	}

	@Test
	public void replyWithTextAndEmoticons() throws Exception {
		ChatActivity c = open(main(), 0, "3\"");
		click(c, R.id.btn_emote);
		idle(100);
		GridView grid = (GridView) c.findViewById(R.id.emotionbar_gv_display);
		// Grid item 0 inserts the four-character code [微笑] with one ImageSpan over it; item 20
		// then removes it, leaving the box empty and the send button hidden.
		grid.performItemClick(null, 0, 0);
		EditText edit = (EditText) c.findViewById(R.id.chat_textditor_eet_editer);
		assertEquals("[微笑]", edit.getText().toString());
		assertEquals(1, ((Spanned) edit.getText()).getSpans(0, 4, ImageSpan.class).length);
		grid.performItemClick(null, 20, 0);
		assertEquals("", edit.getText().toString());
		assertEquals(View.GONE, c.findViewById(R.id.btn_send).getVisibility());
		send(c, "好的[微笑]");
		// Before the server answers, the new row 5 shows 正在发送; it then turns into 已发送 and the
		// server keeps the exact text.
		assertTrue(rows(c, CHAT).get(5).contains("正在发送"));
		waitRow(c, CHAT, "好的[微笑]", "已发送");
		assertEquals("好的[微笑]", last(ZHANG).content);
		// A fresh chat for the same follower reloads the reply with its sent state.
		assertTrue(rows(chat(ZHANG, "好的[微笑]"), CHAT).get(5).contains("已发送"));
	}

	@Test
	public void refusedReplyShowsTheServerMessage() throws Exception {
		login();
		// The stub server refuses replies to this follower; the refusal text is shown in the new
		// row alongside 发送失败.
		ChatActivity c = chat("2000000117", "谢谢你们上次的解答。");
		send(c, "不客气");
		waitRow(c, CHAT, "不客气", "发送失败");
		assertTrue(rows(c, CHAT).get(2).contains("粉丝超过48小时未与你互动，无法回复"));
	}

	@Test
	public void replyFailsWithoutTheNetwork() throws Exception {
		ChatActivity c = open(main(), 1, "玉米什么时候追肥最好？");
		final ListView lv = list(c, CHAT);
		server.stop();
		send(c, "大喇叭口期");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(lv).toString().contains("发送失败");
			}
		}, 15000);
	}

	/** Waits until the phrase list shows n phrases. */
	private ListView phrases(final ListView phrases, final int n) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return phrases.getAdapter().getCount() == n;
			}
		}, 15000);
		return phrases;
	}

	@Test
	public void phrasesAppendCreateAndDelete() throws Exception {
		ChatActivity c = open(main(), 1, "玉米什么时候追肥最好？");
		ListView phrases = phrases((ListView) c.findViewById(R.id.list_phrase), 3);
		// Tapping phrase 2 puts its text into the input box.
		phrases.performItemClick(null, 2, 0);
		assertEquals("谢谢您的支持！", ((EditText) c.findViewById(R.id.chat_textditor_eet_editer)).getText().toString());
		// consumed: the release does not also put the phrase into the box
		assertTrue(phrases.getOnItemLongClickListener().onItemLongClick(phrases, null, 0, 0));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("删除：您好，欢迎关注老农科技！"));
		// Confirming the deletion of phrase 0 leaves two phrases.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		phrases(phrases, 2);
		click(c, R.id.txt_phrase);
		CreatePhraseActivity p = follow(CreatePhraseActivity.class);
		click(p, R.id.btn_save);
		assertEquals("请输入短语", toast());
		// The leading and trailing spaces are stripped: the new phrase is listed without them.
		type(p, R.id.et_phrase, " 明天上午到田里看看 ");
		click(p, R.id.btn_save);
		assertEquals("创建成功", toast());
		assertTrue(p.isFinishing());
		// The chat reloads its phrases even when CreatePhraseActivity returns RESULT_CANCELED.
		result(c, Activity.RESULT_CANCELED, null);
		phrases(phrases, 3);
		assertEquals("明天上午到田里看看", texts(phrases.getAdapter().getView(2, null, phrases)).get(0));
	}

	@Test
	public void replyWithAGalleryPictureOrAnEmptyUpload() throws Exception {
		ChatActivity c = open(main(), 1, "玉米什么时候追肥最好？");
		byte[] png = Images.placeholder("pick");
		pick(c, file("p.png", png));
		waitRow(c, CHAT, "已发送");
		// The server records the gallery picture as type 2, and the upload it stored under "1"
		// holds the exact bytes of the file.
		assertEquals(2, last("2000000102").type);
		assertEquals(2, adapter(c, CHAT).getCount());
		assertArrayEquals(png, server.message.upload("1"));
		// A file that does not exist gives an empty upload: the server's 上传失败，文件为空 appears at row
		// 3 and the picture row 2 shows 发送失败.
		pick(c, new File("/no/such.png"));
		assertEquals(3, waitRow(c, CHAT, "上传失败，文件为空"));
		assertTrue(rows(c, CHAT).get(2).contains("发送失败"));
	}

	@Test
	public void replyWithACameraPicture() throws Exception {
		ChatActivity c = open(main(), 1, "玉米什么时候追肥最好？");
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "Camera";
		// Registering a camera activity lets ACTION_IMAGE_CAPTURE resolve so the chat can start
		// the capture.
		shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Robolectric.setupContentProvider(Media.class, "media");
		click(c, R.id.txt_camera);
		Intent shot = shadowOf(c).getNextStartedActivityForResult().intent;
		// No camera runs, so the picture is written to the private path the chat chose for the
		// capture before the OK result arrives with no data.
		Field path = BaseChatActivity.class.getDeclaredField("mCameraImagePath");
		path.setAccessible(true);
		FileOutputStream o = new FileOutputStream((String) path.get(c));
		o.write(Images.placeholder("shot"));
		o.close();
		shadowOf(c).receiveResult(shot, Activity.RESULT_OK, null);
		waitRow(c, CHAT, "已发送");
		assertEquals(2, last("2000000102").type);
	}

	/** The media provider: a picked picture (at path), and the scan by which Android 11+ turns the camera's file://
	 * output into a content:// one. */
	public static class Media extends ContentProvider {
		/**
		 * Set by pick() before each result; query hands it back for any URI.
		 */
		static String path;

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// Any call returns the same content URI (item 9), whatever the method.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
			return b;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The cursor has the caller's projection as its columns and one row with path, so the
			// projection must have exactly one column or addRow throws.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void largePictureIsCroppedAndMustStayUnder2M() throws Exception {
		ChatActivity c = open(main(), 1, "玉米什么时候追肥最好？");
		// A 2000 x 1100 picture is sent to CropImageActivity with its path instead of being
		// uploaded directly.
		File big = file("big.png", Images.png(new BufferedImage(2000, 1100, BufferedImage.TYPE_INT_RGB)));
		pick(c, big);
		Intent crop = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(big.getAbsolutePath(), crop.getStringExtra("path"));
		// Exactly 2 × 1024 × 1024 bytes is already refused with the 2m toast; the small
		// placeholder that follows goes through.
		File cropped = file("crop.jpg", new byte[2 * 1024 * 1024]);
		shadowOf(c).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", cropped.getAbsolutePath()));
		assertEquals("图片文件不得大于2m", toast());
		shadowOf(c).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", file("crop.png",
				Images.placeholder("crop")).getAbsolutePath()));
		waitRow(c, CHAT, "已发送");
		assertEquals(2, last("2000000102").type);
	}

	@Test
	public void replyWithAVoiceAndTooShortHint() throws Exception {
		ChatActivity c = open(main(), 1, "玉米什么时候追肥最好？");
		click(c, R.id.btn_voice);
		View rcd = c.findViewById(R.id.btn_rcd);
		assertEquals(View.VISIBLE, rcd.getVisibility());
		Field f = BaseChatActivity.class.getDeclaredField("recorder");
		f.setAccessible(true);
		// 6 + 100 × 13 = 1306 bytes: the six-byte "#!AMR\n" header, then a 0x04 byte at the start
		// of each 13-byte block (offsets 6, 19, 32, …).
		byte[] amr = new byte[6 + 100 * 13];
		System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
		for (int i = 6; i < amr.length; i += 13)
			amr[i] = 0x04;
		touch(rcd, MotionEvent.ACTION_DOWN);
		record(c, f, amr);
		touch(rcd, MotionEvent.ACTION_MOVE);
		// Released right after pressing, the take is too short and only the hint shows.
		touch(rcd, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, c.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
		touch(rcd, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, c.findViewById(R.id.chat_layout_editor).getVisibility());
		record(c, f, amr);
		// Real time passes here, not idle time, so the held take is long enough; it is sent as
		// type 3 with a play length of 2000.
		Thread.sleep(1500);
		touch(rcd, MotionEvent.ACTION_MOVE);
		touch(rcd, MotionEvent.ACTION_UP);
		waitRow(c, CHAT, "已发送");
		assertEquals(3, last("2000000102").type);
		assertEquals(2000, last("2000000102").playLength);
		// slid up to cancel and held until the time limit (1.2 s here): the take is not sent
		Field max = BaseChatActivity.class.getDeclaredField("MAX_TIME");
		max.setAccessible(true);
		// MAX_TIME is static, so the 1.2 s limit stays for every later test in the JVM unless the
		// finally block puts back 59 s.
		max.set(null, 1200);
		try {
			touch(rcd, MotionEvent.ACTION_DOWN);
			record(c, f, amr);
			// y = -10 is above the button, the slide-up that cancels.
			rcd.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, -10, 0));
			final View bar = c.findViewById(R.id.chat_layout_editor);
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return bar.getVisibility() != View.VISIBLE;
				}
			}, 15000);
			// Once the editor bar hides at the time limit, the list still holds just the two
			// earlier rows.
			assertEquals(2, adapter(c, CHAT).getCount());
		} finally {
			max.set(null, 1000 * 59);
		}
	}

	/** What the recorder would have written. */
	private static void record(ChatActivity c, Field recorder, byte[] amr) throws Exception {
		// Overwrites the file at the current recorder's path.
		FileOutputStream o = new FileOutputStream(((MPMediaRecorder) recorder.get(c)).getPath());
		o.write(amr);
		o.close();
	}

	@Test
	public void voiceIsFetchedCachedAndPlayedToTheEnd() throws Exception {
		ChatActivity c = open(main(), 0, "3\"");
		// The cache file of a voice is named by Md5FileNameGenerator from the message id as a
		// string.
		final String name = new Md5FileNameGenerator().generate("" + last(ZHANG).id);
		final FileUtils files = FileUtils.getInstance(c);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return files.isExists(name);
			}
		}, 15000);
		// The shadow player is told this file lasts 3000 ms, so after 3500 ms of idle time
		// playback has ended and the icon is no longer animated.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files.getFilePath(name)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		View voice = row(c, CHAT, 4);
		voice.findViewById(R.id.message_layout_messagecontainer).performClick();
		ImageView icon = (ImageView) voice.findViewById(R.id.message_etv_msgtext);
		assertTrue(icon.getDrawable() instanceof AnimationDrawable);
		idle(3500);
		assertFalse(icon.getDrawable() instanceof AnimationDrawable);
	}

	/** Taps the voice in the chat's shown row of message i; true if it starts playing. */
	private static boolean playing(ChatActivity c, int i) {
		ListView lv = list(c, CHAT);
		// Uses the on-screen child; index = header count + i − first visible, so with one header
		// and row 0 visible, message 4 is child 5. A row that is not laid out gives null.
		View row = lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
		row.findViewById(R.id.message_layout_messagecontainer).performClick();
		return ((ImageView) row.findViewById(R.id.message_etv_msgtext)).getDrawable() instanceof AnimationDrawable;
	}

	@Test
	public void aVoiceThatCannotBeFetchedLeavesTheOthersPlayable() throws Exception {
		MainActivity m = main();
		int old = last(ZHANG).id;
		// The admin call posts a new voice (type 3) to 张大爷 and returns its id, which the handler
		// below fails on.
		final String id = server.admin("/admin/fanMessage?tag=mp_laoa&type=3&fakeid=" + ZHANG).path("id").asText();
		// the server fails on the new voice (row 5); the older one (row 4) comes, into an empty cache
		server.on(new StubServer.Handler() {
			public Object handle(StubServer.Request req) throws Exception {
				return id.equals(req.param("msg_id")) ? new StubServer.Reply(500, "text/plain", new byte[0]) : server.message.handle(req);
			}
		}, "/message/getVoice");
		final FileUtils files = FileUtils.getInstance(m);
		final String[] names = { new Md5FileNameGenerator().generate("" + old), new Md5FileNameGenerator().generate(id) };
		// Both voices are deleted from the cache, so each must be fetched again.
		for (String n : names)
			new File(files.getFilePath(n)).delete();
		ChatActivity c = open(m, 0, "2\"");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return files.isExists(names[0]);
			}
		}, 15000);
		// After the older voice is cached, a further second gives the failed fetch time to finish.
		idle(1000);
		assertTrue(playing(c, 4));
		assertFalse(playing(c, 5));
	}

	@Test
	public void reloadWithoutMessagesKeepsTheHistory() throws Exception {
		ChatActivity c = open(main(), 0, "3\"");
		// the session has ended: the push's reload is answered with the relogin code, no messages
		server.admin("/admin/expire");
		// The broadcast makes the chat reload; the expired session sends the app to login with no
		// messages.
		c.sendBroadcast(new Intent("action_reveiver_chat_message"));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return started(LoginActivity.class) != null;
			}
		}, 15000);
		list(c, CHAT).requestLayout();
		idle(100);
		// The five rows already shown survive the empty reload.
		assertEquals(5, adapter(c, CHAT).getCount());
	}

	@Test
	public void replyWithAnArticleAndOpenOne() throws Exception {
		ChatActivity c = open(main(), 0, "3\"");
		((ViewGroup) row(c, CHAT, 2).findViewById(R.id.message_layout_messagecontainer)).getChildAt(0).performClick();
		assertEquals("http://server.example/page/mp_laoa", follow(WebActivity.class).getIntent().getStringExtra("key_url"));
		click(c, R.id.txt_article);
		MaterialActivity ma = follow(MaterialActivity.class);
		final ListView lv = list(ma, R.id.list_material);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 2;
			}
		}, 15000);
		lv.performItemClick(null, 2, 0);
		// MaterialActivity's result code and intent are passed on as the chat's result for the
		// request it made.
		result(c, shadowOf(ma).getResultCode(), shadowOf(ma).getResultIntent());
		assertEquals(5, waitRow(c, CHAT, "玉米追肥的最佳时机", "已发送"));
		// The server stores the article reply as type 6, and a fresh chat shows it at row 5 as
		// sent.
		assertEquals(6, last(ZHANG).type);
		assertEquals(5, waitRow(chat(ZHANG, "玉米追肥的最佳时机"), CHAT, "玉米追肥的最佳时机", "已发送"));
	}

	@Test
	public void followerProfileAndItsPicture() throws Exception {
		ChatActivity c = open(main(), 0, "3\"");
		((TitleBar) c.findViewById(R.id.titleBar)).getmBtnRight().performClick();
		final FansInfoActivity f = follow(FansInfoActivity.class);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(f).contains("张大爷")
						&& ((ImageView) f.findViewById(R.id.img_icon)).getDrawable() instanceof BitmapDrawable;
			}
		}, 15000);
		assertTrue(texts(f).toString(), texts(f).containsAll(Arrays.asList("男", "广东", "韶关", "种了四十年稻子")));
		click(f, R.id.img_icon);
		// The file handed to the image browser must not be empty.
		assertTrue(new File(follow(ImageBrowserActivity.class).getIntent().getStringExtra("path")).length() > 0);
	}

	@Test
	public void previewGoesToAWechatId() throws Exception {
		login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("app_id", 1001);
		PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, i).setup().get();
		// A blank ID sends no preview request at all; the wait gives one the chance to arrive.
		type(p, R.id.et_preview, "  ");
		click(p, R.id.btn_preview);
		idle(500);
		assertTrue(server.message.previews.isEmpty());
		type(p, R.id.et_preview, "12ab");
		click(p, R.id.btn_preview);
		assertEquals("微信号格式不正确", toast());
		type(p, R.id.et_preview, "wx_zhang01");
		click(p, R.id.btn_preview);
		assertEquals("预览成功，请查看", toast());
		assertTrue(p.isFinishing());
		// The server records the app_id from the intent together with the ID.
		assertEquals("[1001 wx_zhang01]", server.message.previews.toString());
	}

	@Test
	public void pushRefreshesTheListTheBadgeAndAnOpenChat() throws Exception {
		MainActivity m = main();
		// pushed in the admin reply says whether the server pushed the message; this follower's
		// conversation moves to row 0 and the badge goes from 15 to 16.
		assertTrue(fanSays("2000000117", "又来请教了").path("pushed").asBoolean());
		assertEquals(0, waitRow(m, LIST, "又来请教了"));
		assertEquals("16", badge(m.getWindow().getDecorView()));
		// Row 1 now holds 张大爷, pushed down by the new conversation; the open chat picks up the
		// next push at row 5.
		ChatActivity c = open(m, 1, "3\"");
		fanSays(ZHANG, "还在吗");
		assertEquals(5, waitRow(c, CHAT, "还在吗"));
		// A fans push reaches the app as an action_reveiver_fans broadcast; a push for account
		// mp_life is refused.
		assertTrue(server.message.push("mp_laoa", "fans", "新粉丝"));
		idle(100);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("action_reveiver_fans", sent.get(sent.size() - 1).getAction());
		assertFalse(server.message.push("mp_life", "message", "x"));
		// With ukeywordNotPush set, this message is not pushed; with umessagePush at 0, even a
		// plain message is not pushed.
		server.setting.settings.get("mp_laoa").put("ukeywordNotPush", 1);
		assertFalse(fanSays(ZHANG, "送优惠券").path("pushed").asBoolean());
		server.setting.settings.get("mp_laoa").put("umessagePush", 0);
		assertFalse(fanSays(ZHANG, "你好").path("pushed").asBoolean());
	}

	/** A follower sends the account a message (the admin call). */
	private JsonNode fanSays(String fakeid, String text) throws Exception {
		// Text is URL-encoded in UTF-8 so the Chinese and spaces reach the server intact.
		return server.admin("/admin/fanMessage?tag=mp_laoa&fakeid=" + fakeid + "&content=" + URLEncoder.encode(text, "UTF-8"));
	}

	@Test
	public void storedMessagesKeepTheirIdsAndTheLatestPerFollower() throws Exception {
		UserDBHelper db = new UserDBHelper(RuntimeEnvironment.getApplication(), "t");
		// Two messages go in for follower f; the second add repeats id 2 with new content.
		db.addMessage(Arrays.asList(msg(1, "1404000100", "早"), msg(2, "1404000000", "好")), "f");
		db.addMessage(Arrays.asList(msg(2, "1404000000", "改")), "f");
		List<MPMessage> ms = db.getMessages("f");
		// The repeated id still leaves two rows, and id 2 keeps its first content 好, which also
		// comes first as the older time.
		assertEquals(2, ms.size());
		assertEquals("好", ms.get(0).getContent());
		// The latest message is id 1 with the later time 1404000100, although it was added first;
		// a follower with no messages has no entry.
		assertEquals(1, db.getAllLastMessage().get("f").getId());
		assertNull(db.getAllLastMessage().get("g"));
	}

	private static MPMessage msg(int id, String time, String content) {
		MPMessage m = new MPMessage();
		m.setId(id);
		m.setDataTime(time);
		m.setContent(content);
		// Every message made here belongs to follower f.
		m.setFakeid("f");
		return m;
	}
}
