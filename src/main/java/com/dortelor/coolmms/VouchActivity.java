/*
 * Shows a list of recommended message items and refreshes it from a remote JSON feed on demand. On
 * create, setTheme builds the title, a refresh button and a ListView, and loadMessage copies the
 * "NEWSMS" items of the shared InitBean.getInstance() into m_Items, the list the adapter displays.
 * Pressing refresh starts LoadMainThread. The thread fetches the feed, or falls back to a cached
 * copy, parses it into this activity's own m_InitBean and posts a result code. VouchHandler
 * handles those codes on the UI thread: it updates the progress popup and the button, and on
 * success refills m_Items from m_InitBean.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.bean.SystemSetBean;
import com.dortelor.coolmms.bean.TypeItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.control.VouchListAdapter;
import com.dortelor.net.HttpSend;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VouchActivity extends Activity {
    private ListView m_MessageListView;

    /**
     * The activity itself, kept as the Context used by the click listeners, the handler and the
     * worker thread.
     */
    private Context m_Context = this;

    private Button m_ibtSubmit;

    private TextView m_tvTitle;

    /**
     * Set in setTheme from Utils.getImsi and sent as the uid parameter of every refresh request.
     */
    private String strUid = "";

    private LinearLayout m_mainLinearLayout;

    private VouchListAdapter m_Adapter;

    private PopProgressWindow m_popProgress;
    
    
    /**
     * The same list object is handed to the adapter, so it is always cleared and refilled in place
     * rather than replaced; onDestroy sets it to null.
     */
    private ArrayList<KeyWordItem> m_Items;

    /**
     * A separate instance, not InitBean.getInstance(): refreshes parse into this one, and
     * LOAD_MAIN_OK reads its keywords back.
     */
    InitBean m_InitBean = new InitBean();

    /**
     * Created while the activity is constructed on the main thread, so messages sent from
     * LoadMainThread are handled on the UI thread.
     */
    private Handler m_Handler = new VouchHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.linear_main);
        
        // Must exist before setTheme, which passes it to the adapter and fills it through
        // loadMessage.
        m_Items = new ArrayList<KeyWordItem>();
        
        // Created before setTheme because loadMessage shows the popup during the first fill.
        m_popProgress = new PopProgressWindow(VouchActivity.this);
        
        setTheme();
    }

    private void setTheme() {
        m_tvTitle = (TextView) findViewById(R.id.tvTitle);
        m_tvTitle.setText(getResources().getString(R.string.vouch));
		
		strUid = Utils.getImsi(VouchActivity.this);
		
		m_ibtSubmit = (Button) this.findViewById(R.id.ibtSubmit);
        m_ibtSubmit.setBackgroundResource(R.drawable.button_top_right);
        m_ibtSubmit.setText("刷新");
        m_ibtSubmit.setVisibility(View.VISIBLE);
        m_ibtSubmit.setTextSize(16f);
        m_ibtSubmit.setTextColor(0xff4a4d4a);
        m_ibtSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	m_popProgress.setMsg("正在查询数据");
				m_popProgress.showPopWindow(m_MessageListView);
				m_ibtSubmit.setText("...");
				// Disabling the button keeps a second LoadMainThread from starting until the
				// handler re-enables it after a success or a failure.
				m_ibtSubmit.setClickable(false);
				// parseKeyWord only appends, so the old keywords are removed first; otherwise a
				// refresh would add its items after the previous ones.
				m_InitBean.getKeyWrods().clear();
				loadMain(m_Context, m_InitBean, strUid);
            }
        });

        m_mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        m_MessageListView = new ListView(this);
        m_MessageListView.setId(Utils.getSeq());
        m_MessageListView.setDivider(null);
        m_MessageListView.setDividerHeight(0);
        m_mainLinearLayout.addView(m_MessageListView, lp);
        
        // A transparent cache hint lets the window background show through while the list scrolls.
        m_MessageListView.setCacheColorHint(0);
        
        m_Adapter = new VouchListAdapter(VouchActivity.this, m_Handler, m_Items);

        InitBean initbean = InitBean.getInstance();
        
        // Fills m_Items from the shared bean before the adapter is attached, so the first layout
        // already has rows.
        loadMessage(initbean.getKeyWrods());

        m_MessageListView.setAdapter(m_Adapter);

        m_MessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                KeyWordItem item = (KeyWordItem) m_Adapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(m_Context, ViewDetailActivity.class);
                // The tapped KeyWordItem travels whole as the "ThisItem" extra, so it must be a
                // type putExtra accepts.
                intent.putExtra("ThisItem", item);

                m_Context.startActivity(intent);

            }

        });
    }
    
    /**
     * Appends, never clears: callers empty m_Items first when they need a fresh list. For keywords
     * with attributes NEWSMS, OTHER and NEWSMS, two items are added. The QUERY_OK it posts is
     * handled after the current message, and it dismisses the popup shown here.
     */
    private void loadMessage(ArrayList<KeyWordItem> items)
	{
		m_popProgress.showPopWindow(m_MessageListView);
        m_popProgress.setMsg("正在查询数据");
        
        for(int i=0; i<items.size(); i++)
        {
        	KeyWordItem item = items.get(i);
        	if(item.getAttr().equals("NEWSMS")) m_Items.add(item);
        } 
        
        Message m = m_Handler.obtainMessage(InitBean.QUERY_OK); //finish query
        m_Handler.sendMessage(m);
	}

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    protected void onDestroy()
    {
    	// Clearing and dropping the list lets a late LOAD_MAIN_OK detect the closed screen through
    	// its null check.
    	m_Items.clear();
    	m_Items = null;
        super.onDestroy();
    }

    public void onBackPressed() {
        ButtonAction.backPress(this);
    }

    class VouchHandler extends Handler {
        public void handleMessage(Message msg) {
            // Every failure gives the refresh button back.
            if (msg.what < 0) {
                m_ibtSubmit.setText("刷新");
                m_ibtSubmit.setClickable(true);
            }
            switch (msg.what) {
            case InitBean.BEGIN_OK:
                m_popProgress.showPopWindow(m_MessageListView);
                m_popProgress.setMsg("正在开始发送数据");
                break;

            case InitBean.LOAD_MAIN_OK:
            	// A refresh that ends after the screen closed finds its list released.
            	if (m_Items == null) break;
            	// The list is emptied and the adapter notified before refilling, so the view never
            	// reads positions from the old contents.
            	m_Items.clear();
            	m_Adapter.notifyDataSetChanged();
            	loadMessage(m_InitBean.getKeyWrods());
            	
                // Scrolls back to the top so the newest recommendations are the first rows in
                // view.
                m_MessageListView.setSelection(0);
                
                m_ibtSubmit.setText("刷新");
				m_ibtSubmit.setClickable(true);
                
                Utils.showMsg(m_Context, "刷新最新推荐内容成功");
                break;
                
            // This class never posts the favourite codes; the adapter, which received this
            // handler, is the other holder. Notifying redraws rows whose favourite state changed.
            case InitBean.ADD_FAV_OK:
                m_popProgress.setMsg("已经添加到收藏夹!");
                m_popProgress.dissPopWindow();
                
                m_Adapter.notifyDataSetChanged();
                
                Utils.showMsg(m_Context, "已经添加到收藏夹");
                break;
                
            case InitBean.DEL_FAV_OK:
                m_popProgress.setMsg("已从收藏夹删除!");
                m_popProgress.dissPopWindow();
                
                m_Adapter.notifyDataSetChanged();
                
                Utils.showMsg(m_Context, "已从收藏夹删除");
            	break;
            	
            case InitBean.QUERY_OK:
                m_popProgress.setMsg("查询数据完成!");
                m_popProgress.dissPopWindow();
                break;
                
            case InitBean.PARSE_JSON_OK:
                m_popProgress.setMsg("数据包解析完成!");
                break;
                
            case InitBean.INIT_NET_OK:
                m_popProgress.setMsg("网络请求完成!");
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
                
            case InitBean.INIT_NET_ERROR:
                m_popProgress.setMsg("网络请求失败!");
                m_popProgress.dissPopWindow();
                Utils.showMsg(m_Context, "网络请求失败");
                break;
                
            // LOAD_MAIN_ERROR, posted when neither the network nor the cache gives any text, has
            // no case of its own. Unless it shares a value with a listed code, it lands here.
            default:
                m_popProgress.setMsg("未知问题!");
                m_popProgress.dissPopWindow();
                System.out.println("default is " + msg.what);
                Utils.showMsg(m_Context, "网络请求失败");
            }
        }
    }
    
    /**
     * Starts a new thread on each call and keeps no reference to it; the disabled refresh button
     * is what keeps runs from overlapping.
     */
    public void loadMain(Context context, InitBean init_bean, String uid)
	{
		LoadMainThread lmt = new LoadMainThread(context, init_bean, uid);
		lmt.start();
	}

    /**
     * Its fields shadow the activity's m_Context and m_InitBean with the values passed in, while
     * m_Handler still refers to the activity's handler.
     */
    class LoadMainThread extends Thread
	{
		private String m_Uid;
		private Context m_Context;
		private InitBean m_InitBean;
		public LoadMainThread(Context context, InitBean init_bean, String uid)
		{
			m_Context = context;
			m_Uid = uid;
			m_InitBean = init_bean;
		}
		
		/**
		 * Maps loadMainData's result to a message: positive sends LOAD_MAIN_OK, zero sends
		 * LOAD_MAIN_ERROR, and a negative value is sent as the message code itself.
		 */
		public void run()
		{
	        Message m;
		    int result = loadMainData(m_Context);
		    if(result > 0)
		    {
		    	m = m_Handler.obtainMessage(InitBean.LOAD_MAIN_OK);
		        m_Handler.sendMessage(m);
		    }
		    else if(result == 0)
		    {
		    	m = m_Handler.obtainMessage(InitBean.LOAD_MAIN_ERROR);
		        m_Handler.sendMessage(m);
		    }
		    else 
		    {
		    	m = m_Handler.obtainMessage(result);
		        m_Handler.sendMessage(m);
		    }
		}
		
		/**
		 * Overwrites the file at path with the whole buffer; the stream is closed even when the
		 * write throws.
		 */
		public void writeSDCardFile(String path,byte[] buffer) throws IOException 
		{

			File file = new File(path);

			FileOutputStream fos = new FileOutputStream(file);

			try {
				fos.write(buffer);
			} finally {
				fos.close();
			}

	   }
		
		public String readSDCardFile(String path) throws IOException
		{

			File file = new File(path);

			FileInputStream fis = new FileInputStream(file);

			String result = streamRead(fis);

			return result;

		}
		
		/**
		 * Sizes the buffer from available() and fills it with a single read before closing and
		 * decoding it as UTF-8; an empty file yields an empty string.
		 */
		private String streamRead(InputStream is) throws IOException
		{

			int buffersize = is.available();

			byte[] buffer = new byte[buffersize];

			is.read(buffer);

			is.close();

			String result = EncodingUtils.getString(buffer, "UTF-8");

			return result;
		}
		
		/**
		 * Returns 1 after a successful parse, 0 when neither the network nor the cache gives any
		 * text, and PARSE_JSON_ERROR when the text is not the expected JSON.
		 */
		private int loadMainData(Context context)
		{
			int result = 0;
			String mobile = Utils.getIniString(context, "Mobile");
			// The mobile number stored under "Mobile" is empty until a registered response saves
			// one; both query values are URI-encoded.
			String url = "http://wap.gd.10086.cn/kx/app/default_topic.jsp?uid=" + Uri.encode(m_Uid) + "&cat=1&mobile=" + Uri.encode(mobile);
			int i = 0;
			
			System.out.println(url);
			HttpSend hc = new HttpSend();		
			String s;
			
			// up to four attempts until a non-empty response arrives
			do {
				s = hc.connectURL("GBK", url, "", "application/x-www-form-urlencoded", "en-US", false);
			} while (++i <= 3 && (s == null || s.equals("")));
			
			String filename = Utils.getFileName("MainDataCache.txt");
			String path = InitBean.getDataDir() + File.separator + filename;
			
			// Network failure falls back to the last saved response; a missing cache file throws,
			// which is printed, and then s stays empty and 0 is returned.
			if(s == null || s.equals(""))
			{
				try {
					s = readSDCardFile(path);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if(s == null || s.equals("")){
					return result;
				}else{
					System.out.println("use cache file content");
				}
			}else{
				try {
					// getBytes uses the platform default charset, which is UTF-8 on Android, so it
					// matches the UTF-8 decoding in streamRead.
					writeSDCardFile(path, s.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("write cache file content!!");
			}
			

	    	try {
				JSONObject json = new JSONObject(s);
				
				// Keys are tested in a fixed order on each DATA element and only the first match
				// is handled; an element with none of them is skipped. For example,
				// {"VERSIONID":5} sets the last version to 5.
				JSONArray root = json.getJSONArray("DATA");
		        for(i=0; i<root.length(); i++){
		        	JSONObject json_obj = root.getJSONObject(i); 	
		        	if(json_obj.has("MESSAGE")){
		        	    JSONArray json_array = json_obj.getJSONArray("MESSAGE");
		        	    parseKeyWord(json_array, m_InitBean.getKeyWrods());	        		
		        	}else if(json_obj.has("HOTTAG")){
		        		JSONArray json_array = json_obj.getJSONArray("HOTTAG");
		        		parseSearchKey(json_array, m_InitBean.getHotSearchKey());
		        	}else if(json_obj.has("CATEGORY")){
		        		JSONArray json_array = json_obj.getJSONArray("CATEGORY");
		        		parseHoliday(json_array, m_InitBean.getTypeItems());
		        	}else if(json_obj.has("MEMBERSET")){
		        		JSONArray json_array = json_obj.getJSONArray("MEMBERSET");
		        		paseSetting(json_array, m_InitBean.getSetBean());
		        	}else if(json_obj.has("VERSIONID")){
		        		int iversion = json_obj.getInt("VERSIONID");
		        		m_InitBean.setLastVersion(iversion);
		        	}else if(json_obj.has("ISCHR")){
		        		// Only the value 2 means true; any other number means false. The same
		        		// holds for ISREG.
		        		boolean z = json_obj.getInt("ISCHR") == 2;
		        		m_InitBean.setCharged(z);
		        	}else if(json_obj.has("ISREG")){
		        		boolean z = json_obj.getInt("ISREG") == 2;
		        		m_InitBean.setRegisted(z);
		        		if(z)
		        		{
		        			// The uid setting is written only when empty, while Mobile is
		        			// overwritten on every registered response and feeds the next request
		        			// URL.
		        			String suid = Utils.getIniString(m_Context, "uid");
		        			String smobile = json_obj.getString("MOBILE");
		        			if(suid.equals(""))
		        			   Utils.setIni(m_Context, "uid", Utils.getImsi(m_Context));
		        			Utils.setIni(m_Context, "Mobile", smobile);
		        		}
		        	}
		        }
		        // A JSONException in any element ends the loop, but items parsed before it stay in
		        // the bean's lists.
		        return 1;	
			} catch (JSONException e) {
				e.printStackTrace();
				result = InitBean.PARSE_JSON_ERROR;
				System.out.println(result);
			}
			return result;
		}

		/**
		 * Appends one item per entry, and any missing field throws JSONException. The thumbnail
		 * path is built from CATID, so CATID "7" gives "images/cat/7.png". ISFAV equal to 1 marks
		 * a favourite, and the return value is always 0.
		 */
		private int parseKeyWord(JSONArray array, ArrayList<KeyWordItem> keywords) throws JSONException{		
			int result = 0;	
			for(int i=0; i<array.length(); i++){		
				JSONObject jitem = (JSONObject) array.get(i);	
				KeyWordItem kitem = new KeyWordItem();
				kitem.setId(jitem.getInt("ID"));
				kitem.setTypeId(jitem.getString("CATID"));
				kitem.setStrType(jitem.getString("CAT"));
				kitem.setAttr(jitem.getString("TYPE"));
				kitem.setTitle( jitem.getString("TITLE"));
				kitem.setKeyWord(jitem.getString("DETAIL"));
				kitem.setFwCount(jitem.getInt("FWCOUNT"));
				kitem.setThumbnail("images/cat/" + jitem.getString("CATID") + ".png");
				kitem.setIsFav(jitem.getInt("ISFAV") == 1);
				keywords.add(kitem);
			}
			return result;
		}
		
		/**
		 * Adds each entry's KEYWORD to the list without clearing it first, so successive refreshes
		 * accumulate entries.
		 */
		public int parseSearchKey(JSONArray array, ArrayList<String> searchkey) throws JSONException
		{
			JSONObject jitem;
			int result = 0;
			for(int i=0; i<array.length(); i++){
				jitem = (JSONObject) array.get(i);
				searchkey.add( jitem.getString("KEYWORD"));
			}
			return result;
		}
		
		/**
		 * Builds one TypeItem per entry, storing PLUG as its id and THUMBNAIL as its icon name,
		 * and appends it to the list.
		 */
		public int parseHoliday(JSONArray array, ArrayList<TypeItem> types) throws JSONException
		{
			JSONObject jitem;
			TypeItem titem;
			int result = 0;
			for(int i=0; i<array.length(); i++)
			{
				jitem = (JSONObject) array.get(i);
				titem = new TypeItem();
				titem.setId(jitem.getString("PLUG"));
				titem.setName(jitem.getString("CAT"));
				titem.setType(jitem.getString("TYPE"));
				titem.setIconName(jitem.getString("THUMBNAIL"));
				types.add(titem);
			}
			return result;
		}
		
		/**
		 * Every entry writes the same three switches, so the last entry wins; only an exact "Y"
		 * turns a switch on.
		 */
		public int paseSetting(JSONArray array, SystemSetBean setting) throws JSONException
		{
			JSONObject jitem;
			int result = 0;
			for(int i=0; i<array.length(); i++)
			{
				jitem = (JSONObject) array.get(i);
				setting.setOraSwitch(jitem.getString("KXSOURON").equals("Y"));
				setting.setSwitch(jitem.getString("KXON").equals("Y"));
				setting.setTarSwitch(jitem.getString("KXDESTON").equals("Y"));
			}
			return result;
		}
	}
}
