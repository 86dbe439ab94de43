/*
 * Robolectric tests of favouriting a message from its detail screen against the stub server.
 * Adding flips the button to its remove label, records the id under the IMSI on the server and
 * lists the message on the favourites screen; removing reverses all three. A second test feeds a
 * refused reply, an unreadable one and an unreachable server, and expects the same failure toast
 * with nothing changed.
 */
package com.dortelor.coolmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dortelor.coolmms.bean.KeyWordItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Test
	public void addFromDetailListsInFavTabThenRemove() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		Phone.load();
		ViewDetailActivity detail = Phone.detail();
		KeyWordItem item = (KeyWordItem) detail.getIntent().getSerializableExtra("ThisItem");
		Phone.click(detail, "收藏");
		// The label flips only after the server reply comes back from another thread, so the test
		// waits for it instead of asserting at once.
		Phone.waitFor(() -> Phone.find(detail.findViewById(R.id.top_panel), "删除收藏", TextView.class) != null);
		assertTrue(server.favs.get(Phone.IMSI).contains(String.valueOf(item.getId())));

		FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
		assertEquals(1, Phone.rows(fav));
		assertEquals(item.getId(), ((KeyWordItem) Phone.list(fav).getItemAtPosition(0)).getId());

		Phone.click(detail, "删除收藏");
		Phone.waitFor(() -> Phone.find(detail.findViewById(R.id.top_panel), "收藏", TextView.class) != null);
		assertFalse(server.favs.get(Phone.IMSI).contains(String.valueOf(item.getId())));
		FavActivity again = Robolectric.buildActivity(FavActivity.class).setup().get();
		assertEquals(0, Phone.rows(again));
	}

	@Test
	public void refusedUnreadableAndUnreachableRepliesAreToldAndChangeNothing() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		Phone.load();
		ViewDetailActivity detail = Phone.detail();
		KeyWordItem item = (KeyWordItem) detail.getIntent().getSerializableExtra("ThisItem");
		// Three cases in turn: a JSON result the app must treat as a refusal, a body that is not
		// JSON, and null, which also sets offline so the server cannot be reached.
		for (String reply : new String[] { "{\"DATA\":[{\"RESULT\":1}]}", "服务器维护中", null }) {
			server.reply = reply;
			server.offline = reply == null;
			ShadowToast.reset();
			int calls = server.requests.size();
			Phone.click(detail, "收藏");
			Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
			assertFalse(item.IsFav());
			// For one click an unreachable server is asked six times, and each of the other
			// replies once.
			assertEquals(reply == null ? 6 : 1, server.requests.size() - calls);
		}
	}
}
