/*
 * Shows the "more" menu screen as a centred list of entries built from "label&drawable id"
 * strings. Rows whose text matches a separator entry are drawn as headers or footers and cannot be
 * clicked. getData fills the list and also fills listTag and listTagico, which MyAdapter then uses
 * in isEnabled and getView. A click is dispatched by list position to help, feedback, about,
 * version check, SMS recommendation, or, for registered users, the log, settings, filter and
 * blacklist screens. Those last screens fall back to registration when the stored uid does not
 * match the IMSI. Lifecycle callbacks report to the analytics agent.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends Activity{
	private Context m_Context = this;
	private TextView m_tvTitle;
	private ListView m_MessageListView3;
	MyAdapter myAdapter;
	ListView listView;
	/**
	 * Texts of header separator rows, filled by getData and matched by equality in MyAdapter, so
	 * every row with the same text counts as a header.
	 */
	public List<String> listTag = new ArrayList<String>();
	/**
	 * Texts of footer separator rows, used the same way as listTag.
	 */
	public List<String> listTagico = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers analytics error reporting and logs the menu_more event before the layout is
		// set.
		MobclickAgent.onError(this);
		MobclickAgent.onEvent(this, "menu_more");
		setContentView(R.layout.relative_main);
		// Must follow setContentView, since setTheme looks up views in that layout.
		setTheme();
	}

    private void setTheme() {
        m_tvTitle = (TextView) findViewById(R.id.tvTitle);
        m_tvTitle.setText(getResources().getString(R.string.more));
        RelativeLayout.LayoutParams rpnavcat;
        RelativeLayout rnav = (RelativeLayout) findViewById(R.id.nav_panel);
        // Gives the panel a fresh id so the list's BELOW rule further down can refer to it.
        rnav.setId(Utils.getSeq());
        rpnavcat = new RelativeLayout.LayoutParams((int) (InitBean.displayWidth * 0.9), RelativeLayout.LayoutParams.WRAP_CONTENT);
        rpnavcat.addRule(RelativeLayout.CENTER_HORIZONTAL);
       

        m_MessageListView3 = new ListView(this);
        m_MessageListView3.setPadding(0, 5, 0, 8);
        m_MessageListView3.setId(Utils.getSeq());
        // getData runs here once per onCreate and, as a side effect, appends to listTag and
        // listTagico.
        myAdapter =new MyAdapter (this,android.R.layout.simple_expandable_list_item_1,getData());
		m_MessageListView3.setAdapter(myAdapter);
		m_MessageListView3.setDivider(null);
		// A zero cache colour hint keeps the list background transparent while scrolling.
		m_MessageListView3.setCacheColorHint(0);
        // The list takes 90% of the display width, e.g. 432 px on a 480 px screen, centred
        // horizontally.
        rpnavcat = new RelativeLayout.LayoutParams(
        		(int) (InitBean.displayWidth * 0.9),RelativeLayout.LayoutParams.WRAP_CONTENT
        		);
        rpnavcat.addRule(RelativeLayout.BELOW, rnav.getId());
        rpnavcat.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rnav.addView(m_MessageListView3, rpnavcat);
        m_MessageListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				String uid = Utils.getImsi(m_Context);
				String suid = Utils.getIniString(m_Context, "uid");
				InitBean initbean = InitBean.getInstance();
				// Positions follow getData: 0 and 6 are separators, 1 to 5 are the fixed entries,
				// 7 is a separator and 8 the usage log when registered, and 9 to 11 exist only
				// when also charged. When registered but not charged, position 9 is the footer.
				// Separators are disabled, so they never arrive here.
				switch(position){
				case 1:
					intent.setClass(m_Context, HelpGalleryActivity.class);
					m_Context.startActivity(intent);
					break;
				case 2:
					intent.setClass(m_Context, IdeaActivity.class);
					m_Context.startActivity(intent);
					break;
				case 3:
					about();
					break;
				case 4:
					checkvol();
					break;
				case 5:
					// Opens SMS with no recipient and a fixed recommendation text.
					Utils.sendSms(m_Context, "", "我觉得这个应用不错，推荐给你试试，解决大问题啦~  http://download.example/kx/CoolMMS.apk");
					break;	
				case 8:
					// Opens the target only if the stored uid equals the IMSI and the user is
					// registered; otherwise the registration screen opens. Cases 9 to 11 repeat
					// this same check.
					if(suid.equals(uid)&&initbean.isRegisted())
					{
						intent.setClass(m_Context, LogActivity.class);
						m_Context.startActivity(intent);
					}else{
						intent.setClass(m_Context, RegistedActivity.class);
						m_Context.startActivity(intent);
					}
					break;
				case 9:
					System.out.println("setting");
					if(suid.equals(uid)&&initbean.isRegisted())
					{
						intent.setClass(m_Context, SettingActivity.class);
						m_Context.startActivity(intent);
					}else{
						intent.setClass(m_Context, RegistedActivity.class);
						m_Context.startActivity(intent);
					}
					break;
				case 10:
					System.out.println("filter;");
					if(suid.equals(uid)&&initbean.isRegisted())
					{
						intent.setClass(m_Context, FilterActivity.class);
						m_Context.startActivity(intent);
					}else{
						intent.setClass(m_Context, RegistedActivity.class);
						m_Context.startActivity(intent);
					}
					break;
				case 11:
					System.out.println("blacklist");
					if(suid.equals(uid)&&initbean.isRegisted())
					{
						intent.setClass(m_Context, BlackListActivity.class);
						m_Context.startActivity(intent);
					}else{
						intent.setClass(m_Context, RegistedActivity.class);
						m_Context.startActivity(intent);
					}
					break;
				}			
			}        	
        });
    }

    @Override
    public void onBackPressed() {
    	// Delegates back handling to ButtonAction.backPress rather than the default finish.
    	ButtonAction.backPress(this);
    }
    private void about()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title appends the installed version name.
		builder.setTitle("星河网络酷信客户端 V"+Utils.getVersionName(this));
		builder.setMessage("\n版权所有：星河网络公司 2010~2012\n\n");
		InitBean initbean = InitBean.getInstance();
		// The entry button is offered only to unregistered users. Its handler re-checks
		// registration, so it opens the log screen only if that state changed meanwhile, and
		// otherwise the registration screen.
		if(!initbean.isRegisted())
		{
			builder.setPositiveButton("星河网络用户入口", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
							switch(which) {
							case AlertDialog.BUTTON_POSITIVE:
								dialog.dismiss();
								Intent intent = new Intent();
				    			String uid = Utils.getImsi(m_Context);
				    			String suid = Utils.getIniString(m_Context, "uid");
				    			InitBean initbean = InitBean.getInstance();
				    			if(suid.equals(uid)&&initbean.isRegisted())
				    			{
				    				intent.setClass(m_Context, LogActivity.class);
				    				m_Context.startActivity(intent);
				    			}else{
				    				intent.setClass(m_Context, RegistedActivity.class);
				    				m_Context.startActivity(intent);
				    			}
								break;
							}
				}                                 	
			});
		}
		builder.setCancelable(true);
		// A null listener on the negative button just closes the dialog.
		builder.setNegativeButton("返回", null);
			builder.create().show();
    }
    private void checkvol()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("检查新版本信息");
		
		InitBean initbean = InitBean.getInstance();
		int localvol=Utils.getVersion(this);
		int servervol=initbean.getLastVersion();
		String alermsg;
		// Compares integer version codes: e.g. local 5 and server 7 show the download dialog,
		// while an equal or higher local code shows a short message instead.
		if(localvol<servervol)
		{
			alermsg="酷信客户端检测到有新版本，是否进入下载页面？";
			builder.setMessage(alermsg);
			builder.setPositiveButton("进入下载页面",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					switch(which) {
					case AlertDialog.BUTTON_POSITIVE:
							dialog.dismiss();
							Uri uri = Uri.parse("http://download.example/kx/clientdownload.jsp");  
					        // ACTION_VIEW on the download page URI lets a browser open it.
					        Intent it = new Intent(Intent.ACTION_VIEW,uri);  
					        m_Context.startActivity(it); 														
						break;
					}
				}  	    	
			});
			builder.setCancelable(true);
			builder.setNegativeButton("返回", null);
			builder.create().show();
		}else{
			alermsg="您手机所安装的已是最新版本,无需更新，谢谢您的使用~";
			Utils.showMsg(m_Context, alermsg);
		}
    }
    // each entry is "label&drawable resource id"
    private List<String> getData() {
    	// Builds rows as label&resource id. Separator rows use a single-space label so their text
    	// stays blank, and the same strings go into listTag and listTagico so the adapter can
    	// recognise them.
    	List<String> data = new ArrayList<String>();
    	// listTag is appended to on every call rather than cleared, so repeated calls leave
    	// duplicate entries, which contains() is unaffected by.
    	listTag.add(" &" + R.drawable.dot_selected) ;
    	data.add(" &" + R.drawable.dot_selected);
    		data.add("帮助介绍&" + R.drawable.i_help) ;
    		data.add("意见反馈&" + R.drawable.i_feedback) ;
    		data.add("关于酷信&" + R.drawable.i_aboutus) ;
    		data.add("检查更新&" + R.drawable.i_genxin) ;
    		data.add("推荐好友&" + R.drawable.i_tjfriend) ;
    		
    	data.add(" &" + R.drawable.detail_arrow) ;
    	listTagico.add(" &" + R.drawable.detail_arrow);
    	InitBean initbean = InitBean.getInstance();
    	// Registered users get a second group: a header, the usage log, the three charged-only
    	// entries when charged, then a footer.
    	if(initbean.isRegisted())
    	{
    		data.add(" &" + R.drawable.dot_selected) ;
    		listTag.add(" &" + R.drawable.dot_selected) ;
    			data.add("使用记录&" + R.drawable.i_matchsearch) ;
    			if(initbean.isCharged())
    			{
    				data.add("酷信设置&" + R.drawable.i_set) ;
                	data.add("酷信匹配&" + R.drawable.i_pipei) ;
                	data.add("匹配过滤&" + R.drawable.i_guolu) ;
    			}
    		data.add(" &" + R.drawable.detail_arrow) ;
    		listTagico.add(" &" + R.drawable.detail_arrow);
    	}
    	
    	return data;
    }
	/**
	 * Row adapter that decodes each label&id string into text and icon and disables separator
	 * rows.
	 */
	class MyAdapter extends ArrayAdapter<String>{
		public MyAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public boolean areAllItemsEnabled() {  
			// Returning false makes ListView consult isEnabled for each row.
			return false;  
		}  
		@Override
		public boolean isEnabled(int position) {
			// Rows whose text equals a top or bottom separator are not clickable.
			return !listTag.contains(getItem(position)) && !listTagico.contains(getItem(position));
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Splits e.g. "Help&2130837504" into label and drawable id; index 1 is parsed as an
			// int only for non-header rows.
			String[] Imgico = getItem(position).split("&");
			if(listTag.contains(getItem(position))) {
				
				// Each call inflates a new row and does not reuse the recycled view.
				convertView=LayoutInflater.from(getContext()).inflate( R.layout.group_list_item_tag, null);	
			}else{
				convertView=LayoutInflater.from(getContext()).inflate( R.layout.group_list_item, null);
				ImageView imageView =(ImageView) convertView.findViewById(R.id.group_list_item_img);
				imageView.setBackgroundResource(Integer.parseInt(Imgico[1]));															
			}
			if(listTagico.contains(getItem(position))) {
				// Footer rows replace the row inflated above with the footer layout, which must
				// also contain group_list_item_text.
				convertView=LayoutInflater.from(getContext()).inflate(R.layout.group_list_item_tagico, null);
			}
			// Text styling applies to every row kind: 16 sp and a fixed opaque grey.
			TextView textView=(TextView)convertView.findViewById(R.id.group_list_item_text);
			textView.setText(Imgico[0]);
			textView.setTextSize(16);
			textView.setTextColor(0xFF4A4D4A);
			return convertView;
		}
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can time the session.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
