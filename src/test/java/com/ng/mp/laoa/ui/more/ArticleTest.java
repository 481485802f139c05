/*
 * Drives the article library end to end under Robolectric against the test server. Each test logs
 * in, reaches the library from the third tab, taps rows and dialog entries, fills the editor and
 * checks toasts, results and the reloaded list. library() must run first, because it sets the
 * shared list field that adapter(), row(), title() and the waits read. Views are always looked up
 * afresh through the current activity, page or latest dialog, so helpers never hold a view across
 * a reload. Activity results are handed back by hand with receiveResult, in the order Android
 * would deliver them.
 */
package com.ng.mp.laoa.ui.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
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
import com.ng.mp.laoa.model.Article;
import com.ng.mp.laoa.model.ArticleMultiItem;
import com.ng.mp.laoa.ui.common.WebActivity;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.message.MaterialActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Images;

/** 发现 -> 图文管理: the article library, its editor, the body editor and the cover upload (jobs E1-E7); the
 * material picker of chat and broadcast (E8; picking from a chat is in MessageTest). */
public class ArticleTest extends AppTest {
	/**
	 * The library activity opened by library(); it stays null until then, so every helper that
	 * reads rows needs library() to have run.
	 */
	private ArticleListActivity list;

	/** Logs in, opens 发现 -> 图文管理 and waits for the first page of the library. */
	private void library() throws Exception {
		MainActivity main = login();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		idle(100);
		click(main, R.id.btn_material_manager);
		list = follow(ArticleListActivity.class);
		// Ten rows is the first page the server gives; later checks build on it, so one pull-up
		// makes eleven and a pull-down returns to ten.
		rows(10);
	}

