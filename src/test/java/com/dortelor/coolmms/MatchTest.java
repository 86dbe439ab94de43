/*
 * Robolectric tests of the More menu's feedback, keyword matching and match filter. chargedMore
 * registers and charges CHARGED_IMSI on the stub and then loads the app, so the later screens open
 * as a charged user. Matching runs from a typed text through the keyword list and the result list
 * to sending a message; the filter test saves picked contacts and reads the ticks back after a
 * fresh start.
 */
package com.dortelor.coolmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.coolmms.bean.KeyItem;
import com.dortelor.coolmms.bean.KeyWordItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

	/**
	 * Must run after Phone.setUp, which clears registered and charged; the entries have to be in
	 * place before Phone.load reads them.
	 */
	static MoreActivity chargedMore(StubServer server) throws Exception {
		server.registered.put(Phone.CHARGED_IMSI, "13800000008");
		server.charged.add(Phone.CHARGED_IMSI);
		Phone.load();
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	@Test
	public void feedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		Phone.load();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		IdeaActivity idea = Robolectric.buildActivity(IdeaActivity.class, MoreTest.tap(more, "意见反馈")).setup().get();
		int calls = server.requests.size();
		Phone.click(idea, "提交");
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		// An empty submission is refused with a toast before any request is made, as the unchanged
		// count shows.
		assertEquals(calls, server.requests.size());
		((EditText) Phone.find(idea.findViewById(R.id.mainLinearLayout), null, EditText.class)).setText("希望多些节日彩信");
		Phone.click(idea, "提交");
		// A successful submission finishes the activity, and the stub keeps the text as the last
		// feedback entry.
		Phone.waitFor(() -> idea.isFinishing());
		assertEquals("希望多些节日彩信", server.feedback.get(server.feedback.size() - 1));
	}

	@Test
	public void matchListsTheKeywordsOfATextAndOpensTheirMessages() throws Exception {
		StubServer server = Phone.setUp(Phone.CHARGED_IMSI);
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, MoreTest.tap(chargedMore(server), "酷信匹配")).setup().get();
		ListView list = filter.findViewById(R.id.searchTop_List);
		assertEquals("生日", list.getItemAtPosition(0));
		EditText text = filter.findViewById(R.id.edit_text);
		text.setText("今天天气不错");
		filter.findViewById(R.id.ib_query).performClick();
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有匹配到酷信关键词", ShadowToast.getTextOfLatestToast());

		text.setText("早安, 祝你生日快乐");
		filter.findViewById(R.id.ib_query).performClick();
		Phone.waitFor(() -> list.getAdapter().getItem(0) instanceof KeyItem);
		assertEquals(2, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent found = shadowOf(filter).getNextStartedActivity();
		// The clicked keyword and the whole typed text go on to the result screen as the extras
		// key and content.
		assertEquals("生日", found.getStringExtra("key"));
		assertEquals("早安, 祝你生日快乐", found.getStringExtra("content"));

		FilterResultActivity result = Robolectric.buildActivity(FilterResultActivity.class, found).setup().get();
		Phone.waitFor(() -> Phone.rows(result) == 3);
		ListView rows = Phone.list(result);
		KeyWordItem first = (KeyWordItem) rows.getItemAtPosition(0);
		assertEquals(36, first.getId());
		View row = rows.getAdapter().getView(0, null, rows);
		// The free-send label stays hidden until the row is clicked; the same row view, passed to
		// performItemClick, then shows it.
		assertNull(Phone.find(row, "免费彩信", TextView.class));
		rows.performItemClick(row, 0, 0);
		assertTrue(first.isExpended());
		Phone.find(row, "免费彩信", TextView.class).performClick();
		SendActivity send = Robolectric.buildActivity(SendActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
		SendTest.pick(send, "13800000001");
		Phone.click(send, "发送");
		Phone.waitFor(() -> send.isFinishing());
		String request = server.requests.get(server.requests.size() - 1);
		// The send request must end with the message id, the picked number and the typed text
		// URL-encoded in GBK, so the encoded content has to match exactly.
		assertTrue(request, request.startsWith("/kx/app/sendmms.jsp?") && request.endsWith("&id=36&dest=13800000001&content="
				+ URLEncoder.encode("早安, 祝你生日快乐", "GBK")));
	}

	/** The tick of each row, in list order (Wang, 张三, 李四). */
	static String marked(BlackListActivity activity) {
		// Builds a fresh row view for each position and reads the first visible CheckBox in it;
		// the result is the list's string form, such as "[false, true, true]".
		ListView list = Phone.list(activity);
		ArrayList<Boolean> ticks = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			ticks.add(((CheckBox) Phone.find(list.getAdapter().getView(i, null, list), null, CheckBox.class)).isChecked());
		}
		return ticks.toString();
	}

	@Test
	public void filterMarksAreSavedAndShownAgain() throws Exception {
		StubServer server = Phone.setUp(Phone.CHARGED_IMSI);
		MoreActivity more = chargedMore(server);
		Intent open = MoreTest.tap(more, "匹配过滤");
		BlackListActivity blacklist = Robolectric.buildActivity(BlackListActivity.class, open).setup().get();
		// Waits for the filter list's get request, so the saved marks have loaded before contacts
		// are picked.
		Phone.waitFor(() -> server.requests.get(server.requests.size() - 1).contains("mode=get"));
		SendTest.pick(blacklist, "13800000001", "13800000002");
		// With this reply the save must report failure; with the default reply restored, the
		// second save succeeds.
		server.reply = "{\"DATA\":[{\"RESULT\":1}]}";
		Phone.click(blacklist, "保存");
		Phone.waitFor(() -> "网络请求失败, 保存未成功".equals(ShadowToast.getTextOfLatestToast()));
		server.reply = null;
		Phone.click(blacklist, "保存");
		Phone.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stub stores the saved numbers under the IMSI in the order they were picked.
		assertEquals(Arrays.asList("13800000001", "13800000002"), server.blacklists.get(Phone.CHARGED_IMSI));

		Phone.load();
		BlackListActivity again = Robolectric.buildActivity(BlackListActivity.class, open).setup().get();
		// After a new start the two picked contacts come back ticked and the third does not, in
		// the row order noted at marked.
		Phone.waitFor(() -> marked(again).equals("[false, true, true]"));
	}
}
