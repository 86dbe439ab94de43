/*
 * Runs the app's main five-tab screen. onCreate builds a fixed-order TabInfo list, turns each
 * entry into a TabHost tab that launches its activity, and maps each radio button in the main_tab
 * group to a tab by list index, so the list order and the switch indexes must stay in step.
 * onResume checks the shared InitBean singleton: if its start status is nonzero but no type items
 * are loaded, it hands over to LoadingActivity and finishes; otherwise it sets the status to 1.
 * onDestroy logs out the log agent, recycles cached images and tears down the InitBean state.
 * VouchHandler maps InitBean status codes to progress text and user messages.
 */
package com.dortelor.coolmms;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.TabInfo;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.WebImageView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import net.solradex.analytics.android.LogAgent;

public class CoolMms extends TabActivity 
{
    
    private TabHost mTabHost;
    private RadioGroup mainTab;
	/**
	 * Filled by initTabInfo with indexes 0 to 4; the radio listener reads these indexes directly.
	 */
	private ArrayList<TabInfo> m_TabsInfo=null; 
	/**
	 * Captured once when the activity is built; the lifecycle methods below fetch the singleton
	 * again through getInstance.
	 */
	InitBean m_InitBean=InitBean.getInstance();
	

    private PopProgressWindow m_popProgress;
    private LogAgent mAgent;
    
	private Handler m_Handler=new VouchHandler();
	private Context m_Context=this;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        MobclickAgent.update(this);
        MobclickAgent.setUpdateOnlyWifi(false);
         
        setContentView(R.layout.main);
        
