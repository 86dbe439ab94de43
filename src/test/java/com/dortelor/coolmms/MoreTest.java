/*
 * Robolectric tests of the More menu and the screens behind it: the rows a new user sees, the
 * version check and update offer, settings stored on the server and restored at start, the usage
 * log by status with paging and clearing, and the login report to the analytics server. tap finds
 * a menu row by its label and returns the intent the click started; dialog gives the newest alert
 * dialog.
 */
package com.dortelor.coolmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.LogItem;
import com.dortelor.coolmms.bean.SystemSetBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Each menu item is a string that starts with its label followed by "&"; a missing label fails
	 * with the label named.
	 */
	static Intent tap(MoreActivity more, String label) {
		ListView list = Phone.list(more);
		for (int i = 0; i < list.getCount(); i++) {
			if (((String) list.getItemAtPosition(i)).startsWith(label + "&")) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return shadowOf(more).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + label);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void moreMenuAsNewUser() throws Exception {
		Phone.setUp(Phone.IMSI);
		Phone.load();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// A new user sees 7 rows.
		assertEquals(7, Phone.list(more).getCount());

		Intent help = tap(more, "帮助介绍");
		HelpGalleryActivity guide = Robolectric.buildActivity(HelpGalleryActivity.class, help).setup().get();
		Gallery g = (Gallery) ((RelativeLayout) guide.findViewById(R.id.imgplace)).getChildAt(0);
		// Moving the gallery to its last page makes the guide finish itself.
		g.setSelection(g.getCount() - 1);
		Phone.waitFor(() -> guide.isFinishing());

		tap(more, "关于酷信");
		// For this unregistered IMSI, the about dialog's positive button opens the registration
		// screen.
		assertTrue(shadowOf(dialog()).getTitle().toString().endsWith("V1.0"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		assertEquals(RegistedActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		tap(more, "检查更新");
		// With the stub at version 1, the check reports by toast that no update is needed.
		assertEquals("您手机所安装的已是最新版本,无需更新，谢谢您的使用~", ShadowToast.getTextOfLatestToast());

		Intent sms = tap(more, "推荐好友");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith("我觉得这个应用不错"));
	}

	@Test
	public void newerVersionOnServerOffersTheUpdate() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		// A server version above the default 1 counts as newer: the market's top panel gains an
		// image button, and the check offers a dialog whose positive button starts a view intent.
		server.version = 2;
		Phone.load();
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		assertNotNull(Phone.find(market.findViewById(R.id.top_panel), null, ImageButton.class));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		tap(more, "检查更新");
		assertEquals("酷信客户端检测到有新版本，是否进入下载页面？", shadowOf(dialog()).getMessage());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(more).getNextStartedActivity().getAction());
	}

	@Test
	public void settingsAreStoredAndComeBackAtTheNextStart() throws Exception {
		StubServer server = Phone.setUp(Phone.CHARGED_IMSI);
		server.charged.add(Phone.CHARGED_IMSI);
		Phone.load();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Phone.click(setting, "发送方接收酷信匹配");
		Phone.click(setting, "接收方接收酷信匹配");
		Phone.click(setting, "确    定");
		// Waits until the stub has stored the member settings for this IMSI.
		Phone.waitFor(() -> server.memberSets.containsKey(Phone.CHARGED_IMSI));
		// A fresh settings bean before reloading shows that all three switches come back during
		// load instead of staying in memory.
		InitBean.getInstance().setSetBean(new SystemSetBean());
		Phone.load();
		SystemSetBean set = InitBean.getInstance().getSetBean();
		assertTrue(set.isSwitch() && set.isOraSwitch() && set.isTarSwitch());
	}

	@Test
	public void usageLogListsByStatusAndClears() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		// Each log entry is four strings ending in a status; the list opens on status 100 entries,
		// and the failed tab shows the 999 one.
		server.sendLog.put(Phone.IMSI, new ArrayList<>(Arrays.asList(new String[] { "13800000001", "2026-12-01 10:00", "生日快乐1", "100" },
				new String[] { "12345", "2026-12-01 10:01", "想你1", "999" })));
		LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
		Phone.waitFor(() -> Phone.rows(log) == 1);
		assertEquals("100", ((LogItem) Phone.list(log).getItemAtPosition(0)).getMmStatus());
		assertNotNull(Phone.find(Phone.list(log).getAdapter().getView(0, null, Phone.list(log)), "100", TextView.class));
		Phone.click(log, "未成功");
		Phone.waitFor(() -> Phone.rows(log) == 1 && "999".equals(((LogItem) Phone.list(log).getItemAtPosition(0)).getMmStatus()));
		Phone.click(log, "清除");
		Phone.waitFor(() -> Phone.rows(log) == 0);
		// Clearing deletes this IMSI's log on the server.
		assertTrue(!server.sendLog.containsKey(Phone.IMSI));

		server.sendLog.put(Phone.IMSI, new ArrayList<>(Arrays.asList(new String[] { "13800000001", "2026-12-02 10:00", "生日快乐2", "100" },
				new String[] { "13800000002", "2026-12-02 10:01", "想你2", "100" })));
		Phone.click(log, "未成功");
		// With only successful entries, the failed tab settles on a page count of 0; the field is
		// read by reflection because no view shows it.
		Phone.waitFor(() -> Integer.valueOf(0).equals(Phone.field(log, "m_PageCount")));
		assertEquals(0, Phone.rows(log));
		Phone.click(log, "全部");
		Phone.waitFor(() -> Phone.rows(log) == 2);

		// Adding 31 failed entries gives a first page of 30, and the footer fetches the 31st.
		for (int i = 0; i < 31; i++) {
			server.sendLog.get(Phone.IMSI).add(new String[] { "13800000003", "2026-12-03 10:00", "早安", "999" });
		}
		Phone.click(log, "未成功");
		Phone.waitFor(() -> Phone.rows(log) == 30);
		Phone.footer(log).performClick();
		Phone.waitFor(() -> Phone.rows(log) == 31);
	}

	@Test
	public void loginIsReportedToTheAnalyticsServer() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Removes the mobile network entry before the start; the login report must still reach the
		// stub.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Phone.load();
		int before = server.dailyLogs.size();
		Robolectric.buildActivity(CoolMms.class).setup();
		Phone.waitFor(() -> server.dailyLogs.size() > before);
		String report = server.dailyLogs.get(server.dailyLogs.size() - 1);
		// The report must carry the app key, a term_model field and a log_type of 0 or 1.
		assertTrue(report, report.contains("app_key=coolmms") && report.contains("term_model=") && report.matches(".*log_type=[01].*"));
	}
}
