/*
 * Shows the favorites list. On each resume it copies every IsFav item from InitBean's keyword list
 * into m_Items, skipping ids already present. On pause it empties m_Items again, so the list is
 * rebuilt from shared data each time the screen returns. setTheme builds the screen in code: a
 * title, a padded top panel, and a ListView backed by SearchResultListAdapter over m_Items.
 * Tapping a row opens ViewDetailActivity for that item. FavHandler is given to the adapter: add
 * and delete codes change m_Items and refresh the list, and other codes update or close the
 * progress popup.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.SearchResultListAdapter;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FavActivity extends Activity 
{
    
    private ListView m_MessageListView;	 
	private SearchResultListAdapter m_Adapter;
	/**
	 * This list is handed to the adapter, and each change to it is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<KeyWordItem> m_Items;
	    
    private Selector m_Selector;
    private PopProgressWindow m_popProgress;
    private TextView m_tvTitle;

    private LinearLayout m_mainLinearLayout;
  
    /**
     * Passed to the adapter so that row actions report their status codes back here.
     */
    private Handler m_Handler=new FavHandler();
	private Context m_Context=this;
	 	
	@Override
    public void onBackPressed()
    {    	
    	// The back key goes through ButtonAction.backPress instead of the default finish.
    	ButtonAction.backPress(this);		 
    }
	    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	//友盟日志
        MobclickAgent.onError(this);
        MobclickAgent.onEvent(this, "menu_fav");        
        
        setContentView(R.layout.linear_main);                
        // The Selector must exist before setTheme, which uses it for the back button's background.
        m_Selector =new Selector(this);        
        
        setTheme();             
        // The popup is created after the list view exists, and FavHandler assumes it is set.
        m_popProgress =new PopProgressWindow(this);       
	}
    private void setTheme()
    {
    	m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		m_tvTitle.setText(getResources().getString(R.string.favorites));    		
		
	    RelativeLayout rl =(RelativeLayout)findViewById(R.id.top_panel);
	    // The horizontal padding is 2% of display width; for example, 480 px gives (int)9.6, which
	    // is 9 px on each side.
	    rl.setPadding((int)(InitBean.displayWidth*0.02), 0 , (int)(InitBean.displayWidth*0.02), 0);
	    // Once its id is replaced, findViewById(R.id.top_panel) can no longer find this panel.
	    rl.setId(Utils.getSeq());
	 
	    Button ib_Back = new Button(this);
        ib_Back.setId(Utils.getSeq());        
        ib_Back.setTextSize(16);
        ib_Back.setTextColor(0xff4a4d4a);
        ib_Back.setText("返回");        	      
        ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
        ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back,
                                                               R.drawable.button_back_pressed,
      	                                                       R.drawable.button_back_focused));
        
        ib_Back.setPadding(10, 0, 0, 0);
        RelativeLayout.LayoutParams lp_ib_back=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
       	                                                                       RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        lp_ib_back.addRule(RelativeLayout.CENTER_VERTICAL);
         
        // 建立子布局
        m_Items =new ArrayList<KeyWordItem>();

        m_mainLinearLayout =(LinearLayout)findViewById(R.id.mainLinearLayout);             
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        														   LinearLayout.LayoutParams.FILL_PARENT);
                
        m_MessageListView =new ListView(this);
        // The padding is 3% of width, so 480 px gives (int)14.4, which is 14 px per side.
        m_MessageListView.setPadding((int)(InitBean.displayWidth*0.03), 0 ,(int)(InitBean.displayWidth*0.03), 0);
        m_MessageListView.setId(Utils.getSeq());
        m_MessageListView.setDivider(null);
        m_MessageListView.setDividerHeight(0);
        // A transparent cache color hint stops the list from painting a solid background while it
        // scrolls.
        m_MessageListView.setCacheColorHint(Color.TRANSPARENT);
        m_mainLinearLayout.addView(m_MessageListView, lp);
        
        
        m_MessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{												
				// The position is resolved through the adapter, and ViewDetailActivity receives
				// the item under the key "ThisItem".
				KeyWordItem item= (KeyWordItem)m_Adapter.getItem(position);
				
				Intent intent=new Intent();				
				intent.setClass(m_Context, ViewDetailActivity.class);
				intent.putExtra("ThisItem", item);
				m_Context.startActivity(intent);		
			}        	
		});
          
        m_Adapter =new SearchResultListAdapter(this, m_Handler, m_Items);                    
        m_MessageListView.setAdapter(m_Adapter);  
        
    }
    

    		
	/**
	 * Removes every entry whose id matches, not just the first. Decrementing i after a removal
	 * rechecks the element that shifted into that slot; for example, ids [5,5,7] with id 5 become
	 * [7].
	 */
	private void delKeyWord(ArrayList<KeyWordItem> items,KeyWordItem thisItem)
	{
		for(int i=0;i<items.size();i++)
		{
			KeyWordItem item=items.get(i);
			if(item.getId()==thisItem.getId())
			{
				items.remove(i--);
			}
		}
	}
	
	//判断是否存在
	private boolean existKeyWord(ArrayList<KeyWordItem> items,KeyWordItem thisItem)
	{
		boolean result=false;
		for(int i=0;i<items.size();i++)
		{
			KeyWordItem item=items.get(i);
			if(item.getId()==thisItem.getId())
			{
				result=true;
				break;				
			}
		}
		return result;
	}
	
	/**
	 * Only items flagged as favorites are added, each collapsed first. A source list holding two
	 * items with the same id contributes only one, because existKeyWord checks m_Items before each
	 * add.
	 */
	private void loadMessage(ArrayList<KeyWordItem> items,String keyword)
	{						
		for(int i=0;i<items.size();i++)
		{
			KeyWordItem item=items.get(i);		
			if(item.IsFav())
			{
				if(!existKeyWord(m_Items, item))
				{
				    item.setExpended(false);		
				    m_Items.add(item);					
				}				
			}
		}   		
	}

	
	@Override    
	protected void onResume() 
	{
	   super.onResume();
	   System.out.println("resumefav");
	   
	   MobclickAgent.onResume(this);

	   InitBean initbean=InitBean.getInstance();			    

	   // onPause emptied m_Items, so this rebuilds the list from the current shared favorites.
	   loadMessage(initbean.getKeyWrods(), "FAV");					    							     
	   m_Adapter.notifyDataSetChanged();
	}	
	   
	@Override    
	protected void onPause() 
	{
       	// Clearing here pairs with the reload in onResume. Notifying at once keeps the adapter
       	// from reporting a stale item count.
       	m_Items.clear();
       	m_Adapter.notifyDataSetChanged();
   		super.onPause();
   		// The analytics pause call pairs with the resume call in onResume.
   		MobclickAgent.onPause(this);
   }
	
	@Override    
	protected void onDestroy() 
	{
    	m_Items.clear();
        super.onDestroy();
	}
   
	// 事件处理handler
	class FavHandler extends Handler
	{
       @Override
       public void handleMessage(Message msg) 
       {
          	 switch (msg.what)
    		 {          	 
          	    // BEGIN_OK opens the popup over the list; later codes change its text or close it.
          	    case InitBean.BEGIN_OK:
          	    	m_popProgress.showPopWindow(m_MessageListView); 
          	    	m_popProgress.setMsg("正在开始发送数据");                  	    	
            		break;			   
            		                   		
            	case InitBean.PARSE_JSON_OK:
            		m_popProgress.setMsg("数据包解析完成!");                             		                             		 
                	break; 
                                	
                case InitBean.INIT_NET_OK:
                	m_popProgress.setMsg("网络请求完成!");             
                	break;
                
                case InitBean.ADD_FAV_OK:
                	// msg.obj must be a KeyWordItem. It is appended without the id check that
                	// loadMessage applies.
                	KeyWordItem item3= (KeyWordItem)msg.obj;
                	m_Items.add(item3);
                	
                	m_popProgress.setMsg("已经添加到收藏夹!");
                	m_popProgress.dissPopWindow();
                	m_Adapter.notifyDataSetChanged();
                	Utils.showMsg(m_Context, "已经添加到收藏夹");                
                	break;
                	
                case InitBean.DEL_FAV_OK:
                	// msg.obj must be a KeyWordItem; every entry with its id is removed.
                	KeyWordItem item= (KeyWordItem)msg.obj;
                	
                	delKeyWord(m_Items,item);
                	
                	m_popProgress.setMsg("已从收藏夹删除!");
                	m_popProgress.dissPopWindow();
                	m_Adapter.notifyDataSetChanged();
                	Utils.showMsg(m_Context, "已从收藏夹删除");
                	break;               	
                	                	
                // Parse, result and network errors all close the popup and show the same failure
                // message.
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
               	// Any unlisted code is handled like a network failure.
               	default:
                	m_popProgress.setMsg("未知问题!");
                	m_popProgress.dissPopWindow();      
                	Utils.showMsg(m_Context, "网络请求失败");
                	break; 
        	}	
       }
	}   
}
