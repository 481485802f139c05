/*
 * Robolectric tests for the statistics screens opened from tab index 2 of the main screen: article
 * analysis, user growth, account ranking and an account's detail page. open logs in, switches the
 * tab and follows the tapped entry; list unwraps pull-to-refresh lists. rows counts the wrapped
 * adapter, while row binds through the outer adapter, so row indexes count the header view and row
 * counts do not. User-growth tests clear the mp_laoa folder in app storage first, because the
 * screen reads a dated file there before asking the server. Paging is driven by calling onRefresh
 * directly.
 */
package com.ng.mp.laoa.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.AppTest;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.start.LoginActivity;
import com.ng.mp.laoa.util.FileUtils;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Statistics from the 发现 tab: article analysis (F1), user growth (F2), ranking (F3), a ranked account (F4, I6). */
public class StatsTest extends AppTest {
	/** Logs in, opens the 发现 tab and taps the entry; returns the screen it opens. */
	private <T extends Activity> T open(int entry, Class<T> cls) throws Exception {
		MainActivity main = login();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		idle(100);
		main.findViewById(entry).performClick();
		return follow(cls);
	}

	private static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// Some screens use a plain ListView and others a PullToRefreshListView; both are accepted
		// so callers need not know which.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The list's own rows (without header and footer rows). */
	private static ListAdapter data(ListView lv) {
		// The cast assumes the list has header or footer views, since ListView only wraps its
		// adapter in HeaderViewListAdapter when it does.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Waits until the list holds n rows of its own. */
	private void rows(final ListView lv, final int n) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return data(lv).getCount() == n;
			}
		}, 15000);
		idle(100);
	}

	/** The texts of the row's view as the list binds it (headers count). */
	private static List<String> row(ListView lv, int i) {
		// A null convertView makes the adapter inflate and bind a fresh row, so the texts reflect
		// binding rather than what is on screen.
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	private static String day(int daysAgo) {
		// Cutting an ISO yyyy-MM-dd date at index 5 leaves MM-dd, the form the chart rows show.
		return LocalDate.now().minusDays(daysAgo).toString().substring(5);
	}

	@Test
	public void articleAnalysisPagesUntilNothingMore() throws Exception {
		ArticleAnalyActivity a = open(R.id.btn_article_analy, ArticleAnalyActivity.class);
		ListView lv = list(a, R.id.list_article);
		rows(lv, 10);
		// Row 1 is the first article because index 0 is the header view.
		assertEquals(Arrays.asList("夏季水稻田间管理要点", LocalDate.now().minusDays(1).toString(), "送达 20", "阅读人数 12",
				"阅读次数 19", "原文人数 3", "原文次数 4", "分享人数 2", "分享次数 3", "收藏人数 1", "收藏次数 1"), row(lv, 1));
		assertTrue(texts(a).contains("夏季水稻田间管理要点"));
		// delivered = followers on the article's day, from the same follower events as the user report
		assertEquals("送达 9", row(lv, 10).get(2));
		// The pages hold 10 and then 2 articles; the third request returns nothing, so the toast
		// shows and the count stays at 12.
		a.onRefresh(null);
		rows(lv, 12);
		a.onRefresh(null);
		assertEquals("没有更多了！", toast());
		assertEquals(12, data(lv).getCount());
	}

	@Test
	public void userGrowthIsComputedFromFollowerEvents() throws Exception {
		// Removing the storage folder leaves no saved report, so the screen has to fetch from the
		// server.
		delete(new File(FileUtils.getInstance(RuntimeEnvironment.getApplication()).getStorageDirectory(), "mp_laoa"));
		UserAnalyActivity a = open(R.id.btn_user_analy, UserAnalyActivity.class);
		ListView lv = list(a, R.id.chart_user);
		rows(lv, 7);
		// Row 0 is the chart's head with the column labels; rows 1 to 7 are one day each, newest
		// first.
		assertEquals(Arrays.asList("日期", "新增", "取消关注", "净增", "累计"), row(lv, 0));
		// Each net value is new minus cancelled, and the total falls going back: 20 one day ago,
		// 17 three days ago (net 1 from 2 new and 1 cancelled), 13 seven days ago.
		assertEquals(Arrays.asList(day(1), "2", "0", "2", "20"), row(lv, 1));
		assertEquals(Arrays.asList(day(3), "2", "1", "1", "17"), row(lv, 3));
		assertEquals(Arrays.asList(day(7), "2", "0", "2", "13"), row(lv, 7));
		assertTrue(texts(a).contains(day(1)));
	}

	@Test
	public void userGrowthOpenedBeforeTheAccountDetailArrivesIsLeftSafely() throws Exception {
		// logged in, but the main screen has not fetched the account's detail yet
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(l, R.id.et_passport, "laoa");
		type(l, R.id.et_password, "123456");
		click(l, R.id.btn_login);
		// Waiting only until MainActivity has been started, and building UserAnalyActivity
		// directly, leaves the account's detail unfetched when the chart loads.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return started(MainActivity.class) != null;
			}
		}, 15000);
		ActivityController<UserAnalyActivity> c = Robolectric.buildActivity(UserAnalyActivity.class).setup();
		ListView lv = list(c.get(), R.id.chart_user);
		rows(lv, 7);
		assertEquals(Arrays.asList(day(1), "2", "0", "2", "20"), row(lv, 1));
		// Walking the controller through pause, stop and destroy checks that teardown after
		// loading raises nothing.
		c.pause().stop().destroy();
	}

	@Test
	public void userGrowthIsReadFromTodaysFileOnly() throws Exception {
		File dir = new File(FileUtils.getInstance(RuntimeEnvironment.getApplication()).getStorageDirectory(), "mp_laoa");
		delete(dir);
		login();
		ActivityController<UserAnalyActivity> c = Robolectric.buildActivity(UserAnalyActivity.class).setup();
		rows(list(c.get(), R.id.chart_user), 7);
		c.pause().stop().destroy();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// The first load writes a file named by today's date in yyyy-MM-dd form.
		File today = new File(dir, f.format(new Date()));
		assertTrue(today.exists());
		// This adds a follower one day ago on the server, so a fresh fetch would show 3 new and a
		// total of 21.
		server.admin("/admin/follow?tag=mp_laoa&fakeid=2000000114&daysAgo=1");
		// the same day: today's file, not the server's newer report
		UserAnalyActivity a = Robolectric.buildActivity(UserAnalyActivity.class).setup().get();
		// No wait comes before this read, so the row must already be in place once setup returns.
		assertEquals(Arrays.asList(day(1), "2", "0", "2", "20"), row(list(a, R.id.chart_user), 1));
		// a file of another day is not used: the server's report (with the new follower) is fetched
		assertTrue(today.renameTo(new File(dir, f.format(new Date(System.currentTimeMillis() - 86400000L)))));
		a = Robolectric.buildActivity(UserAnalyActivity.class).setup().get();
		ListView lv = list(a, R.id.chart_user);
		rows(lv, 7);
		assertEquals(Arrays.asList(day(1), "3", "0", "3", "21"), row(lv, 1));
	}

	@Test
	public void rankingPagesAndOpensAnAccountWithItsArticlesAndShare() throws Exception {
		UserRankActivity r = open(R.id.btn_user_rank, UserRankActivity.class);
		ListView rank = list(r, R.id.list_user_rank);
		// Paging goes 30 accounts, then 2 more, then an empty page that leaves the count at 32.
		rows(rank, 30);
		assertTrue(texts(r).containsAll(Arrays.asList("农业日报", "每天五分钟，读懂中国农业", "种植宝")));
		r.onRefresh(null);
		rows(rank, 32);
		r.onRefresh(null);
		idle(500);
		assertEquals(32, data(rank).getCount());
		rank.performItemClick(null, 33, 0); // the line below the last account: no account
		assertNull(started(UserDetailActivity.class));
		// Position 1 is the first account once the header view at 0 is skipped.
		rank.performItemClick(null, 1, 0);
		UserDetailActivity d = follow(UserDetailActivity.class);
		ListView arts = list(d, R.id.list_articles);
		rows(arts, 15);
		assertTrue(texts(d).containsAll(Arrays.asList("农业日报", "nongye_daily", "每天五分钟，读懂中国农业", "全国夏粮再获丰收",
				"2014-07-10", "分享")));
		// The type icon distinguishes a subscription account here from the service account in the
		// next test.
		assertEquals(R.drawable.dingyue, icon(d));
		d.onRefresh(null);
		rows(arts, 17);
		d.onRefresh(null); // an empty page: nothing added, the index steps back
		idle(500);
		assertEquals(17, data(arts).getCount());
		// Position 3 is the third article, the header view being position 0.
		arts.performItemClick(null, 3, 0);
		Intent web = started(WebActivity.class);
		assertEquals("全国夏粮再获丰收", web.getStringExtra("key_title"));
		// The linked page is fetched directly to check that it carries the article's title and
		// read count.
		String page = new Scanner(new URL(web.getStringExtra("key_url")).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("<title>全国夏粮再获丰收</title>") && page.contains("阅读 20310"));
		click(d, R.id.btn_right_text);
		// The share button wraps a SEND intent in a chooser; the subject is the account name, and
		// the text is the name, a space and the account's page URL.
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("农业日报", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("农业日报 http://server.example/ranking/view?passport=nongye_daily",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aServiceAccountShowsTheServiceIcon() throws Exception {
		UserRankActivity r = open(R.id.btn_user_rank, UserRankActivity.class);
		rows(list(r, R.id.list_user_rank), 30);
		// Position 2 is the second account, which the server lists as a service account.
		list(r, R.id.list_user_rank).performItemClick(null, 2, 0);
		UserDetailActivity d = follow(UserDetailActivity.class);
		rows(list(d, R.id.list_articles), 2);
		assertTrue(texts(d).containsAll(Arrays.asList("种植宝", "水稻晒田的时机", "2014-07-05")));
		assertEquals(R.drawable.fuwu, icon(d));
	}

	private static int icon(Activity a) {
		// getCreatedFromResId gives the drawable resource the ImageView was set from, so resource
		// ids are compared rather than images.
		return shadowOf(((ImageView) a.findViewById(R.id.img_type)).getDrawable()).getCreatedFromResId();
	}

	private static void delete(File f) {
		// Depth first: children go before their folder because File.delete fails on a non-empty
		// directory; listFiles returns null for a plain file or a missing path, which ends the
		// recursion.
		File[] fs = f.listFiles();
		if (fs != null)
			for (File c : fs)
				delete(c);
		f.delete();
	}
}
