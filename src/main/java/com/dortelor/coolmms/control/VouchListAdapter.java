/*
 * Binds KeyWordItem entries to SpeechView rows from the view package. Each row gets its item, the
 * shared Handler, and a click listener that opens SearchResultActivity in category mode, with the
 * item's type id as the key. Recycled rows are refilled with the new item, its listener and its
 * expanded state.
 */
package com.dortelor.coolmms.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortelor.coolmms.R;
import com.dortelor.coolmms.SearchResultActivity;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.view.SpeechView;

import java.util.List;

public class VouchListAdapter extends BaseAdapter 
{
	private List<KeyWordItem> m_Items;
	private Context m_Context;
	private Handler m_Handler;
	public VouchListAdapter(Context context, Handler handler, List<KeyWordItem> list) {
		m_Context = context;
		m_Items = list;
		m_Handler = handler;
	}

	@Override
	public int getCount() {
		return m_Items.size();
	}

	@Override
	public Object getItem(int position) {
		// On an empty list, getItem gives null and getItemId gives 0 instead of reading index 0.
		// Ids come from the item, not from its position.
		return (m_Items.size() < 1 ? null:m_Items.get(position));
	}

	@Override
	public long getItemId(int position) {
		return (m_Items.size() < 1 ? 0:m_Items.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpeechView sv;
		KeyWordItem item = (KeyWordItem) getItem(position);
		
		WebImageViewOnClickListener webviewOnClick = new WebImageViewOnClickListener(position, item);

		if(convertView == null)
		{   
			sv = new SpeechView(m_Context, m_Handler, item, webviewOnClick);
		}
		else
		{
			sv = (SpeechView) convertView;
			sv.setContent(item);
			sv.setOnClickButtonListener(webviewOnClick);
			// The expanded state is stored on the item, so it is applied again whenever a row is
			// recycled for another item.
			sv.setExpanded(item.isExpended());
		}
		sv.setBackgroundResource(R.drawable.container);
		return sv;
		
	
	}	
	
	public class WebImageViewOnClickListener implements View.OnClickListener{
		KeyWordItem m_item;
		public WebImageViewOnClickListener(int index, KeyWordItem doc) {
			this.m_item = doc;
		}
		@Override
		public void onClick(View v) {
			// The activity is started from the tapped view's own context, and only the type id is
			// passed, with no category name.
			Intent it = new Intent();
			it.setClass(v.getContext(), SearchResultActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("mode", "cat");
			mBundle.putString("key", String.valueOf(m_item.getTypeId()));
			it.putExtras(mBundle);
			v.getContext().startActivity(it);
		}
		
	}

}
