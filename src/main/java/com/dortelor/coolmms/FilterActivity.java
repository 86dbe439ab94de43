/*
 * Keeps one list view in two modes. Before a match it lists InitBean's hot search words, and
 * tapping one fills the text box and runs the query. After QUERY_OK with results it lists the
 * matched KeyItems, and tapping one opens FilterResultActivity with the item's id and key and the
 * text. The query itself is run by a ButtonAction.FilterOnClickListener that shares m_KeyItems and
 * reports through FilterHandler.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.FilterListAdapter;
import com.dortelor.coolmms.control.SearchListAdapter;
import com.dortelor.coolmms.control.Utils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/**
 * 酷信匹配: a text, typed or a hot word, is matched against the server's keywords; a keyword
 * tapped opens its messages in FilterResultActivity.
 */
public class FilterActivity extends Activity {
	private EditText m_etText;
	private TextView m_tvSearchTop;
	private ListView m_ListView;
	private ArrayList<KeyItem> m_KeyItems = new ArrayList<KeyItem>();
	private ButtonAction.FilterOnClickListener m_Filter;
	private PopProgressWindow m_popProgress;
	/**
	 * False while the list holds hot-word strings, true once it holds KeyItems; onItemClick casts
	 * the tapped item by this flag.
	 */
	private boolean m_bResult = false;
	private Context m_Context = this;
	private Handler m_Handler = new FilterHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.search_sms_main);
		m_popProgress = new PopProgressWindow(this);
		m_etText = (EditText) findViewById(R.id.edit_text);
		m_tvSearchTop = (TextView) findViewById(R.id.tvSearchTop);
		m_ListView = (ListView) findViewById(R.id.searchTop_List);
		m_ListView.setAdapter(new SearchListAdapter(this, InitBean.getInstance().getHotSearchKey()));
		// m_KeyItems is handed over here, so the listener and the QUERY_OK case read the same
		// list.
		m_Filter = new ButtonAction.FilterOnClickListener(m_Handler, m_KeyItems, m_etText);
		((ImageButton) findViewById(R.id.ib_query)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				filter();
			}
		});
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In hot-word mode the word becomes the query text instead of opening a result.
				if (!m_bResult) {
					m_etText.setText((String) parent.getItemAtPosition(position));
					filter();
					return;
				}
				KeyItem item = (KeyItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(m_Context, FilterResultActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("key", item.getKey());
				intent.putExtra("content", m_etText.getText().toString());
				startActivity(intent);
			}
		});
	}

	private void filter() {
		// Blank or whitespace-only text is refused before any request.
		if (m_etText.getText().toString().trim().equals("")) {
			Utils.showMsg(this, "请输入短信内容");
			return;
		}
		// Cleared before each query so results from an earlier query do not mix into the new one.
		m_KeyItems.clear();
		m_Filter.onClick(m_etText);
	}

	class FilterHandler extends Handler {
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
			case InitBean.PARSE_JSON_OK:
				m_popProgress.setMsg("数据包解析完成!");
				break;
			case InitBean.QUERY_OK:
				m_popProgress.dissPopWindow();
				// An empty result leaves the list and its mode as they were, showing only a
				// message.
				if (m_KeyItems.size() < 1) {
					Utils.showMsg(m_Context, "没有匹配到酷信关键词");
					break;
				}
				m_bResult = true;
				m_tvSearchTop.setText("匹配到的关键词");
				m_ListView.setAdapter(new FilterListAdapter(m_Context, m_KeyItems));
				break;
			// Any other code, such as a failure reported by the query, closes the popup and
			// reports a network failure.
			default:
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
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
