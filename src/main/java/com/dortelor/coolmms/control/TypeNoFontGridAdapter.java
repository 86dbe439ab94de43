/*
 * Fills a grid with one tappable image for each TypeItem. getView builds or reuses a
 * RelativeLayout cell that holds a WebImageView sized from the adapter's grid fields, and points
 * it at a remote icon backed by a cache file in the data directory. Each tap records an analytics
 * event for the cell's position. It then opens SearchResultActivity in category mode for that
 * item.
 */
package com.dortelor.coolmms.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dortelor.coolmms.R;
import com.dortelor.coolmms.SearchResultActivity;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.TypeItem;
import com.dortelor.coolmms.view.WebImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class TypeNoFontGridAdapter extends BaseAdapter
{
	private Context m_Context;
	private List<TypeItem> m_Items;
	/**
	 * The defaults come from the screen width when the adapter is built: with displayWidth 480,
	 * width and height are 115 and padding is 12.
	 */
	private int m_gridwidth = InitBean.displayWidth/4 -5;
	private int m_gridheigh = InitBean.displayWidth/4 -5;
	private int m_gridpadding = InitBean.displayWidth/40;
	
	public TypeNoFontGridAdapter(Context context, List<TypeItem> list,int gridwidth, int gridheigh, int gridpadding)
	{
		m_Context = context;
		m_Items = list;
		// Only positive arguments replace the defaults, so passing 0 or a negative value keeps the
		// size derived from the width.
		if(gridwidth >0){
			m_gridwidth = gridwidth;
		}
		if(gridheigh >0){
			m_gridheigh = gridheigh;
		}
		if(gridpadding >0){
			m_gridpadding = gridpadding;
		}
			
	}
	@Override
	public int getCount() {
		return m_Items.size();
	}

	@Override
	public Object getItem(int position) {
		return m_Items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpeechView sv;
		TypeItem item = (TypeItem)getItem(position);
		// A new listener is made on every call, so a recycled cell's tap always follows the item
		// now at this position.
		WebButtonViewOnClickListener listener = new WebButtonViewOnClickListener(m_Context,item,position);
		if (convertView == null) {
			sv = new SpeechView(m_Context, item.getName(),item.getIconName(), listener);
		}
		else {
			// A recycled cell keeps its layout, size and padding, and only its icon and listener
			// are rebound.
			sv = (SpeechView) convertView;
			sv.setImage(item.getIconName());
			sv.setListener(listener);		
		}
		sv.setBackgroundColor(Color.TRANSPARENT);
		return sv;
	}

	/**
	 * The class is inner and non-static, so it reads the enclosing adapter's grid size and padding
	 * as it builds each cell.
	 */
	private class SpeechView extends RelativeLayout {
		private WebImageView m_Button;
		public SpeechView(Context context,String content,String iconid, OnClickListener lintener) {
			super(context);
			m_Button = new WebImageView(context);
			// Utils.getSeq hands out a new id from its process-wide counter.
			m_Button.setId(Utils.getSeq());
			m_Button.setPadding(m_gridpadding, m_gridpadding, m_gridpadding, m_gridpadding);
			m_Button.setImageResource(R.drawable.loading_logo);
			// The cache file takes only the icon's last path segment, while the URL uses the whole
			// id: "a/b.png" caches as dataDir/b.png.
			String path = InitBean.getDataDir() + File.separator + Utils.getFileName(iconid);
			File file = new File(path);		
			m_Button.setImageUrl("http://images.example/kx/" + iconid, file,m_Button);	
		    m_Button.setFocusable(false);
		    m_Button.setOnClickListener(lintener);
		    LayoutParams lp = new LayoutParams(m_gridwidth, m_gridheigh);
		    lp.addRule(ALIGN_TOP);
		    addView(m_Button,lp);		  
		}
		public void setImage(String iconid){
			String path = InitBean.getDataDir() + File.separator + Utils.getFileName(iconid);
			File file = new File(path);		
			m_Button.setImageUrl("http://images.example/kx/" + iconid, file,m_Button);	
		}
		public void setListener(OnClickListener lintener){
			m_Button.setOnClickListener(lintener);
		}
	}
	class WebButtonViewOnClickListener implements View.OnClickListener{
			private TypeItem m_Item;
			private Context m_Context;
			private String m_Menu;
			private int m_Position;
			public WebButtonViewOnClickListener(Context context,TypeItem item, int position) {
				m_Item = item;
				m_Context = context;
				// Positions are shifted to start at 1, so the cell at position 0 logs the event
				// mms_cate1.
				m_Position = position + 1;
				m_Menu = "mms_cate" + m_Position;
			}
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(m_Context, m_Menu);
			
				Intent it = new Intent();
				
				
				it.setClass(m_Context, SearchResultActivity.class);
				Bundle mBundle = new Bundle();
				// With mode cat, the category name goes under catname and the item id goes as a
				// string under key.
				mBundle.putString("mode", "cat");
				mBundle.putString("catname", m_Item.getName());
				mBundle.putString("key", String.valueOf(m_Item.getId()));
				it.putExtras(mBundle);
				
				m_Context.startActivity(it);
				
				
				
			}	
	}
}
