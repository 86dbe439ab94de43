/*
 * Provides helpers and View.OnClickListener classes that screens attach to their buttons: exit
 * confirmation, opening other screens, sharing a combined image as an MMS through the phone's
 * messaging app, keyword search and favourite toggling. The navigation listeners build an Intent
 * from the context and KeyWordItem given to their constructor, then start an activity. The search
 * and favourite listeners do their HTTP work on a new Thread and report each stage to the caller's
 * Handler as InitBean message codes, so the screen reacts in its handler rather than in onClick. A
 * favourite change also updates the keyword list held by the InitBean singleton.
 */
package com.dortelor.coolmms.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dortelor.coolmms.BlackListActivity;
import com.dortelor.coolmms.GroupSendActivity;
import com.dortelor.coolmms.LogActivity;
import com.dortelor.coolmms.R;
import com.dortelor.coolmms.RegistedActivity;
import com.dortelor.coolmms.SendActivity;
import com.dortelor.coolmms.ViewDetailActivity;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyItem;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.net.HttpSend;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonAction {

	/**
	 * Shows the standard exit prompt with a cancel button; the context must be an Activity,
	 * because the confirm and back handlers cast it.
	 */
	public static void backPress(Context context){
		backPress(context,true,"\n您是否确定退出? 再按一次返回按钮即可退出");
	}
	
	/**
	 * Confirming dismisses the dialog and finishes the activity; with isCancel false there is no
	 * cancel button, so the user leaves only by confirming or pressing back.
	 */
	public static void backPress(final Context context,boolean isCancel,String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.app_name));
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					((Activity)context).finish();
					break;
				default:
					break;
				}
			}
		});
		
		if(isCancel){
			builder.setNegativeButton("取消", null);
		}

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back while the dialog is open acts like confirming: it dismisses and finishes.
				// Returning false leaves the key event unconsumed, so the dialog's own back
				// handling still runs.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					((Activity)context).finish();
				}
				return false;
			}
		});
		builder.create().show();
	}

	/**
	 * Opens GroupSendActivity preloaded with the item's SMS text and records an analytics event
	 * for the tap.
	 */
	public static class SendSmsOnClickListener implements View.OnClickListener{
		private KeyWordItem m_Item;
		private Context m_Context;
		public SendSmsOnClickListener(Context context,KeyWordItem item){
			m_Context = context;
			m_Item = item;
		}
		
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent();
			intent.setClass(m_Context, GroupSendActivity.class);
			Bundle mBundle = new Bundle(); 
			// The id is always 0 on this path, whereas SendOnClickListener passes the item's real
			// id.
			mBundle.putInt("id", 0); 	
			MobclickAgent.onEvent(m_Context, "sms_send");
		    // "content" is added only when the item has SMS text, so the receiving screen must
		    // handle the key being absent.
		    if(m_Item.getSmsContent() != null){
		    	mBundle.putString("content", m_Item.getSmsContent()); // 压入数据 
		    }
			System.out.println("m_SMScontent is:"+m_Item.getSmsContent());
			intent.putExtras(mBundle); 
			m_Context.startActivity(intent);
		}

	}
	public static class LogOnClickListener implements View.OnClickListener{
		private Context m_Context;
		public LogOnClickListener(Context context){
			m_Context = context;
		}
		
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent();
			intent.setClass(m_Context, LogActivity.class);  
			m_Context.startActivity(intent);
		}

	}
	/**
	 * Sends an item as MMS: registered users go straight to SendActivity, others get a charges
	 * notice once and then the system messaging app.
	 */
	public static class SendOnClickListener implements View.OnClickListener{
		Context m_Context;
		private KeyWordItem m_Item;
		public SendOnClickListener(Context context,KeyWordItem item){
			m_Context = context;
			m_Item = item;
		}
		
		 /**
		  * Builds a combined picture from the item's images, attaches it to a SEND intent and
		  * points that intent at a messaging app found by its label.
		  */
		 public void InPhonemms(){
				String[] pictureurltemp;
				// Image names are joined by "&"; for example "a.jpg&b.jpg" gives two names, and an
				// empty string gives one empty name.
				pictureurltemp = m_Item.getImgFileNames().split("&");
				final CombinePic cb = new CombinePic(pictureurltemp, "http://www.mms-share.example/kx/",InitBean.getDataDir(),m_Item.getId()+"combine");
				cb.doCombine(0);

				// The attachment path reuses the data directory and the "<id>combine" base name
				// given to CombinePic, plus ".jpg"; for id 42 that is "42combine.jpg".
				File f = new File(InitBean.getDataDir()+File.separator+m_Item.getId()+"combine.jpg");
				Intent localIntent = new Intent("android.intent.action.SEND",Uri.parse("mms://"));// 创建Intent对象 
				localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 设置FLAG_ACTIVITY_NEW_TASK 
				 
				localIntent.putExtra("address", "");// 设置接收人电话号码参数 
				localIntent.putExtra("sms_body", m_Item.getSmsContent()+"\n安卓客户端下载地址：  http://www.mms-share.example/kx/CoolMMS.apk  ");// 设置短息内容参数 
				localIntent.putExtra( Intent.EXTRA_SUBJECT, "分享自酷信客户端" );// 设置彩信标题参数 
				 
				localIntent.setType("image/*");// 设置彩信附件数据类型参数 
				localIntent.putExtra( Intent.EXTRA_STREAM , Uri.fromFile(f) ); // 设置彩信附件内容uri参数 
				localIntent.putExtra(Intent.EXTRA_TEXT, m_Item.getSmsContent()+"@时尚酷信");
				// Default target, used unless an installed activity's label matches the list
				// below.
				String strpkgName = "com.android.mms"; 
				String stractivityName = "com.android.mms.ui.ConversationComposer";
				PackageManager pm = m_Context.getPackageManager();
			 				
				// Only activities that accept this SEND intent as a default handler are listed;
				// sorting by display name makes the choice order stable.
				List<ResolveInfo> resolveInfos = pm.queryIntentActivities(localIntent,PackageManager.MATCH_DEFAULT_ONLY);
				Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm));
				for (ResolveInfo reInfo : resolveInfos) {
					
					String activityName = reInfo.activityInfo.name;
					String pkgName = reInfo.activityInfo.packageName;
					String appLabel = reInfo.loadLabel(pm).toString();
					Intent launchIntent = new Intent();
					launchIntent.setComponent(new ComponentName(pkgName,activityName));
					// 按应用名称查找短信/彩信应用
					if(appLabel.equalsIgnoreCase("信息")||
					appLabel.equalsIgnoreCase("短信")||
					appLabel.equalsIgnoreCase("发送信息")||
					appLabel.equalsIgnoreCase("彩信")||
					appLabel.equalsIgnoreCase("发彩信")||
					appLabel.equalsIgnoreCase("Message")||
					appLabel.equalsIgnoreCase("Messaging")){
						
					// Each matching label overwrites the target, so with several matches the last
					// in display-name order wins; with none the defaults stay.
					strpkgName = pkgName;
					stractivityName = activityName;
					}
					System.out.println(appLabel+" activityName---"+ activityName + " pkgName---" +
					pkgName);
				}
				
				
 				// Pinning the class sends the intent straight to that app instead of showing a
 				// chooser.
 				localIntent.setClassName(strpkgName,stractivityName);
 				System.out.println("strpkgName:"+strpkgName+"----stractivityName:"+stractivityName);
			// If the pinned component cannot be started, the same intent is offered through a
			// system chooser instead.
			try {
				m_Context.startActivity(localIntent);
			} catch (Exception e) {
				m_Context.startActivity(Intent.createChooser(localIntent, "将酷信分享到..."));
			}
			// Set after either launch path, so later taps skip the charges dialog and call
			// InPhonemms directly.
			Utils.setIni(m_Context, "mmstips", 1);
		}
		
		@Override
		public void onClick(View arg0) {
	    	MobclickAgent.onEvent(m_Context, "mms_send");
	    	String uid = Utils.getImsi(m_Context);
			InitBean initbean = InitBean.getInstance();
			String suid = Utils.getIniString(m_Context, "uid");
			// A user counts as registered only if the stored uid equals the current IMSI and
			// InitBean says registered, so a changed SIM falls back to the unregistered path.
			if(suid.equals(uid)&&initbean.isRegisted())
			{
				Intent intent=new Intent();
				intent.setClass(m_Context, SendActivity.class);
				Bundle mBundle = new Bundle(); 
				// This path uses getContent(), not the SMS text the other listeners pass.
				mBundle.putInt("id", m_Item.getId()); 
				if(m_Item.getContent() != null){
					mBundle.putString("content", m_Item.getContent()); // 压入数据 
				}
				intent.putExtras(mBundle); 
				m_Context.startActivity(intent);
			}
			else{
				// The notice appears until the user picks its send button once; after that the
				// share runs at once.
				if(Utils.getIniInt(m_Context, "mmstips")!=1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
					builder.setTitle("彩信发送功能提示");
					builder.setMessage("尊敬的用户,发送彩信将按您所在运营商彩信资费收取费用。\n（小贴士：广东移动用户激活后可免费向广东省移动用户发送彩信。）");
					builder.setPositiveButton("广东移动用户入口", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								Intent intent=new Intent();								
								String uid = Utils.getImsi(m_Context);
								String suid = Utils.getIniString(m_Context, "uid");
								InitBean initbean = InitBean.getInstance();
								// Registration is checked again at click time; registered users
								// reach SendActivity with no extras, others the registration
								// screen.
								if(suid.equals(uid)&&initbean.isRegisted())
								{
									intent.setClass(m_Context, SendActivity.class);
									m_Context.startActivity(intent);
								}
								else{
									intent.setClass(m_Context, RegistedActivity.class);
									m_Context.startActivity(intent);
								}
								break;
							default:
								break;
							}
						}
					});
	
					builder.setNegativeButton("不再提示，开始发送彩信", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								Utils.showMsg(m_Context, "如日后需要激活广东省内移动用户免费彩信发送功能，可于“更多”里面的“关于酷信”栏目中进行，谢谢~");
								// Choosing this button both shows the hint and sends, and
								// InPhonemms then stores the flag that hides the dialog.
								InPhonemms();
								break;
							default:
								break;
							}
						}
					});
					
					builder.setCancelable(true);
					AlertDialog d = builder.create();
					d.show();					
					}else{
						InPhonemms();
					}
			}
		}
	}
	/**
	 * Opens ViewDetailActivity with the item's id, SMS text and image names; each string is added
	 * only when non-null.
	 */
	public static class SendOnClickListenertest implements View.OnClickListener{
		private Context m_Context;
		private KeyWordItem m_Item;
		public SendOnClickListenertest(Context context,KeyWordItem item){
			m_Context = context;
			m_Item = item;
		}
		
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent();
			intent.setClass(m_Context, ViewDetailActivity.class);
			Bundle mBundle = new Bundle(); 
			mBundle.putInt("id", m_Item.getId()); 
			if(m_Item.getSmsContent() != null){
				mBundle.putString("content", m_Item.getSmsContent()); // 压入数据 
			}
			if(m_Item.getImgFileNames() != null){
				mBundle.putString("ImgFileNames", m_Item.getImgFileNames()); // 压入数据 
			}
			intent.putExtras(mBundle); 
			m_Context.startActivity(intent);
		}
	}	
	
	/**
	 * Asks for confirmation, then opens the upgrade web page in a viewer and finishes the calling
	 * activity.
	 */
	public static class NewButtonOnClickListener implements View.OnClickListener{

		Activity m_Context;
		public NewButtonOnClickListener(Activity context){
			m_Context = context;
		}
		@Override
		public void onClick(View arg0) {
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
			builder.setTitle(m_Context.getResources().getString(R.string.app_name));
			builder.setMessage("即将打开升级页面? 是否确认升级?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						Uri uri = Uri.parse("http://wap.mms-share.example/kx/client.jsp?cat=1");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						m_Context.startActivity(it);
						
						m_Context.finish();
						break;
					default:
						break;
					}
				}
			});
			
			builder.setNegativeButton("取消", null);

			builder.create().show();
		}
		
	}
	
	/**
	 * Finishes the given activity, acting as an on-screen back button.
	 */
	public static class BackButtonOnClickListener implements View.OnClickListener{
		private Activity m_Context;
		
		public BackButtonOnClickListener(Activity context){
			m_Context = context;
		}
		
		@Override
		public void onClick(View arg0) {
			m_Context.finish();	
		}
		
	}
	
	/**
	 * Runs a keyword search for the EditText's text on a worker thread and appends results to the
	 * list given to the constructor.
	 */
	public static class FilterOnClickListener implements View.OnClickListener{
		private Handler m_Handler = null;
		private ArrayList<KeyItem> m_keyItems = null;
		private EditText m_Content;
		public FilterOnClickListener(Handler handler,ArrayList<KeyItem> items,EditText content){
			m_Handler = handler;
			m_keyItems = items;
			m_Content = content;
		}
		@Override
		public void onClick(View arg0) {
			
			filter(m_Handler,m_keyItems,m_Content);
			
		}
		
		/**
		 * The list is not cleared here, so results from repeated clicks build up in the same list.
		 */
		private void filter(final Handler handler,final ArrayList<KeyItem> items,final EditText content){
			class FilterThread extends Thread {

				private Handler m_Handler = null;
				private ArrayList<KeyItem> m_keyItems = null;
				private EditText m_Content;
				public FilterThread(Handler handler,ArrayList items,EditText content) {
					m_Handler = handler;
					m_keyItems = items;
					m_Content = content;
				}

				public void run() {

					filter();
				}
				
				private boolean filter(){
					boolean result = false;
					// Handler messages arrive in order: BEGIN_OK, then INIT_NET_ERROR or
					// INIT_NET_OK, then RESULT_ERROR, PARSE_JSON_ERROR, or PARSE_JSON_OK followed
					// by QUERY_OK.
					Message m = m_Handler.obtainMessage(InitBean.BEGIN_OK);
					m_Handler.sendMessage(m);
					
					String key = null;
					try {
						// The text is URL-encoded as GBK to match the charset of the request; if
						// GBK is unsupported the raw text is sent.
						key = URLEncoder.encode(m_Content.getText().toString(),"GBK");
					} catch (UnsupportedEncodingException e) {
						key = m_Content.getText().toString();
					}
					String url = "http://wap.mms-share.example/kx/app/getkeyword.jsp?content=*" + key;
					int ii = 0;
					System.out.println(url);
					HttpSend hc = new HttpSend();
					String s;
					// 请求失败时最多重试5次
					do {
						s = hc.connectURL("GBK", url, "",
								"application/x-www-form-urlencoded", "en-US", false);
						ii++;
					} while (ii <= 5 && (s == null || s.equals("")));
					// An empty reply after all tries is treated as a network failure and nothing
					// is parsed.
					if (s == null || s.equals("")){
						m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
						m_Handler.sendMessage(m);
						return result;
					}
					
					m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
					m_Handler.sendMessage(m);
					
					try {
						// Expects an object with a "DATA" array whose elements carry either a
						// "RESULT" code or a "KEYWORDS" array.
						JSONObject jobj = new JSONObject(s);
						JSONArray root = jobj.getJSONArray("DATA");

						for (int i = 0; i < root.length(); i++) {
							JSONObject json_obj;
							
							json_obj = root.getJSONObject(i);
							
							// An element with RESULT is checked only for that code; any KEYWORDS
							// beside it are skipped because of the else-if.
							if(json_obj.has("RESULT")){
								int ret = json_obj.getInt("RESULT");
								// A non-zero RESULT stops parsing, but keywords from earlier
								// elements stay in the list.
								if(ret != 0){
									m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
									m_Handler.sendMessage(m);
									return result;
								}
							}
							else if(json_obj.has("KEYWORDS"))
							{
								JSONArray json_array = json_obj
										.getJSONArray("KEYWORDS");
								
								this.parseKeyWord(json_array,this.m_keyItems);
							}
						}
						
						// Reached only when every element parsed, so PARSE_JSON_OK means all
						// keywords are already in the list.
						result = true;
						
						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
						m_Handler.sendMessage(m);
					}catch(JSONException e){
						e.printStackTrace();
						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
						m_Handler.sendMessage(m);
						return result;
					}

					m = m_Handler.obtainMessage(InitBean.QUERY_OK);
					m_Handler.sendMessage(m);
					
					return result;
				}
				
				/**
				 * Each entry needs ID as an int plus MMSID and KEYWORD; a missing key throws,
				 * ending in PARSE_JSON_ERROR with earlier entries already added.
				 */
				private int parseKeyWord(JSONArray array,ArrayList<KeyItem> items) throws JSONException{
					int result = 0;
					
					for (int i = 0; i < array.length(); i++) {
						JSONObject jitem = (JSONObject)array.get(i);
						KeyItem kitem = new KeyItem();
						kitem.setId(jitem.getInt("ID"));
						
						kitem.setMmsid(jitem.getString("MMSID"));
	
						kitem.setKey(jitem.getString("KEYWORD"));
						
						items.add(kitem);
						
					}					
					
					return result;
				}

				
			}
			
			// The thread is started and not kept; all results go through the Handler and the list.
			FilterThread ft = new FilterThread(handler,items,content);
			ft.start();
		}
	}
	
	/**
	 * Adds or removes the item as a favourite on the server, then flips its flag and mirrors the
	 * change in InitBean's keyword list.
	 */
	public static class FavOnClickListener implements View.OnClickListener{
		private Handler m_Handler = null;
		private KeyWordItem m_Item;
		private Context m_Context;
		public FavOnClickListener(Context context,Handler handler,KeyWordItem item){
			m_Context = context;
			m_Item = item;
			m_Handler = handler;
		}
		@Override
		public void onClick(View arg0) {
			
			optFav(m_Context,m_Handler,m_Item);
			
		}
		
		private void optFav(final Context context,final Handler handler,final KeyWordItem item){
			class OptFavThread extends Thread {

				private Handler m_Handler;
				private KeyWordItem m_Item;
				private Context m_Context;
				
				public OptFavThread(Context context,Handler handler,KeyWordItem item) {
					m_Context = context;
					m_Handler = handler;
					m_Item = item;
				}

				public void run() {

					favAction(m_Context,m_Handler,m_Item);
				}
				
				private boolean favAction(Context context,Handler handler,KeyWordItem item){
					boolean result = false;
					String uid = Utils.getImsi(m_Context);
					System.out.println("fav?="+this.m_Item.IsFav());
					// The mode follows the current flag: an item already marked favourite is
					// deleted, otherwise added.
					String mode = "add";
					if(this.m_Item.IsFav()){
						mode = "del";
					}
					
					Message m = m_Handler.obtainMessage(InitBean.BEGIN_OK);
					m_Handler.sendMessage(m);
					
					// The stored mobile number is URI-encoded, while the IMSI and item id are
					// placed in the query as they are.
					String mobile = Utils.getIniString(m_Context, "Mobile");
					String url = "http://wap.mms-share.example/kx/app/fav_edit.jsp?uid=" + uid + "&mobile=" + Uri.encode(mobile)
							+"&mode=" + mode + "&sid=" + item.getId();
					int ii = 0;
					System.out.println(url);
					HttpSend hc = new HttpSend();
					String s;
					// 请求失败时最多重试5次
					do {
						s = hc.connectURL("GBK", url, "",
								"application/x-www-form-urlencoded", "en-US", false);
						ii++;
					} while (ii <= 5 && (s == null || s.equals("")));
					if (s == null || s.equals("")){
						m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
						m_Handler.sendMessage(m);
						return result;
					}

					
					
					try {
						JSONObject jobj = new JSONObject(s);
						JSONArray root = jobj.getJSONArray("DATA");
						
						for(int i = 0;i < root.length(); i++){
							JSONObject json_obj;
							
							json_obj = root.getJSONObject(i);
							if(json_obj.has("RESULT")){
								int ret = json_obj.getInt("RESULT");
								if(ret != 0){
									m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
									m_Handler.sendMessage(m);
									return result;
								}
							}
							
						}
						// A reply passes when no element of DATA has a non-zero RESULT; elements
						// without RESULT are ignored.
						result = true;
						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
						m_Handler.sendMessage(m);
					}catch(JSONException e){
						
						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
						m_Handler.sendMessage(m);
						
						return result;
					}

					// The message code is chosen before the flag flips, so it names the action
					// done; its obj is the item itself, so the handler sees the new flag.
					if(m_Item.IsFav() ){
						m = m_Handler.obtainMessage(InitBean.DEL_FAV_OK, m_Item);
					}else{
						m = m_Handler.obtainMessage(InitBean.ADD_FAV_OK, m_Item);
					}
					m_Item.setIsFav(!m_Item.IsFav());
					System.out.println("in?="+m_Item.IsFav()+"||"+m_Item.getId());
					InitBean init_bean = InitBean.getInstance();
					// Every list entry with the same id takes the new flag, so duplicates stay in
					// step; if none match, the item itself is appended.
					ArrayList<KeyWordItem> items = init_bean.getKeyWrods();
					boolean in = false;
					for(int i = 0 ; i < items.size();i++ ){
						KeyWordItem it = items.get(i);
						System.out.println("in it?="+it.IsFav()+"||"+it.getId());
						if(it.getId() == m_Item.getId()){
							it.setIsFav(m_Item.IsFav());
							in = true;
							System.out.println("add in?="+item.IsFav());
						}
						System.out.println("in it2?="+it.IsFav()+"||"+it.getId());
					}
					if(in == false){
						items.add(m_Item);
					}
					System.out.println("in2?="+m_Item.IsFav()+"||"+m_Item.getId());
					// Sent last, so the flag and the shared list are already updated when the
					// handler runs.
					m_Handler.sendMessage(m);
					
					return result;
				}

				
			}
			
			OptFavThread oft = new OptFavThread(context,handler,item);
			oft.start();
		}
	}
	
	/**
	 * Opens BlackListActivity from the given context with no extras.
	 */
	public static class BlackListOnClickListener implements View.OnClickListener{
		private Context m_Context;
		public BlackListOnClickListener(Context context){
			m_Context = context;
		}
		
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent();
			intent.setClass(m_Context, BlackListActivity.class);
			m_Context.startActivity(intent);
		}
		
	}
}
