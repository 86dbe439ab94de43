/*
 * Builds each row anew: an optional letter header and a check box whose state is read from, and
 * written back to, the contact bean. In blacklist mode that is the blacklist flag, otherwise the
 * selection flag. The header logic compares each row with the one before it, so it gives one
 * header per initial only when the list is sorted by initial.
 */
package com.dortelor.coolmms.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.ContactsBean;

import java.util.List;

/**
 * The phone's contacts as ticked rows. A row ticks the contact's selection, or its place in the
 * match blacklist; contacts with a pinyin initial are headed by it where the initial changes.
 */
public class ContactListAdapter extends BaseAdapter {
	private List<ContactsBean> m_Items;
	private Context m_Context;
	private boolean m_bBlackList;

	public ContactListAdapter(Context context, List<ContactsBean> items, boolean blackList) {
		m_Context = context;
		m_Items = items;
		m_bBlackList = blackList;
	}

	public int getCount() {
		return m_Items.size();
	}

	public Object getItem(int position) {
		return m_Items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactsBean bean = m_Items.get(position);
		LinearLayout row = new LinearLayout(m_Context);
		row.setOrientation(LinearLayout.VERTICAL);
		char initial = bean.getPinyin();
		// A header shows when the contact has an initial and it differs from the previous row's;
		// initials A, A, B give headers on rows 0 and 2. A zero initial never gets one.
		if (initial != '\0' && (position == 0 || m_Items.get(position - 1).getPinyin() != initial)) {
			TextView tag = new TextView(m_Context);
			tag.setText(String.valueOf(initial));
			tag.setTextColor(Color.WHITE);
			tag.setBackgroundColor(0xFF659F3B);
			tag.setPadding(10, 2, 10, 2);
			row.addView(tag);
		}
		CheckBox cb = new CheckBox(m_Context);
		cb.setText(bean.getName() + "  " + bean.getPhone());
		cb.setTextColor(0xFF4A4D4A);
		cb.setChecked(m_bBlackList ? bean.isInBlackList() : bean.isSelected());
		// The listener is set after setChecked, so filling the box does not write back to the
		// bean.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (m_bBlackList) {
					bean.setInBlackList(isChecked);
				} else {
					bean.setSelected(isChecked);
				}
			}
		});
		row.addView(cb);
		return row;
	}
}
