/*
 * Robolectric tests for tab index 3 of the main screen, which holds a NewsFragment whose pager
 * shows one NewsItemFragment per category. Helpers find each page by the tag FragmentPagerAdapter
 * gives its fragments, then read that page's pull-to-refresh list, whose first wrapped item is a
 * head row with the carousel; n news rows therefore means n + 1 items. main is set by openNews,
 * and every helper depends on it. The application's global object is cleared before each test, so
 * the per-category lists kept there by one test cannot feed the next.
 */
package com.ng.mp.laoa.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.bluemor.reddotface.view.DragLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.AppTest;
import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 阅读 tab: categories, their news pages, the top carousel, paging and the per-category cache (job G4). */
public class NewsTest extends AppTest {
	private MainActivity main;

	@Before
	public void clearCache() {
		MPApplication.mGLobalObject.clear();
	}

	private void openNews(MainActivity m) throws Exception {
		main = m;
		((TabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(3);
	}

	private NewsFragment news() {
		return (NewsFragment) main.getSupportFragmentManager().findFragmentByTag("NewsFragment");
	}

	private NewsItemFragment page(int i) {
		// Returns null while NewsFragment is not yet attached, so rows can poll without throwing.
		return news() == null ? null : (NewsItemFragment) news().getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager_news + ":" + i);
	}

	private ListView list(int i) {
		return ((PullToRefreshListView) page(i).getView().findViewById(R.id.list_news_item)).getRefreshableView();
	}

	private ListAdapter adapter(int i) {
		return ((HeaderViewListAdapter) list(i).getAdapter()).getWrappedAdapter();
	}

	/** The titles the rows of category page i show (the head row left out). */
	private List<String> titles(int i) {
		List<String> out = new ArrayList<String>();
		// Starts at 1 to skip the head row and takes each row's first text as its title.
		for (int r = 1; r < adapter(i).getCount(); r++)
			out.add(texts(adapter(i).getView(r, null, list(i))).get(0));
		return out;
	}

	/** Waits until category page i shows n news rows. */
	private List<String> rows(final int i, final int n) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The null checks come first because a page and its view exist only after the
				// pager has created them.
				return page(i) != null && page(i).getView() != null && adapter(i).getCount() == n + 1;
			}
		}, 15000);
		return titles(i);
	}

	/** The head row's carousel of category page i. */
	private ViewPager carousel(int i) {
		// The head row is bound fresh; a category without top news gives a head row with no pager,
		// so this returns null.
		return (ViewPager) adapter(i).getView(0, null, list(i)).findViewById(R.id.pager);
	}

	private String opened() throws Exception {
		Intent in = follow(WebActivity.class).getIntent();
		// Every news link opens the web screen with sharing turned on.
		assertTrue(in.getBooleanExtra("has_share", false));
		return in.getStringExtra("key_title") + " " + in.getStringExtra("key_url");
	}

	/** Whether the drawer takes a rightward swipe across the middle of the screen. */
	private boolean drawerTakesSwipe() {
		DragLayout dl = (DragLayout) main.findViewById(R.id.dl);
		long t = SystemClock.uptimeMillis();
		// A DOWN at x 10 and a MOVE to x 110 on the same line make a 100-pixel rightward drag;
		// only the MOVE's intercept result is kept, and the UP ends the gesture so the next call
		// starts clean.
		dl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		boolean taken = dl.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 110, 200, 0));
		dl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 110, 200, 0));
		return taken;
	}

	@Test
	public void newsTabShowsCategoriesAndOpensACountedNews() throws Exception {
		openNews(login());
		assertEquals("全国早稻收获进度过半", rows(0, 15).get(0));
		ViewPager pager = (ViewPager) news().getView().findViewById(R.id.pager_news);
		assertEquals("农业要闻 市场行情 科技兴农", pager.getAdapter().getPageTitle(0) + " "
				+ pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
		assertEquals(2, carousel(0).getAdapter().getCount());
		// Position 2 is the first news row, after the header view and the head row.
		list(0).performItemClick(null, 2, 0);
		assertEquals("全国早稻收获进度过半 http://server.example/appnewsitem/view?id=3", opened());
		// Opening a news item counts one view for its id on the server.
		assertEquals(1, server.discover.viewCount(3));
		ViewPager top = carousel(0);
		((View) top.getAdapter().instantiateItem(top, 1)).performClick();
		assertEquals("夏粮收购工作全面启动 http://server.example/appnewsitem/view?id=2", opened());
		assertEquals(1, server.discover.viewCount(2));
		pager.setCurrentItem(2);
		assertEquals("[无人机植保作业效率高, 测土配方施肥新技术]", rows(2, 2).toString());
		assertEquals(null, carousel(2)); // no top news: an empty head row
		assertFalse(drawerTakesSwipe()); // the swipe belongs to the category pager here
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		assertTrue(drawerTakesSwipe());
	}

	@Test
	public void pullUpAppendsThePageAndAnEmptyPageStaysPut() throws Exception {
		openNews(login());
		rows(0, 15);
		// a pull-up that fails (server down): the next pull asks for the same page again
		final PullToRefreshListView ptr = (PullToRefreshListView) page(0).getView().findViewById(R.id.list_news_item);
		// With the server stopped, the pull-up's request fails.
		server.stop();
		// Putting the list into refreshing state gives the failed request an end to wait for.
		ptr.setRefreshing(false);
		page(0).onPullUpToRefresh(ptr);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ptr.isRefreshing();
			}
		}, 15000);
		// The server comes back on the port the http.proxyPort system property names.
		server.start(Integer.getInteger("http.proxyPort"));
		// 15 + 2 rows show that this pull fetched page 2, so the failed attempt did not move the
		// page index.
		page(0).onPullUpToRefresh(null);
		assertEquals("乡村道路硬化工程提速", rows(0, 17).get(16));
		page(0).onPullUpToRefresh(null); // past the end: an empty page
		idle(500);
		assertEquals(17, rows(0, 17).size());
	}

	@Test
	public void listsAreKeptPerCategoryUntilPulledDown() throws Exception {
		openNews(login());
		rows(0, 15);
		page(0).onPullUpToRefresh(null);
		rows(0, 17);
		// A new first item is added to category 1 on the server; only a pull-down should show it.
		server.admin("/admin/news?category_id=1&title=" + java.net.URLEncoder.encode("早稻收购价公布", "UTF-8"));
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Leaving the tab and coming back keeps the 17 cached rows without refetching.
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(3);
		idle(1000);
		assertEquals(17, rows(0, 17).size());
		openNews(Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get()); // a new screen: from the cache
		assertEquals(17, rows(0, 17).size());
		// Pulling down reloads page 1 only: 15 rows, with the new item first.
		page(0).onPullDownToRefresh(null);
		assertEquals("早稻收购价公布", rows(0, 15).get(0));
	}
}
