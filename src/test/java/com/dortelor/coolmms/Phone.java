package com.dortelor.coolmms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.dortelor.coolmms.bean.InitBean;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stub.StubServer;

/** The test's phone: IMSI, contacts, the stub server, and waiting for the app's threads. */
public class Phone {
	public static final String IMSI = "460001234500001";
	public static final String CHARGED_IMSI = "460001234500002";
	public static String[][] contacts = { { "张三", "13800000001" }, { "李四", "13800000002" }, { "Wang", "+86-13900000003" } };

	public static StubServer setUp(String imsi) throws Exception {
		StubServer server = StubServer.start();
		server.offline = false;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		InitBean bean = InitBean.getInstance();
		bean.destory();
		bean.setCharged(false);
		new File(InitBean.NO_SDCARD_DIR, "MainDataCache.txt").delete();
		return server;
	}

	/** Runs the main looper until the condition holds, as the app's threads report back. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				for (int i = 0; i < contacts.length; i++) {
					c.addRow(new Object[] { i + 1, contacts[i][0], 1 });
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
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
