/*
 * Grid adapter for category tiles. Each tile is a web image button with the category name below
 * it, and tapping the button records an analytics event and opens SearchResultActivity for that
 * category. Tile size and text padding come from the constructor, or from defaults based on
 * InitBean.displayWidth when the value passed is zero or negative. getView either builds a tile or
 * reuses one handed back, refreshing its name, picture and listener so that a reused tile acts for
 * its new item.
 */
package com.dortelor.coolmms.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.R;
import com.dortelor.coolmms.SearchResultActivity;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.TypeItem;
import com.dortelor.coolmms.view.WebImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class TypeGridAdapter extends BaseAdapter {

	private List<TypeItem> m_Items;
	private Context m_Context;
	/**
	 * These defaults read InitBean.displayWidth when the adapter is built. For example, a width of
	 * 480 gives 115 px tiles and 12 px padding.
	 */
	private int m_gridwidth = InitBean.displayWidth / 4 - 5;
	private int m_gridheigh = InitBean.displayWidth / 4 - 5;
	private int m_gridpadding = InitBean.displayWidth / 40;



	public TypeGridAdapter(Context Context, List<TypeItem> items,
			int gridwidth, int gridheigh, int gridpadding) {
		this.m_Context = Context;
		this.m_Items = items;
		if (gridwidth > 0) {
			this.m_gridwidth = gridwidth;
		}
		if (gridheigh > 0) {
			this.m_gridheigh = gridheigh;
		}
		if (gridpadding > 0) {
			this.m_gridpadding = gridpadding;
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
		TypeItem item = (TypeItem) getItem(position);
		// A new listener is made on each call and carries this position's item.
		WebButtonViewOnClickListener listener = new WebButtonViewOnClickListener(
				m_Context, item, position);
		
		SpeechView sv;
      if (convertView == null) {
          sv = new SpeechView(m_Context, item.getName(), item.getIconName(), listener);
      } else {
          // The cast relies on convertView being a tile this adapter built earlier.
          sv = (SpeechView) convertView;
          sv.setContent(item.getName());
          sv.setImage(item.getIconName());
          sv.setListener(listener);
      }
		sv.setBackgroundColor(0);

		return sv;

	}

	private class SpeechView extends RelativeLayout {

		private TextView m_Content;
		private WebImageView m_Button;

		public SpeechView(Context context, String content, String url,
				View.OnClickListener lintener) {
			super(context);

			this.m_Button = new WebImageView(context);
			this.m_Button.setId(Utils.getSeq());
			this.m_Button.setPadding(0, 0, 0, 0);
			
			this.m_Button.setImageResource(R.drawable.loading_logo);
			// The cache file name comes from Utils.getFileName applied to the icon name, while the
			// remote address uses the icon name as given. The loading logo is set first, so the
			// button has an image before setImageUrl is called.
			String path = InitBean.getDataDir() + File.separator
					+ Utils.getFileName(url);
			File file = new File(path);
			this.m_Button.setImageUrl("http://images.example/kx/" + url,
					file, this.m_Button);
			this.m_Button.setFocusable(false);
			this.m_Button.setOnClickListener(lintener);
			LayoutParams lp = new LayoutParams(m_gridwidth, m_gridheigh);
			lp.addRule(ALIGN_TOP);
			lp.addRule(CENTER_HORIZONTAL);
			this.addView(this.m_Button, lp);

			this.m_Content = new TextView(context);
			this.m_Content.setId(Utils.getSeq());
			this.m_Content.setText(content);
			this.m_Content.setTextSize(18);
			this.m_Content.setTextColor(Color.rgb(0x00, 0x00, 0x00));
			// The top padding is m_gridpadding and the bottom padding twice that. The label is
			// placed below the button through the BELOW rule on the button's id, which is why that
			// id is set beforehand.
			this.m_Content.setPadding(0, m_gridpadding, 0, m_gridpadding * 2);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(BELOW, m_Button.getId());
			lp.addRule(CENTER_HORIZONTAL);

			this.addView(this.m_Content, lp);
			m_Content.setGravity(Gravity.CENTER_HORIZONTAL);

		}
		
		public void setContent(String content){
			m_Content.setText(content);
		}
		
		public void setImage(String url){
			String path = InitBean.getDataDir() + File.separator
					+ Utils.getFileName(url);
			File file = new File(path);
			this.m_Button.setImageUrl("http://images.example/kx/" + url,
					file, this.m_Button);
		}
		
		public void setListener(View.OnClickListener lintener){
			this.m_Button.setOnClickListener(lintener);
		}

	}

	class WebButtonViewOnClickListener implements View.OnClickListener {

		private TypeItem m_Item;
		private Context m_Context;
		private int m_Position;
		private String m_Menu;

		public WebButtonViewOnClickListener(Context context, TypeItem item,
				int position) {
			this.m_Item = item;
			this.m_Context = context;
			// The event name counts from 1, so the tile at position 0 reports "mms_theme1".
			this.m_Position = position + 1;
			this.m_Menu = "mms_theme" + m_Position;
		}

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(m_Context, m_Menu);
			Intent intent = new Intent();
			intent.setClass(m_Context, SearchResultActivity.class);
			Bundle mBundle = new Bundle();
			// The extras tell the opened screen to work in category mode. The category name goes
			// under catname and the numeric id, as a string, under key.
			mBundle.putString("mode", "cat");
			mBundle.putString("catname", m_Item.getName());
			mBundle.putString("key", String.valueOf(m_Item.getId()));
			intent.putExtras(mBundle);
			this.m_Context.startActivity(intent);
		}
	}
}
