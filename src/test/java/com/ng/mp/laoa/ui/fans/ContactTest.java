/*
 * Exercises the followers tab of MainActivity against the StubServer. It covers paging, the group
 * filter behind the title, opening a chat, the remark-name and move dialogs from a long press, and
 * ContactGroupManagerActivity with its result returning to the fragment. Helpers reach the
 * fragment's pull-to-refresh list, read rows through the wrapped adapter, drive the latest dialog,
 * and wait until the row count and the title agree. tab sets main and fans, and manager sets
 * request, so tab or open must run first in every test.
 */
package com.ng.mp.laoa.ui.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.AppTest;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.model.ContactGroup;
import com.ng.mp.laoa.ui.main.MainActivity;
import com.ng.mp.laoa.ui.message.ChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** 粉丝 tab: followers, filter by group, chat, remark name, move, group manager (jobs C1-C6). */
public class ContactTest extends AppTest {
	private MainActivity main;
	private ContactFragment fans;
	private Intent request;

	/** Logs in and opens the 粉丝 tab (its first page is on the way). */
	private void tab() throws Exception {
		main = login();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		main.getSupportFragmentManager().executePendingTransactions();
		fans = (ContactFragment) main.getSupportFragmentManager().findFragmentByTag("ContactFragment");
	}

	/** Opens the 粉丝 tab and waits for its first page. */
	private void open() throws Exception {
		tab();
		// The first page holds 15 of the 20 followers that the title counts.
		await(15, "全部(20)");
	}

	private ListView list() {
		return ((PullToRefreshListView) fans.getView().findViewById(R.id.prlv_contact)).getRefreshableView();
	}

	private ListAdapter adapter() {
		// The list wraps its adapter to add a header row; the wrapped adapter numbers followers
		// from 0, without the header.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private String title() {
		return ((TextView) fans.getView().findViewById(R.id.txt_contact_title)).getText().toString();
	}

	/** Taps the title (the group filter). */
	private void tapTitle() {
		fans.getView().findViewById(R.id.txt_title).performClick();
	}

	/** The texts of row i: name and [group]. */
	private String row(int i) {
		// Builds a new view for row i, so rows that are off screen can be read too.
		return texts(adapter().getView(i, null, list())).toString();
	}

