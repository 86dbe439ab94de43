/*
 * Shows a list of items fetched from a server one page at a time, with a button that cycles the
 * sort mode and restarts the list. loadMessage checks its guards, then starts a LoadMessageThread.
 * That thread requests the next page, parses the JSON into a new page of KeyWordItem, and posts
 * messages tagged with the load number to SearchHandler. The handler runs on the UI thread: it
 * appends the page, advances m_PageIndex, clears m_Loading, and then shows or removes the footer.
 * Loads start on the first onResume, on a footer click or selection, on scrolling to the end, and
 * on a sort click. The thread writes m_RecordCount and m_PageCount and reads m_PageIndex, which
 * the UI thread also uses.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.SearchResultListAdapter;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;
import com.dortelor.net.HttpSend;
import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends Activity{
	private ListView m_MessageListView;
	private ArrayList<KeyWordItem> m_Items;
	private SearchResultListAdapter m_Adapter;
	private PopProgressWindow m_popProgress;    
	private String m_SearchMode="";
	private String m_Uid="";
	private String m_Key="";	
	private String m_CatName="";
	/**
	 * Number of pages loaded so far in the current mode; the next request asks for page
	 * m_PageIndex + 1, and only a QUERY_OK of the current load advances it.
	 */
	private int m_PageIndex = 0;
	// A load is in flight while m_Loading is set; its messages carry its number, and those of an
	// older load, started before a sort, are dropped.
	private boolean m_Loading = false;
	/**
	 * The latest value identifies the current load; the sort click also bumps it, so replies from
	 * a load already in flight no longer match.
	 */
	private int m_Loads = 0;
	/**
	 * Both stay -1 until a COUNT arrives. m_PageCount is the ceiling of m_RecordCount /
	 * m_PageRecord.
	 */
	private int m_RecordCount = -1;
	private int m_PageCount = -1;
	/**
	 * Page size used only to derive m_PageCount; the request itself does not send it.
	 */
	private int m_PageRecord = 30;
	/**
	 * True until the first onResume has scheduled the initial load.
	 */
	private boolean m_Status = true;
	/**
	 * Picks the mode for the next sort click: 1 gives "catbyhot", 2 gives "catbyrnd" and resets to
	 * 0, and 0 gives "cat" and sets 1 again.
	 */
	private int M_button_seq=1;
	private TextView m_tvTitle; 

	private LinearLayout m_mainLinearLayout;
	private LinearLayout m_loadingLayout;
	/**
	 * Kept so anonymous listeners can reach the activity, where this would mean the listener.
	 */
	private Context m_Context = this;
	private Selector m_Selector;
	/**
	 * Created during field setup on the thread that builds the activity, so its messages are
	 * handled there.
	 */
	private Handler m_Handler = new SearchHandler();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //上报错误日其到服务器
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		m_Selector = new Selector(this);

		setTheme();
		m_Uid = Utils.getImsi(this);
		// Must exist before the first load, which onResume schedules 200 ms after it and which
		// shows this window.
		m_popProgress = new PopProgressWindow(this);

	}

	/**
	 * Reads the extras and builds the list, footer, sort button and listeners. With no extras at
	 * all, the mode defaults to "cat" and the key to empty.
	 */
	private void setTheme(){
		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		Bundle bundle = this.getIntent().getExtras();	
		if (bundle != null){			
			m_CatName = bundle.getString("catname");
			m_SearchMode = bundle.getString("mode");
			m_Key = bundle.getString("key");
		}
		else{
			m_CatName = "";
			m_SearchMode = "cat";
			m_Key = "";
		}
		System.out.println("catname=?"+m_CatName);
		System.out.println("result: mode="+m_SearchMode+" key="+m_Key);		

		
		// A null or empty category name falls back to the fixed title.
		if(m_CatName == null || m_CatName.length() < 1 )
			m_tvTitle.setText("酷信排行");			
		else
			m_tvTitle.setText(m_CatName);	
		m_Items = new ArrayList<KeyWordItem>();		
		m_mainLinearLayout = (LinearLayout)findViewById(R.id.mainLinearLayout) ;
		LinearLayout.LayoutParams lp_lv=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		// The list is built in code, with side padding of 3% of the display width; for example,
		// 480 px gives 14 px each side.
		m_MessageListView = new ListView(this);
		m_MessageListView.setPadding(
				(int)(InitBean.displayWidth*0.03), 
				0, (int)(InitBean.displayWidth*0.03), 0);
		m_MessageListView.setId(Utils.getSeq());;
		m_mainLinearLayout.addView(m_MessageListView,lp_lv);
		m_Adapter = new SearchResultListAdapter(this,	m_Handler, m_Items);
		// buildHeader creates m_loadingLayout, so it must run before addFooterView. The footer is
		// added before setAdapter, as older ListView versions require.
		buildHeader();
		m_MessageListView.addFooterView(m_loadingLayout);
		m_MessageListView.setAdapter(m_Adapter);

		m_MessageListView.setDivider(null);
		m_MessageListView.setDividerHeight(0);

		m_MessageListView.setCacheColorHint(0);

		//procedure the list item click
		m_MessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				KeyWordItem kwi = (KeyWordItem) m_Adapter.getItem(pos);
				Intent intent = new Intent();
				intent.setClass(m_Context, ViewDetailActivity.class);
				// Passing the item as an extra needs KeyWordItem to be Serializable or Parcelable.
				intent.putExtra("ThisItem", kwi);
				m_Context.startActivity(intent);
			}

		});	

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		rl.setPadding(
				(int)(InitBean.displayWidth*0.02), 
				0, (int)(InitBean.displayWidth*0.02), 0);

		// Final so that the delayed Runnable can change its background.
		final ImageButton ib_random = new ImageButton(this);
		ib_random.setId(Utils.getSeq());
		ib_random.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The list is emptied at once, and the reload waits 200 ms and starts again from
				// page 1 in the new mode; a page still loading in the old mode is dropped.
				m_Items.clear();					
				m_Adapter.notifyDataSetChanged();	
				m_Loads++;
				new Handler().postDelayed(new Runnable() {		
					@Override
					public void run() {
						// Each case sets the mode and the button image and advances the counter,
						// cycling 1 → 2 → 0 → 1.
						switch (M_button_seq) {
						case 0:
							ib_random.setBackgroundDrawable(m_Selector.setBackground(R.drawable.sortbytime,R.drawable.sortbyhot_pressed,R.drawable.sortbyhot_pressed));
							m_SearchMode = "cat";	
							M_button_seq++;
							break;
						case 1:
							ib_random.setBackgroundDrawable(m_Selector.setBackground(R.drawable.sortbyhot,R.drawable.sortbyrnd_pressed,R.drawable.sortbyrnd_pressed));
							m_SearchMode = "catbyhot";	
							M_button_seq++;
							break;
						default:
							ib_random.setBackgroundDrawable(m_Selector.setBackground(R.drawable.sortbyrnd,R.drawable.sortbytime_pressed,R.drawable.sortbytime_pressed));
							m_SearchMode = "catbyrnd";
							M_button_seq=0;
							break;
						}
						// Resetting m_Loading lets the new load start even if an old one is in
						// flight, since that load's replies no longer match m_Loads.
						m_MessageListView.setSelection(0);
						m_PageIndex=0;
						m_Loading=false;
						System.out.println("m_SearchMode is:"+m_SearchMode+"m_Items"+m_Items+"m_Uid"+m_Uid+"m_Key"+m_Key);		
						loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);					
					}
				}, 200);					
			}
		}
		);

		ib_random.setBackgroundDrawable(m_Selector.setBackground(R.drawable.sortbytime,R.drawable.sortbyhot_pressed,R.drawable.sortbyhot_pressed));		

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_random, rlp);


		System.out.println("m_SearchMode is:"+m_SearchMode+"m_Items"+m_Items+"m_Uid"+m_Uid+"m_Key"+m_Key);
		// Search mode hides the sort button, so its mode never changes.
		if(m_SearchMode.equals("search")){
			ib_random.setVisibility(View.GONE);
		}

		m_MessageListView.setOnScrollListener(new AbsListView.OnScrollListener() {  
			// True while the last row, footer included, is on screen.
			private boolean isRefreshFoot;  
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isRefreshFoot){

					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);
						// The check runs before QUERY_OK advances the index. With 3 pages and 2
						// loaded, 2 + 1 >= 3, so the footer goes as the last page is requested.
						if (m_PageIndex+1>=m_PageCount){
							m_MessageListView.removeFooterView(m_loadingLayout);
						}
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,  
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount)  
					isRefreshFoot=true;  
				else  
					isRefreshFoot=false;  
			}  
		});  

		// Selecting the footer by key or trackball loads the next page, then moves the selection
		// back one row onto the last item.
		m_MessageListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view, 
					int position, long id) {
				if (m_loadingLayout==view){
					loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);
					if (m_PageIndex+1>=m_PageCount){
						m_MessageListView.removeFooterView(m_loadingLayout);
					}
					m_MessageListView.setSelection(position-1);
				}
			}
			public void onNothingSelected(AdapterView parent) {
			}
		});
	}

	//build the foot button
	public void buildHeader() {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar progressView = new ProgressBar(this);
		progressView.setPadding(0, 0, 15, 0);
		linearLayout.addView(progressView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(this);
        textView.setText("点击展开更多....");
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(100, 10, 0, 20);
		textView.setTextSize(15);
		linearLayout.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		linearLayout.setGravity(Gravity.CENTER);

		m_loadingLayout = new LinearLayout(this);
		m_loadingLayout.addView(linearLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		m_loadingLayout.setGravity(Gravity.CENTER);
		m_loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);
				if (m_PageIndex+1>=m_PageCount){
					m_MessageListView.removeFooterView(m_loadingLayout);
				}
			}
		});
		// Kept hidden until a QUERY_OK finds more pages to fetch.
		m_loadingLayout.setVisibility(View.GONE);  
	}

	//request data
	private void loadMessage(ArrayList<KeyWordItem> items,String uid,String key,String mode){	

		// A page count of -1 means no COUNT has arrived yet, so the first request always goes out;
		// after that, nothing is requested past the last page. A load posted before the screen
		// closed finds its list released, and nothing starts while another load is in flight.
		if (items == null || m_Loading){
			return ;
		}
		if (m_PageCount > -1){
			if(	m_PageIndex + 1 > m_PageCount ){
				return ;
			}
		}	
		// The flag and number are set before the thread starts, so every reply it posts can be
		// matched by the handler.
		m_Loading = true;
		final int load = ++m_Loads;
		
		m_popProgress.showPopWindow(m_MessageListView);
		m_popProgress.setMsg("正在查询数据");

		// Captures load as a final value. It reads the outer m_PageIndex when it builds the
		// request and writes the outer m_RecordCount and m_PageCount.
		class LoadMessageThread extends Thread {
			ArrayList<KeyWordItem> m_Items;
			private String m_Uid = "";
			private String m_Key = "";
			private String m_SearchMode="";


			

			/**
			 * These fields shadow the outer ones of the same names, so run uses the values passed
			 * in when the load began.
			 */
			public LoadMessageThread(ArrayList<KeyWordItem> items,String uid,String key,String mode) {
				this.m_Items = items;
				this.m_Uid = uid;
				this.m_Key = key;
				this.m_SearchMode = mode;
			}

			public void run() {
				loadSearResult();
			}


			//检索记录
			private void loadSearResult() {
				String str="";
				String key="";
				Message m;
				
				try {
					// The key is URL-encoded as GBK; if that charset is unsupported, the raw key
					// is sent.
					key = URLEncoder.encode(m_Key, "GBK");		
				} catch (UnsupportedEncodingException e) {
					key = m_Key;
				}
				// The page number is one past the pages already loaded; after two pages, p=3.
				str = "http://portal.example/kx/app/list_topic.jsp?uid="+m_Uid+"&key="+key+"&mode="+m_SearchMode+ "&p=" +(m_PageIndex + 1);
				HttpSend hc = new HttpSend();
				int i_return ;
				String strXML = null;
				int nCurTimes;
				nCurTimes=0;
				// Up to four attempts (nCurTimes 0 to 3), stopping at the first non-empty
				// response.
				while (nCurTimes <= 3){
					strXML = hc.connectURL("GBK",str,"","application/x-www-form-urlencoded","en-US",false);
					System.out.println(str);
					if (strXML == null || strXML.equals(""))
						nCurTimes++;
					else
						break;
				}

				// Once every attempt has failed, only INIT_NET_ERROR is sent; m_PageIndex is not
				// advanced, so a later load asks for the same page.
				if (strXML == null || strXML.equals("")) {
					m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR, load, 0);
					m_Handler.sendMessage(m);
					return;
				}
				//show http request completed
				m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
				m_Handler.sendMessage(m);

				//parse result
				JSONObject jobj;
				try {
					jobj = new JSONObject(strXML);	
				} catch (JSONException e) {
					// After invalid JSON, QUERY_OK still follows, which clears m_Loading and
					// advances m_PageIndex.
					m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
					m_Handler.sendMessage(m);
					m = m_Handler.obtainMessage(InitBean.QUERY_OK, load, 0);
					m_Handler.sendMessage(m);
					return;					
				}
				try {	
					//analysis data					
					JSONArray jarray ;
					JSONObject json_obj;
					 // Each DATA element is checked for MESSAGE, then COUNT, then RESULT; only the
					 // first key found is used.
					 jarray = jobj.getJSONArray("DATA");  
					ArrayList<KeyWordItem> page = new ArrayList<KeyWordItem>();
					for (int i = 0; i < jarray.length(); i++){
						json_obj = jarray.getJSONObject(i);
						if (json_obj.has("MESSAGE")){
							JSONArray json_array =	json_obj.getJSONArray("MESSAGE");
							// Parsed items go into a page of their own; message 101 appends
							// them to the shown list and notifies the adapter on the UI thread.
							parseKeyWord(json_array,page);	  	
						}						
						else if (json_obj.has("COUNT"))  				
						{	
							m_RecordCount = json_obj.getInt("COUNT");	
							// For example, 65 records give 65 / 30 = 2 with remainder 5, so 3
							// pages.
							m_PageCount = m_RecordCount/m_PageRecord;
							m_PageCount = (m_RecordCount%m_PageRecord>0?m_PageCount+1:m_PageCount);						
						}	                        
						else if (json_obj.has("RESULT"))  //judge the message valid	１：失败　０：成功                           
						{
							i_return = json_obj.getInt("RESULT");
							// A non-zero RESULT reports an error, but parsing goes on and the page
							// is still posted.
							if (i_return != 0)
							{    	                         	
								m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
								m_Handler.sendMessage(m);
							}    	            	
						}
					}
					// The page goes out with its load number, and the handler appends it only if
					// that load is still current.
					m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK, load, 0, page);
					m_Handler.sendMessage(m);
				}
				catch (JSONException e){
					m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
					m_Handler.sendMessage(m);                              		
				}

				m = m_Handler.obtainMessage(InitBean.QUERY_OK, load, 0);
				m_Handler.sendMessage(m);			
			}

			/**
			 * Every item must carry all the listed keys, or JSONException abandons the page. ISFAV
			 * of 1 gives true, and any other value gives false.
			 */
			private int parseKeyWord(JSONArray array, ArrayList<KeyWordItem> keywords)
					throws JSONException {
				int result = 0;
				for (int i = 0; i < array.length(); i++) {
					JSONObject jitem = (JSONObject) array.get(i);
					KeyWordItem kitem = new KeyWordItem();
					kitem.setId(jitem.getInt("ID"));
					kitem.setTypeId(jitem.getString("CATID"));
					kitem.setStrType(jitem.getString("CAT"));		
					kitem.setAttr(jitem.getString("TYPE"));
					kitem.setTitle(jitem.getString("TITLE"));
					kitem.setKeyWord(jitem.getString("DETAIL"));
					kitem.setFwCount(jitem.getInt("FWCOUNT"));
					kitem.setThumbnail(jitem.getString("THUMBNAIL"));		
					kitem.setIsFav(jitem.getInt("ISFAV")==1?true:false);
					keywords.add(kitem);

				}
				return result;
			}

		};
		LoadMessageThread lmt = new LoadMessageThread(items,uid,key,mode);
		lmt.start();
	}

	/**
	 * Runs on the UI thread and applies every list and view change. Any exception inside is caught
	 * and printed rather than propagated.
	 */
	private class SearchHandler extends Handler {
		public void handleMessage(Message msg) {
			try {	  
				switch (msg.what) {
				case InitBean.INIT_NET_ERROR:
					// Only the current load's failure clears the flag, but the notice is shown for
					// any load.
					if (msg.arg1 == m_Loads) m_Loading = false;
					m_popProgress.setMsg("网络请求失败!");
					m_popProgress.dissPopWindow();
					Utils.showMsg(m_Context, "网络请求失败,请检查网络配置");
					break;
				case InitBean.PARSE_JSON_ERROR:
					m_popProgress.setMsg("数据包解析失败!");
					m_popProgress.dissPopWindow();
					Utils.showMsg(m_Context, "网络请求失败,请检查网络配置");
					break;
				case InitBean.RESULT_ERROR:
					m_popProgress.setMsg("数据包返回失败信息!");
					m_popProgress.dissPopWindow();
					Utils.showMsg(m_Context, "网络请求失败,请检查网络配置");
					break;
				case InitBean.BEGIN_OK: // send object to server
					m_popProgress.showPopWindow(m_MessageListView);
					m_popProgress.setMsg("正在开始发送数据");
				break;
				case InitBean.INIT_NET_OK:
					m_popProgress.setMsg("网络请求完成!");
					break;
				case InitBean.PARSE_JSON_OK: 
					// A page from a load started before a sort is dropped.
					if (msg.arg1 != m_Loads) break;
					m_popProgress.setMsg("数据包解析完成!");
					m_Items.addAll((ArrayList<KeyWordItem>) msg.obj);
					m_Adapter.notifyDataSetChanged();
					break;
				// Not posted by the load thread; the adapter also holds this handler. The item
				// joins the shared favourites list only when no entry with its id and attr "FAV"
				// is already there.
				case InitBean.ADD_FAV_OK: //fav 
					m_popProgress.setMsg("已经添加到收藏夹!");
					m_popProgress.dissPopWindow();
					m_Adapter.notifyDataSetChanged();
					Utils.showMsg(m_Context, "已经添加到收藏夹");	
					//维护每此操作更新本地的收藏列表
					KeyWordItem item =  (KeyWordItem) msg.obj;
					InitBean initbean = InitBean.getInstance();
					ArrayList<KeyWordItem> items = initbean.getKeyWrods();
					if (!existKeyWord(items,item)){
						items.add(item);
					}				                    
					break;
				case InitBean.DEL_FAV_OK: //cancel fav 
					m_popProgress.setMsg("已从收藏夹删除!");
					m_popProgress.dissPopWindow();
					m_Adapter.notifyDataSetChanged();
					Utils.showMsg(m_Context, "已从收藏夹删除");
					break;
				case InitBean.QUERY_OK: //refresh end	                   
					// Stale completions are ignored; the current one ends the load and counts its
					// page.
					if (msg.arg1 != m_Loads) break;
					m_Loading = false;
					m_PageIndex++;				 							
					m_popProgress.setMsg("查询数据完成!");
					
					// m_RecordCount is still -1 when no COUNT arrived, so <= 0 covers both that
					// and an empty result; the dialog appears only when a key was given.
					if (m_RecordCount <= 0 && m_Key != null && m_Key.length() >= 1){
						AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
						builder.setTitle("是否返回");
						builder.setMessage("抱歉~没有找到与“"+m_Key+"”相关的酷信，请点击“确定”返回上一层？");
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								switch(which){ 
								case AlertDialog.BUTTON_POSITIVE:// "确定"按钮返回上一层
									dialog.dismiss();									
									finish();
									break;
								default:                    
									break;
								}                     
							}
						});
						builder.setNegativeButton("取消", null);
						builder.create().show();   
					}
					
					// With 3 pages, after the first the index is 1 and 2 > 3 fails, so the footer
					// shows; after the third, 4 > 3 removes it.
					if (m_PageIndex + 1 > m_PageCount){	
						m_MessageListView.removeFooterView(m_loadingLayout);
					}else{
						m_loadingLayout.setVisibility(View.VISIBLE);
					}
					
					m_Adapter.notifyDataSetChanged();

					m_popProgress.dissPopWindow();
					break;		
				default:
					m_popProgress.setMsg("未知问题!");
					m_popProgress.dissPopWindow();
					Utils.showMsg(m_Context, "网络请求失败,请检查网络配置");
					break;
				}  
			}catch(Exception e){
				System.out.println("window leak catched!!!!!!!!!");
			}

		}
	}

	/**
	 * called when system to resume
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only the first resume starts from page 1 and loads it, 200 ms later.
		if (this.m_Status){
			m_PageIndex = 0;//reset the page index
			new Handler().postDelayed(new Runnable() {	
				@Override
				public void run() {		
					loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);
				}
			}, 200);
			this.m_Status = false;
		}
	}

	public void onPause() {
		super.onPause();
		System.out.println("ranking_pause");
	}

	@Override
	protected void onDestroy() {
		m_Items.clear();
		m_Items = null;
		// The progress window is dismissed so it is not left attached to the finished activity.
		m_popProgress.dissPopWindow();
		super.onDestroy();
	}
	
	/**
	 * True only when an entry has the same id and attr "FAV"; a same-id entry with any other attr
	 * does not count. The list is scanned in order, stopping at the first match.
	 */
	private boolean existKeyWord(ArrayList<KeyWordItem> items,KeyWordItem item){
		boolean result = false;
		for (int i=0; i < items.size(); i++){
			KeyWordItem k = items.get(i);
			if (k.getId() == item.getId()){
				if (k.getAttr().equals("FAV"))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
