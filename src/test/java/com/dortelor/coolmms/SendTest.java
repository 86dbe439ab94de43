/*
 * Robolectric tests for the sending paths against the stub server. The MMS tips dialog leads
 * either to registration or to the phone's MMS app. Registration works by an SMS code that the
 * server keeps. A registered user sends free MMS through the server and sees it in the log. Group
 * SMS lists contacts under initials and hands the picked numbers to the SMS app. The helpers await
 * started activities, answer the tips dialog, and tick contacts by number.
 */
package com.dortelor.coolmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SendTest {

	static Intent started(Activity activity) throws Exception {
		// The activity may be started from background work, so this polls with peek and then takes
		// the intent, which also removes it from the queue.
		Phone.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void answerTips(ViewDetailActivity detail, int button) {
		// Each path into sending starts at this button. The tests press positive to reach
		// registration and negative to go straight to the MMS app.
		Phone.click(detail, "发 彩 信");
		AlertDialog tips = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("彩信发送功能提示", shadowOf(tips).getTitle());
		tips.getButton(button).performClick();
	}

	/** Ticks the contacts whose row shows this number. */
	static void pick(Activity activity, String... numbers) {
		// Rows are matched on the end of the checkbox text, so a label with a name before the
		// number still matches. A number that ends no label ticks nothing.
		ListView list = Phone.list(activity);
		for (int i = 0; i < list.getCount(); i++) {
			CheckBox box = (CheckBox) Phone.find(list.getAdapter().getView(i, null, list), null, CheckBox.class);
			for (String number : numbers) {
				if (box.getText().toString().endsWith(number)) {
					box.performClick();
				}
			}
		}
	}

	@Test
	public void registeringWithTheServersCodeOpensTheGatedRows() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		Phone.load();
		ViewDetailActivity detail = Phone.detail();
		answerTips(detail, DialogInterface.BUTTON_POSITIVE);
		Intent reg = started(detail);
		assertEquals(RegistedActivity.class.getName(), reg.getComponent().getClassName());
		RegistedActivity activity = Robolectric.buildActivity(RegistedActivity.class, reg).setup().get();
		EditText mobile = activity.findViewById(R.id.etMobile);
		EditText code = activity.findViewById(R.id.etCode);
		TextView msg = activity.findViewById(R.id.tvMsg);

		mobile.setText("12345");
		activity.findViewById(R.id.btGetCode).performClick();
		// A number that fails the local check is rejected synchronously, with no server call to
		// wait for.
		assertEquals("请输入正确的手机号码", msg.getText().toString());
		mobile.setText("13800000009");
		activity.findViewById(R.id.btGetCode).performClick();
		// A valid number needs the server's reply, so the confirmation message is awaited.
		Phone.waitFor(() -> msg.getText().toString().startsWith("验证码已发送"));
		activity.findViewById(R.id.bt_OK).performClick();
		// An empty code is rejected synchronously. A wrong code such as "0000" goes to the server,
		// and its rejection is awaited.
		assertEquals("请输入验证码", msg.getText().toString());
		code.setText("0000");
		activity.findViewById(R.id.bt_OK).performClick();
		Phone.waitFor(() -> msg.getText().toString().equals("验证码错误, 请重新输入"));
		// The server keeps the issued code under the IMSI plus "/" plus the mobile number.
		code.setText(server.codes.get(Phone.IMSI + "/13800000009"));
		activity.findViewById(R.id.bt_OK).performClick();
		Phone.waitFor(() -> activity.isFinishing());
		assertEquals(Phone.IMSI, Utils.getIniString(activity, "uid"));
		// Success finishes the activity and stores the IMSI as uid and the number as Mobile in the
		// ini settings.
		assertEquals("13800000009", Utils.getIniString(activity, "Mobile"));

		Phone.load();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(LogActivity.class.getName(), MoreTest.tap(more, "使用记录").getComponent().getClassName());
		assertEquals(10, Phone.list(more).getCount());
		// After a reload, More lists 10 rows and the one at index 9 is not enabled. Its 使用记录 row
		// opens LogActivity.
		assertFalse(Phone.list(more).getAdapter().isEnabled(9));
	}

	@Test
	public void noMoreTipsHandsTheJoinedPictureToThePhonesMmsApp() throws Exception {
		Phone.setUp(Phone.IMSI);
		Phone.load();
		ViewDetailActivity detail = Phone.detail();
		KeyWordItem item = (KeyWordItem) detail.getIntent().getSerializableExtra("ThisItem");
		// The File wrapper gives the same path as cached("1a.jpg"). Both pictures must be cached
		// before sending, since the MMS carries their joined picture.
		Phone.waitFor(() -> new File(PicturesTest.cached("1a.jpg") + "").exists() && PicturesTest.cached("1b.jpg").exists());
		answerTips(detail, DialogInterface.BUTTON_NEGATIVE);
		Intent mms = started(detail);
		assertEquals(Intent.ACTION_SEND, mms.getAction());
		assertEquals(Uri.fromFile(PicturesTest.cached(item.getId() + "combine.jpg")), mms.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(mms.getStringExtra("sms_body").startsWith(item.getSmsContent()));
		// Declining the tips stores mmstips as 1.
		assertEquals(1, Utils.getIniInt(detail, "mmstips"));
	}

	@Test
	public void registeredSendGoesToTheServerAndShowsInTheLog() throws Exception {
		StubServer server = Phone.setUp(Phone.IMSI);
		// The IMSI is marked registered on the server before load, so 免费彩信 opens SendActivity
		// directly with no tips dialog.
		server.registered.put(Phone.IMSI, "13800000009");
		Phone.load();
		ViewDetailActivity detail = Phone.detail();
		Phone.click(detail, "免费彩信");
		SendActivity send = Robolectric.buildActivity(SendActivity.class, started(detail)).setup().get();
		int calls = server.requests.size();
		Phone.click(send, "发送");
		assertEquals("请至少选择一个联系人", ShadowToast.getTextOfLatestToast());
		// An empty selection is refused with a toast, and the unchanged request count shows
		// nothing reached the server.
		assertEquals(calls, server.requests.size());
		pick(send, "13800000001", "13800000002");
		Phone.click(send, "发送");
		Phone.waitFor(() -> send.isFinishing());

		LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
		// Two picked contacts are expected to show as two rows once the log has loaded.
		Phone.waitFor(() -> Phone.rows(log) == 2);
	}

	@Test
	public void groupSmsListsContactsByInitialAndHandsThePickedToTheSmsApp() throws Exception {
		Phone.setUp(Phone.IMSI);
		Phone.load();
		ViewDetailActivity detail = Phone.detail();
		KeyWordItem item = (KeyWordItem) detail.getIntent().getSerializableExtra("ThisItem");
		Phone.click(detail, "群发短信");
		GroupSendActivity group = Robolectric.buildActivity(GroupSendActivity.class, started(detail)).setup().get();
		// Contacts load in the background. The 3 rows expected include headers, the first "#" and
		// the last "Z".
		Phone.waitFor(() -> Phone.rows(group) == 3);
		ListView list = Phone.list(group);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("#", ((TextView) Phone.find(first, null, TextView.class)).getText().toString());
		View last = list.getAdapter().getView(2, null, list);
		assertEquals("Z", ((TextView) Phone.find(last, null, TextView.class)).getText().toString());

		Phone.click(group, "发送");
		assertEquals("请至少选择一个联系人", ShadowToast.getTextOfLatestToast());
		pick(group, "13800000001", "13900000003");
		Phone.click(group, "发送");
		Intent sms = shadowOf(group).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Numbers are joined with ';' after "smsto:". The order 13900000003, 13800000001 is the
		// one the app builds, not the order the numbers were passed to pick.
		assertEquals("smsto:13900000003;13800000001", sms.getDataString());
		assertEquals(item.getSmsContent(), sms.getStringExtra("sms_body"));

		VouchActivity vouch = Robolectric.buildActivity(VouchActivity.class).setup().get();
		ListView rows = Phone.list(vouch);
		View row = rows.getAdapter().getView(0, null, rows);
		KeyWordItem second = (KeyWordItem) rows.getItemAtPosition(1);
		second.setExpended(true);
		// The first row's view is passed back as convertView for the expanded second item, so the
		// reused view carries the second item's 群发短信 button.
		rows.getAdapter().getView(1, row, rows);
		Phone.find(row, "群发短信", TextView.class).performClick();
		assertEquals(second.getSmsContent(), started(vouch).getStringExtra("content"));
	}
}
