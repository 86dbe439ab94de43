package com.dortelor.coolmms.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.control.taskmanager.WorkerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An ImageView that shows a picture from its cache file, downloading the file first on
 * InitBean's task queue and thread pool when it is not cached yet.
 */
public class WebImageView extends ImageView {
	public WebImageView(Context context) {
		super(context);
	}

	/**
	 * Shows cacheFile in target (this view when null), fetching url into it first. A URL already
	 * on its way is not queued twice; a failed fetch leaves the placeholder.
	 */
	public void setImageUrl(final String url, final File cacheFile, WebImageView target) {
		final WebImageView view = (target == null) ? this : target;
		final InitBean initbean = InitBean.getInstance();
		if (cacheFile.exists()) {
			view.showFile(initbean, cacheFile);
			return;
		}
		if (initbean.getqueueList().contains(url)) {
			return;
		}
		initbean.AddqueueList(url);
		initbean.AddTaskToQueue(new WorkerThread.Task() {
			public void run() {
				try {
					IOUtilsEx.copyUrl(url, cacheFile);
				} catch (Exception e) {
					System.out.println("download failed:" + url);
				}
				expire();
			}

			// Ends the task on the UI thread, run or dropped: frees its URL, shows the file if it came.
			public void expire() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (initbean.getqueueList().contains(url)) {
							initbean.removequeueList(initbean.getqueueList().indexOf(url));
						}
						if (cacheFile.exists()) {
							view.showFile(initbean, cacheFile);
						}
					}
				});
			}
		});
		initbean.AddThreadPool();
	}

	private void showFile(InitBean initbean, File file) {
		Bitmap bitmap = getThumbnail(file.getAbsolutePath());
		if (bitmap != null) {
			setImageBitmap(bitmap);
			initbean.AddbitmapList(bitmap);
			initbean.AddviewList(this);
		}
	}

	/**
	 * Decodes the picture at path, scaled down to fit the screen width; null when it can't be
	 * read.
	 */
	public static Bitmap getThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= InitBean.displayWidth) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Frees the bitmaps InitBean keeps from position start on, after taking them off the views
	 * that show them.
	 */
	public static void recycleMemory(InitBean initbean, int start) {
		for (ArrayList<Object> views : Arrays.asList(initbean.getviewList(), initbean.getviewListImagesViewList())) {
			while (views.size() > start) {
				((ImageView) views.remove(start)).setImageDrawable(null);
			}
		}
		ArrayList<Object> bitmaps = initbean.getbitmapList();
		while (bitmaps.size() > start) {
			((Bitmap) bitmaps.remove(start)).recycle();
		}
	}
}
