// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (the served 6.x lacks
// onError): only the calls the app makes, each doing nothing, so the app's code runs.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
