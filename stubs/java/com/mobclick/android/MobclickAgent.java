// Stand-in for the Umeng analytics SDK's com.mobclick.android.MobclickAgent (not served by any
// registry in this form): only the calls the app makes, each doing nothing, so the app's code runs.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
