/*
 * Robolectric tests of the message lists: market search, searches with no results, lists closed
 * before they load, category paging and sort tabs, the ranking screen and the recommended list's
 * refresh. Each test drives the real activities against StubServer and waits on the main looper
 * through Phone.waitFor while the app's worker threads fetch. asked counts recorded requests, so
 * tests can prove that a page is fetched exactly once.
 */
package com.dortelor.coolmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortelor.coolmms.bean.KeyWordItem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Types into the first child of the market's search box and clicks its second child, then
	 * builds the SearchResultActivity from the intent the market started.
	 */
	private SearchResultActivity search(String text) throws Exception {
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		LinearLayout box = (LinearLayout) ((LinearLayout) market.findViewById(R.id.mainLinearLayout)).getChildAt(0);
		((EditText) box.getChildAt(0)).setText(text);
		box.getChildAt(1).performClick();
		Intent intent = shadowOf(market).getNextStartedActivity();
		assertEquals("search", intent.getStringExtra("mode"));
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		// Stops when rows appear or the loading footer is gone, so a search that finds nothing
		// also returns.
		Phone.waitFor(() -> Phone.list(result).getFooterViewsCount() == 0 || Phone.rows(result) > 0);
		return result;
	}

	private KeyWordItem row(SearchResultActivity activity, int i) {
		return (KeyWordItem) Phone.list(activity).getItemAtPosition(i);
	}

	@Test
	public void marketSearchListsMatchesAndOpensDetail() throws Exception {
		Phone.setUp(Phone.IMSI);
		SearchResultActivity result = search("生日");
		assertEquals(4, Phone.rows(result));
		assertTrue(row(result, 0).getTitle().startsWith("生日快乐"));
		ListView list = Phone.list(result);
		// performItemClick needs a row view, and getView builds one for position 0 outside any
		// layout.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(ViewDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(row(result, 0).getId(), ((KeyWordItem) detail.getSerializableExtra("ThisItem")).getId());
	}

	@Test
	public void searchWithoutMatchesSaysSoAndAnEmptyBoxDoesNot() throws Exception {
		Phone.setUp(Phone.IMSI);
		SearchResultActivity none = search("火星文");
		assertEquals(0, Phone.rows(none));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("没有找到与“火星文”相关"));
		// The reset makes the later assertNull see only dialogs raised by the empty search.
		ShadowAlertDialog.reset();
		SearchResultActivity empty = search("");
		assertEquals(0, Phone.rows(empty));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Phone.setUp does not clear the stub's request list, so tests take a count before an action
	 * and compare it with the count after.
	 */
	static long asked(StubServer server, String query) {
		return server.requests.stream().filter(r -> r.contains(query)).count();
	}

	@Test
	public void listsClosedBeforeTheirFirstLoadAskForNothing() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		long before = asked(server, "list_topic.jsp");
		Intent intent = new Intent().putExtra("mode", "cat").putExtra("key", "101");
		// Each activity is torn down right after setup; idling the looper and sleeping gives any
		// load it posted time to reach the server before the count is checked.
		Robolectric.buildActivity(SearchResultActivity.class, intent).setup().pause().stop().destroy();
		Robolectric.buildActivity(RankingActivity.class, intent).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Thread.sleep(300);
		assertEquals(before, asked(server, "list_topic.jsp"));
	}

	@Test
	public void categoryListPagesAndSortsByTimeHotAndRandom() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		Intent intent = new Intent().putExtra("mode", "cat").putExtra("key", "101");
		SearchResultActivity list = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		// The first page holds 30 rows with id 35 at the top; the second page adds the remaining
		// 5, giving 35.
		Phone.waitFor(() -> Phone.rows(list) == 30);
		assertEquals(35, row(list, 0).getId());
		View footer = Phone.footer(list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		long asks = asked(server, "mode=cat&p=2");
		footer.performClick();
		footer.performClick();
		Handler handler = (Handler) Phone.field(list, "m_Handler");
		// Polls for up to 400 rounds of 20 ms until the activity's handler holds a pending message
		// with what 0x7.
		for (int i = 0; i < 400 && !handler.hasMessages(0x7); i++) {
			Thread.sleep(20);
		}
		ListView view = Phone.list(list);
		// While that message is still queued the list keeps 30 rows; the test forces a layout and
		// then waits for 35.
		assertEquals(30, Phone.rows(list));
		view.requestLayout();
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		Phone.waitFor(() -> Phone.rows(list) == 35);
		assertEquals(asks + 1, asked(server, "mode=cat&p=2"));

		// The popularity tab reloads a first page of 30, ordered by forward count from high to
		// low, as the loop checks pair by pair.
		Phone.click(list, "人气");
		Phone.waitFor(() -> Phone.rows(list) == 30);
		for (int i = 1; i < 30; i++) {
			assertTrue(row(list, i - 1).getFwCount() >= row(list, i).getFwCount());
		}
		assertEquals(1, view.getFooterViewsCount());
		// Asks for the next popularity page and then switches to random before that page is shown;
		// the random list must still end at exactly 30 rows.
		Phone.footer(list).performClick();
		for (int i = 0; i < 400 && !handler.hasMessages(0x7); i++) {
			Thread.sleep(20);
		}
		Phone.click(list, "随机");
		Phone.waitFor(() -> asked(server, "mode=catbyrnd") > 0);
		// The sleep leaves time for a late page to arrive before the rows are counted.
		Thread.sleep(500);
		Phone.waitFor(() -> Phone.rows(list) >= 30);
		assertEquals(30, Phone.rows(list));
		// Going back to time order restores the newest-first page with id 35 on top.
		Phone.click(list, "时间");
		Phone.waitFor(() -> Phone.rows(list) == 30);
		assertEquals(35, row(list, 0).getId());
	}

	@Test
	public void rankingCyclesItsSortAndVouchRefreshes() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		Intent intent = new Intent().putExtra("mode", "cat").putExtra("key", "101").putExtra("catname", "爱情");
		ActivityController<RankingActivity> controller = Robolectric.buildActivity(RankingActivity.class, intent).setup();
		RankingActivity ranking = controller.get();
		Phone.waitFor(() -> Phone.rows(ranking) == 30);
		ListView list = Phone.list(ranking);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(ViewDetailActivity.class.getName(), shadowOf(ranking).getNextStartedActivity().getComponent().getClassName());
		// Cycles the activity through stop and restart, as when returning from the opened detail;
		// paging has to keep working afterwards.
		controller.pause().stop().restart().start().resume();
		long asks = asked(server, "mode=cat&p=2");
		View more = Phone.footer(ranking);
		more.performClick();
		more.performClick();
		Phone.waitFor(() -> Phone.rows(ranking) == 35);
		assertEquals(asks + 1, asked(server, "mode=cat&p=2"));
		// Both pages together run from id 35 down to 1, with no row repeated despite the double
		// click.
		for (int i = 0; i < 35; i++) {
			assertEquals(35 - i, ((KeyWordItem) list.getItemAtPosition(i)).getId());
		}
		// The top panel's only visible ImageButton changes the sort; after it the first row has a
		// forward count of 99.
		Phone.find(ranking.findViewById(R.id.top_panel), null, ImageButton.class).performClick();
		Phone.waitFor(() -> Phone.rows(ranking) == 30);
		assertEquals(99, ((KeyWordItem) Phone.list(ranking).getItemAtPosition(0)).getFwCount());

		Phone.load();
		VouchActivity vouch = Robolectric.buildActivity(VouchActivity.class).setup().get();
		assertEquals(10, Phone.rows(vouch));
		Phone.click(vouch, "刷新");
		// The button gets its refresh label back when a reload ends, so each click waits for that
		// before the next one.
		Phone.waitFor(() -> "刷新".equals(((Button) vouch.findViewById(R.id.ibtSubmit)).getText().toString()));
		Phone.click(vouch, "刷新");
		Phone.waitFor(() -> "刷新".equals(((Button) vouch.findViewById(R.id.ibtSubmit)).getText().toString()));
		assertEquals(10, Phone.rows(vouch));
		// A "{}" reply carries no list; the refresh must still end and give the label back. Null
		// is the stub's default, as Phone.setUp sets it.
		server.reply = "{}";
		Phone.click(vouch, "刷新");
		Phone.waitFor(() -> "刷新".equals(((Button) vouch.findViewById(R.id.ibtSubmit)).getText().toString()));
		server.reply = null;

		// Starts a refresh and destroys the activity at once, then lets the late reply reach the
		// main looper; the test passes when nothing throws.
		ActivityController<VouchActivity> left = Robolectric.buildActivity(VouchActivity.class).setup();
		long loads = asked(server, "default_topic.jsp");
		Phone.click(left.get(), "刷新");
		left.pause().stop().destroy();
		Phone.waitFor(() -> asked(server, "default_topic.jsp") > loads);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
