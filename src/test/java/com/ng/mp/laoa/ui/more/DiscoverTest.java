/*
 * Robolectric tests that log in, switch the main screen's tab host to index 2 and drive its entry
 * rows, the recommendation list with its carousel, and the web screen those rows open. The helpers
 * build on each other: discoverTab logs in and switches tab, recommendationPage taps the
 * recommendation entry, keeps the opened RecommendActivity in rec, waits for 20 rows and taps the
 * first one, and browse then does the WebView's job by fetching the requested URL and firing the
 * finished and title callbacks. The rec field is shared state, so recList and recommendations only
 * work after recommendationPage has set it. Every wait is bounded by 15 seconds.
 */
package com.ng.mp.laoa.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.AppTest;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.ui.main.MainActivity;

import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** 发现 tab entries (G1), recommendations (G3) and the built-in browser (G5). */
public class DiscoverTest extends AppTest {
	/**
	 * Set by recommendationPage and null until then; recList and recommendations dereference it.
	 */
	private RecommendActivity rec;

	/**
	 * The short idle after switching tabs lets the tab's content lay out before callers look up
	 * its views.
	 */
	private MainActivity discoverTab() throws Exception {
		MainActivity m = login();
		((TabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		idle(100);
		return m;
	}

	/**
	 * The pull-to-refresh widget wraps the real ListView; adapters and item clicks go through
	 * getRefreshableView.
	 */
	private ListView recList() {
		return ((PullToRefreshListView) rec.findViewById(R.id.list_recommend)).getRefreshableView();
	}

	/** Waits until the recommendation list shows n rows below its head; returns the head's carousel. */
	private ViewPager recommendations(final int n) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wrapped adapter holds the head row plus the data rows, so n recommendations
				// means n + 1 items; for example, 20 rows wait for a count of 21.
				return ((HeaderViewListAdapter) recList().getAdapter()).getWrappedAdapter().getCount() == n + 1;
			}
		}, 15000);
		// The extra idle lets the carousel in the head row bind before it is looked up by id.
		idle(100);
		return (ViewPager) rec.findViewById(R.id.pager);
	}

	private WebActivity recommendationPage() throws Exception {
		discoverTab().findViewById(R.id.btn_recomment_rank).performClick();
		rec = follow(RecommendActivity.class);
		recommendations(20);
		// With one header view at position 0 and the head row at 1, position 2 is the first
		// recommendation, whose page the next test expects to be id 4.
		recList().performItemClick(null, 2, 0);
		return follow(WebActivity.class);
	}

	/** Plays the WebView's part: fetches the page it was asked to load, finishes it and reports its title. */
	private static String browse(WebActivity w) throws Exception {
		WebView v = (WebView) w.findViewById(R.id.webViews);
		// The shadow only records the URL the screen asked to load, so the helper fetches the page
		// itself.
		String url = shadowOf(v).getLastLoadedUrl();
		// The \A delimiter makes Scanner return the whole stream as one token; an empty body would
		// make next throw NoSuchElementException.
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		shadowOf(v).getWebViewClient().onPageFinished(v, url);
		Matcher m = Pattern.compile("<title>(.*)</title>").matcher(html);
		// The result of find is not checked: a page without a title tag makes group(1) throw
		// IllegalStateException.
		m.find();
		// The title is reported after onPageFinished, in the order of a real load; the tests read
		// the title bar and progress bar only after both calls.
		shadowOf(v).getWebChromeClient().onReceivedTitle(v, m.group(1));
		return html;
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.txt_title)).getText().toString();
	}

	private static void press(String text) {
		// Clicks every touchable TextView in the latest dialog whose text equals the label, so two
		// buttons with the same label would both be clicked; Button extends TextView and matches.
		for (View b : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables())
			if (b instanceof TextView && text.equals(((TextView) b).getText().toString()))
				b.performClick();
	}

	@Test
	public void discoverRowsOpenTheirScreensAndServerEntriesFollow() throws Exception {
		final MainActivity m = discoverTab();
		// ids and screens are parallel arrays: entry i must open screens[i], so both lists have to
		// change together.
		int[] ids = { R.id.btn_broadcast, R.id.btn_broadcast48, R.id.btn_timing_broadcast, R.id.btn_material_manager,
				R.id.btn_article_analy, R.id.btn_user_analy, R.id.btn_user_rank, R.id.btn_recomment_rank };
		Class<?>[] screens = { BroadcastActivity.class, Broadcast48Activity.class, TimeBroadcastActivity.class,
				ArticleListActivity.class, ArticleAnalyActivity.class, UserAnalyActivity.class, UserRankActivity.class,
				RecommendActivity.class };
		for (int i = 0; i < ids.length; i++) {
			m.findViewById(ids[i]).performClick();
			// The class name labels the failure when entry i started no matching screen.
			assertNotNull(screens[i].getName(), started(screens[i].asSubclass(Activity.class)));
		}
		// The server-fed rows arrive after the fixed entries, and waiting for the expected last
		// label means the whole list is in.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(m.findViewById(R.id.layout_more)).contains("农资价格");
			}
		}, 15000);
		List<String> rows = texts(m.findViewById(R.id.layout_more));
		// Only the rows after the one labelled 流量主 come from the server, so the sublist compares
		// just those, in order.
		assertEquals("[专家问答, 天气预报, 农资价格]", rows.subList(rows.indexOf("流量主") + 1, rows.size()).toString());
		ViewGroup more = (ViewGroup) m.findViewById(R.id.layout_more);
		more.getChildAt(more.getChildCount() - 4).performClick(); // 天气预报: lines run around and between rows
		WebActivity w = follow(WebActivity.class);
		assertEquals("http://server.example/appdiscover/view?id=2", w.getIntent().getStringExtra("key_url"));
		assertEquals("天气预报", title(w));
		assertEquals(View.GONE, w.findViewById(R.id.btn_right).getVisibility()); // no share here
	}

	@Test
	public void recommendationsListTheirPagesAndTheCarouselOpensOne() throws Exception {
		WebActivity w = recommendationPage();
		assertEquals("http://server.example/recommend/view?id=4", w.getIntent().getStringExtra("key_url"));
		assertEquals("稻田养鱼致富经", title(w));
		assertTrue(w.getIntent().getBooleanExtra("has_share", false));
		ViewPager top = recommendations(20);
		assertEquals(3, top.getAdapter().getCount());
		// a fragment's view comes wrapped (NoSaveStateFrameLayout): the page's own root takes the tap
		((ViewGroup) ((TopRecommentAdapter) top.getAdapter()).getItem(0).getView()).getChildAt(0).performClick();
		// Tapping a carousel page opens the web screen with that item's title in key_title.
		assertEquals("老农科技：夏季田管专题", follow(WebActivity.class).getIntent().getStringExtra("key_title"));
		// The list screen's right text button opens a dialog rather than a new screen, so its text
		// is read from the dialog's decor view.
		rec.findViewById(R.id.btn_right_text).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("登陆我们的官方网站official-site.example,进入推荐中心进行设置！"));
	}

	@Test
	public void moreRecommendationsAppendWithoutRepeatingTheCarousel() throws Exception {
		recommendationPage();
		// onRefresh(null) asks for the next page: 20 + 3 rows means the second page held 3, and
		// the carousel keeps its 3 items instead of gaining more.
		rec.onRefresh(null);
		assertEquals(3, recommendations(23).getAdapter().getCount());
		rec.onRefresh(null); // past the end: an empty page leaves list and carousel
		// An empty page produces no change to wait for, so a fixed idle gives it time to land
		// before the counts are checked again.
		idle(500);
		assertEquals(3, recommendations(23).getAdapter().getCount());
	}

	@Test
	public void pageTitleShowsAndShareHandsOnTheLink() throws Exception {
		WebActivity w = recommendationPage();
		// The progress bar shows until browse delivers the finished and title callbacks.
		assertEquals(View.VISIBLE, w.findViewById(R.id.player_progressBar).getVisibility());
		assertTrue(browse(w).contains("推荐者"));
		// The bar now holds the page's title tag, replacing the key_title text it showed on
		// opening.
		assertEquals("稻田养鱼致富经 - 老农科技", title(w));
		assertEquals(View.GONE, w.findViewById(R.id.player_progressBar).getVisibility());
		w.findViewById(R.id.btn_right).performClick();
		// Share starts a chooser; the SEND intent travels in its EXTRA_INTENT.
		Intent send = shadowOf(w).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the key_title value, not the page's title tag, then a space and the
		// URL.
		assertEquals("稻田养鱼致富经 http://server.example/recommend/view?id=4", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void longPressOnAnImageSavesIt() throws Exception {
		WebActivity w = recommendationPage();
		browse(w);
		WebView v = (WebView) w.findViewById(R.id.webViews);
		// The long-click listener reads the hit-test result; an image type with a URL leads to the
		// save dialog.
		shadowOf(v).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
				"http://app.example/img/recommend4.png"));
		shadowOf(v).getOnLongClickListener().onLongClick(v);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认保存图片"));
		press("确定");
		assertEquals("保存图片成功！", toast());
		// Confirming downloads the image and stores it through the content resolver, so one insert
		// means one saved image.
		assertEquals(1, shadowOf(w.getContentResolver()).getInsertStatements().size());
		shadowOf(v).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
				"http://app.example/gone.png"));
		shadowOf(v).getOnLongClickListener().onLongClick(v);
		press("确定");
		assertEquals("保存图片失败！", toast());
		// The dialog from the failed save is kept so the last step can prove that a non-image hit
		// opens no new one.
		Dialog last = ShadowDialog.getLatestDialog();
		shadowOf(v).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
		shadowOf(v).getOnLongClickListener().onLongClick(v); // plain text: nothing to save
		assertEquals(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void fileInputOpensAChooserAndGetsThePickedFile() throws Exception {
		WebActivity w = recommendationPage();
		WebView v = (WebView) w.findViewById(R.id.webViews);
		// A one-slot array lets the anonymous callback write back the value it receives.
		final Uri[] got = new Uri[1];
		Object chrome = shadowOf(v).getWebChromeClient();
		// The one-argument openFileChooser is looked up on the client's superclass; getMethod
		// finds public methods only, and setAccessible permits the call even when the declaring
		// class is not public.
		java.lang.reflect.Method open = chrome.getClass().getSuperclass().getMethod("openFileChooser", ValueCallback.class);
		open.setAccessible(true);
		open.invoke(chrome, new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				got[0] = value;
			}
		});
		// The chooser was started for a result, and its inner intent is the GET_CONTENT request.
		Intent chooser = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// Delivering RESULT_OK with a data URI to the activity is what carries the URI into the
		// stored callback.
		shadowOf(w).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals(Uri.parse("content://media/1"), got[0]);
	}
}
