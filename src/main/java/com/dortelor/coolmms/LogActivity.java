/*
 * Shows a paged log of sent records fetched from a remote server, with three tab buttons that pick
 * a status filter and a top-right button that asks the server to clear the log. Each load runs on
 * a worker thread that fetches one page, parses the JSON into a fresh list and posts it, tagged
 * with a load number, to SearchLogHandler on the UI thread. That handler appends the page,
 * advances m_PageIndex and shows or removes the "load more" footer. The clear request is a second
 * worker thread that reports through the same handler, and the shared popup progress window
 * reflects every step of both.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.ContactsBean;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.LogItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;
import com.dortelor.net.HttpSend;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogActivity extends Activity{
	/**
	 * Backs the adapter and is changed only on the UI thread, through the handler or the click
	 * listeners; onDestroy sets it to null, which loadMessage checks before starting.
	 */
	private ArrayList<LogItem> m_Items =null;
	private LogListAdapter m_Adapter;
	private PopProgressWindow m_popProgress;
	private String m_Uid="";
	/**
	 * Number of pages already appended; the next request asks the server for page m_PageIndex+1.
	 */
	private int m_PageIndex=0;
	// A load is in flight while m_Loading is set; its messages carry its number, and those of an
	// older load, started before a tab switch, are dropped.
	private boolean m_Loading=false;
	/**
	 * Counter of started loads; each worker posts its value in arg1 so the handler can tell the
	 * current load from an abandoned one.
	 */
	private int m_Loads=0;
	/**
	 * Both stay -1 until a response carries COUNT; loadMessage treats a page count of -1 as
	 * unknown and lets the request through.
	 */
	private int m_RecordCount=-1;
	private int m_PageCount=-1;
	/**
	 * Page size used only to turn the server's COUNT into m_PageCount.
	 */
	private int m_PageRecord=30;
	/**
	 * True until the first onResume, so the automatic initial load runs once per activity
	 * instance.
	 */
	private boolean m_Status=true;
	private TextView m_tvTitle;
	private LinearLayout m_loadingLayout;
	private Context m_Context=this;
	private LinearLayout m_mainLinearLayout;
	private Selector m_Selector;
	private String m_Mobile=null;
	/**
	 * Built in a field initializer while the activity is created on the main thread, so
	 * handleMessage runs on the UI thread and may touch views and m_Items.
	 */
	private Handler m_Handler=new SearchLogHandler();
	private int m_btnTextSize=16;
	private ListView m_MessageListView;
	/**
	 * Status filter sent as mmstatus; it starts with the same value the left tab sets, and the
	 * left tab is also the one first drawn with its pressed background.
	 */
	private String m_Mmstatus="100";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		m_Selector = new Selector(this);
		m_Mobile=Utils.getIniString(this,"Mobile");
		m_Uid=Utils.getImsi(this);
		m_popProgress=new PopProgressWindow(this);
		setTheme();
	}
	/**
	 * Builds the list with its footer and the top bar buttons, and wires the tab, clear, scroll
	 * and selection listeners; it must run after setContentView because it looks up views by id.
	 */
	private void setTheme(){
		m_tvTitle=(TextView)findViewById(R.id.tvTitle);
		m_tvTitle.setText("");
		m_Items = new ArrayList<LogItem>();
        m_mainLinearLayout=(LinearLayout)findViewById(R.id.mainLinearLayout);
        
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT );
        m_MessageListView= new ListView(this);
        m_MessageListView.setId(Utils.getSeq());
        m_MessageListView.setDivider(null);
        m_MessageListView.setDividerHeight(0);
        // A cache colour hint of 0 (transparent) keeps the list from painting a solid colour
        // behind rows while it scrolls.
        m_MessageListView.setCacheColorHint(0);
      
        m_mainLinearLayout.addView(m_MessageListView,lp);
        m_Adapter = new LogListAdapter(this,m_Items);
        
        this.buildHeader();
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView once an adapter is set; buildHeader must run first so m_loadingLayout is
        // not null.
        m_MessageListView.addFooterView(m_loadingLayout);
        m_MessageListView.setAdapter(m_Adapter);
		// Button height is 8% of the display height, so a display 800 pixels tall gives 64-pixel
		// buttons; side padding is 2% of the width.
		int buttonheight = (int) (InitBean.displayHeight * 0.08);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		rl.setPadding((int) (InitBean.displayWidth * 0.02), 0,
				(int) (InitBean.displayWidth * 0.02), 0);
		/* 返回按钮 */
		Button ib_Back = new Button(this);
		ib_Back.setId(Utils.getSeq());
		
		ib_Back.setTextSize(16);
		ib_Back.setTextColor(0xff4A4D4A);
		ib_Back.setText("返回");
		ib_Back.setMinHeight(buttonheight);
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_back, R.drawable.button_back_pressed,
				R.drawable.button_back_focused));
		ib_Back.setPadding(10, 0, 0, 0);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);
		
		//dynamic title bar
		Button ib_center2 = new Button(this);
		ib_center2.setId(Utils.getSeq());
		ib_center2.setPadding(0,0,0,0);
		ib_center2.setText("未成功");
		ib_center2.setTextSize(m_btnTextSize);
		ib_center2.setTextColor(Color.BLACK);
		ib_center2.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.ico_mid2, R.drawable.ico_mid_pressed,
				R.drawable.ico_mid_pressed));
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_center2, rlp1);
		
		Button ib_left1 = new Button(this);
		ib_left1.setId(Utils.getSeq());
		ib_left1.setPadding(0,0,0,0);
		ib_left1.setText("成功");
		ib_left1.setTextSize(m_btnTextSize);
		ib_left1.setTextColor(Color.BLACK);
		ib_left1.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.ico_left_pressed, R.drawable.ico_left_pressed,
				R.drawable.ico_left_pressed));
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT,
	    		RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.LEFT_OF, ib_center2.getId());
	    rlp2.addRule(RelativeLayout.CENTER_VERTICAL);
	    rl.addView(ib_left1, rlp2);
		
		
		Button ib_right3 = new Button(this);
		ib_right3.setId(Utils.getSeq());
		ib_right3.setPadding(0,0,0,0);
		ib_right3.setText("全部");
		ib_right3.setTextSize(m_btnTextSize);
		ib_right3.setTextColor(Color.BLACK);
		ib_right3.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.ico_right, R.drawable.ico_right_pressed,
				R.drawable.ico_right_pressed));
		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT,
	    		RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp3.addRule(RelativeLayout.RIGHT_OF, ib_center2.getId());
	    rlp3.addRule(RelativeLayout.CENTER_VERTICAL);
	    rl.addView(ib_right3, rlp3);
	    // show all records
	    ib_right3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("selectAll pressed!!");
				// Resetting the index and page count to their starting values lets loadMessage
				// pass its gate and request page 1 of the new filter.
				m_PageIndex=0;
				m_PageCount=-1;
				// Clearing the flag lets the new load start even while an older one is still in
				// flight; the higher m_Loads number then makes the handler ignore the older load's
				// results.
				m_Loading=false;
				m_Items.clear();
				m_Adapter.notifyDataSetChanged();
				// An empty filter is sent as "mmstatus=" with no value.
				m_Mmstatus="";
				loadMessage(m_Items,m_Uid,m_Mobile,m_Mmstatus);
				// Only the tab just chosen gets its pressed drawable in all three states, which
				// marks it as selected; the other two go back to their normal drawables.
				ib_left1.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_left,
		  				R.drawable.ico_left_pressed, R.drawable.ico_left_pressed));
				ib_right3.setBackgroundDrawable(m_Selector.setBackground( R.drawable.ico_right_pressed,
		  				R.drawable.ico_right_pressed, R.drawable.ico_right_pressed));
				ib_center2.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_mid1,
		  				R.drawable.ico_mid_pressed, R.drawable.ico_mid_pressed));
			}});
		// show failed records
		ib_center2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("selectAll pressed!!");
				m_PageIndex=0;
				m_PageCount=-1;
				m_Loading=false;
				m_Items.clear();
				m_Adapter.notifyDataSetChanged();
				m_Mmstatus="999";
				loadMessage(m_Items,m_Uid,m_Mobile,m_Mmstatus);
				ib_left1.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_left,
		  				R.drawable.ico_left_pressed, R.drawable.ico_left_pressed));
				ib_center2.setBackgroundDrawable(m_Selector.setBackground( R.drawable.ico_mid_pressed,
		  				R.drawable.ico_mid_pressed, R.drawable.ico_mid_pressed));
				ib_right3.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_right,
		  				R.drawable.ico_right_pressed, R.drawable.ico_right_pressed));
				
			}});
		// show successful records
		ib_left1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("selectAll pressed!!");
				m_PageIndex=0;
				m_PageCount=-1;
				m_Loading=false;
				m_Items.clear();
				m_Adapter.notifyDataSetChanged();
				m_Mmstatus="100";
				loadMessage(m_Items,m_Uid,m_Mobile,m_Mmstatus);
				ib_center2.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_mid2,
		  				R.drawable.ico_mid_pressed, R.drawable.ico_mid_pressed));
				ib_left1.setBackgroundDrawable(m_Selector.setBackground( R.drawable.ico_left_pressed,
		  				R.drawable.ico_left_pressed, R.drawable.ico_left_pressed));
				ib_right3.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_right,
		  				R.drawable.ico_right_pressed, R.drawable.ico_right_pressed));
			}});
		/* 清除按钮 */
		Button ib_Send = new Button(this);
		ib_Send.setId(Utils.getSeq());
		ib_Send.setText("清除");
		ib_Send.setTextSize(m_btnTextSize);
		ib_Send.setMinHeight(buttonheight);
		ib_Send.setTextColor(0xff4A4D4A);
		ib_Send.setPadding(0, 10, 8, 0);
		ib_Send.setBackgroundDrawable(m_Selector
				.setBackground(R.drawable.button_top_right,
						R.drawable.button_top_right_pressed,
						R.drawable.button_top_right_pressed));
		RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp4.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Send, rlp4);
		ib_Send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("cutlog pressed!!");
				m_popProgress.showPopWindow(v);
				sendSetting(v.getContext(),m_Handler);
			}
		});

        // load the next page when scrolled to the bottom
        m_MessageListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			// True while the last row, counting the footer, is on screen; onScrollStateChanged
			// reads it when scrolling stops.
			private boolean isRefreshFoot = false;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so with 30 rows and the footer (31 items),
				// showing items 20 to 30 gives 20 + 11 = 31 and sets the flag.
				if((firstVisibleItem+visibleItemCount)==totalItemCount){
					isRefreshFoot = true;
				}else{
					isRefreshFoot = false;
				}
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll state of 0 is SCROLL_STATE_IDLE, so a page is requested only once the
                // list comes to rest at the bottom.
                if(isRefreshFoot==true && scrollState == 0){
                	loadMessage(m_Items,m_Uid,m_Mobile,m_Mmstatus);
                    // This runs right after the load has started, against the index of pages
                    // already shown; the handler makes the final footer decision when QUERY_OK
                    // arrives.
                    if((m_PageIndex+1)>=m_PageCount){
                    	m_MessageListView.removeFooterView(m_loadingLayout);
                    }
                    
                }
            }
        });
        
		
        m_MessageListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View v,int position, long id) {
				// Handles the footer being reached with the keypad or trackball, where no click or
				// scroll event fires.
				if(m_loadingLayout==v){
					loadMessage(m_Items,m_Uid,m_Mobile,m_Mmstatus);
					if((m_PageIndex+1)>=m_PageCount){
						m_MessageListView.removeFooterView(m_loadingLayout);
                    }
					// Moves the selection back onto the last real row so the footer does not stay
					// selected while the next page loads.
					m_MessageListView.setSelection(position-1);
				}
				
            }
            public void onNothingSelected(AdapterView<?> arg0) {  
            }
            
        });
	}
	/** builds the "load more" footer view **/
	public void buildHeader(){
		// The progress bar and text sit in an inner row, which is centred inside the outer footer
		// layout.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(this);
		textView.setText("点击展开更多....");
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(100, 10, 0, 20);
		textView.setTextSize(15);
		layout.addView(textView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);
		m_loadingLayout=new LinearLayout(this);
		m_loadingLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		m_loadingLayout.setGravity(Gravity.CENTER);
		m_loadingLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				loadMessage(m_Items,m_Uid,m_Mobile,m_Mmstatus);
				if((m_PageIndex+1)>=m_PageCount){
					m_MessageListView.removeFooterView(m_loadingLayout);
                }
				
            }
        });
		// Hidden until QUERY_OK finds more pages to fetch, so an empty list does not offer to load
		// more.
		m_loadingLayout.setVisibility(View.GONE);
    }
	/**
	 * Starts at most one page load at a time; the request and parsing run on a worker thread, and
	 * every result goes back through m_Handler tagged with this load's number.
	 */
	private void loadMessage(final ArrayList<LogItem> ary,final String uid,final String mobile,final String mmstatus) {
		// A load posted before the screen closed finds its list released.
		if(ary!=null&&!m_Loading&&(m_PageCount<=-1||(m_PageIndex+1)<=m_PageCount)){
			m_Loading=true;
			// Captured before the thread starts, so the worker's messages carry the number of the
			// load that created it, even if a tab switch starts a newer one.
			final int load=++m_Loads;
			// A list that starts again from page 0 gets back a footer that its last page removed.
			if(m_PageIndex==0&&m_MessageListView.getFooterViewsCount()==0)m_MessageListView.addFooterView(m_loadingLayout);
			// The popup is anchored to the list view, which is attached to the window by the time
			// any listener or the delayed onResume post calls this method.
			m_popProgress.showPopWindow(m_MessageListView);
			m_popProgress.setMsg("正在查询数据");
			// Each instance fetches one page and leaves m_Items untouched; it reads the activity's
			// m_PageIndex and m_Handler, but m_Items, m_Uid and m_Mobile here are its own copies.
			class LoadMessageThread extends Thread { 					
				private String m_Uid="";
				private String m_Mobile="";
				private String m_mmstatus="";
				ArrayList<LogItem> m_Items;
			    public LoadMessageThread(ArrayList<LogItem> items,String uid,String mobile,String mmstatus) {
			    	m_Items=items;
			    	m_Uid=uid;
			    	m_Mobile=mobile;
			    	m_mmstatus=mmstatus;
			    	
			    }
			    public void run(){
			    	loadSearResult();
			    } 	    
			    private void loadSearResult(){
			    	// The page number is read from m_PageIndex when the thread runs, so it is the
			    	// next page after those already appended.
			    	String url="http://wap.gd.10086.cn/kx/app/mate.jsp?mobile="+Uri.encode(m_Mobile)+"&uid="+m_Uid+"&mmstatus="+m_mmstatus+"&p="+(m_PageIndex+1);
			    	int i=0;
			    	System.out.println(url);
			    	HttpSend hc = new HttpSend();
			    	String s;
			    	// Tries up to six times: i is 1 after the first call, and the loop repeats
			    	// while i is at most 5 and the reply is null or empty, so it stops after the
			    	// call that makes i 6.
			    	do{
						s = hc.connectURL("GBK",url,"","application/x-www-form-urlencoded", "en-US", false);
						System.out.println("url:"+url);
						i++;
				    }while((i<=5)&&(s==null||s.equals("")));
				    Message m;
				    if(s!=null&&!s.equals("")){
				    	// Sent before parsing, so the popup text changes even when parsing fails
				    	// afterwards.
				    	m=m_Handler.obtainMessage(InitBean.INIT_NET_OK);		        		
		        		m_Handler.sendMessage(m);
		        		JSONArray root;
		        		JSONArray json_array;
		        		JSONObject json_obj;
		        		try {
							json_obj = new JSONObject(s);
							root=json_obj.getJSONArray("DATA");
							// Rows go into a fresh list, handed over as msg.obj, so m_Items is
							// changed only on the UI thread.
							ArrayList<LogItem> page=new ArrayList<LogItem>();
							for(i=0;i<root.length();i++){
								json_obj=root.getJSONObject(i);
								if(json_obj.has("MATE")){
									json_array = json_obj.getJSONArray("MATE");
									parseKeyWord(json_array,page);
				                }else if(json_obj.has("COUNT")){
				                	m_RecordCount=json_obj.getInt("COUNT");
				                	// Rounds up: COUNT 61 with 30 per page gives 61/30 = 2 plus 1
				                	// for the remainder of 1, so 3 pages; COUNT 60 gives exactly
				                	// 2.
				                	m_PageCount=((m_RecordCount/m_PageRecord)+((m_RecordCount%m_PageRecord)>0?1:0));
								}else if(json_obj.has("RESULT")){
									int result=json_obj.getInt("RESULT");
									// A non-zero RESULT only posts an error; parsing goes on and
									// the rows still go out with PARSE_JSON_OK.
									if(result!=0){
						    			m=m_Handler.obtainMessage(InitBean.RESULT_ERROR);		        		
						        		m_Handler.sendMessage(m);
						        	}
								}
							}
							// arg1 carries the load number, which the handler compares with
							// m_Loads before appending the rows.
							m=m_Handler.obtainMessage(InitBean.PARSE_JSON_OK,load,0,page);		        		
			        		m_Handler.sendMessage(m);
						} catch (JSONException e1) {
							m=m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);		        		
			        		m_Handler.sendMessage(m);
						}

						// QUERY_OK is sent whether parsing succeeded or failed, so the handler
						// always clears m_Loading and advances the page index once a reply
						// arrives.
						m=m_Handler.obtainMessage(InitBean.QUERY_OK,load,0);		        		
		        		m_Handler.sendMessage(m);
				    }else{
				    	// Only this failure carries the load number, so the handler can clear
				    	// m_Loading for the current load without any page being counted.
				    	m=m_Handler.obtainMessage(InitBean.INIT_NET_ERROR,load,0);		        		
		        		m_Handler.sendMessage(m);
				    }
			    }
			    /**
			     * Appends one LogItem per MATE entry to the given list; a missing field throws
			     * JSONException, which ends the whole page in PARSE_JSON_ERROR. The return value
			     * is always 0.
			     */
			    private int parseKeyWord(JSONArray array,ArrayList<LogItem> keywords) throws JSONException{
					int result=0;
					JSONObject jitem;
					LogItem kitem;
					InitBean initbean=InitBean.getInstance();;
					String name=null;
					ArrayList<ContactsBean> contacts=initbean.getContacts();
					String mobile=null;
					for(int i=0; i<array.length(); i++  ) {
						jitem = (JSONObject)array.get(i);
						kitem= new LogItem();
						mobile=jitem.getString("DESTMOBILE");
						mobile=mobile.trim();
						// The shortened number is used both to look up a contact and for display,
						// so contacts must store their numbers in the same short form to match.
						mobile=Utils.getShortPhoneNo(mobile);
						name=findContactName(mobile,contacts);
						// A number N with no matching contact is shown as "(N)"; with a contact
						// named A it becomes "A(N)".
						if(name==null){
							kitem.setMobile("("+mobile+")");
						}else{
							kitem.setMobile(name+"("+mobile+")");
						}
				    	kitem.setDateTime(jitem.getString("SENDDATE"));
				    	kitem.setKeyword(jitem.getString("KEYWORD"));
				    	kitem.setMmStatus(jitem.getString("MMSTATUS"));
				    	keywords.add(kitem);
					}
					
					return result;
				}
			    /**
			     * Returns the name of the first contact whose phone equals the number exactly, or
			     * null when none does, including when the contact list is empty.
			     */
			    private String findContactName(String mobile,ArrayList<ContactsBean> contacts){
			    	String name=null;
				    for(int i=0;i<contacts.size();i++){
				    	if(mobile.equals(contacts.get(i).getPhone())){
				    		name=contacts.get(i).getName();
				    		break;
				    	}
				    }
				    return name;
				}
			}
			// The activity's current m_Mmstatus is passed rather than the mmstatus argument; every
			// caller passes that same field.
			LoadMessageThread lmt = new LoadMessageThread(ary,uid,mobile,m_Mmstatus); 
			lmt.start();
		}
	}
	/**
	 * A first press of Back finishes the activity; repeated key events from a held key and all
	 * other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
	/**
	 * Shows the shared m_Items list as it is, with no copy of its own, so every change to that
	 * list must be followed by notifyDataSetChanged on the UI thread.
	 */
	public class LogListAdapter extends BaseAdapter {
		private ArrayList<LogItem> m_Logs;
    	private Context m_Context;
    	public LogListAdapter(final Context context, final ArrayList<LogItem> logs) {
    		m_Context=context;
    		m_Logs=logs; 
    	}	
		public int getCount() {		
			return m_Logs.size();
		}

		public Object getItem(int position) {
			return m_Logs.get(position);
		}

		public long getItemId(int position) {
			// Rows have no stable ids of their own, so the position serves as the id.
			return position;
		}

	    /**
	     * Reuses a recycled row by rewriting its four texts through setContent instead of building
	     * a new view; the background is set on every call so recycled and new rows look the same.
	     */
	    public View getView(final int position, final View convertView, final ViewGroup parent) {
	    	LogItem item = (LogItem)getItem(position);
	        SpeechView sv;
	        if (convertView == null) {
	           sv = new SpeechView(m_Context, item);
	        } else {
	           sv = (SpeechView)convertView;
	           sv.setContent(item);
	        }
	        sv.setBackgroundResource(R.drawable.linespan_full);
	        return sv;
	    }
	    /**
	     * Row layout: the number at the top left with its date below it, and the keyword at the
	     * top right with its status below it, each lower text aligned to the one above it by id.
	     */
	    private class SpeechView extends RelativeLayout {
	    	private TextView m_Mobile;
	    	private TextView m_Content;
	    	private TextView m_DateTime;
	    	private TextView m_MmStatus;
	        public SpeechView(final Context context, final LogItem item) {
	            super(context);
	            m_Mobile = new TextView(context);
	            m_Mobile.setId(Utils.getSeq());
	            m_Mobile.setPadding(10,20,10,10);
	            m_Mobile.setFocusable(false);
	            m_Mobile.setText(item.getMobile());
	            m_Mobile.setTextSize(15f);
	            m_Mobile.setTextColor(Color.BLACK);
	            RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(
	            		RelativeLayout.LayoutParams.WRAP_CONTENT,
	            		RelativeLayout.LayoutParams.FILL_PARENT);
	            lp.addRule(ALIGN_PARENT_LEFT);
	            lp.addRule( ALIGN_PARENT_TOP);
	            addView(m_Mobile,lp);
	            m_Content = new TextView(context);
	            m_Content.setId(Utils.getSeq());
	            m_Content.setPadding(10,20,10,10);
	            m_Content.setText(item.getKeyword());
	            m_Content.setTextSize(15f);
	            m_Content.setTextColor(Color.BLACK);
	            RelativeLayout.LayoutParams lp1= new RelativeLayout.LayoutParams(
	            		RelativeLayout.LayoutParams.WRAP_CONTENT,
	            		RelativeLayout.LayoutParams.WRAP_CONTENT);
	            lp1.addRule(ALIGN_PARENT_RIGHT);
	            lp1.addRule(ALIGN_PARENT_TOP);
	            addView(m_Content,lp1);
	            m_DateTime = new TextView(context);
	            m_DateTime.setId(Utils.getSeq());
	            m_DateTime.setPadding(10,10,10,20);
	            m_DateTime.setFocusable(false);
	            m_DateTime.setText(item.getDateTime());
	            m_DateTime.setTextSize(15f);
	            m_DateTime.setTextColor(Color.BLACK);
	            RelativeLayout.LayoutParams lp2= new RelativeLayout.LayoutParams(
	            		RelativeLayout.LayoutParams.WRAP_CONTENT,
	            		RelativeLayout.LayoutParams.WRAP_CONTENT);
	            // The date is placed by m_Mobile's id, which is why each text view is given a
	            // generated id before being added.
	            lp2.addRule(BELOW, m_Mobile.getId());
	            lp2.addRule(ALIGN_LEFT, m_Mobile.getId());
	            addView(m_DateTime,lp2);
	            m_MmStatus = new TextView(context);
	            m_MmStatus.setId(Utils.getSeq());
	            m_MmStatus.setFocusable(false);
	            m_MmStatus.setPadding(10,10,10,20);
	            m_MmStatus.setText(item.getMmStatus());
	            m_MmStatus.setTextSize(15f);
	            m_MmStatus.setTextColor(Color.BLACK);
	            RelativeLayout.LayoutParams lp3= new RelativeLayout.LayoutParams(
	            		RelativeLayout.LayoutParams.WRAP_CONTENT,
	            		RelativeLayout.LayoutParams.WRAP_CONTENT);
	            lp3.addRule(BELOW, m_Content.getId());
	            lp3.addRule(ALIGN_RIGHT, m_Content.getId());
	            addView(m_MmStatus,lp3);
	            
	        }
	        /**
	         * Must set all four texts, because a recycled row would otherwise keep the values of
	         * the row it showed before.
	         */
	        public void setContent(final LogItem item){
	        	m_Mobile.setText(item.getMobile());
	        	m_DateTime.setText(item.getDateTime());
	        	m_Content.setText(item.getKeyword());
	        	m_MmStatus.setText(item.getMmStatus());

	        }
	    }
	}
	/**
	 * The initial load is posted 200 ms after the first resume so the list view is attached to its
	 * window before loadMessage anchors the popup to it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(m_Status){
			Handler handler=new Handler();
			handler.postDelayed(new Runnable(){
	            public void run() {
	            	loadMessage(m_Items,m_Uid,m_Mobile,m_Mmstatus);
	            }
	        },200);
			m_Status=false;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Clearing and nulling m_Items makes later loadMessage calls do nothing, and the popup is
		// dismissed so no window is left attached to the finished activity.
		m_Items.clear(); 
		m_Items = null;
		m_popProgress.dissPopWindow();
		super.onDestroy();
	}
	/**
	 * Asks the server to clear the log on a worker thread and reports each step to the given
	 * handler; the list is emptied only when the handler receives SEND_OK.
	 */
	private void sendSetting(final Context context,final Handler handler){
		class SendCountThread extends Thread { 
			private Context m_Context=null;
			private Handler m_Handler=null;
			public SendCountThread(Context c,Handler h){
				m_Context=c;
				m_Handler=h;
				
			}
		public void run(){
				send();
			}
			private boolean send(){
				boolean result=false;
				String uid=Utils.getImsi(m_Context);
				String mobile=Utils.getIniString(m_Context,"Mobile");
				String url="http://wap.gd.10086.cn/kx/app/set_edit.jsp?uid="+uid+"&mode=cutlog&mobile="+Uri.encode(mobile);
				int i=0;
				JSONArray root;
        		JSONObject json_obj;
        		Message m;
        		String data="";
				// BEGIN_OK is sent before the request, so the handler shows the popup again even
				// though the click listener has already shown it.
				m=m_Handler.obtainMessage(InitBean.BEGIN_OK);		        		
        		m_Handler.sendMessage(m);
				HttpSend hc = new HttpSend();
				String s;
			    do{
					s = hc.connectURL("GBK", url,data,"application/x-www-form-urlencoded", "en-US", false);
					i++;
			    }while((i<=5)&&(s==null||s.equals("")));
			    if(s!=null&&!s.equals("")){
			    	m=m_Handler.obtainMessage(InitBean.INIT_NET_OK);		        		
	        		m_Handler.sendMessage(m);
	        		try {
	        			json_obj = new JSONObject(s);
						root=json_obj.getJSONArray("DATA");
						for(i=0;i<root.length();i++){
							json_obj=root.getJSONObject(i);
							if(json_obj.has("RESULT")){
								
								int ret=json_obj.getInt("RESULT");
								// Any non-zero RESULT ends the request right after the error, so
								// neither PARSE_JSON_OK nor SEND_OK is sent and the list keeps its
								// rows.
								if(ret!=0){
					    			m=m_Handler.obtainMessage(InitBean.RESULT_ERROR);		        		
					        		m_Handler.sendMessage(m);
					        		return result;
					        	}
							}
						}
						m=m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);		        		
		        		m_Handler.sendMessage(m);
		        		result=true;
					} catch (JSONException e1) {
						m=m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);		        		
		        		m_Handler.sendMessage(m);
		        		return result;
					}
					// Reached only when parsing succeeded and no RESULT was non-zero, since both
					// failure paths return earlier.
					m=m_Handler.obtainMessage(InitBean.SEND_OK);		        		
					m_Handler.sendMessage(m);
			    }else{
			    	m=m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);		        		
			    	m_Handler.sendMessage(m);
			    }
			    
				return result;
			}
		}
		SendCountThread sct= new SendCountThread(context,handler);
		sct.start();
	
	}
	/**
	 * Runs on the UI thread and turns worker messages into popup text, list updates and paging
	 * state; messages from page loads and from the clear request share the same codes.
	 */
	private class SearchLogHandler extends Handler
	{
	    public void handleMessage(Message msg)
	    {
	    	// A NullPointerException raised while handling a message, such as SEND_OK arriving
	    	// after onDestroy has set m_Items to null, is caught and only printed.
	    	try{
	    		switch (msg.what)
		        {
		        	case InitBean.INIT_NET_OK:
		        		m_popProgress.setMsg("网络请求完成!");
		          
		        		break;
		        	case InitBean.QUERY_OK:
		        		// A QUERY_OK from a load abandoned by a tab switch has an older number and
		        		// changes nothing, so it cannot advance the new filter's paging.
		        		if(msg.arg1!=m_Loads)break;
		        		m_Loading=false;
		        		m_PageIndex=m_PageIndex+1;
		        		m_popProgress.setMsg("查询数据完成!");
		        		// With 3 pages, page 2 leaves the index at 2 and 3 > 3 is false, so the
		        		// footer shows; page 3 gives 4 > 3 and the footer is removed. Without
		        		// COUNT the page count stays -1 and the footer goes after the first page.
		        		if((m_PageIndex+1)>m_PageCount){
		        			m_MessageListView.removeFooterView(m_loadingLayout);
		        		}else{
		        			m_loadingLayout.setVisibility(View.VISIBLE);
		        		}
		        		m_Adapter.notifyDataSetChanged();
		        		m_popProgress.dissPopWindow();
		        		break;
		        	case InitBean.PARSE_JSON_ERROR:
		        		m_popProgress.setMsg("数据包解析失败!");
		        		m_popProgress.dissPopWindow();
		        		Utils.showMsg(m_Context, "网络请求失败");
		        		break;
		        	case InitBean.RESULT_ERROR:
		        		m_popProgress.setMsg("数据包返回失败信息!");
		        		m_popProgress.dissPopWindow();
		        		Utils.showMsg(m_Context, "网络请求失败");
		        		break;
		        	case InitBean.BEGIN_OK:
		        		m_popProgress.showPopWindow(m_MessageListView);
		        		m_popProgress.setMsg("正在开始发送数据");
		        		break;
		        	case InitBean.SEND_OK:
		        		m_popProgress.setMsg("已经消除发送记录!");
		        		m_popProgress.dissPopWindow();
		        		m_Items.clear();
		        		m_Adapter.notifyDataSetChanged();
		        		break;
		        		
		        	case InitBean.PARSE_JSON_OK:
		        		m_popProgress.setMsg("数据包解析完成!");
		        		// Rows from an older load, or a message with no list (such as the clear
		        		// request's PARSE_JSON_OK), are not appended.
		        		if(msg.obj!=null&&msg.arg1==m_Loads){
		        			m_Items.addAll((ArrayList<LogItem>)msg.obj);
		        			m_Adapter.notifyDataSetChanged();
		        		}
		        		break;
		        	case InitBean.INIT_NET_ERROR:
		        		// Clears the flag only for the current load, so a failure of an abandoned
		        		// load cannot let a second request start while the newer one is still
		        		// running.
		        		if(msg.arg1==m_Loads)m_Loading=false;
		        		m_popProgress.setMsg("网络请求失败!");
		        		m_popProgress.dissPopWindow();
		        		Utils.showMsg(m_Context, "网络请求失败");
		        		break;
		        	default:
		        		m_popProgress.setMsg("未知问题!");
		        		m_popProgress.dissPopWindow();
		        		Utils.showMsg(m_Context, "网络请求失败");
		        		break;

		        }
	    	}catch(java.lang.NullPointerException n){
    			System.out.println("window leak catched!!!!!!!!!");
    		}
	        
	    }
	}
}
