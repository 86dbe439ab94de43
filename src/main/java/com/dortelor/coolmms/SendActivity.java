/*
 * Starts with a copy of InitBean's contacts, all unticked, and lets the user tick contacts or add
 * typed numbers, which go to the top of the list already ticked. 发送 joins the ticked phones with
 * commas, URL-encodes the content in GBK and asks sendmms.jsp, through RequestThread, to send
 * message id to them. SendHandler closes the screen on SEND_OK and stays open on any other final
 * code.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends message id as a free MMS, with the text given as content, through the content server,
 * to the contacts picked or the numbers typed.
 */
public class SendActivity extends Activity {
	private ArrayList<ContactsBean> m_Items;
	private ContactListAdapter m_Adapter;
	private ListView m_ListView;
	private PopProgressWindow m_popProgress;
	private Context m_Context = this;
	/**
	 * Message id from the id extra; 0 when the screen starts without extras.
	 */
	private int m_Id = 0;
	private String m_Content = "";
	private Handler m_Handler = new SendHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_Id = bundle.getInt("id");
			// Absent content becomes an empty string rather than null, so send can encode it.
			m_Content = bundle.getString("content", "");
		}
		m_popProgress = new PopProgressWindow(this);
		// A new list over the same bean objects: added numbers stay local to this screen, but
		// clearing the ticks also clears them on the shared beans.
		m_Items = new ArrayList<ContactsBean>(InitBean.getInstance().getContacts());
		for (ContactsBean bean : m_Items) {
			bean.setSelected(false);
		}
		setTheme();
	}

	private void setTheme() {
		((TextView) findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.send_title));
		LinearLayout main = (LinearLayout) findViewById(R.id.mainLinearLayout);
		Button input = new Button(this);
		input.setText("输入号码");
		input.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputMobile();
			}
		});
		main.addView(input);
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
		m_Adapter = new ContactListAdapter(this, m_Items, false);
		m_ListView.setAdapter(m_Adapter);
		main.addView(m_ListView);
	}

	private void inputMobile() {
		final EditText etname = (EditText) View.inflate(this, R.layout.inputmobile_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("输入手机号码");
		builder.setView(etname);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The typed number is normalised by Utils.getShortPhoneNo before it is checked,
				// and a failing number closes the dialog with only a message.
				String mobile = Utils.getShortPhoneNo(etname.getText().toString().trim());
				if (!Utils.checkPhoneNo(mobile)) {
					Utils.showMsg(m_Context, "请输入正确的手机号码");
					return;
				}
				// A typed number becomes a contact whose name is the number itself.
				ContactsBean bean = new ContactsBean();
				bean.setName(mobile);
				bean.setPhone(mobile);
				bean.setSelected(true);
				// Index 0 puts it at the top, ticked, so it is sent without scrolling to it.
				m_Items.add(0, bean);
				m_Adapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private void send() {
		String dest = "";
		for (ContactsBean bean : m_Items) {
			if (bean.isSelected()) {
				// Comma-joined, e.g. picks A and B give dest "A,B"; no pick stops with a message.
				dest += (dest.length() > 0 ? "," : "") + bean.getPhone();
			}
		}
		if (dest.length() == 0) {
			Utils.showMsg(this, "请至少选择一个联系人");
			return;
		}
		String content;
		try {
			// With GBK, a space becomes + and other characters outside the safe set become %XX
			// bytes of their GBK form.
			content = URLEncoder.encode(m_Content, "GBK");
		} catch (UnsupportedEncodingException e) {
			// If GBK is unavailable the raw text is sent.
			content = m_Content;
		}
		new RequestThread(m_Handler, InitBean.DOMAIN + "app/sendmms.jsp?uid=" + Utils.getImsi(this) + "&mobile="
				+ Utils.getIniString(this, "Mobile") + "&id=" + m_Id + "&dest=" + dest + "&content=" + content, "", InitBean.SEND_OK).start();
	}

	class SendHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InitBean.BEGIN_OK:
				m_popProgress.showPopWindow(m_ListView);
				m_popProgress.setMsg("正在开始发送数据");
				break;
			case InitBean.INIT_NET_OK:
				m_popProgress.setMsg("网络请求完成!");
				break;
			case InitBean.SEND_OK:
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "彩信已发送");
				// Closes only after success, so a failed send keeps the picks for another try.
				finish();
				break;
			default:
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "彩信发送失败");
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
