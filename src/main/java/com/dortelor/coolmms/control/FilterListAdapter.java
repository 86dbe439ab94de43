/*
 * List adapter that shows the key text of each KeyItem as a line of black text. getView reuses a
 * row the list hands back and swaps only its text, or builds a new private SpeechView otherwise.
 * Either way, the row background is set again.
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
import com.dortelor.coolmms.bean.KeyItem;

import java.util.List;

public class FilterListAdapter extends BaseAdapter {
	private List<KeyItem> m_Items;
	private Context m_Context;

	public FilterListAdapter(Context Context, List<KeyItem> items) {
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
		
		KeyItem content = (KeyItem) getItem(position);
		SpeechView sv;
	      if (convertView == null) {
	          sv = new SpeechView(m_Context, content.getKey());
	      } else {
	          // The cast relies on convertView being a row this adapter built earlier.
	          sv = (SpeechView) convertView;
	          sv.setContent(content.getKey());
	      }
		sv.setBackgroundResource(R.drawable.linespan_full);
		return sv;

	}

	private class SpeechView extends RelativeLayout {

		private TextView m_Content;

		public SpeechView(Context context, String content) {
			super(context);
			this.m_Content = new TextView(context);
			// Utils.getSeq supplies the view id. The line spacing call adds 1 px and multiplies by
			// 1.2.
			this.m_Content.setId(Utils.getSeq());
			this.m_Content.setText(content);
			this.m_Content.setTextColor(Color.BLACK);
			this.m_Content.setLineSpacing(1, (float) 1.2);
			this.m_Content.setTextSize(15);
			
			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			this.addView(this.m_Content, lp);
			

		}
		
		/**
		 * Only the text changes on reuse; the size, colour and spacing set in the constructor stay
		 * as they are.
		 */
		public void setContent(String content){
			m_Content.setText(content);
		}

	}
}
