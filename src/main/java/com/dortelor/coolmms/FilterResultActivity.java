/*
 * Shows a paged list of search results fetched over HTTP for the id, keyword and content passed in
 * the launching intent. onResume starts the first load once. Later loads start from the footer
 * row, by tapping it, selecting it with keys or scrolling to the end of the list. Each load goes
 * through loadMessage, which starts a worker thread that fetches one page, parses its JSON and
 * posts messages to SearchHandler. The handler appends the page, advances m_PageIndex and shows or
 * removes the footer. m_PageIndex, m_PageCount, m_Loading and m_Loads are shared by the listeners,
 * the worker and the handler.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.SearchResultListAdapter;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;
import com.dortelor.coolmms.view.SpeechView;
import com.dortelor.net.HttpSend;
import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterResultActivity extends Activity {

	private SearchResultListAdapter		m_Adapter;
	/**
	 * Rows shown by the adapter. Only SearchHandler appends to this list, and onDestroy clears it
	 * and sets it to null.
	 */
	private ArrayList<KeyWordItem>		m_Items;
	private ListView					m_MessageListView;
	private LinearLayout				m_loadingLayout;
	private LinearLayout				m_mainLinearLayout;
	private TextView					m_tvTitle;
	private Selector					m_Selector;
	private String						m_Uid	= "";
	private int							m_id	= 0;
	private String						m_Key	= "";
	private String						m_Content	= "";
	private PopProgressWindow			m_popProgress;
	/**
	 * Number of pages already loaded. The worker requests page m_PageIndex + 1, and QUERY_OK
	 * increments the counter.
	 */
	private int							m_PageIndex		= 0;
	// A load is in flight while m_Loading is set; its messages carry its number.
	private boolean						m_Loading		= false;
	/**
	 * Counts the loads started. Each load keeps its own value, so INIT_NET_ERROR clears m_Loading
	 * only for the newest load.
	 */
	private int							m_Loads			= 0;
	/**
	 * Stays -1 until a response carries COUNT. While m_PageCount is -1, loadMessage never stops on
	 * the page count.
	 */
	private int							m_RecordCount	= -1;
	private int							m_PageCount		= -1;
	/**
	 * Page size, used only to turn COUNT into m_PageCount.
	 */
	private int							m_PageRecord	= 30;
	/**
	 * Set until the first onResume, so the delayed initial load runs once per activity instance.
	 */
	private boolean						m_Status	= true;
	private Context						m_Context = this;
	/**
	 * Created during construction on the main thread, so messages sent from the worker thread are
	 * handled on the main thread.
	 */
	private Handler						m_Handler = new SearchHandler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		setContentView(R.layout.linear_main);
		m_Selector = new Selector(this);

		setTheme();

		m_Uid = Utils.getImsi(this);
		Bundle bundle = getIntent().getExtras();
		m_id = bundle.getInt("id");
		m_Key = bundle.getString("key");
		// Copied onto every item that parseKeyWord builds.
		m_Content = bundle.getString("content");

		m_popProgress = new PopProgressWindow(this);
	}

	private void setTheme() {
		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		m_tvTitle.setText(getResources().getString(R.string.search_result));
		m_Items = new ArrayList<KeyWordItem>();
		m_mainLinearLayout = (LinearLayout) this
				.findViewById(R.id.mainLinearLayout);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		m_MessageListView = new ListView(this);
		m_MessageListView.setId(Utils.getSeq());
		m_mainLinearLayout.addView(m_MessageListView, lp);
		// The adapter is given m_Handler. The BEGIN_OK and favourite cases in SearchHandler are
		// never sent from this class.
		m_Adapter = new SearchResultListAdapter(this, m_Handler, m_Items);
		// buildHeader must run first because it creates m_loadingLayout. The footer is added
		// before setAdapter, which older ListView versions require.
		this.buildHeader();
		m_MessageListView.addFooterView(m_loadingLayout);
		m_MessageListView.setAdapter(m_Adapter);
		m_MessageListView.setDivider(null);
		m_MessageListView.setDividerHeight(0);
		m_MessageListView.setCacheColorHint(0);
		// 点击条目时展开或收起内容
		m_MessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Adapter rows hold their SpeechView first. The expanded flag lives on the
						// item, so a row rebuilt later shows the same state.
						SpeechView content = (SpeechView)((ViewGroup)view).getChildAt(0);
						KeyWordItem item = (KeyWordItem)m_Adapter.getItem(position);
						item.setExpended(!item.isExpended());
						content.setExpanded(item.isExpended());	
					}
				});

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		rl.setPadding((int)(InitBean.displayWidth * 0.02), 0,
				(int)(InitBean.displayWidth * 0.02), 0);
		Button ib_Back = new Button(this);
		ib_Back.setId(Utils.getSeq());
		ib_Back.setTextSize(16);
		ib_Back.setTextColor(0xFF4A4D4A);
		ib_Back.setText("\u8FD4\u56DE");
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_back, R.drawable.button_back_pressed,
				R.drawable.button_back_focused));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);

		m_MessageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Records whether the last onScroll showed the final row, footer included, so a load
			// starts only when scrolling stops at the bottom.
			private boolean isRefreshFoot = false;

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (isRefreshFoot
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadMessage(m_Items, m_Uid, m_Key, m_id);
					// Drops the footer as soon as the requested page is the last one. With 3 pages
					// and m_PageIndex 2, 3 >= 3 removes it before page 3 arrives.
					if (m_PageIndex + 1 >= m_PageCount) {
						m_MessageListView.removeFooterView(m_loadingLayout);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;

				} else {
					isRefreshFoot = false;

				}
			}
		});

		m_MessageListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Covers selecting the footer with keys or a trackball. The selection then moves
				// to the row above the footer.
				if (m_loadingLayout == view) {
					loadMessage(m_Items, m_Uid, m_Key, m_id);
					if (m_PageIndex + 1 >= m_PageCount) {
						m_MessageListView.removeFooterView(m_loadingLayout);
					}
					m_MessageListView.setSelection(position - 1);
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Builds the progress-and-text row that setTheme adds as the list footer. The row starts GONE,
	 * and QUERY_OK shows it only while more pages remain.
	 */
	public void buildHeader() {

		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.HORIZONTAL);

		ProgressBar progress = new ProgressBar(this);
		progress.setPadding(0, 0, 15, 0);
		linear.addView(progress, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView text = new TextView(this);
		text.setText("\u70B9\u51FB\u5C55\u5F00\u66F4\u591A....");
		text.setGravity(Gravity.CENTER);
		text.setPadding(100, 10, 0, 20);
		text.setTextSize(15);
		linear.addView(text, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		linear.setGravity(Gravity.CENTER);

		m_loadingLayout = new LinearLayout(this);
		m_loadingLayout.addView(linear, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		m_loadingLayout.setGravity(Gravity.CENTER);
		m_loadingLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				loadMessage(m_Items, m_Uid, m_Key, m_id);
				if (m_PageIndex + 1 >= m_PageCount) {
					m_MessageListView.removeFooterView(m_loadingLayout);
				}
			}
		});

		m_loadingLayout.setVisibility(View.GONE);

	}

	/**
	 * Starts a background fetch of page m_PageIndex + 1. The arguments are handed to the thread,
	 * but the page number is read from m_PageIndex when the URL is built.
	 */
	private void loadMessage(ArrayList<KeyWordItem> items, String uid,
			String key, int id) {

		// Stops once every known page has been requested. With 3 pages and m_PageIndex 3, page 4
		// is never asked for. A load posted before the screen closed finds its list released,
		// and nothing starts while another load is in flight.
		if (items == null || m_Loading || m_PageCount > -1 && m_PageIndex + 1 > m_PageCount) {
			return;
		}
		// Set on the main thread before the thread starts, so a second tap or scroll event cannot
		// start a parallel load.
		m_Loading = true;
		final int load = ++m_Loads;

		// The popup stays up until the handler dismisses it on success or on one of the error
		// cases.
		m_popProgress.showPopWindow(m_MessageListView);

		m_popProgress.setMsg("正在查询数据");

		class LoadMessageThread extends Thread {
			private String m_Uid = "";
			private String m_Key = "";
			private int m_id = 0;
			ArrayList<KeyWordItem> m_Items;

			public LoadMessageThread(ArrayList<KeyWordItem> items, String uid,
					String key, int id) {
				m_Items = items;
				m_Uid = uid;
				m_Key = key;
				m_id = id;
			}

			public void run() {
				loadSearResult();
			}

			private void loadSearResult() {
				Message m;

				String key;
				try {
					// The keyword is sent GBK-encoded, matching the charset given to connectURL.
					// If GBK is unavailable, the raw keyword is used.
					key = URLEncoder.encode(m_Key, "GBK");
				} catch (UnsupportedEncodingException e) {
					key = m_Key;
				}
				String url = "http://wap.gd.10086.cn/kx/app/getmms.jsp?mmsid=0&id="
						+ m_id + "&uid=" + m_Uid + "&keyword=" + key + "&p="
						+ (m_PageIndex + 1);
				int i = 0;
				HttpSend hc = new HttpSend();
				String res = "";
				// Makes up to six requests: the first, then retries while the response is null or
				// empty, until ++i reaches 6.
				do {
					res = hc.connectURL("GBK", url, "",
							"application/x-www-form-urlencoded", "en-US", false);
				} while (++i <= 5 && (res == null || res.equals("")));

				// Messages follow in the order INIT_NET_OK, then PARSE_JSON_OK or
				// PARSE_JSON_ERROR, then QUERY_OK. The failure path sends only INIT_NET_ERROR and
				// no QUERY_OK.
				if (res != null && !res.equals("")) {
					m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
					m_Handler.sendMessage(m);
					try {
						JSONArray json_data = null, json_array = null;
						JSONObject json_obj = null;

						JSONObject json = new JSONObject(res);
						json_array = json.getJSONArray("DATA");
						// Parsed items go into a fresh list handed over in the message, so the
						// worker never touches m_Items.
						ArrayList<KeyWordItem> page = new ArrayList<KeyWordItem>();
						for(int index = 0; index < json_array.length(); index++){
							json_obj = json_array.getJSONObject(index);
							if(json_obj.has("MESSAGE")){
								json_data = json_obj.getJSONArray("MESSAGE");
								parseKeyWord(json_data, page);
							}else if(json_obj.has("COUNT")){
								m_RecordCount = json_obj.getInt("COUNT");
								// Ceiling division: COUNT 65 gives 65 / 30 = 2, plus 1 for the
								// remainder of 5, so 3 pages. COUNT 0 gives 0 pages. Written on
								// the worker thread and read by the handler and the listeners.
								m_PageCount = m_RecordCount / m_PageRecord + (m_RecordCount % m_PageRecord > 0 ? 1 : 0);
							}else if(json_obj.has("RESULT")){
								int result = json_obj.getInt("RESULT");
								// A nonzero RESULT only shows an error. The parsed DATA items are
								// still posted, and QUERY_OK still follows.
								if (result != 0) {
									m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
									m_Handler.sendMessage(m);
								}
							}
						}
																
						// arg1 carries this load's number and obj the parsed page.
						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK, load, 0, page);
						m_Handler.sendMessage(m);

					} catch (JSONException e) {
						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
						m_Handler.sendMessage(m);
					}

					// Sent after a parse error too, so the page counter advances and m_Loading
					// clears either way.
					m = m_Handler.obtainMessage(InitBean.QUERY_OK, load, 0);
					m_Handler.sendMessage(m);
				} else {
					m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR, load, 0);
					m_Handler.sendMessage(m);
				}
			}

			/**
			 * Turns each MESSAGE entry into a KeyWordItem. A missing or mistyped field throws
			 * JSONException, which loadSearResult reports as PARSE_JSON_ERROR, and the whole page
			 * is then dropped.
			 */
			private int parseKeyWord(JSONArray json,
					ArrayList<KeyWordItem> keywords) throws JSONException {
				int result = 0;
				for (int i = 0; i < json.length(); i++) {
					JSONObject jitem = (JSONObject) json.get(i);
					KeyWordItem kitem = new KeyWordItem();
					kitem.setId(jitem.getInt("ID"));
					kitem.setTypeId(jitem.getString("CATID"));
					kitem.setStrType(jitem.getString("CAT"));
					kitem.setAttr(jitem.getString("TYPE"));
					kitem.setTitle(jitem.getString("TITLE"));
					kitem.setKeyWord(jitem.getString("DETAIL"));
					kitem.setFwCount(jitem.getInt("FWCOUNT"));
					kitem.setThumbnail(jitem.getString("THUMBNAIL"));
					// An ISFAV of 1 marks a favourite; any other number does not.
					kitem.setIsFav(jitem.getInt("ISFAV") == 1 ? true : false);
					kitem.setContent(m_Content);
					keywords.add(kitem);
				}
				return result;
			}
		}

		LoadMessageThread lmt = new LoadMessageThread(items, uid, key, id);
		lmt.start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRet = false;

		// Only the first press finishes the activity. Auto-repeat events go to the default
		// handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (m_Status) {
			// Posted 200 ms later on the main thread. m_Status is cleared at once, so later
			// resumes never reload.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadMessage(m_Items, m_Uid, m_Key, m_id);
				}
			}, 200);
			m_Status = false;

		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		// With the list nulled, loadMessage and PARSE_JSON_OK ignore loads that finish afterwards.
		m_Items.clear();
		m_Items = null;
		super.onDestroy();
	}

	/**
	 * Linear scan that returns true only when an entry has the same id and also has attr FAV. An
	 * entry with the same id and another attr does not count.
	 */
	private boolean existKeyWord(ArrayList<KeyWordItem> items, KeyWordItem item) {
		boolean result = false;
		for (int i = 0; i < items.size(); i++) {
			KeyWordItem k = items.get(i);
			if (k.getId() == item.getId()) {
				if (k.getAttr().equals("FAV")) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Runs on the main thread and is the only place that changes m_Items, m_PageIndex and the
	 * footer after a load.
	 */
	private class SearchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case InitBean.INIT_NET_ERROR:
				// Only the newest load may clear the flag. A stale failure message leaves a later
				// load marked as in flight.
				if (msg.arg1 == m_Loads) m_Loading = false;
				m_popProgress.setMsg("网络请求失败!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			case InitBean.RESULT_ERROR:
				m_popProgress.setMsg("数据包返回失败信息!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			case InitBean.PARSE_JSON_ERROR:
				m_popProgress.setMsg("数据包解析失败!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			case InitBean.BEGIN_OK:
				m_popProgress.showPopWindow(m_MessageListView);
				m_popProgress.setMsg("正在开始发送数据");
				break;
			case InitBean.ADD_FAV_OK:
				m_popProgress.setMsg("已经添加到收藏夹!");
				m_popProgress.dissPopWindow();
				m_Adapter.notifyDataSetChanged();
				Utils.showMsg(m_Context, "已经添加到收藏夹");
				KeyWordItem item = (KeyWordItem) msg.obj;
				InitBean initbean = InitBean.getInstance();
				ArrayList<KeyWordItem> items = initbean.getKeyWrods();
				// Adds the favourite to the shared InitBean list unless an FAV entry with that id
				// is already there.
				if (!existKeyWord(items, item)) {
					items.add(item);
				}
				break;
			case InitBean.DEL_FAV_OK:
				m_popProgress.setMsg("已从收藏夹删除!");
				m_popProgress.dissPopWindow();
				m_Adapter.notifyDataSetChanged();
				Utils.showMsg(m_Context, "已从收藏夹删除");
				break;
			case InitBean.INIT_NET_OK:
				m_popProgress.setMsg("网络请求完成!");
				break;
			case InitBean.QUERY_OK:
				m_Loading = false;
				m_PageIndex++;
				m_popProgress.setMsg("查询数据完成!");
				// With 3 pages, the first QUERY_OK leaves m_PageIndex at 1 and shows the footer.
				// The third leaves it at 3, and 4 > 3 removes the footer. With no COUNT,
				// m_PageCount stays -1 and the footer is removed.
				if(m_PageIndex + 1 > m_PageCount){
					m_MessageListView.removeFooterView(m_loadingLayout);
				}
				else{
					m_loadingLayout.setVisibility(View.VISIBLE);
				}
				m_Adapter.notifyDataSetChanged();
				m_popProgress.dissPopWindow();
				break;
			case InitBean.PARSE_JSON_OK:
				m_popProgress.setMsg("数据包解析完成!");
				// onDestroy releases the list, and a page may still arrive after it.
				if (m_Items != null) {
					m_Items.addAll((ArrayList<KeyWordItem>) msg.obj);
					m_Adapter.notifyDataSetChanged();
				}
				break;
			default:
				m_popProgress.setMsg("未知问题!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			}
		}
	};
}