        mainTab = (RadioGroup) findViewById(R.id.main_tab);
        mTabHost = getTabHost();
	    
        
        // This must run before the loop and before the setChecked call below, because both read
        // m_TabsInfo.
        initTabInfo();
        //  初始化Tabhost
        for(int i=0;i<m_TabsInfo.size();i++)
        {
            TabInfo tabinfo=m_TabsInfo.get(i);
            // Each tab's tag is its list index as a string, "0" to "4", which is what
            // setCurrentTabByTag looks up later.
            mTabHost.addTab(buildTabSpec(tabinfo.getTag(),
                                         tabinfo.getName(),	
                                         tabinfo.getDefaultIcon(), 
                                         tabinfo.getIntent()));
        }
        // Each radio id is tied to a fixed list index; for example, rb_match selects index 2, tag
        // "2", whose tab launches DIYlistActivity. An id not listed here leaves the current tab as
        // it is.
        mainTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        {
            public void onCheckedChanged(RadioGroup group, int checkedId) 
            {
                switch(checkedId) 
                {
                case R.id.rb_Vouch:
                    mTabHost.setCurrentTabByTag(m_TabsInfo.get(0).getTag());
                    break;
                case R.id.rb_Market:
                    mTabHost.setCurrentTabByTag(m_TabsInfo.get(1).getTag());
                    break;
                case R.id.rb_match:
                    mTabHost.setCurrentTabByTag(m_TabsInfo.get(2).getTag());
                    break;
                case R.id.rb_Search:
                    mTabHost.setCurrentTabByTag(m_TabsInfo.get(3).getTag());
                    break;
                case R.id.rb_more:
                    mTabHost.setCurrentTabByTag(m_TabsInfo.get(4).getTag());
                    break;
                default:
                    break;
                }
            }
        });
        // Checking this button fires the listener above when the check state changes, which
        // selects tab "0". That is why the listener and m_TabsInfo must be set up first.
        RadioButton b=(RadioButton)findViewById(R.id.rb_Vouch);
        b.setChecked(true);
        
        // The login here is paired with the logout in onDestroy.
        mAgent = new LogAgent(this);
        mAgent.login();
    }
	@Override
    public void onResume() 
    {
		super.onResume();
		
		Utils.getImsi(this);
		
		InitBean initbean=InitBean.getInstance();
		
		
		System.out.println(initbean.getTypeItems()+"isstat:"+initbean.getStartStatus());
		
		// 实现重定向的场合..
		
		//not null 和 start
        if(0!=initbean.getStartStatus()&&initbean.getTypeItems().size()<1)
        {
        	Intent intent=new Intent();            
	        intent.setClass(this, LoadingActivity.class);
	        this.startActivity(intent);
	        // Finishing removes this tab screen from the back stack, so LoadingActivity takes its
	        // place rather than sitting above it.
	        finish();
	        System.out.println("welcome resume!! Coolmms(^-^ )");
        }else
        {
        	// After this the status is nonzero, so any later resume that finds the type list empty
        	// goes to LoadingActivity.
        	initbean.setStartStatus(1);            //初始化完毕，设置状态标志位
        }
	}
    
	@Override
    public void onPause() 
    {
		super.onPause();
	}    
	
	@Override
    protected void onDestroy() 
    {
       super.onDestroy();
       mAgent.logout();
       InitBean initbean= InitBean.getInstance();
       
//      清除内存使用        
//      1 .清除缓存的图片占用的内存
       WebImageView.recycleMemory(initbean,0);
       initbean.destory();
       
       System.out.println("welcome back!! Coolmms(^-^ )");
    	}
 

	// 自定义tab面板样式
    private TabHost.TabSpec buildTabSpec(String tag, String lable, int resIcon, final Intent content) 
    {
        // The indicator shows both label and icon, and the intent's activity becomes the tab's
        // content.
        return mTabHost.newTabSpec(tag).setIndicator(lable,getResources().getDrawable(resIcon)).setContent(content);
    }


    // 设置Tab的各种信息
    private void initTabInfo() 
    {
        // The add order fixes the indexes that the radio switch in onCreate relies on. Reordering
        // these entries changes which button opens which screen.
        m_TabsInfo=new ArrayList<TabInfo>();
        
        m_TabsInfo.add(new TabInfo("0",
        		                   getResources().getString(R.string.vouch),
        		                   new Intent(this, TopicActivity.class),
                                   R.drawable.newest));
        
        m_TabsInfo.add(new TabInfo("1",
        		                   getResources().getString(R.string.market), 
        		                   new Intent(this, MarketActivity.class),
                                   R.drawable.market));
        
        m_TabsInfo.add(new TabInfo("2",
        		                   getResources().getString(R.string.hotmms), 
        		                   new Intent(this, DIYlistActivity.class),
                                   R.drawable.ranking));
        
        m_TabsInfo.add(new TabInfo("3",
        		                   getResources().getString(R.string.favorites), 
        		                   new Intent(this, FavActivity.class), 
        		                   R.drawable.favorites));
        
        m_TabsInfo.add(new TabInfo("4",
        		                   getResources().getString(R.string.more),
        		                   new Intent(this, MoreActivity.class),
        		                   R.drawable.more));
    }
    
    
    /**
     * Handles status codes on the main thread. Most success codes only update the popup text,
     * while QUERY_OK and the favorite add and delete codes also close it. Every error code, and
     * any unknown code, closes the popup and shows a network-failure message.
     */
    class VouchHandler extends Handler
    {
		@Override
		public void handleMessage(Message msg) 
		{
          	 switch (msg.what)
    		 {
          	    case InitBean.BEGIN_OK:
          	    	m_popProgress.setMsg("正在开始发送数据");                   	    	
            	    break;
          	 
          	    case InitBean.LOAD_MAIN_OK:
          	    	// This case shows only a welcome message and leaves the popup untouched.
          	    	Utils.showMsg(m_Context, "欢迎回到酷信");                            
            	    break;
          	 
            	case InitBean.PARSE_JSON_OK:
            		m_popProgress.setMsg("数据包解析完成!");                             		                             		 
                	break; 
          	 
                case InitBean.QUERY_OK:
                	m_popProgress.setMsg("查询数据完成!");
                	m_popProgress.dissPopWindow();
                	break;                
                	
                case InitBean.INIT_NET_OK:
                	m_popProgress.setMsg("网络请求完成!");             
                	break;

                case InitBean.ADD_FAV_OK:
                	m_popProgress.setMsg("已经添加到收藏夹!");
                	m_popProgress.dissPopWindow();
                	Utils.showMsg(m_Context, "已经添加到收藏夹");                
                	break;
                	
                case InitBean.DEL_FAV_OK:
                	m_popProgress.setMsg("已从收藏夹删除!");
                	m_popProgress.dissPopWindow();
                	Utils.showMsg(m_Context, "已从收藏夹删除");                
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
               	// Unknown codes are treated as failures, and the raw code value is also printed
               	// for diagnosis.
               	default:
                	m_popProgress.setMsg("未知问题!");
                	m_popProgress.dissPopWindow();    
                	System.out.println("default is "+msg.what);
               	    Utils.showMsg(m_Context, "网络请求失败"); 
                	break; 
        	}	
		}
                                    		
    }
    
}