	private ArticleListAdapter adapter() {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list_material)).getRefreshableView();
		// The list's adapter is a HeaderViewListAdapter, so it is unwrapped to reach the app's own
		// ArticleListAdapter and its positions without headers.
		return (ArticleListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Waits until the library shows n articles. */
	private ArticleListAdapter rows(final int n) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Exact equality, not at-least: after a pull-down, waiting for 10 only ends once
				// the eleven-row list has been replaced.
				return adapter().getCount() == n;
			}
		}, 15000);
		return adapter();
	}

	/** The row the library draws for article i (with its click listeners). */
	private View row(int i) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list_material)).getRefreshableView();
		// A null convertView builds a fresh row, so the click listeners are the ones the adapter
		// binds now, not those of a recycled view.
		return adapter().getView(i, null, lv);
	}

	/** Item j of the multi-article row i. */
	private View item(int i, int j) {
		// material_view holds one child per page of a multi-page article, so item(0, 1) is the
		// second page of the first article.
		return ((ViewGroup) row(i).findViewById(R.id.material_view)).getChildAt(j);
	}

	private String title(int i) {
		// An article's title is taken from its first page.
		return adapter().getItem(i).getMulti_item().get(0).getTitle();
	}

	/** Taps the item of the open list dialog (SimpleListDialog) with the text. */
	private void choose(String item) {
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (item.equals(lv.getAdapter().getItem(i))) {
				// A null view still reaches the dialog's OnItemClickListener with position i; the
				// test fails below when no entry matches exactly.
				lv.performItemClick(null, i, i);
				return;
			}
		fail("no item " + item);
	}

	/** Taps the button of the latest dialog with the text. */
	private static void press(String text) {
		// The whole decor view is searched because the buttons are matched by their text, not by
		// id.
		View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull(text, b);
		b.performClick();
	}

	private static View find(View v, String text) {
		// Depth-first: a TextView (a Button included) with exactly this text wins; otherwise
		// children are tried in order and the first match returns, with null when none matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The editor page now shown. */
	private static ArticleManagerFragment page(ArticleManagerActivity m) {
		// Several editor pages can be alive in the ViewPager at once; only the one that is both
		// user-visible and resumed is on screen. getFragments may be null before any fragment is
		// added, and null comes back when no page shows yet, which edit() waits on.
		List<Fragment> fs = m.getSupportFragmentManager().getFragments();
		for (int i = 0; fs != null && i < fs.size(); i++)
			if (fs.get(i) instanceof ArticleManagerFragment && fs.get(i).getUserVisibleHint() && fs.get(i).isResumed())
				return (ArticleManagerFragment) fs.get(i);
		return null;
	}

	private static TextView field(ArticleManagerActivity m, int id) {
		// The field is found in the current page, so after a page switch the same id addresses the
		// new page's field.
		return (TextView) page(m).getView().findViewById(id);
	}

	/** Taps the row (or the item of a multi row) and picks 修改: the editor with its pages loaded. */
	private ArticleManagerActivity edit(View tap, final int pages) throws Exception {
		tap.performClick();
		choose("修改");
		final ArticleManagerActivity m = follow(ArticleManagerActivity.class);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: a shown page alone could be the first of a
				// multi-page article whose later pages are not in the pager yet.
				return page(m) != null && ((ViewPager) m.findViewById(R.id.pager)).getAdapter().getCount() == pages;
			}
		}, 15000);
		return m;
	}

	/** Edits the page's body in the web editor (btn_edit) and takes its result back, as on API 19+. */
	private void body(ArticleManagerActivity m, String html) throws Exception {
		page(m).getView().findViewById(R.id.btn_edit).performClick();
		EditArticleContentActivity e = follow(EditArticleContentActivity.class);
		click(e, R.id.btn_right_text);
		// The 完成 button evaluates script in the web editor; the test answers that callback itself
		// with the html JSON-quoted, as evaluateJavascript returns a string value as a JSON
		// literal.
		shadowOf((WebView) e.findViewById(R.id.webView)).getLastEvaluatedJavascriptCallback()
				.onReceiveValue(JSONObject.quote(html));
		// The editor's result goes to the manager with the editor's own intent, so the body lands
		// in the page now shown.
		shadowOf(m).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	private void menu(ArticleManagerActivity m, String item) {
		// The title bar's right button opens the editor menu as a list dialog, and choose() taps
		// its entry.
		click(m, R.id.btn_right_text);
		choose(item);
	}

	@Test
	public void libraryLoadsPagesAndOffersViewEditDelete() throws Exception {
		library();
		assertEquals("夏季水稻田间管理要点", title(0));
		// Row 0 is a three-page article and row 1 a two-page one; every page's title shows in its
		// row.
		assertTrue(texts(row(0)).containsAll(Arrays.asList("夏季水稻田间管理要点", "稻飞虱防治指南", "高温天气防暑提示")));
		assertTrue(texts(row(1)).containsAll(Arrays.asList("玉米追肥的最佳时机", "大喇叭口期追肥效果最好")));
		// A pull-up appends the next page; eleven rows means that page holds one article.
		list.onPullUpToRefresh(null);
		rows(11);
		assertEquals("春耕备耕清单", title(10));
		list.onPullUpToRefresh(null); // past the end: nothing more
		// A fixed idle rather than a wait: the count must stay at 11, and no change can be awaited
		// that should not come.
		idle(1000);
		assertEquals(11, adapter().getCount());
		list.onPullDownToRefresh(null);
		rows(10);
		// A tap on a whole row opens the action dialog with exactly these three entries, in this
		// order.
		row(1).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_list);
		assertEquals(3, items.getAdapter().getCount());
		assertEquals(Arrays.asList("查看", "修改", "删除"), Arrays.asList(items.getAdapter().getItem(0),
				items.getAdapter().getItem(1), items.getAdapter().getItem(2)));
	}

	@Test
	public void viewOpensThePageOfTheTappedItem() throws Exception {
		library();
		// The second item of the first row is tapped, so the loaded URL must be that item's
		// content_url, not the row's first page.
		item(0, 1).performClick();
		choose("查看");
		WebActivity w = follow(WebActivity.class);
		assertTrue(w.getIntent().getBooleanExtra("has_share", false));
		assertTrue(texts(w).contains("稻飞虱防治指南"));
		String url = shadowOf((WebView) w.findViewById(R.id.webViews)).getLastLoadedUrl();
		assertEquals(adapter().getItem(0).getMulti_item().get(1).getContent_url(), url);
		// seq counts pages from 1, as the saved pages' seq of 1 and 2 below also show.
		assertTrue(url.endsWith("seq=2"));
	}

	@Test
	public void newArticleOfTwoPagesIsSavedAndListed() throws Exception {
		library();
		// In the library the right title button starts a new, empty article.
		click(list, R.id.btn_right_text);
		ArticleManagerActivity m = follow(ArticleManagerActivity.class);
		// A fixed idle, as a new article has nothing to load before its first page resumes.
		idle(200);
		field(m, R.id.txt_title).setText("夏播大豆种植要点");
		field(m, R.id.txt_author).setText("王技术员");
		field(m, R.id.txt_summary).setText("播期与密度");
		field(m, R.id.txt_url).setText("http://server.example/page/mp_laoa");
		((android.widget.CompoundButton) page(m).getView().findViewById(R.id.switch_on)).setChecked(true);
		body(m, "<p>六月中旬抢墒播种。</p>");
		// Adding a page moves the pager to it, so field() and body() after this act on page two.
		menu(m, "添加新一页");
		idle(200);
		field(m, R.id.txt_title).setText("大豆病虫害");
		// The lazy data-src picture is expected back rewritten to src on another host when the
		// article is reopened.
		body(m, "<p>注意防治食心虫。</p><img data-src=\"http://mmbiz.qpic.cn/mmbiz/pest.png\">");
		menu(m, "保存");
		assertEquals("保存成功", toast());
		assertTrue(m.isFinishing());
		// The manager finishes with CREATE_OR_UPDATE_SUCCESS; passing that to the library makes it
		// reload with the new article at the top.
		assertEquals(ArticleManagerActivity.CREATE_OR_UPDATE_SUCCESS, shadowOf(m).getResultCode());
		shadowOf(list).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), null);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return title(0).equals("夏播大豆种植要点");
			}
		}, 15000);
		List<ArticleMultiItem> pages = adapter().getItem(0).getMulti_item();
		assertEquals(2, pages.size());
		ArticleMultiItem p1 = pages.get(0), p2 = pages.get(1);
		// Numbers are compared as strings so the whole first page is checked in one assertion:
		// author, digest, source url, seq 1, show_cover_pic 1.
		assertEquals(Arrays.asList("王技术员", "播期与密度", "http://server.example/page/mp_laoa", "1", "1"),
				Arrays.asList(p1.getAuthor(), p1.getDigest(), p1.getSource_url(), p1.getSeq() + "",
						p1.getShow_cover_pic() + ""));
		assertEquals(Arrays.asList("大豆病虫害", "2", "0"),
				Arrays.asList(p2.getTitle(), p2.getSeq() + "", p2.getShow_cover_pic() + ""));
		assertTrue(texts(row(0)).containsAll(Arrays.asList("夏播大豆种植要点", "大豆病虫害")));
		ArticleManagerActivity again = edit(item(0, 1), 2); // opens on the last page, with its own body
		assertEquals("大豆病虫害", field(again, R.id.txt_title).getText().toString());
		// the lazy picture's address is rewritten so the page shows it
		assertEquals("<p>注意防治食心虫。</p><img src=\"https://mmbiz.qlogo.cn/mmbiz/pest.png\">",
				page(again).getArticleEditModel().getContent());
	}

	@Test
	public void editedArticleIsSavedBackAndTheLibraryReloads() throws Exception {
		library();
		// Row 1 is a single-page article, so its editor has one page.
		ArticleManagerActivity m = edit(row(1), 1);
		assertEquals("玉米追肥的最佳时机", field(m, R.id.txt_title).getText().toString());
		assertEquals("<p>大喇叭口期追肥效果最好。</p><p>更多内容请关注老农科技。</p>",
				page(m).getArticleEditModel().getContent());
		field(m, R.id.txt_title).setText("玉米追肥：大喇叭口期");
		menu(m, "保存");
		assertEquals("保存成功", toast());
		shadowOf(list).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), null);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return title(1).equals("玉米追肥：大喇叭口期");
			}
		}, 15000);
		// Still ten rows and app_id 1002 at row 1: saving updated the article in place rather than
		// adding one.
		assertEquals(10, adapter().getCount());
		assertEquals(1002, adapter().getItem(1).getApp_id());
		// a page made again after a swipe away and back keeps its markup
		m = edit(item(0, 0), 3);
		ViewPager pager = (ViewPager) m.findViewById(R.id.pager);
		// Showing page 2 puts page 0 two pages away, beyond the ViewPager default off-screen limit
		// of one, so going back makes it anew; each idle lets a switch settle.
		for (int i : new int[] { 0, 2, 0 }) {
			pager.setCurrentItem(i, false);
			idle(200);
		}
		// The bold markup must survive the rebuild: the model holds the original HTML, not the
		// view's text.
		assertEquals("<p>七月进入水稻分蘖后期，要<b>适时晒田</b>，控制无效分蘖。</p>", page(m).getArticleEditModel().getContent());
	}

	@Test
	public void deleteAsksThenRemovesTheArticle() throws Exception {
		library();
		row(1).performClick();
		choose("删除");
		// The first delete is cancelled, so the same row is there to tap again; only the confirmed
		// second delete removes it.
		press("取消");
		row(1).performClick();
		choose("删除");
		// The confirm dialog must carry the question before 确定 is pressed.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要删除该图文吗？"));
		press("确定");
		assertEquals("删除成功", toast());
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// After the confirmed delete the list reloads and index 1 shows the next article.
				return title(1).equals("柑橘夏梢控制方法");
			}
		}, 15000);
	}

	/** Puts a picture of the bytes in the gallery and picks it for the page's cover (btn_select_image). */
	private void pickCover(ArticleManagerActivity m, byte[] data) throws Exception {
		Uri uri = galleryPicture(data);
		page(m).getView().findViewById(R.id.btn_select_image).performClick();
		Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The cover button must start an ACTION_PICK for result; the gallery Uri from
		// galleryPicture comes back as its data with RESULT_OK.
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void coverIsUploadedAndSavedWithThePage() throws Exception {
		library();
		final ArticleManagerActivity m = edit(row(1), 1);
		// The cover before the pick, so the wait below ends only once the upload has replaced it.
		final String old = page(m).getArticleEditModel().getCover();
		pickCover(m, Images.placeholder("new cover"));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !page(m).getArticleEditModel().getCover().equals(old);
			}
		}, 15000);
		final ArticleMultiItem model = page(m).getArticleEditModel();
		// The new cover address is built from the uploaded file's id, so cover and file_id must
		// have been set together.
		assertEquals("http://app.example/article/cover?file_id=" + model.getFile_id(), model.getCover());
		menu(m, "保存");
		assertEquals("保存成功", toast());
		shadowOf(list).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), null);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The row's img_url equals the saved cover once the library has reloaded with the
				// saved article.
				return adapter().getItem(1).getImg_url().equals(model.getCover());
			}
		}, 15000);
	}

	@Test
	public void coverOfTwoMegabytesIsRefused() throws Exception {
		library();
		ArticleManagerActivity m = edit(row(1), 1);
		String cover = page(m).getArticleEditModel().getCover();
		// Arrays.copyOf pads the PNG with 2 * 1024 * 1024 zero bytes, so the file is just over 2
		// MiB; the toast is read at once and the cover stays unchanged.
		byte[] png = Images.placeholder("big"), big = Arrays.copyOf(png, png.length + 2 * 1024 * 1024);
		pickCover(m, big);
		assertEquals("图片文件不得大于2m", toast());
		assertEquals(cover, page(m).getArticleEditModel().getCover());
	}

	@Test
	public void bodyEditorTalksToThePageThroughWst() throws Exception {
		library();
		ArticleManagerActivity m = edit(row(1), 1);
		WebView shown = (WebView) page(m).getView().findViewById(R.id.webView);
		// The page's preview is a local asset page; its body is pushed in by script, as the
		// setContent check further down shows.
		assertEquals("file:///android_asset/content.html", shadowOf(shown).getLastLoadedUrl());
		page(m).getView().findViewById(R.id.btn_edit).performClick();
		EditArticleContentActivity e = follow(EditArticleContentActivity.class);
		WebView web = (WebView) e.findViewById(R.id.webView);
		assertEquals("https://editor.example/userpage/createArticleContent", shadowOf(web).getLastLoadedUrl());
		// The editor loads a remote page and exposes the activity itself to that page's script
		// under the name wst.
		assertEquals(e, shadowOf(web).getJavascriptInterface("wst"));
		// the page's picture input (Android 5.0 and later): a chooser opens and the picked picture goes back
		final Uri[][] picked = new Uri[1][];
		// Returning true tells the WebView that the app handles the file input and will answer the
		// callback.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				picked[0] = value;
			}
		}, null));
		Intent chooser = shadowOf(e).getNextStartedActivityForResult().intent;
		// The started intent is a chooser whose EXTRA_INTENT is the GET_CONTENT request.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(e).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertArrayEquals(new Uri[] { Uri.parse("content://media/1") }, picked[0]);
		e.setContent(); // the loaded page asks for the body
		idle(100);
		// The body goes to the page JSON-quoted, so the slashes of its closing tags show as \/.
		assertEquals("setContent(\"<p>大喇叭口期追肥效果最好。<\\/p><p>更多内容请关注老农科技。<\\/p>\")",
				shadowOf(web).getLastEvaluatedJavascript());
		click(e, R.id.btn_right_text); // 完成: the page's javacalljs() gives the edited body, JSON-encoded
		assertEquals("javacalljs()", shadowOf(web).getLastEvaluatedJavascript());
		// The page's answer is a JSON string literal; the editor decodes it, so the stored content
		// has a plain </p>.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>追肥后浇水<\\/p>\"");
		assertTrue(e.isFinishing());
		assertEquals(EditArticleContentActivity.CODE_EDITARTICLECONTENT, shadowOf(e).getResultCode());
		shadowOf(m).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("<p>追肥后浇水</p>", page(m).getArticleEditModel().getContent());
		// Taking the result back both stores the body in the model and pushes it into the preview
		// with setContent.
		assertEquals("setContent(\"<p>追肥后浇水<\\/p>\")", shadowOf(shown).getLastEvaluatedJavascript());
		e.startFunction("<p>旧版WebView</p>"); // older WebViews: the page hands the body to wst.startFunction
		// The older path puts the raw string into the result intent under KEY_CONTENT.
		assertEquals("<p>旧版WebView</p>", shadowOf(e).getResultIntent().getStringExtra("KEY_CONTENT"));
	}

	@Test
	public void pagesAreCheckedBeforeSaving() throws Exception {
		library();
		ArticleManagerActivity m = edit(row(1), 1);
		menu(m, "删除当前页");
		// Deleting the only page is refused, so an article always keeps at least one page.
		assertEquals("最少一页", toast());
		field(m, R.id.txt_title).setText("");
		menu(m, "保存");
		// Saving checks each page's title before its body.
		assertEquals("标题不能为空！", toast());
		field(m, R.id.txt_title).setText("玉米追肥");
		menu(m, "添加新一页");
		idle(200);
		field(m, R.id.txt_title).setText("第二页");
		menu(m, "保存");
		// Page two has a title but no body, so saving stops on the empty content and the editor
		// stays open.
		assertEquals("内容不能为空!", toast());
		menu(m, "删除当前页");
		idle(200);
		// Deleting page two returns to page one, whose edited title is kept.
		assertEquals("玉米追肥", field(m, R.id.txt_title).getText().toString());
		assertTrue(!m.isFinishing());
	}

	@Test
	public void savingAnArticleDeletedMeanwhileFails() throws Exception {
		library();
		ArticleManagerActivity m = edit(row(1), 1);
		row(1).performClick(); // deleted from the library while the editor is open
		choose("删除");
		press("确定");
		assertEquals("删除成功", toast());
		menu(m, "保存");
		// The server's reason follows the 保存失败 prefix, and the editor stays open for another try.
		assertEquals("保存失败：图文不存在或已删除", toast());
		assertTrue(!m.isFinishing());
	}

	@Test
	public void materialPickerPullsTheNextPageAndHandsBackTheArticle() throws Exception {
		login();
		// The picker is built directly rather than from a chat; setup brings it to resumed, which
		// starts its first load.
		MaterialActivity p = Robolectric.buildActivity(MaterialActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) p.findViewById(R.id.list_material)).getRefreshableView();
		// Used both as the wait after the first pull and as the check that a second pull added
		// nothing.
		Callable<Boolean> eleven = new Callable<Boolean>() {
			public Boolean call() {
				return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 11;
			}
		};
		idle(1000);
		assertEquals(10, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount());
		p.onRefresh(null); // a pull brings the next page below
		idleUntil(eleven, 15000);
		// A second pull finds nothing more, so the count must still be eleven after a fixed idle.
		p.onRefresh(null);
		idle(1000);
		assertTrue(eleven.call());
		// Position 11 counts the list's header at position 0, so it is the eleventh article, the
		// one library() shows at index 10.
		lv.performItemClick(null, 11, 11);
		assertEquals(MaterialActivity.CODE_MESSAGE, shadowOf(p).getResultCode());
		// The result carries the whole Article as a Parcelable; app_id 1011 and its first page's
		// title identify it.
		Article a = shadowOf(p).getResultIntent().getParcelableExtra(MaterialActivity.KEY_ARTICLE);
		assertEquals(1011, a.getApp_id());
		assertEquals("春耕备耕清单", a.getMulti_item().get(0).getTitle());
		assertTrue(p.isFinishing());
	}
}
