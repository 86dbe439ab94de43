package com.dortelor.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP call to the content server: a GET, or a POST of data when it is not empty. The reply
 * body is decoded in the charset given; a failed call gives null.
 */
public class HttpSend {
	public String connectURL(String charset, String url, String data, String contentType, String lang, boolean flag) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setRequestProperty("Accept-Language", lang);
			if (data != null && data.length() > 0) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(data.getBytes(charset));
				os.close();
			}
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
			return new String(bos.toByteArray(), charset);
		} catch (Exception e) {
			System.out.println("connectURL failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
