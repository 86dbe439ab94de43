/*
 * List adapter for search results. Each row wraps a SpeechView, built from the KeyWordItem, the
 * handler and a click listener, in a RelativeLayout whose height is 40% of the display width. The
 * row's position then picks its background and whether it gets a divider. Rows are rebuilt on
 * every call, with no reuse of convertView.
 */
package com.dortelor.coolmms.control;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortelor.coolmms.R;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.view.SpeechView;

import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {
	private List<KeyWordItem> m_Items;
	private Context m_Context;
	private Handler m_Handler;

	public SearchResultListAdapter(Context Context, Handler handler,
			List<KeyWordItem> items) {
		this.m_Context = Context;
		this.m_Items = items;
		this.m_Handler = handler;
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
		// Uses the item's own id. If the lookup or getId throws, the error is printed and 0 is
		// returned.
		int id = 0;
		try {
			id = m_Items.get(position).getId();
		} catch (Exception e) {
			e.printStackTrace();
			System.out
					.println("getItemId err!!" + m_Items);
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeyWordItem item = (KeyWordItem) getItem(position);

		WebImageViewOnClickListener webviewOnClick = new WebImageViewOnClickListener(
				position, item);

		SpeechView sv = new SpeechView(m_Context, m_Handler, item, webviewOnClick);
		
		RelativeLayout icon_rl = new RelativeLayout(m_Context);
		icon_rl.setId(Utils.getSeq());
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (int)(0.4*InitBean.displayWidth));
		icon_rl.addView(sv, lp);
		
		
		ImageView divider = new ImageView(m_Context);
		
		divider.setBackgroundResource(R.drawable.list_divider_1);
		// The divider spans 90% of the display width and sits centred at the bottom of the row.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				(int)(InitBean.displayWidth*0.9), RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// Middle rows alternate backgrounds, with odd positions getting list_mid_211. The last row
		// gets no divider and takes list_mid_211 when its position is even, so with three rows,
		// positions 1 and 2 share list_mid_211. With a single row, the first-row branch wins.
		if (position ==0){//第一行一般比较特殊
			icon_rl.setBackgroundResource(R.drawable.list_first11);
			icon_rl.addView(divider, lp1);
		}else if(position == getCount()-1){//最后一行一般比较特殊
			if (position % 2 == 0) {
				icon_rl.setBackgroundResource(R.drawable.list_mid_211);
			} else {
				icon_rl.setBackgroundResource(R.drawable.list_mid_111);
			}
		}else{
			if (position % 2 != 0) {
				icon_rl.setBackgroundResource(R.drawable.list_mid_211);
				icon_rl.addView(divider, lp1);
			} else {
				icon_rl.setBackgroundResource(R.drawable.list_mid_111);
				icon_rl.addView(divider, lp1);
			}
		}

		return icon_rl;


	}

	public class WebImageViewOnClickListener implements View.OnClickListener {
		KeyWordItem m_item;

		public WebImageViewOnClickListener(int index, KeyWordItem item) {
			this.m_item = item;
		}

		@Override
		public void onClick(View v) {

		}
	}
}
