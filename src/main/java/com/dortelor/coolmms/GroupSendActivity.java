/*
 * Fills its list off the UI thread. A worker waits until InitBean reports contacts loaded, copies
 * them, clears their selection, gives each the pinyin initial of its name's first character and
 * sorts them by PinYinComparator. It then hands the sorted list to GroupSendHandler, which adds it
 * to the adapter's list. 发送 joins the ticked phones and passes them, with the text from the
 * content extra, to Utils.sendSms.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.coolmms.bean.ContactsBean;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.PinYinComparator;
import com.dortelor.coolmms.control.ContactListAdapter;
import com.dortelor.coolmms.control.PinYin;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 群发短信: the contacts LoadingActivity loaded, by pinyin initial; the numbers picked and the
 * text go to the phone's SMS app.
 */
public class GroupSendActivity extends Activity {
	private ArrayList<ContactsBean> m_Items = new ArrayList<ContactsBean>();
	private ContactListAdapter m_Adapter;
	private ListView m_ListView;
	private PopProgressWindow m_popProgress;
	private Context m_Context = this;
	/**
	 * Text from the content extra; stays empty when the extra is absent.
	 */
	private String m_Content = "";
	private Handler m_Handler = new GroupSendHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("content") != null) {
			m_Content = bundle.getString("content");
		}
		m_popProgress = new PopProgressWindow(this);
		((TextView) findViewById(R.id.tvTitle)).setText("群发短信");
		LinearLayout main = (LinearLayout) findViewById(R.id.mainLinearLayout);
		Button send = new Button(this);
		send.setText("发送");
		send.setBackgroundDrawable(new Selector(this).setBackground(R.drawable.button_top_right, R.drawable.button_top_right_pressed, R.drawable.button_back_focused));
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		main.addView(send);
		m_ListView = new ListView(this);
		// Adapter in selection mode over m_Items, which stays empty until LOAD_CONTACT_OK adds the
		// sorted contacts.
		m_Adapter = new ContactListAdapter(this, m_Items, false);
		m_ListView.setAdapter(m_Adapter);
		main.addView(m_ListView);
		loadContacts();
	}

	/* 等待联系人载入完成, 再按拼音首字母排序 */
	private void loadContacts() {
		new Thread() {
			public void run() {
				InitBean initbean = InitBean.getInstance();
				m_Handler.sendEmptyMessage(InitBean.LOADING_CONTACT);
				// Polls every 200 ms; an interrupt ends the thread without sending
				// LOAD_CONTACT_OK.
				while (!initbean.isLoadedContacts()) {
					try {
						sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
				PinYin pinyin = PinYin.getInstance(m_Context);
				// A new list of the same bean objects, so sorting leaves InitBean's order alone,
				// while setSelected(false) also clears the ticks on the shared beans.
				ArrayList<ContactsBean> contacts = new ArrayList<ContactsBean>(initbean.getContacts());
				for (ContactsBean bean : contacts) {
					bean.setSelected(false);
					// The initial drives both the sort and the letter headers ContactListAdapter
					// draws where it changes.
					bean.setPinyin(pinyin.pingYinFirstLetter(bean.getName().charAt(0)));
				}
				Collections.sort(contacts, new PinYinComparator());
				// The list goes through the handler so m_Items is only changed on the UI thread.
				m_Handler.sendMessage(m_Handler.obtainMessage(InitBean.LOAD_CONTACT_OK, contacts));
			}
		}.start();
	}

	private void send() {
		String numbers = "";
		for (ContactsBean bean : m_Items) {
			if (bean.isSelected()) {
				// Numbers are joined with semicolons, e.g. picks A and B give "A;B".
				numbers += (numbers.length() > 0 ? ";" : "") + bean.getPhone();
			}
		}
		if (numbers.length() == 0) {
			Utils.showMsg(this, "请至少选择一个联系人");
			return;
		}
		Utils.sendSms(this, numbers, m_Content);
	}

	class GroupSendHandler extends Handler {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InitBean.LOADING_CONTACT:
				m_popProgress.showPopWindow(m_ListView);
				m_popProgress.setMsg("正在读取联系人");
				break;
			case InitBean.LOAD_CONTACT_OK:
				m_popProgress.dissPopWindow();
				m_Items.addAll((ArrayList<ContactsBean>) msg.obj);
				m_Adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
