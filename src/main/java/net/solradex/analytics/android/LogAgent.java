/*
 * Records login and logout events for analytics. Each event becomes a JSON file of app and device
 * details in the app's private files directory. When the network is connected, every pending
 * ".log" file there is uploaded as one GET request and then deleted. Control runs from login or
 * logout, through SendDataTask on a background thread, then collectTermInfo, saveTermInfoToFile
 * and sendAllRequestToServer, then postReport for each file. A "first_time" preference decides
 * whether a login is reported as a first login.
 */
package net.solradex.analytics.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LogAgent {

	private static final String TAG = LogAgent.class.getSimpleName();
	
	public static boolean DEBUG = true;
	/**
	 * Used both to name the files that are written and to pick the files to upload, so any file in
	 * the files directory with this ending is sent.
	 */
	private static final String EXTENSION = ".log";
	/**
	 * The base URL already holds a query string, so sendRequestToServer appends each parameter
	 * with "&".
	 */
	private static final String API = "http://203.0.113.10:8092/analyticsApi/dailyLog.do?method=save";
	
	/**
	 * Sent as log_type. TYPE_LOGIN_FIRST is never passed in by callers; SendDataTask chooses it
	 * for the first login only.
	 */
	public static final int TYPE_LOGIN = 0;
	public static final int TYPE_LOGIN_FIRST = 1;
	public static final int TYPE_LOGOUT = 2;
	
	private Context mContext;
	/**
	 * Static, so each new LogAgent reassigns it. SendDataTask reads and writes the "first_time"
	 * flag through it.
	 */
	private static SharedPreferences mSettings;
	private static String PREFS_NAME = "Analytics";
	private ConnectivityManager mConnMgr;
	
	public LogAgent(Context ctx){
		mContext = ctx;
		mConnMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mSettings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Asynchronous; it returns before anything is written or sent.
	 */
	public void login(){
		if (DEBUG) Log.d(TAG, "login()");
		new SendDataTask(TYPE_LOGIN).execute();
	}

	public void logout(){
		if (DEBUG) Log.d(TAG, "logout()");
		new SendDataTask(TYPE_LOGOUT).execute();
	}
	
	/**
	 * If the manifest gives the application no meta-data bundle, ai.metaData is null and the
	 * NullPointerException is caught, so no file is written for this event.
	 */
	private void collectTermInfo(Context ctx, int logType){
		if (DEBUG) Log.d(TAG, "collectTermInfo()");
		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			String appKey = ai.metaData.getString("app_key");
			if (DEBUG) Log.d(TAG, "appKey:"+appKey);
			PackageInfo packInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			String version = packInfo.versionName;
			if (DEBUG) Log.d(TAG, "version name:"+version+", version code:"+packInfo.versionCode);
			TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telManager.getDeviceId();
			if (DEBUG) Log.d(TAG, "deviceId:"+deviceId);
			String model = Build.MODEL;
			if (DEBUG) Log.d(TAG, "model:"+model);
			String release = Build.VERSION.RELEASE;
			if (DEBUG) Log.d(TAG, "release:"+release);

			saveTermInfoToFile(appKey, version, deviceId, model, release, logType);
		} catch (PackageManager.NameNotFoundException e) {
			if (DEBUG) Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			if (DEBUG) Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
	}
	
	/**
	 * Returns the file name, or null on failure. Example: a timestamp of 1234 gives
	 * "terminfo_1234.log". The caller ignores the return value.
	 */
	private String saveTermInfoToFile(String appKey, String version, String deviceId, String model, String release, int logType){
		if (DEBUG) Log.d(TAG, "saveTermInfoToFile()");
		String fileName = null;
		try{
			JSONObject json = new JSONObject();
			json.put("appKey", appKey);
			json.put("version", version);
			json.put("deviceId", deviceId);
			json.put("model", model);
			json.put("release", release);
			json.put("logType", logType);
			
			long timestamp = System.currentTimeMillis();
			fileName = "terminfo_"+timestamp+EXTENSION;
			if (DEBUG) Log.d(TAG, "save log file, name is "+fileName);
			FileOutputStream trace = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			// Written as a single line without line breaks, so postReport can join lines back into
			// valid JSON.
			trace.write(json.toString().getBytes());
			if (DEBUG) Log.d(TAG, "content of file:"+json.toString());
	        trace.flush();
	        trace.close();
        } catch (Exception e) {
        	if (DEBUG) Log.e(TAG, "an error occured while writing report file...", e);
        	fileName = null;
        }
		return fileName;
	}
	
	/**
	 * When offline it returns without touching the files. They stay on disk and are sent with the
	 * next event.
	 */
	private void sendAllRequestToServer(Context ctx){
		if (DEBUG) Log.d(TAG, "sendAllRequestToServer()");
	    if(HttpUtil.isNetWorkConnected(ctx) == false){
	    	return;
	    }
		File dir = ctx.getFilesDir();
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(EXTENSION);
			}
		};
		String[] list = dir.list(filter);
		// dir.list returns null when the directory can't be read.
		if (list != null && list.length > 0) {
			for (String file : list) {
				File mFile = new File(ctx.getFilesDir(), file.toString());
				if (DEBUG) Log.d(TAG, "sending file:"+mFile.getName());
				postReport(mFile);
			}
		}
	}
	
	/**
	 * The file is deleted only when sendRequestToServer returns without throwing. Any exception,
	 * including a missing key, leaves the file in place for a later attempt.
	 */
	private void postReport(File file) {
		if (DEBUG) Log.d(TAG, "postReport()");

		try {
			InputStreamReader inReader = new InputStreamReader(new FileInputStream(file));
			BufferedReader reader = new BufferedReader(inReader);
			StringBuffer sb = new StringBuffer();
			for (String txt = reader.readLine(); txt != null; txt = reader.readLine()) {
				if (DEBUG) Log.d(TAG, "line:"+txt);
				sb.append(txt);
			}
			reader.close();

			if (DEBUG) Log.d(TAG, sb.toString());
			JSONObject json = new JSONObject(sb.toString());
			// JSONObject.put drops a null value, such as a null deviceId, so getString throws here
			// and the file is kept.
			sendRequestToServer(json.getString("appKey"), json.getString("version"), json.getString("deviceId"),
					json.getString("model"), json.getString("release"), json.getInt("logType"));
			if (DEBUG) Log.d(TAG, "send request successful, delete file "+file.getName());
			file.delete();
		} catch (Exception e) {
			if (DEBUG) Log.e(TAG, "an error occured while posting report file...", e);
		}
	}
	
	private void sendRequestToServer(String appKey, String version, String deviceId, String model, String release, int logType) throws Exception{
		if (DEBUG) Log.d(TAG, "sendRequestToServer()");

		StringBuffer url = new StringBuffer();
		url.append(API);
		url.append("&app_key=").append(appKey);
		url.append("&user_id=").append(URLEncoder.encode(deviceId));
		url.append("&term_version=").append(URLEncoder.encode(version));
		url.append("&term_model=").append(URLEncoder.encode(model));
		url.append("&term_sdk=").append(URLEncoder.encode(release));
		url.append("&log_type=").append(logType);
		if (DEBUG) Log.d(TAG, "url:"+url);

		// a connected mobile network whose name contains "cmwap" is reached through the operator
		// proxy; a device with no mobile network, or one with no name, goes direct
		NetworkInfo ni = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isCmwap = false;
		if(ni != null && ni.isConnected() && ni.getExtraInfo() != null && ni.getExtraInfo().contains("cmwap")){
			isCmwap = true;
		}
		Log.d(TAG, "network:"+ni+", cmwap:"+isCmwap);
		// The response is only logged and never checked. A request counts as successful whenever
		// no exception is thrown.
		String content = HttpUtil.getContentByGetMethod(url.toString(), isCmwap);
		if (DEBUG) Log.d(TAG, "get value from api:"+content);
	}
	
	private class SendDataTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Any value other than TYPE_LOGIN is handled as a logout.
		 */
		private int mType = TYPE_LOGIN;
		/**
		 * Defaults to TYPE_LOGIN, so a login after the first one keeps this value.
		 */
		private int mLogType = TYPE_LOGIN;
		
		public SendDataTask(int type){
			mType = type;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(mType == TYPE_LOGIN){
				// On fresh preferences the flag is absent and defaults to true. The first login
				// then sends type 1 and stores false, so later logins send type 0.
				boolean firstTime = mSettings.getBoolean("first_time", true);
				if(firstTime){
					mLogType = LogAgent.TYPE_LOGIN_FIRST;
			        SharedPreferences.Editor editor = mSettings.edit();
			        editor.putBoolean("first_time", false);
			        editor.commit();
				}
			}else{
				mLogType = LogAgent.TYPE_LOGOUT;
			}
			
			// The file is written before the upload pass, so the new event is sent in the same
			// pass and is kept on disk if the device is offline.
			collectTermInfo(mContext, mLogType);
			sendAllRequestToServer(mContext);
			
			return null;
		}
		
	}
	
}
