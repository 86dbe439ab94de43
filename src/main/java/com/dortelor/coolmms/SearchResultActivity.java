/*
 * Shows a paged list of items fetched as JSON from a remote list service, filtered by category or
 * keyword and sortable by time, popularity or random order. onCreate builds the list, footer and
 * sort buttons through setTheme and buildHeader, and the first onResume posts the first
 * loadMessage. loadMessage starts a background thread that requests page m_PageIndex+1, parses it
 * and posts messages tagged with the load number to SearchHandler. SearchHandler, on the main
 * thread, appends the page, advances m_PageIndex and shows or removes the footer. Later pages load
 * when the footer is tapped or selected or the list is scrolled to its end, each gated by
 * m_Loading and m_PageCount.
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
import android.view.KeyEvent;
import android.view.View;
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
import com.dortelor.net.HttpSend;
import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity {
	private ArrayList<KeyWordItem> m_Items;
	private  SearchResultListAdapter m_Adapter;
	private ListView m_MessageListView;
	private LinearLayout m_mainLinearLayout;		
	private Selector m_Selector;

	private TextView m_tvTitle;
	
	private PopProgressWindow m_popProgress;
	private String m_SearchMode="";
	private String m_Uid="";
	private String m_Key="";
	private String m_CatName="";
	
	/**
	 * Number of pages already applied to the list; a request asks for 1-based page m_PageIndex+1.
	 * Only QUERY_OK advances it, and the sort buttons reset it to 0.
	 */
	private int m_PageIndex=0;
	// A load is in flight while m_Loading is set; its messages carry its number, and those of an
	// older load, started before a sort, are dropped.
	private boolean m_Loading=false;
	/**
	 * Each loadMessage call and each sort click raise it, so a sort click leaves the number of the
	 * load in flight behind the current value.
	 */
	private int m_Loads=0;
	/**
	 * Both stay -1 until a COUNT entry is parsed. They are written on the loader thread and read
	 * on the main thread.
	 */
	private int m_RecordCount=-1;
	/**
	 * Ceiling of m_RecordCount / m_PageRecord: 65 records give 2 + 1 = 3 pages, 60 records give
	 * exactly 2, and 0 records give 0.
	 */
	private int m_PageCount=-1;
	private int m_PageRecord=30;//每页显示多少条记录	
	private LinearLayout m_loadingLayout;
	/**
	 * True until the first onResume schedules the initial load, so later resumes do not reload.
	 */
	private boolean m_Status=true;
	private int M_button_seq=1;
	private Context m_Context=this;
	private int m_btnTextSize=14;
	/**
	 * Created during field initialisation on the thread that builds the activity, so the
	 * no-argument Handler binds to that thread's Looper and handleMessage runs on the main thread.
	 */
	private Handler m_Handler=new SearchHandler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);//内置统计

        super.setContentView(R.layout.linear_main);
       		
		m_Selector=new Selector(this);		
		setTheme();	
		
		m_Uid=Utils.getImsi(this);	
		m_popProgress=new PopProgressWindow(this);		
    }

	/**
	 * Reads the intent extras, then builds the list, adapter, footer and top bar buttons and
	 * attaches every listener. Without extras it falls back to mode "cat" with an empty key and
	 * category.
	 */
	private void setTheme() {
		m_tvTitle=(TextView)findViewById(R.id.tvTitle);
		m_tvTitle.setText(" ");
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			m_CatName=bundle.getString("catname");
			m_SearchMode=bundle.getString("mode");
			m_Key=bundle.getString("key");
		}
		else{
			m_CatName="";
			m_SearchMode="cat";
			m_Key="";
		}
		System.out.println("catname=?"+ m_CatName);
		System.out.println("result: mode="+m_SearchMode+" key="+m_Key);
		if(m_CatName!=null&&m_CatName.length()>=1){
			m_tvTitle.setText(" ");
		}else
		{			
			m_tvTitle.setText(" ");
		}		
		m_Items = new ArrayList<KeyWordItem>();//初始化数据集		
		
		//设置m_MessageListView		
		m_mainLinearLayout=(LinearLayout)findViewById(R.id.mainLinearLayout);			
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);//必须使用线性布局参数		 
		m_MessageListView =new ListView(this);	
		// Side padding is 3% of the display width, for example 480 * 0.03 = 14.4, truncated to 14
		// px.
		m_MessageListView.setPadding((int) (InitBean.displayWidth*0.03), 0, (int) (InitBean.displayWidth*0.03), 0);
		m_MessageListView.setId(Utils.getSeq());
		m_mainLinearLayout.addView(m_MessageListView,lp);		
		
		//设置listView中的样式		
		m_Adapter=new SearchResultListAdapter(this,m_Handler, m_Items);//自定义配接器
		// buildHeader creates m_loadingLayout, so it must run before addFooterView, or a null view
		// would be passed.
		buildHeader();
		// The footer is added before setAdapter because ListView on older platform versions
		// rejects footers added after an adapter is set.
		m_MessageListView.addFooterView(m_loadingLayout);
		m_MessageListView.setAdapter(m_Adapter);		
		m_MessageListView.setDivider(null);
		m_MessageListView.setDividerHeight(0);
		
		m_MessageListView.setCacheColorHint(0);		

		//设置onItemClick
		m_MessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			  // The tapped item is handed to ViewDetailActivity in the "ThisItem" extra.
			  KeyWordItem item=(KeyWordItem)m_Adapter.getItem(position);			  			 
			  Intent intent = new Intent();
			  intent.setClass(m_Context, ViewDetailActivity.class);
			  intent.putExtra("ThisItem", item);
			  m_Context.startActivity(intent);
			}});
		
		// Button height is 8% of the display height, for example 800 * 0.08 = 64 px.
		int buttonheight=(int) (InitBean.displayHeight*0.08);
		
		
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.top_panel);
		rl.setPadding((int) (InitBean.displayWidth*0.02), 0, (int) (InitBean.displayWidth*0.02), 0);
		Button ib_Back_son=new Button(this);
		ib_Back_son.setId(Utils.getSeq());
		ib_Back_son.setTextSize(16);
		ib_Back_son.setTextColor(0xff4A4D4A);
		ib_Back_son.setText(" 返回 ");
		ib_Back_son.setPadding(0, 5, 0, 5);
		ib_Back_son.setMinHeight(buttonheight);
		ib_Back_son.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back_son.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back, R.drawable.button_back_pressed ,R.drawable.button_back_pressed));
		RelativeLayout.LayoutParams rlp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back_son,rlp1);
		
		final Button ib_center_son2=new Button(this);
		// Each button gets an id from Utils.getSeq() because the relative rules below refer to the
		// centre button by id.
		ib_center_son2.setId(Utils.getSeq());
		ib_center_son2.setText("人气");
		ib_center_son2.setPadding(0, 5, 0, 5);
		ib_center_son2.setTextSize(m_btnTextSize);
		ib_center_son2.setTextColor(0xff000000);
		// A button drawn with the pressed drawable for all states marks the active sort. The time
		// button starts in that state, matching the initial "cat" mode.
		ib_center_son2.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed));
		RelativeLayout.LayoutParams rlp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlp2.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_center_son2,rlp2);
		// In "search" mode all three sort buttons are hidden, so the mode set from the extras is
		// never replaced.
		if(m_SearchMode.equals("search"))
			ib_center_son2.setVisibility(View.GONE);
		
		final Button ib_left_son1=new Button(this);
		ib_left_son1.setId(Utils.getSeq());
		ib_left_son1.setText(" 时间");
		ib_left_son1.setTextSize(m_btnTextSize);
		ib_left_son1.setTextColor(0xff000000);
		ib_left_son1.setPadding(0, 5, 0, 5);
		ib_left_son1.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort_pressed, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed)); 
		RelativeLayout.LayoutParams rlp3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// "时间" (time) sits left of the centre button and "随机" (random) sits right of it, both
		// anchored by the centre button's id.
		rlp3.addRule(RelativeLayout.LEFT_OF,ib_center_son2.getId());
		rlp3.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_left_son1,rlp3);
		if(m_SearchMode.equals("search"))
			ib_left_son1.setVisibility(View.GONE);
		
		final Button ib_right_son3=new Button(this);
		ib_right_son3.setId(Utils.getSeq());
		ib_right_son3.setText("随机 ");
		ib_right_son3.setPadding(0, 5, 0, 5);
		ib_right_son3.setTextSize(m_btnTextSize);
		ib_right_son3.setTextColor(0xff000000);
		ib_right_son3.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed));
		RelativeLayout.LayoutParams rlp4=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp4.addRule(RelativeLayout.RIGHT_OF,ib_center_son2.getId());
		rlp4.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_right_son3,rlp4);
		if(m_SearchMode.equals("search"))
			ib_right_son3.setVisibility(View.GONE);
				
		ib_left_son1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The list is emptied and redrawn at once, and a page still loading is dropped. The
				// mode switch, the reset to page 0 and the reload run 200 ms later on the main thread.
				m_Items.clear();
				m_Adapter.notifyDataSetChanged();
				m_Loads++;
				final Handler handler=new Handler();
				Runnable runner=new Runnable()
				{
					public void run() {
						// Only the time button keeps the all-pressed drawable, and the mode
						// becomes "cat".
						ib_center_son2.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed));
						ib_left_son1.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort_pressed, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed));
						ib_right_son3.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed));
						m_SearchMode="cat";
						m_MessageListView.setSelection(0);
						m_PageIndex=0;						
						// The load dropped by m_Loads++ never clears m_Loading, because its
						// QUERY_OK is ignored. Without this reset, loadMessage would return at
						// once.
						m_Loading=false;
						System.out.println("m_SearchMode is:"+m_SearchMode+"m_Items"+String.valueOf(m_Items)+"m_Uid"+ m_Uid+ "m_Key"+m_Key);
						loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);
					}
				};
				handler.postDelayed(runner, 200);				
			}
		});
		// Same steps as the time button, but this one marks itself active and selects mode
		// "catbyhot".
		ib_center_son2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				m_Items.clear();
				m_Adapter.notifyDataSetChanged();
				m_Loads++;
				final Handler handler=new Handler();
				Runnable runner=new Runnable()
				{
					public void run() {
						ib_left_son1.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed));
						ib_center_son2.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort_pressed, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed));
						ib_right_son3.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed));
						m_SearchMode="catbyhot";
						m_MessageListView.setSelection(0);
						m_PageIndex=0;						
						m_Loading=false;
						System.out.println("m_SearchMode is:"+m_SearchMode+"m_Items"+String.valueOf(m_Items)+"m_Uid"+ m_Uid+ "m_Key"+m_Key);
						loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);
					}
				};
				handler.postDelayed(runner, 200);				
			}
		});
		// Same steps again, selecting mode "catbyrnd".
		ib_right_son3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				m_Items.clear();
				m_Adapter.notifyDataSetChanged();
				m_Loads++;
				final Handler handler=new Handler();
				Runnable runner=new Runnable()
				{
					public void run() {
						ib_left_son1.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed));						
						ib_right_son3.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort_pressed, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed));
						ib_center_son2.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_sort, R.drawable.ico_sort_pressed ,R.drawable.ico_sort_pressed));
						m_SearchMode="catbyrnd";
						m_MessageListView.setSelection(0);
						m_PageIndex=0;						
						m_Loading=false;
						System.out.println("m_SearchMode is:"+m_SearchMode+"m_Items"+String.valueOf(m_Items)+"m_Uid"+ m_Uid+ "m_Key"+m_Key);
						loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);
					}
				};
				handler.postDelayed(runner, 200);				
			}
		});
		//when scroll reaches the bottom, automatically load more data
		m_MessageListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			// Set while the last visible row, including the footer, is the last row of the list.
			private boolean isRefreshFoot=false;
			public void   onScrollStateChanged(AbsListView view, int scrollState){			 
				if(isRefreshFoot&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// A load starts only when scrolling stops at the bottom, not on every scroll
					// event.
					loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);	
					// m_PageIndex has not advanced yet, so this checks whether the page just
					// requested is the last one. With 3 pages and m_PageIndex 2, page 3 is
					// requested and 3 >= 3 removes the footer.
					if(m_PageIndex+1>=m_PageCount ){
						m_MessageListView.removeFooterView(m_loadingLayout);
					}
				}
			}			
			public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount){
				if (firstVisibleItem+visibleItemCount==totalItemCount){
					isRefreshFoot=true;
				}else  isRefreshFoot=false;			  		 
			}			
		});
		
		m_MessageListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// Handles the footer becoming selected by keys or trackball rather than by touch.
				if (m_loadingLayout == view) {					
					loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);	
					if(m_PageIndex+1>=m_PageCount ){
						m_MessageListView.removeFooterView(m_loadingLayout);
					}
					// Moves the selection back to the row above the footer, so holding the key
					// does not leave the footer selected.
					m_MessageListView.setSelection(position-1);
				}				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {			
				
			}
        });	
	}
	
	/**
	 * Builds the load-more footer row (a spinner beside the text "点击展开更多", "tap to show more") and
	 * stores it in m_loadingLayout. Despite its name, it is used only as the list footer.
	 */
	public void buildHeader() {
		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.HORIZONTAL);

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		header.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));

		TextView tv = new TextView(this);
		tv.setText("点击展开更多....");
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(100, 10, 0, 20);
		tv.setTextSize(15);
		header.addView(tv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
		));

		header.setGravity(Gravity.CENTER);
		m_loadingLayout= new LinearLayout(this);
		m_loadingLayout.addView(header, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));
		m_loadingLayout.setGravity(Gravity.CENTER);
		m_loadingLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap loads the next page and, by the same check as the scroll listener, removes
				// the footer when that request is for the last page.
				loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);	
				if(m_PageIndex+1>=m_PageCount ){
					m_MessageListView.removeFooterView(m_loadingLayout);
				}
			}
		});
		// The footer stays hidden until the first page completes. Handler case QUERY_OK makes it
		// visible while more pages remain.
		m_loadingLayout.setVisibility(View.GONE);
	}
	
	//加载消息
	private void loadMessage(final ArrayList<KeyWordItem> items,final String uid,final String key,final String mode)
	 {
		// m_PageCount stays -1 until a COUNT entry arrives, so the first request always goes out.
		// After that, loading stops once the next 1-based page would pass the last page.
		// A load posted before the screen closed finds its list released, and nothing starts
		// while another load is in flight.
		if(items==null||m_Loading||m_PageCount>-1&&(m_PageIndex+1)>m_PageCount)return;
		m_Loading=true;
		// This load's number, captured before the thread starts, tags its PARSE_JSON_OK, QUERY_OK
		// and INIT_NET_ERROR messages.
		final int load=++m_Loads;
		// A list that starts again from page 0 gets back a footer that its last page removed.
		if(m_PageIndex==0&&m_MessageListView.getFooterViewsCount()==0)m_MessageListView.addFooterView(m_loadingLayout);
		// The progress popup is anchored on the list and stays open until a result, error or
		// QUERY_OK message closes it.
		m_popProgress.showPopWindow(m_MessageListView);
		m_popProgress.setMsg("正在查询数据");
		// Its fields shadow the activity fields of the same name and hold the values passed to
		// loadMessage. The page number, m_PageRecord and the page counters are still the
		// activity's own fields.
		class LoadMessageThread extends Thread
		{   
			private String m_Uid="";
			private String m_Key="";
			private String m_SearchMode="";
			ArrayList<KeyWordItem> m_Items;
			public LoadMessageThread(ArrayList<KeyWordItem> items,String uid,String key,String mode)
			{
				m_Items=items;
				m_Uid=uid;
				m_Key=key;				
				m_SearchMode=mode;
			}
			@Override
			public void run(){	
				loadSearResult();
			}

			private void loadSearResult() {
				Message m;
				String keyWords;
				try {
					// The key is URL-encoded as GBK. If the platform lacks GBK, the raw key goes
					// into the URL.
					keyWords = URLEncoder.encode(m_Key, "GBK");
				} catch (UnsupportedEncodingException e2) {
					keyWords = m_Key;
				}
				
				 // m_PageIndex is read when the thread runs. It does not change meanwhile, because
				 // only QUERY_OK or a sort reset changes it, and both wait for this load's end.
				 String url="http://wap.service.example/kx/app/list_topic.jsp?uid="+m_Uid+"&key="+keyWords+"&mode="+m_SearchMode+"&p="+(m_PageIndex+1);
				
				 int request_count=0;
				 HttpSend hc=new HttpSend();
				 String jsondata="";				
				 // Up to four attempts: the count reaches 1, 2, 3 and 4, and at 4 the test 4 <= 3
				 // fails even if the reply is still empty.
				 do {			  			     
					 jsondata=hc.connectURL("GBK", url,"", "application/x-www-form-urlencoded", "en-US", false);
					 System.out.println(url);
				     request_count++;
				 }
		         while(request_count<=3&&(jsondata==null||jsondata.equals("")));				
				
				 if(jsondata!=null&&!jsondata.equals("")){
					 // INIT_NET_OK carries no load number, so it updates the popup text even for a
					 // dropped load.
					 m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
					m_Handler.sendMessage(m);												
					try {
						JSONObject jo=new JSONObject(jsondata); 
						// Each DATA entry is tested for MESSAGE, then COUNT, then RESULT, so an
						// entry holding several of these keys is read for the first one only.
						JSONArray  ja=jo.getJSONArray("DATA");						
						ArrayList<KeyWordItem> page=new ArrayList<KeyWordItem>();
						for(int i=0;i<ja.length();i++){
							JSONObject jresult=ja.getJSONObject(i);
							if(jresult.has("MESSAGE")){								
								JSONArray jmessage=jresult.getJSONArray("MESSAGE");			
								// The parsed items go into a page of their own, which PARSE_JSON_OK appends
								// to the shown list on the UI thread. The sort buttons clear the
								// list before reloading from page 0.
								parseKeyWord(jmessage,page);
							}	
							else
							if(jresult.has("COUNT")){								
								// A COUNT entry overwrites the activity's page counters directly
								// from this thread.
								m_RecordCount=jresult.getInt("COUNT");
								// For example, COUNT 65 gives 65 / 30 = 2 plus 1 for the remainder
								// of 5, so 3 pages.
								m_PageCount=m_RecordCount/m_PageRecord+(m_RecordCount%m_PageRecord>0?1:0);
							}
							else
							if(jresult.has("RESULT")){	
									int result=jresult.getInt("RESULT");
									if(result!=0)
									{
										// A non-zero RESULT only reports an error. The loop goes
										// on, so MESSAGE items in the same response are still
										// delivered.
										m= m_Handler.obtainMessage(InitBean.RESULT_ERROR);
										m_Handler.sendMessage(m);
									}
							}							
						}
						// Reached only if the whole DATA array parsed. A JSONException skips this,
						// so none of that response's items are appended, even those parsed before
						// the failure.
						m= m_Handler.obtainMessage(InitBean.PARSE_JSON_OK,load,0,page);
						m_Handler.sendMessage(m);
					} 
					catch (JSONException e1) {
						m= m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
						m_Handler.sendMessage(m);				
					}
					// QUERY_OK is sent after the try/catch, so it follows a parse failure or a non-zero
					// RESULT as well as a successful parse.
					m = m_Handler.obtainMessage(InitBean.QUERY_OK,load,0);
					m_Handler.sendMessage(m);
				 }
				 else{
					 // No QUERY_OK follows, so m_PageIndex stays put and the next trigger asks for
					 // the same page again.
					 m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR,load,0);
					 m_Handler.sendMessage(m);
				 }
					
			}
			/**
			 * Converts each MESSAGE element into a KeyWordItem appended to keywords. A missing or
			 * mistyped field throws JSONException, which aborts the whole response in
			 * loadSearResult. ISFAV equal to 1 becomes true; any other number becomes false.
			 */
			private int parseKeyWord(JSONArray  jmessage,	ArrayList<KeyWordItem> keywords) throws JSONException{
				KeyWordItem kitem;	
				int result=0;
				for(int i=0;i<jmessage.length();i++){
					JSONObject jitem=(JSONObject) jmessage.get(i);
					kitem=new KeyWordItem();
					kitem.setId(jitem.getInt("ID"));
					kitem.setTypeId(jitem.getString("CATID"));
					kitem.setStrType(jitem.getString("CAT"));
					kitem.setAttr(jitem.getString("TYPE"));
					kitem.setTitle(jitem.getString("TITLE"));
					kitem.setKeyWord(jitem.getString("DETAIL"));
					kitem.setFwCount(jitem.getInt("FWCOUNT"));
					kitem.setThumbnail(jitem.getString("THUMBNAIL"));					
					kitem.setIsFav((jitem.getInt("ISFAV")==1)?true:false);					
					keywords.add(kitem);
				}
				return result;
			}	
		
			
		}
		// The thread is started without keeping a reference, so it cannot be stopped; a late
		// result is gated by the load number and the null list check.
		LoadMessageThread lmt=new LoadMessageThread(items,uid,key,mode);
		lmt.start();
		
	}
    
	 public boolean onKeyDown(int keyCode, KeyEvent event)  
	  {
		 boolean result=false; 
	     // The first Back press finishes the activity; repeats of a held key and all other keys go
	     // to the default handling.
	     if (keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0)  
	     {   
	    	 finish();
	    	 result=true;          
	     }  
	     else 
	     {  
		  result=super.onKeyDown(keyCode, event);
	     }  
	     return result;  
	  }
	 
	 /**
	  * Pairs with MobclickAgent.onPause. On the first resume only, the initial page load is posted
	  * to run 200 ms later on the main thread.
	  */
	 public void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
			if(m_Status){
				final Handler handler=new Handler();
				Runnable runner=new Runnable()
				{
					public void run() {
						loadMessage(m_Items,m_Uid,m_Key,m_SearchMode);
					}
				};
				handler.postDelayed(runner, 200);
				m_Status=false;
			}
	}
	 
	 public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
	}
	 @Override
		protected void onDestroy() {			
			// m_Items becomes null so that a load posted later returns at loadMessage's null
			// check. The popup is dismissed before the activity's window goes away.
			m_Items.clear();
			m_Items=null;
			m_popProgress.dissPopWindow();
			super.onDestroy();
	}
	
	 /**
	  * Receives the loader thread's messages and those the adapter posts through the handler
	  * passed to it. Any exception while handling a message is caught, printed as a line and
	  * otherwise ignored.
	  */
	 private class SearchHandler extends Handler
	 {
		@Override
		public void handleMessage(Message msg)
		{
			try{
				switch(msg.what)
				{

				// This message carries no load number, and m_Loading stays set until the QUERY_OK
				// sent right after it.
				case InitBean.PARSE_JSON_ERROR:
                    m_popProgress.setMsg("数据包解析失败!");			    
			    	m_popProgress.dissPopWindow();
			    	Utils.showMsg(m_Context, "网络请求失败,请检查网络配置");
				break;
				// May be followed by PARSE_JSON_OK for the same response, which still appends its
				// items.
				case InitBean.RESULT_ERROR:
                    m_popProgress.setMsg("数据包返回失败信息!");           	    
			    	m_popProgress.dissPopWindow();
			    	Utils.showMsg(m_Context, "网络请求失败,请检查网络配置");
				break;
				case InitBean.INIT_NET_ERROR:
					// Only the current load's failure clears m_Loading, so a failure of a load
					// dropped by a sort cannot unlock a newer one.
					if(msg.arg1==m_Loads)m_Loading=false;
                    m_popProgress.setMsg("网络请求失败!");            	    
				    m_popProgress.dissPopWindow();
				    Utils.showMsg(m_Context, "网络请求失败,请检查网络配置");
				break;
				case InitBean.BEGIN_OK:
					m_popProgress.showPopWindow(m_MessageListView);
                    m_popProgress.setMsg("正在开始发送数据");
				break;		
				case InitBean.INIT_NET_OK:
                  m_popProgress.setMsg("网络请求完成!");
				  break;
				
				// Messages from one thread arrive in order, so a load's PARSE_JSON_OK has already
				// appended its page when its QUERY_OK advances m_PageIndex.
				case InitBean.QUERY_OK://查询完成
					if(msg.arg1!=m_Loads)break;
					m_Loading=false;
					m_PageIndex++;
                    m_popProgress.setMsg("查询数据完成!");			   			   
			    	m_Adapter.notifyDataSetChanged();
			    	// The dialog shows when a keyword search reports 0 records, or when no COUNT
			    	// entry arrived so m_RecordCount is still -1.
			    	if(m_RecordCount<=0&&m_Key!=null&&m_Key.length()>=1){			    		
			    	     AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
			    	     builder.setTitle("是否返回");
			    	     builder.setMessage("抱歉~没有找到与“"+m_Key+"”相关的酷信，请点击“确定”返回上一层？");
			    	     builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch(which)
				                {
			                	// BUTTON1 has the same value as BUTTON_POSITIVE, so confirming
			                	// closes the dialog and finishes the activity.
			                	case DialogInterface.BUTTON1:
		                	      dialog.dismiss();			                	     		                	     
		                	      finish();
		                	      break;
				                default:
				                  break;
				                }
							}});
			    	     builder.setNegativeButton("取消", null);
			    	     builder.create().show();
			    	}
					// With m_PageIndex now advanced: for 3 pages, after page 1 the check is 2 > 3,
					// so the footer shows; after page 3 it is 4 > 3, so the footer goes. A count
					// of -1 removes it after any page.
					if(m_PageIndex+1>m_PageCount ){
						m_MessageListView.removeFooterView(m_loadingLayout);
					}
					else{
						m_loadingLayout.setVisibility(View.VISIBLE);
					}
					m_Adapter.notifyDataSetChanged();
					m_popProgress.dissPopWindow();
				break;
				case InitBean.PARSE_JSON_OK://解析完成
					if(msg.arg1!=m_Loads)break;
                  m_popProgress.setMsg("数据包解析完成!");			   			   
			    	
			    	// msg.obj is the page list built by the loader thread for this load.
			    	m_Items.addAll((ArrayList<KeyWordItem>)msg.obj);
			    	m_Adapter.notifyDataSetChanged();
				break;
					
				// The item in msg.obj is also added to the shared InitBean keyword list, unless
				// existKeyWord finds it there already.
				case InitBean.ADD_FAV_OK://返回添加到收藏夹
		            m_popProgress.setMsg("已经添加到收藏夹!");			    
			    	m_popProgress.dissPopWindow();
			    	m_Adapter.notifyDataSetChanged();
			    	Utils.showMsg(m_Context, "已经添加到收藏夹");
			        final KeyWordItem item=(KeyWordItem)msg.obj;
			        InitBean initbean=InitBean.getInstance();
			        ArrayList<KeyWordItem> items= initbean.getKeyWrods();
			        if(!existKeyWord(items,item)){
			        	items.add(item);
			        }
				break;
				case InitBean.DEL_FAV_OK://返回删除收藏夹
		            m_popProgress.setMsg("已从收藏夹删除!");	    
			    	m_popProgress.dissPopWindow();
			    	m_Adapter.notifyDataSetChanged();
			    	Utils.showMsg(m_Context, "已从收藏夹删除");
				break;
				// Any other message code closes the popup and shows the generic network error
				// text.
				default:					 
				    m_popProgress.setMsg("未知问题!");
				    m_popProgress.dissPopWindow();
				    Utils.showMsg(m_Context, "网络请求失败,请检查网络配置");
				break;
			 }
			}
			catch(Exception e){
				System.out.println("window leak catched!!!!!!!!!");
			}		 
		}
	 }
	 
	 /**
	  * Linear scan that returns true only for an entry with the same id whose attr equals "FAV".
	  * An empty list gives false.
	  */
	 private boolean existKeyWord(ArrayList<KeyWordItem> items,KeyWordItem item)
	 {
		 boolean result=false;
		 KeyWordItem k;
		 for(int i=0;i<items.size();i++){
			 k=items.get(i);
			 if(k.getId()==item.getId()&&k.getAttr().equals("FAV")){
				 result=true;
				 break;
			 }
		 }
		 return result;
	 }
}
