/*
 * Loads the server's blacklist on start and ticks the matching contacts, then on 保存 sends every
 * ticked contact back. Both calls run on RequestThread with one base URL built from the IMSI and
 * the saved Mobile value. They differ only in mode=get or mode=update and in the ok code each
 * reply returns with, and BlackListHandler receives both replies on the UI thread. The JSON shape
 * is the same both ways: DATA holds objects with a BLACKLIST array of MOBILE entries, save writes
 * it and mark reads it.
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
import com.dortelor.coolmms.control.ContactListAdapter;
import com.dortelor.coolmms.control.RequestThread;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 匹配过滤: the contacts kept out of 酷信匹配, marked from the server's list and saved to it.
 */
public class BlackListActivity extends Activity {
	/**
	 * Contacts from InitBean, shown by the adapter in blacklist mode, so each tick writes the
	 * bean's blacklist flag.
	 */
	private ArrayList<ContactsBean> m_Items;
	private ContactListAdapter m_Adapter;
	private ListView m_ListView;
	private PopProgressWindow m_popProgress;
	private Context m_Context = this;
	private String m_Url;
	private Handler m_Handler = new BlackListHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		m_popProgress = new PopProgressWindow(this);
		m_Items = InitBean.getInstance().getContacts();
		// Shared base of both requests; only the mode parameter is appended later.
		m_Url = InitBean.URL_BLACKLIST + "uid=" + Utils.getImsi(this) + "&mobile=" + Utils.getIniString(this, "Mobile");
		((TextView) findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.blacklist_title));
		LinearLayout main = (LinearLayout) findViewById(R.id.mainLinearLayout);
		Button save = new Button(this);
		save.setText("保存");
		save.setBackgroundDrawable(new Selector(this).setBackground(R.drawable.button_top_right, R.drawable.button_top_right_pressed, R.drawable.button_back_focused));
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		main.addView(save);
		m_ListView = new ListView(this);
		m_Adapter = new ContactListAdapter(this, m_Items, true);
		m_ListView.setAdapter(m_Adapter);
		main.addView(m_ListView);
		// The get reply reaches mark through LOAD_CONTACT_OK, with the DATA array as msg.obj.
		new RequestThread(m_Handler, m_Url + "&mode=get", "", InitBean.LOAD_CONTACT_OK).start();
	}

	/**
	 * Builds {"DATA":[{"BLACKLIST":[{"MOBILE":phone},...]}]} from the ticked contacts; with none
	 * ticked the BLACKLIST array is sent empty.
	 */
	private void save() {
		JSONArray list = new JSONArray();
		try {
			for (ContactsBean bean : m_Items) {
				if (bean.isInBlackList()) {
					list.put(new JSONObject().put("MOBILE", bean.getPhone()));
				}
			}
			String data = new JSONObject().put("DATA", new JSONArray().put(new JSONObject().put("BLACKLIST", list))).toString();
			new RequestThread(m_Handler, m_Url + "&mode=update", data, InitBean.SEND_OK).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 按服务器的名单标记联系人 */
	private void mark(JSONArray root) throws JSONException {
		// Collects MOBILE from every DATA entry that has a BLACKLIST array. It then sets each
		// contact's flag to whether its phone is in that collection, so contacts the server does
		// not list are cleared. For example, a server list [A, B] against contacts A and C leaves
		// A ticked and C unticked.
		ArrayList<String> mobiles = new ArrayList<String>();
		for (int i = 0; i < root.length(); i++) {
			JSONArray list = root.getJSONObject(i).optJSONArray("BLACKLIST");
			for (int j = 0; list != null && j < list.length(); j++) {
				mobiles.add(list.getJSONObject(j).getString("MOBILE"));
			}
		}
		for (ContactsBean bean : m_Items) {
			bean.setInBlackList(mobiles.contains(bean.getPhone()));
		}
		m_Adapter.notifyDataSetChanged();
	}

	class BlackListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only the two progress steps keep the popup open; every final code, success or
			// failure, dismisses it first.
			if (msg.what != InitBean.BEGIN_OK && msg.what != InitBean.INIT_NET_OK) {
				m_popProgress.dissPopWindow();
			}
			switch (msg.what) {
			case InitBean.BEGIN_OK:
				m_popProgress.showPopWindow(m_ListView);
				m_popProgress.setMsg("正在开始发送数据");
				break;
			case InitBean.INIT_NET_OK:
				m_popProgress.setMsg("网络请求完成!");
				break;
			case InitBean.LOAD_CONTACT_OK:
				try {
					mark((JSONArray) msg.obj);
				} catch (JSONException e) {
					Utils.showMsg(m_Context, "数据包解析失败");
				}
				break;
			case InitBean.SEND_OK:
				Utils.showMsg(m_Context, "保存成功");
				break;
			// Any other final code from either request, such as a network, RESULT or parse error,
			// ends in this one message.
			default:
				Utils.showMsg(m_Context, "网络请求失败, 保存未成功");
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