	private void await(final int rows, final String title) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both the count and the title must match, so a stale list under a new title keeps
				// the wait going.
				return adapter().getCount() == rows && title().equals(title);
			}
		}, 15000);
	}

	/** The rows of the latest list dialog. */
	private static List<String> dialogRows() {
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			out.addAll(texts(l.getAdapter().getView(i, null, l)));
		return out;
	}

	/**
	 * Clicks row pos of the latest dialog's simple list, passing the position as the id too.
	 */
	private static void pick(int pos) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_list)).performItemClick(null, pos, pos);
	}

	/** Types into the latest edit dialog (null: leaves it) and taps 确定. */
	private static void confirm(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// With null, the box keeps whatever text it already has.
		if (text != null)
			((TextView) d.findViewById(R.id.dialog_edittext_enter)).setText(text);
		d.findViewById(R.id.dialog_btn1).performClick();
	}

	/** Long-presses the follower at index i and picks the action (0 修改备注名, 1 移动分组). */
	private void longPress(int i, int action) {
		// consumed: the release opens no chat over the dialog
		assertTrue(list().getOnItemLongClickListener().onItemLongClick(list(), null, i + 1, i));
		// The long press uses list position i + 1 to skip the header row; the dialog must offer
		// exactly these two actions.
		assertEquals("[修改备注名, 移动分组]", dialogRows().toString());
		pick(action);
	}

	private String remark(String fakeid) {
		// Reads the remark name the server has stored for the follower under account mp_laoa.
		return server.contact.fan("mp_laoa", fakeid).path("remark_name").asText();
	}

	@Test
	public void followersPageByPage() throws Exception {
		open();
		assertEquals("[张伯(水稻), [种植户]]", row(0));
		assertEquals("[王小农, [星标组]]", row(2));
		// the avatars come from /contact/headImage
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				View r = list().getChildAt(1);
				return r != null && ((ImageView) r.findViewById(R.id.img_head)).getDrawable() instanceof BitmapDrawable;
			}
		}, 15000);
		View left = fans.getView().findViewById(R.id.txt_btn_left);
		// The left button is not shown, and clicking it anyway must not finish MainActivity.
		assertNotEquals(View.VISIBLE, left.getVisibility());
		left.performClick();
		assertTrue(!main.isFinishing());
		// Pulling up loads the second page, 5 more rows for 20 in total; the second pull, at the
		// end of the list, adds nothing.
		fans.onPullUpToRefresh(null);
		await(20, "全部(20)");
		assertEquals("[尤大嫂, [种植户]]", row(19));
		fans.onPullUpToRefresh(null);
		idle(500);
		await(20, "全部(20)");
		// A row view made while the groups are known, reused below as the convertView.
		View recycled = adapter().getView(0, null, list());
		fans.onPullDownToRefresh(null);
		// while the page reloads the groups are unknown: a recycled row keeps no old group
		assertEquals("[王小农]", texts(adapter().getView(2, recycled, list())).toString());
		// After the reload only the first 15 rows are listed again.
		await(15, "全部(20)");
	}

	@Test
	public void filterByGroup() throws Exception {
		tab();
		tapTitle();
		// Before the first page arrives the group list is not ready, so the tap only shows a
		// toast.
		assertEquals("分组数据尚未加载完毕", toast());
		await(15, "全部(20)");
		tapTitle();
		assertEquals("[全部, 未分组(9), 黑名单(1), 星标组(2), 种植户(5), 养殖户(3)]", dialogRows().toString());
		// Position 4 is 种植户 with 5 members; both the list and the title switch to that group.
		pick(4);
		await(5, "种植户(5)");
		for (int i = 0; i < 5; i++)
			assertTrue(row(i).endsWith("[种植户]]"));
		// the state is saved (e.g. a rotation) while the group's page reloads
		fans.onPullDownToRefresh(null);
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, new Bundle());
		// Saving state during the reload must not lose the filter: the reload still ends with that
		// group's 5 rows.
		await(5, "种植户(5)");
		tapTitle();
		// Position 0 returns to all followers.
		pick(0);
		await(15, "全部(20)");
	}

	@Test
	public void chatWithFollower() throws Exception {
		open();
		// a tap on the line below the rows opens nothing
		tapLineBelow(list());
		// The tap below the rows started no ChatActivity.
		assertNull(started(ChatActivity.class));
		// Position 1 is the first follower, after the header, and the chat title shows that
		// follower's name.
		list().performItemClick(null, 1, list().getItemIdAtPosition(1));
		ChatActivity chat = follow(ChatActivity.class);
		assertEquals("张伯(水稻)", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void setRemarkName() throws Exception {
		open();
		longPress(1, 0);
		assertEquals("修改备注名", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText());
		confirm("玉米李婶");
		// The row shows the new remark once the server has answered.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(1).equals("[玉米李婶, [种植户]]");
			}
		}, 15000);
		assertEquals("玉米李婶", remark("2000000102"));
		// an empty box only closes the dialog: the remark stays
		longPress(1, 0);
		// A box holding only whitespace counts as empty.
		confirm("  ");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		idle(500);
		assertEquals("玉米李婶", remark("2000000102"));
	}

	@Test
	public void moveToGroupChangesCounts() throws Exception {
		open();
		longPress(1, 1);
		// The move dialog lists the groups without 全部, and position 2 is 星标组.
		assertEquals("[未分组(9), 黑名单(1), 星标组(2), 种植户(5), 养殖户(3)]", dialogRows().toString());
		pick(2);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(1).equals("[李婶, [星标组]]");
			}
		}, 15000);
		tapTitle();
		// The counts follow the move: 星标组 goes from 2 to 3 and 种植户 from 5 to 4, while the total
		// stays 20.
		assertEquals("[全部, 未分组(9), 黑名单(1), 星标组(3), 种植户(4), 养殖户(3)]", dialogRows().toString());
		assertEquals("全部(20)", title());
	}

	/** Opens the group manager from the title's right button. */
	private ContactGroupManagerActivity manager() throws Exception {
		fans.getView().findViewById(R.id.btn_right_text).performClick();
		// The manager is started for a result; its request Intent is kept in request so that back
		// can deliver the result to it.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ContactGroupManagerActivity.class, parcelled(request)).setup().get();
	}

	private static String groups(ContactGroupManagerActivity m) {
		ListView l = (ListView) m.findViewById(R.id.list_contact_group);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			out.addAll(texts(l.getAdapter().getView(i, null, l)));
		return out.toString();
	}

	private void awaitGroups(final ContactGroupManagerActivity m, final String want) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return groups(m).equals(want);
			}
		}, 15000);
	}

	/** Back from the manager: its result reaches the fragment as Android would deliver it. */
	private void back(ContactGroupManagerActivity m) {
		m.onBackPressed();
		// The result the manager sets on back is parcelled before delivery, as it would be on a
		// real return.
		shadowOf(main).receiveResult(request, shadowOf(m).getResultCode(), parcelled(shadowOf(m).getResultIntent()));
	}

	@Test
	public void manageGroups() throws Exception {
		open();
		// Both pages are loaded first, so the test can check that every row comes back after the
		// manager closes.
		fans.onPullUpToRefresh(null);
		await(20, "全部(20)");
		ContactGroupManagerActivity m = manager();
		assertEquals("[所有用户(20), 未分组(9), 黑名单(1), 星标组(2), 种植户(5), 养殖户(3)]", groups(m));
		// create: an empty name is refused on the phone, a name in use by the server
		click(m, R.id.btn_right_text);
		assertEquals("新建分组", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText());
		confirm(" ");
		assertEquals("名字不能为空！", toast());
		confirm("养殖户");
		assertEquals("创建失败：分组名已存在", toast());
		click(m, R.id.btn_right_text);
		confirm("果农");
		assertEquals("创建成功", toast());
		awaitGroups(m, "[所有用户(20), 未分组(9), 黑名单(1), 星标组(2), 种植户(5), 养殖户(3), 果农(0)]");
		// rename: an empty box only closes the dialog
		ListView l = (ListView) m.findViewById(R.id.list_contact_group);
		// Position 6 is the new group 果农, and tapping it opens the rename dialog.
		l.performItemClick(null, 6, 6);
		confirm("");
		l.performItemClick(null, 6, 6);
		confirm("果树户");
		assertEquals("修改成功", toast());
		awaitGroups(m, "[所有用户(20), 未分组(9), 黑名单(1), 星标组(2), 种植户(5), 养殖户(3), 果树户(0)]");
		// delete: the members move to 未分组
		l.getAdapter().getView(4, null, l).findViewById(R.id.img_delete).performClick();
		assertEquals("删除分组", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		awaitGroups(m, "[所有用户(20), 未分组(14), 黑名单(1), 星标组(2), 养殖户(3), 果树户(0)]");
		back(m);
		assertEquals("全部(20)", title());
		assertEquals(20, adapter().getCount()); // every row loaded before comes back
		assertEquals("[张伯(水稻), [未分组]]", row(0));
		tapTitle();
		assertEquals("[全部, 未分组(14), 黑名单(1), 星标组(2), 养殖户(3), 果树户(0)]", dialogRows().toString());
	}

	@Test
	public void systemGroupsComeFirstAndStayFixed() throws Exception {
		open();
		ContactGroupManagerActivity m = manager();
		ListView l = (ListView) m.findViewById(R.id.list_contact_group);
		for (int i = 0; i < 6; i++)
			assertEquals(i >= 4, l.getAdapter().getView(i, null, l).findViewById(R.id.img_delete).getVisibility() == View.VISIBLE);
		Dialog before = ShadowDialog.getLatestDialog();
		l.performItemClick(null, 3, 3);
		// Tapping the system group at position 3 opens no dialog, so the latest dialog is still
		// the earlier one.
		assertTrue(ShadowDialog.getLatestDialog() == before);
	}

	@Test
	public void deletingTheShownGroupShowsAll() throws Exception {
		open();
		tapTitle();
		pick(5);
		await(3, "养殖户(3)");
		ContactGroupManagerActivity m = manager();
		ListView l = (ListView) m.findViewById(R.id.list_contact_group);
		// Deleting 养殖户 at position 5, the group being shown, moves its 3 members to 未分组, giving 9
		// + 3 = 12.
		l.getAdapter().getView(5, null, l).findViewById(R.id.img_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		awaitGroups(m, "[所有用户(20), 未分组(12), 黑名单(1), 星标组(2), 种植户(5)]");
		back(m);
		// Back in the tab, the filter falls back to all followers and the first page reloads.
		await(15, "全部(20)");
	}
}
