/*
 * Gallery adapter that turns an array of picture names into fixed-size WebImageViews, each given
 * the remote picture and its cache file under the data directory. getItem and getItemId both
 * return the position itself, not the name.
 */
package com.dortelor.coolmms.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dortelor.coolmms.R;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.view.WebImageView;

import java.io.File;

public class ImageViewAdapter extends BaseAdapter {
	private String[] mimgNameArray;
	private Context mContext;

	public ImageViewAdapter(Context c, String[] imgNameArray) {
		mContext = c;
		mimgNameArray = imgNameArray;
	}

	@Override
	public int getCount() {
		return mimgNameArray.length; // 得到数量
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end wrap around, so with 5 names, position 7 shows name 2. The array
		// must not be empty, since a zero length makes this modulo throw.
		position = position % mimgNameArray.length;
		
		String filename = mimgNameArray[position];
		if (filename == null || filename.length() <= 3) {
			System.out.println("fuck=" + filename);
			// A name too short to be a picture gets an empty cell, as the gallery needs a view.
			return new ImageView(mContext);
		}
		String remotePath = "http://images.example/kx/" + filename;
		filename = Utils.getFileName(filename);
		String path = InitBean.getDataDir() + File.separator + filename;
		File file = new File(path);
		
		WebImageView sv = new WebImageView(mContext);
		sv.setImageResource(R.drawable.loading_pic);
		sv.setImageUrl(remotePath, file, sv);
		sv.setPadding(1, 1, 1, 1);
		// The height is 40% of the display height, and the width keeps the picWidth:picHeight
		// ratio. For example, displayHeight 800 with a 3:4 picture gives 320 high by 240 wide, and
		// FIT_XY stretches the image to fill that box.
		sv.setLayoutParams(new Gallery.LayoutParams((int) (0.4*InitBean.displayHeight*InitBean.picWidth/InitBean.picHeight), (int) (0.4*InitBean.displayHeight)));
		sv.setScaleType(ImageView.ScaleType.FIT_XY);
		return sv;
	}
}
