/*
 * Grid adapter over an array whose elements' toString values are picture names. Each cell is a
 * LinearLayout holding a WebImageView that starts with a loading drawable and is given the remote
 * picture address and its local cache file.
 */
package com.dortelor.coolmms.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.dortelor.coolmms.R;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.view.WebImageView;

import java.io.File;

//GridView 适配器

public class DetailTypeGridAdapter<T> extends ArrayAdapter<T>
{
	T[] m_objects = null;
	Context m_context = null;

	public DetailTypeGridAdapter(Context context, int textViewResourceId,
			T[] objects)
	{
		super(context, textViewResourceId, objects);
		m_objects = objects;
		m_context = context;	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh layout is built on every call, and convertView is not reused.
		LinearLayout layout = new LinearLayout(m_context);
		String filename = m_objects[position].toString();
		System.out.println("filename=" + filename);
		// Names of three characters or fewer produce no picture, and the empty cell is returned.
		if (filename == null || filename.length() <= 3) {
			System.out.println("fuck=" + filename);
			return layout;
		}
		// The remote address takes the name as given, while the cache file under the data
		// directory takes only what Utils.getFileName returns for it.
		String remotePath = "http://images.example/kx/" + filename;
		filename = Utils.getFileName(filename);
		String path = InitBean.getDataDir() + File.separator + filename;
		File file = new File(path);
		System.out.println("remotePath=" + remotePath+"+++file"+file);
		WebImageView sv = new WebImageView(m_context);
		sv.setImageResource(R.drawable.sms_loading);
		sv.setImageUrl(remotePath, file, sv);
		sv.setPadding(1, 1, 1, 1);
		layout.addView(sv);
		return layout;
	}

}
