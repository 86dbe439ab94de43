/*
 * Downloads a URL with HTTP GET into a file. The body is streamed into a temporary file in the
 * destination's directory, and that file is then renamed to the destination. Any failure is
 * rethrown to the caller, and the finally block closes the streams and the connection.
 */
package com.dortelor.coolmms.view;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class IOUtilsEx {
	private static int BUFFER_SIZE = 8096;

	public static void copyUrl(String srcUrl, File destFile) throws Exception {
		byte[] buffer = new byte[BUFFER_SIZE];
		int size;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		HttpURLConnection httpUrl = null;
		File temp = null;

		try {
			URL url = null;
			try {
				url = new URL(srcUrl);
			} catch (Exception e) {
				throw e;
			}

			httpUrl = (HttpURLConnection) url.openConnection();
			httpUrl.setRequestProperty("User-agent", "CoolMMS Client");
			httpUrl.setConnectTimeout(5000);
			httpUrl.setRequestMethod("GET");

			// getResponseCode connects and sends the request itself, so any status other than 200
			// fails here before any data is read.
			int result = httpUrl.getResponseCode();
			if (HttpURLConnection.HTTP_OK != result) {
				throw new IOException("FILE_NOT_FOUND: result:"
						+ httpUrl.getResponseMessage());
			}

			httpUrl.connect();

			bis = new BufferedInputStream(httpUrl.getInputStream());

			// Creating the temp file beside destFile keeps it on the same filesystem as the rename
			// target.
			temp = File.createTempFile("temp", ".tmp",
					destFile.getParentFile());

			System.out.println("begined down file:" + url + "||" + destFile
					+ temp);
			fos = new FileOutputStream(temp);
			while ((size = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, size);
			}

			temp.renameTo(destFile);
			System.out.println("ended down file:" + url + "||" + destFile
					+ temp);

		} catch (Exception e) {
			System.out.println("fuck:" + e.getMessage());
			// A download that fails leaves no temporary file behind.
			if (temp != null) {
				temp.delete();
			}
			throw e;
		} finally {
			if (null != fos) {
				fos.close();
			}

			if (null != bis) {
				bis.close();
			}

			if (httpUrl != null) {
				httpUrl.disconnect();
			}
		}

	}
}
