/*
 * List adapter that shows each string as a line of black text. It reuses a row handed back by the
 * list by resetting its text, or builds a new one otherwise. Every call sets the row background
 * again.
 */
package com.dortelor.coolmms.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.R;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {
	private List<String> m_Items;
	private Context m_Context;

	public SearchListAdapter(Context Context, List<String> items) {
		this.m_Context = Context;
		this.m_Items = items;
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
		
		String content = (String) getItem(position);
		SpeechView sv;
	      if (convertView == null) {
	          sv = new SpeechView(m_Context, content);
	      } else {
	          // The cast relies on convertView being a row this adapter built earlier.
	          sv = (SpeechView) convertView;
	          sv.setContent(content);
	      }
		
		sv.setBackgroundResource(R.drawable.linespan_full);
		return sv;

	}

	private class SpeechView extends RelativeLayout {

		private TextView m_Content;

		public SpeechView(Context context, String content) {
			super(context);
			this.m_Content = new TextView(context);
			this.m_Content.setId(Utils.getSeq());
			this.m_Content.setText(content);
			// Padding of 10 px at the sides and 15 px above and below sets the row's height, and
			// the text is centred vertically in the row.
			this.m_Content.setPadding(10, 15, 10, 15);
			this.m_Content.setTextColor(Color.BLACK);
			this.m_Content.setLineSpacing(1, (float) 1.2);
			this.m_Content.setTextSize(17);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			
			this.addView(this.m_Content, lp);
			

		}
		
		/**
		 * Only the text changes on reuse; the padding, size and colour set in the constructor are
		 * kept.
		 */
		public void setContent(String content){
			this.m_Content.setText(content);
		}

	}
}
