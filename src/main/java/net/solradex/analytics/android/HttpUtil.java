/*
 * Checks connectivity and fetches a URL's body as UTF-8 text, going through the platform's default
 * proxy when the caller says the network is cmwap. The connectivity check and the GET are
 * independent, so the caller decides isCmwap itself.
 */
package net.solradex.analytics.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HttpUtil {

	public static boolean isNetWorkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so that case reads as not
		// connected instead of throwing.
		return ni != null && ni.isConnected();
	}

	/**
	 * Body of a GET of url, or null when it fails. On cmwap the call goes through the APN's proxy.
	 */
	public static String getContentByGetMethod(String url, boolean isCmwap) throws Exception {
		HttpURLConnection conn;
		String host = android.net.Proxy.getDefaultHost();
		// When no default proxy host is set, a cmwap caller falls back to a direct connection.
		if (isCmwap && host != null) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, android.net.Proxy.getDefaultPort()));
			conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
		}
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// There is no catch, so an I/O error reaches the caller; the finally still disconnects on
		// every exit, the null return for a non-200 status included.
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int size;
			while ((size = is.read(buffer)) != -1) {
				bos.write(buffer, 0, size);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
