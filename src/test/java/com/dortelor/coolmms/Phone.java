/*
 * Stands in for the handset in the tests. setUp starts the stub server and resets its switches,
 * grants permissions, sets the IMSI and device id, registers a contacts provider, and clears
 * InitBean and the cache folder. load runs the launcher, and waitFor drives the main looper while
 * the app's threads finish. The view helpers reach into the UI by visible text and type. Tests
 * call setUp first, then load where a screen needs the app's start data.
 */
package com.dortelor.coolmms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import org.robolectric.RuntimeEnvironment;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.control.Utils;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stub.StubServer;

/** The test's phone: IMSI, contacts, the stub server, and waiting for the app's threads. */
public class Phone {
	public static final String IMSI = "460001234500001";
	public static final String CHARGED_IMSI = "460001234500002";
	/**
	 * Contact i gets id i + 1, which the provider's phone query turns back into an index.
	 */
	public static String[][] contacts = { { "张三", "13800000001" }, { "李四", "13800000002" }, { "Wang", "+86-13900000003" } };

	/**
	 * Only offline, reply, version, charged, registered and sendLog are reset here; the request
	 * list and other stub records carry over, so tests compare counts.
	 */
	public static StubServer setUp(String imsi) throws Exception {
		StubServer server = StubServer.start();
		server.offline = false;
		server.reply = null;
		server.version = 1;
		server.charged.clear();
		server.registered.clear();
		server.sendLog.clear();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		InitBean bean = InitBean.getInstance();
		// destory clears what an earlier test left in the singleton, and the user starts
		// uncharged.
		bean.destory();
		bean.setCharged(false);
		// listFiles gives null when the folder does not exist, which the loop condition allows
		// for.
		File[] cached = new File(InitBean.NO_SDCARD_DIR).listFiles();
		for (int i = 0; cached != null && i < cached.length; i++) {
			cached[i].delete();
		}
		return server;
	}

	/** Runs the main looper until the condition holds, as the app's threads report back. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 400 rounds, each advancing the looper 50 ms and sleeping 20 ms, so both posted UI
		// work and the worker threads make progress.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// A last idle runs whatever the final round posted, and the condition is checked again so
		// a late success still passes.
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Starts the app from its launcher past the help, as a returning user, until the tabs open. */
	public static void load() throws Exception {
		// Marks the help as already seen, so loading goes straight on to the tabs.
		Utils.setIni(RuntimeEnvironment.getApplication(), "starthelp", 1);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Waits until the loader has finished and the contacts have loaded.
		waitFor(() -> loading.isFinishing() && InitBean.getInstance().isLoadedContacts());
	}

	/** Opens the first recommended message from the Vouch list, as a user taps it. */
	public static ViewDetailActivity detail() throws Exception {
		VouchActivity vouch = Robolectric.buildActivity(VouchActivity.class).setup().get();
		ListView list = list(vouch);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(vouch).getNextStartedActivity();
		return Robolectric.buildActivity(ViewDetailActivity.class, intent).setup().get();
	}

	/** Clicks the visible view that shows this text. */
	public static void click(Activity activity, String text) {
		// Only visible views are searched, and the text must equal the trimmed label exactly.
		View v = find(activity.getWindow().getDecorView(), text, TextView.class);
		if (v == null) {
			throw new AssertionError("no " + text);
		}
		v.performClick();
	}

	public static ListView list(Activity activity) {
		return (ListView) find(activity.getWindow().getDecorView(), null, ListView.class);
	}

	/** The rows of a list, its footer left out. */
	public static int rows(Activity activity) {
		ListView list = list(activity);
		// The adapter's count includes footer views, so they are subtracted.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	public static View footer(Activity activity) {
		ListView list = list(activity);
		// Position rows is the first footer only when the list has no header views.
		return list.getAdapter().getView(rows(activity), null, list);
	}

	/** A private field of the app's, where no view shows it. */
	public static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static View find(View v, String text, Class<?> type) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// With a non-null text, type must be TextView or a subclass, or the cast throws.
		if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().trim().equals(text))) {
			return v;
		}
		// Depth first, returning the first match in child order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Paths starting with "/contacts" get the contact list; every other query is taken as
			// a phone-number lookup.
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				for (int i = 0; i < contacts.length; i++) {
					c.addRow(new Object[] { i + 1, contacts[i][0], 1 });
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// Strips all non-digits from the selection to get the contact id, then reads index id
			// - 1; a selection with no digits makes parseInt throw.
			c.addRow(new Object[] { contacts[Integer.parseInt(selection.replaceAll("\\D", "")) - 1][1] });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
