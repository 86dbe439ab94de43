/*
 * Merges a list of pictures already cached on local storage into one tall image and writes it out
 * as a JPEG. doCombine resolves each entry to a local file and decodes it with
 * WebImageView.getThumbnail. It passes the running bitmap and the next decoded one to
 * createBitmap, which stacks the new one beneath, and hands the final bitmap to saveMyBitmap. The
 * four fields are set by the constructor and read only by doCombine.
 */
package com.dortelor.coolmms.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dortelor.coolmms.view.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CombinePic {
	private String[] m_PicArray = null;
	private String m_outputFilename;

	private String m_ScrPath;
	private String m_LocalPat;

	public CombinePic(String[] PicArray, String ScrPath, String LocalPath,
			String outputFilename) {
		m_PicArray = PicArray;
		m_outputFilename = outputFilename;
		m_ScrPath = ScrPath;
		m_LocalPat = LocalPath;
	}

	/**
	 * The first entry must be present. Its file, like each later one, must exist and hold at least
	 * 3000 bytes, or the method returns without writing anything. Later entries of three
	 * characters or fewer are skipped, and remotePath is built only for logging.
	 */
	public void doCombine(int combineType) {
		String filename = m_PicArray[0];
		String remotePath = m_ScrPath + filename;
		filename = Utils.getFileName(filename);
		String path = m_LocalPat + File.separator + filename;
		File file = new File(path);
		if ((!file.exists() || file.length() < 3000)) {
			System.out.println("outfile nonono!!!");
			return;
		}
		Bitmap orgBitmap = WebImageView.getThumbnail(file.getAbsolutePath());
		System.out.println("orgcombine!!!!!!!!remotePath=" + remotePath
				+ "+++file" + file);
		for (int position = 1; position < m_PicArray.length; position++) {
			System.out.println("position=" + position);
			filename = m_PicArray[position];
			System.out.println("filename=" + filename);
			if (filename != null && filename.length() > 3) {
				remotePath = m_ScrPath + filename;
				filename = Utils.getFileName(filename);
				path = m_LocalPat + File.separator + filename;
				file = new File(path);
				if ((!file.exists() || file.length() < 3000)) {
					System.out.println("infile nonono!!!");
					return;
				}
				System.out.println("combine!!!!!!!!remotePath=" + remotePath
						+ "+++file" + file);
				Bitmap combineBitmap = WebImageView.getThumbnail(file
						.getAbsolutePath());

				// If any decode yields null, createBitmap returns null and keeps returning null
				// for every later step, so saveMyBitmap then writes nothing.
				orgBitmap = createBitmap(orgBitmap, combineBitmap);
			} else {
				System.out.println("fuck=" + filename);
			}
		}
		System.out.println("orgBitmap" + orgBitmap);

		try {
			this.saveMyBitmap(orgBitmap, m_LocalPat, m_outputFilename);
		} catch (Exception e) {
			// 处理异常的代码
			e.printStackTrace();
			System.out.println("write errow:" + orgBitmap + "----" + m_LocalPat
					+ "----" + m_outputFilename);
		}
		System.out.println("write done:" + orgBitmap + "----" + m_LocalPat
				+ "----" + m_outputFilename);
	}

	// Stacks watermark below src, separated by a 2px gap
	private Bitmap createBitmap(Bitmap src, Bitmap watermark) {

		if (src == null || watermark == null) {
			return null;
		}

		// The result keeps src's width and adds the watermark height plus a 2px gap. For example,
		// a 100x200 src and an 80x150 watermark give a 100x352 bitmap with the watermark drawn at
		// y=202. Any part of a wider watermark falls outside the bitmap and is not drawn.
		int w = src.getWidth();
		int h = src.getHeight();
		int wh = watermark.getHeight();

		Bitmap newb = Bitmap.createBitmap(w, h + wh + 2, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(src, 0, 0, null);
		cv.drawBitmap(watermark, 0, h + 2, null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();

		return newb;
	}

	// 保存bitmap

	public void saveMyBitmap(Bitmap srcBitmap, String LocalPath, String bitName)
			throws IOException {
		if (srcBitmap != null) {
			File f = new File(LocalPath + File.separator + bitName + ".jpg");

			f.createNewFile();

			FileOutputStream fOut = null;
			try {

				fOut = new FileOutputStream(f);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			}

			// The image is written as JPEG at quality 90. Only a failure to open the file is
			// rethrown; flush and close errors are printed and swallowed.
			srcBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);

			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {

				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
