/*
 * Robolectric tests of the start-up path and leaving the app. On a first start the loading screen
 * opens the help guide while it fetches data from the stub server and caches it to
 * MainDataCache.txt. Once the guide is done and loading resumes, it finishes and starts the
 * CoolMms tab host with five tabs. Other tests cover an offline start from that cache, the dialogs
 * for no network or a bad reply, and the confirmation when back is pressed on a tab.
 */
package com.dortelor.coolmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.control.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartLoadsServerShowsHelpThenTabs() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		// The stored mobile has a leading "+", which the request below carries encoded as %2B.
		Utils.setIni(RuntimeEnvironment.getApplication(), "Mobile", "+8613800000009");
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		// The help guide is started at once, before the data has loaded. Only afterwards are more
		// than 5 type items awaited.
		Intent help = shadowOf(loading.get()).getNextStartedActivity();
		assertEquals(StartHelpGalleryActivity.class.getName(), help.getComponent().getClassName());
		Phone.waitFor(() -> InitBean.getInstance().getTypeItems().size() > 5);
		assertTrue(new File(InitBean.getDataDir(), "MainDataCache.txt").length() > 0);
		assertTrue(server.requests.contains("/kx/app/default_topic.jsp?uid=" + Phone.IMSI + "&cat=1&mobile=%2B8613800000009"));

		ActivityController<StartHelpGalleryActivity> guide = Robolectric.buildActivity(StartHelpGalleryActivity.class, help).setup();
		Gallery g = (Gallery) ((RelativeLayout) guide.get().findViewById(R.id.nav_panel)).getChildAt(0);
		g.setSelection(g.getCount() - 1);
		// Selecting the last guide page is expected to finish the guide.
		Phone.waitFor(() -> guide.get().isFinishing());
		guide.pause().stop().destroy();

		// Pausing and resuming the loading screen stands for the return from the guide. Only after
		// this is loading expected to finish and start CoolMms.
		loading.pause().resume();
		Phone.waitFor(() -> loading.get().isFinishing());
		Intent main = shadowOf(loading.get()).getNextStartedActivity();
		CoolMms tabs = Robolectric.buildActivity(CoolMms.class, main).setup().get();
		String[] names = { "主题", "分类", "DIY", "收藏", "更多" };
		Class<?>[] screens = { TopicActivity.class, MarketActivity.class, DIYlistActivity.class, FavActivity.class, MoreActivity.class };
		for (int i = 0; i < 5; i++) {
			// Tabs are tagged "0" to "4", each with a label and the activity it holds. Tab "0" is
			// selected at start.
			TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(String.valueOf(i));
			assertEquals(names[i], shadowOf(spec).getIndicatorLabel());
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals("0", tabs.getTabHost().getCurrentTabTag());
	}

	@Test
	public void offlineStartUsesTheCache() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		// With starthelp set to 1, no guide is started, and loading goes straight on to finish.
		Utils.setIni(RuntimeEnvironment.getApplication(), "starthelp", 1);
		ActivityController<LoadingActivity> online = Robolectric.buildActivity(LoadingActivity.class).setup();
		Phone.waitFor(() -> online.get().isFinishing());
		server.offline = true;
		// InitBean is cleared so the offline run cannot reuse data in memory and has to read the
		// cache the online run wrote, which yields 11 type items.
		InitBean.getInstance().destory();
		ActivityController<LoadingActivity> offline = Robolectric.buildActivity(LoadingActivity.class).setup();
		Phone.waitFor(() -> offline.get().isFinishing());
		assertEquals(11, InitBean.getInstance().getTypeItems().size());
		assertEquals(CoolMms.class.getName(), shadowOf(offline.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineStartWithoutCacheOrWithABadReplySaysSoAndFinishes() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		server.offline = true;
		Utils.setIni(RuntimeEnvironment.getApplication(), "starthelp", 1);
		// The first pass is offline with no cache and expects the 无法连接到网络 message. The end of that
		// pass restores the server with a reply whose MESSAGE holds an empty object, so the second
		// pass expects 数据格式解析错误.
		for (String says : new String[] { "无法连接到网络", "数据格式解析错误" }) {
			// The last dialog is reset so the wait only ends on the dialog this pass opens.
			ShadowAlertDialog.reset();
			LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().startsWith(says));
			// On either failure, nothing is started, and pressing the dialog's positive button
			// finishes loading.
			assertEquals(null, shadowOf(loading).getNextStartedActivity());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Phone.waitFor(() -> loading.isFinishing());
			server.offline = false;
			server.reply = "{\"DATA\":[{\"MESSAGE\":[{}]}]}";
		}
	}

	@Test
	public void backOnATabAsksBeforeLeaving() throws Exception {
		Phone.setUp(Phone.IMSI);
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		market.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("您是否确定退出"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(market.isFinishing());
		// The negative button keeps the tab running, and only the positive button of a second
		// prompt finishes it.
		market.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> market.isFinishing());
	}
}
