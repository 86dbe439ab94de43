/*
 * Shows a settings screen whose checkboxes control an automatic matching feature for everyday
 * messages, and uploads the chosen flags to a server. onCreate takes the shared SystemSetBean from
 * InitBean and builds the views in setTheme. setTheme loads the checkbox states from the bean and
 * wires listeners that write every click back into it. The OK button opens a progress popup and
 * starts SendCountThread, which posts the flags as JSON, retrying on empty replies, and checks the
 * answer. The thread reports each stage as a message to SetHandler, which updates the popup and
 * closes it on success or failure.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.SystemSetBean;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;
import com.dortelor.net.HttpSend;
import com.mobclick.android.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity{
	private TextView m_tvTitle;
	private LinearLayout m_LinearLayout;
	private CheckBox m_cbSwitch;
	private CheckBox m_cbSender;
	private CheckBox m_cbReicver;
	private SystemSetBean m_Setbean;
	/**
	 * Created in a field initializer, so it binds to the thread that constructs the activity, the
	 * UI thread; messages posted from SendCountThread are handled there, where touching the popup
	 * and showing toasts is allowed.
	 */
	private Handler mHandler = new SetHandler();
	private Selector m_Selector;
	private PopProgressWindow m_popProgress;
	private Context m_Context = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		// setTheme reads m_Setbean and m_Selector, so both must be set before it runs;
		// m_popProgress is created afterwards, which works because it is first used when the OK
		// button is clicked.
		InitBean initbean = InitBean.getInstance();
		//取得同步所有设定
		m_Setbean = initbean.getSetBean();
		//建立焦点注册器
		m_Selector = new Selector(this);		
		//画面初始化
		setTheme();
		//弹出明示窗
		m_popProgress = new PopProgressWindow(this);
	}
	//画面主题
	private void setTheme(){
		m_tvTitle = (TextView)findViewById(R.id.tvTitle);
		m_tvTitle.setText(getResources().getString(R.string.setting));
		m_LinearLayout = (LinearLayout)findViewById(R.id.mainLinearLayout);		
		RelativeLayout rl = new RelativeLayout(this);		
		RelativeLayout rll = (RelativeLayout) findViewById(R.id.top_panel);
		// Horizontal padding is 2% of the screen width on each side, truncated to int; for example
		// a 480 px wide screen gives 9 px (9.6 truncated).
		rl.setPadding((int)(InitBean.displayWidth * 0.02), 0, (int)(InitBean.displayWidth * 0.02) , 0);
		
		//返回按钮start..........................................................
		Button ib_Back = new Button(this);
		ib_Back.setId(Utils.getSeq());
		ib_Back.setTextSize(16);		
		ib_Back.setTextColor(0xff4a4d4a);
		ib_Back.setText("返回");
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back,R.drawable.button_back_pressed,R.drawable.button_back_focused));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		// The back button goes into the top panel from the layout file, not into rl with the
		// checkboxes.
		rll.addView(ib_Back, rlp);

		m_cbSwitch = new CheckBox(this);
		m_cbSwitch.setId(Utils.getSeq());
		m_cbSwitch.setText("开启/关闭酷信匹配功能");
		 RelativeLayout.LayoutParams rlp_c1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 rlp_c1.addRule(RelativeLayout.CENTER_HORIZONTAL);

		 m_cbSender = new CheckBox(this);
		 m_cbSender.setId(Utils.getSeq());
		 m_cbSender.setText("发送方接收酷信匹配");
		 RelativeLayout.LayoutParams rlp_c2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 // The sender box has no rules, so it sits at the top-left of rl; the following views are
		 // chained below it by id, which is why each one gets an id from Utils.getSeq first.
		 rl.addView(m_cbSender, rlp_c2);

		 m_cbReicver = new CheckBox(this);
		 m_cbReicver.setId(Utils.getSeq());
		 m_cbReicver.setText("接收方接收酷信匹配");
		 RelativeLayout.LayoutParams rlp_c3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 rlp_c3.addRule(RelativeLayout.BELOW, m_cbSender.getId());
		 rl.addView(m_cbReicver, rlp_c3);

		 Button btn_Ok = new Button(this);
		 btn_Ok.setId(Utils.getSeq());
		 btn_Ok.setTextSize(17);
		 btn_Ok.setText("        确    定        ");
		 RelativeLayout.LayoutParams rlp_bok = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 rlp_bok.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 rlp_bok.addRule(RelativeLayout.BELOW, m_cbReicver.getId());
		 rl.addView(btn_Ok, rlp_bok);

		 TextView instructs = new TextView(this);
		 instructs.setId(Utils.getSeq());
		 instructs.setPadding(20, 0, 20, 0);
		 instructs.setText("使用说明：（该功能为手机日常收发短信时酷信自动匹配的功能设置）\n1、发送方接收酷信匹配显示勾选：发送方可收到酷信\n2、接收方接收酷信匹配显示勾选：接收方可收到酷信");
		 instructs.setTextSize(15);
		 RelativeLayout.LayoutParams rlp_instruct = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 rlp_instruct.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 rlp_instruct.addRule(RelativeLayout.BELOW, btn_Ok.getId());
		 rl.addView(instructs, rlp_instruct);


		 LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 m_LinearLayout.addView(rl,llp);

			// Master switch listener: copies its own state to both sub-boxes, then saves all three
			// states into the shared bean.
			m_cbSwitch.setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							CheckBox cb = (CheckBox)v;
							m_cbSender.setChecked(cb.isChecked());
							m_cbReicver.setChecked(cb.isChecked());
							m_Setbean.setOraSwitch(m_cbSender.isChecked());
							m_Setbean.setTarSwitch(m_cbReicver.isChecked());
							m_Setbean.setSwitch(m_cbSwitch.isChecked());
						}
					});

			// Both sub-boxes share one listener class, which keeps the master switch consistent
			// with them.
			m_cbSender.setOnClickListener(
					new CheckBoxOnClickListener());

			m_cbReicver.setOnClickListener(
					new CheckBoxOnClickListener());


			btn_Ok.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is shown before the thread starts so the first BEGIN_OK message
					// has a visible window to update.
					m_popProgress.showPopWindow(v);
					sendSetting(v.getContext(),m_Setbean, mHandler);
				}
			});
			
		 // Loading the saved states after the listeners are attached does not trigger them,
		 // because setChecked does not raise click events, so the bean is not rewritten here.
		 m_cbSwitch.setChecked(m_Setbean.isSwitch());
		 m_cbSender.setChecked(m_Setbean.isOraSwitch());
		 m_cbReicver.setChecked(m_Setbean.isTarSwitch());
		
	}
	


	private class SetHandler extends Handler{
	         @Override
	         public void  handleMessage(Message msg) 
	         {  
	        	 // BEGIN_OK, INIT_NET_OK and PARSE_JSON_OK only change the popup text; the error
	        	 // codes and QUERY_OK close the popup and show a toast; any other code is treated
	        	 // as a failure.
	        	 switch (msg.what)
	        	 {  
	        	 case InitBean.PARSE_JSON_ERROR:
	        			m_popProgress.setMsg("数据包解析失败!");
		        		m_popProgress.dissPopWindow();
		             	Utils.showMsg(m_Context,"设置失败！网络请求失败");
	        		  break;
	        	 case InitBean.RESULT_ERROR:
	        			m_popProgress.setMsg("数据包返回失败信息!");
		        		m_popProgress.dissPopWindow();
		        		Utils.showMsg(m_Context,"设置失败！网络请求失败");
	        		  break;
	        	 case InitBean.INIT_NET_ERROR:
	        			m_popProgress.setMsg("网络请求失败!");
		        		m_popProgress.dissPopWindow();
		        		Utils.showMsg(m_Context,"设置失败！网络请求失败");
	        		  break;
	        	 case InitBean.BEGIN_OK:
	        			m_popProgress.setMsg("正在开始发送数据");
	        		  break;        	 
	        	 case InitBean.QUERY_OK:
	        			m_popProgress.setMsg("设定资料同步完成!");
	            		m_popProgress.dissPopWindow();
	            		Utils.showMsg(m_Context,"设置成功！");
	        		  break; 
	        	 case InitBean.PARSE_JSON_OK:
	        			m_popProgress.setMsg("数据包解析完成!");
	        		  break; 	 
	        	 case InitBean.INIT_NET_OK:
	        			m_popProgress.setMsg("网络请求完成!");
	        		  break; 	 
	        	 default:     
	        			m_popProgress.setMsg("未知问题!");
		        		m_popProgress.dissPopWindow();
		        		Utils.showMsg(m_Context,"设置失败！网络请求失败");
	        		  break; 
	        	 }     	 
	            	 
	         } 	
	}	
	/***
	 * 发送设定
	 * 
	 */
	private void sendSetting(Context context,SystemSetBean setbean, Handler handler) {
		// The request runs on its own thread to keep network work off the UI thread; each OK click
		// starts a new thread, and its boolean result is not returned to the caller, so only the
		// handler messages reach the screen.
		SendCountThread sct = new SendCountThread(context,setbean,handler);
		sct.start();		
	}	
	/***
	 * 
	 * 发送设定的线程
	 *
	 */
	class SendCountThread extends Thread{
		private Context m_Context;
		private SystemSetBean m_Bean;
		private Handler m_Handler;

		public SendCountThread(Context context,SystemSetBean setbean, Handler handler) {
			m_Context = context;
			m_Bean = setbean;
			m_Handler = handler;
		}
		public void run() {
			send(m_Bean);
		} 
		
		/***
		 * 发送设定数据，失败时重试
		 * @param setbean
		 * @return
		 */
		private boolean send(SystemSetBean setbean) {
			boolean result = false;
			String uid = Utils.getImsi(m_Context);
			String mobile =Utils.getIniString(m_Context, "Mobile");
			// uid comes from the IMSI and mobile from the ini store; only mobile goes through
			// Uri.encode before being added to the query string.
			String url = "http://wap.carrier.example/kx/app/set_edit.jsp?uid="+uid+"&mode=update"+"&mobile="+Uri.encode(mobile);
			char sour='N';
			char on='N';
			char tar='N';

			// Each flag becomes 'Y' or 'N'; for example with the master switch and the sender on
			// and the receiver off, the body carries KXSOURON "Y", KXON "Y", KXDESTON "N".
			if(setbean.isOraSwitch())
				sour='Y';
			if(setbean.isSwitch())
				on='Y';
			if(setbean.isTarSwitch())
				tar='Y';
			//json数据封装
			String data = "{\"DATA\":[{\"MEMBERSET\":[{\"KXSOURON\":\""+sour+"\",\"KXON\":\""+on+"\",\"KXDESTON\":\""+tar+"\"}]}]}";
			//HttpSend 封装的http请求
			HttpSend hc = new HttpSend();
			// BEGIN_OK is posted before the first attempt, so the popup text changes even if every
			// attempt fails.
			Message m = m_Handler.obtainMessage(InitBean.BEGIN_OK);
			m_Handler.sendMessage(m);
			int i =0;

			String s;
			// A null or empty reply is retried; i is incremented before each check, so the loop
			// makes at most six attempts: it stops once ++i reaches 6.
			do{
				s = hc.connectURL("GBK", url, data, "application/x-www-form-urlencoded", "en-US", false);
			}while (++i<=5 && ( s== null || s.equals("")));
			// After the retries, a still empty reply ends the run with INIT_NET_ERROR alone, so no
			// parsing is tried.
			if(s == null || s.equals("")){
				m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
				m_Handler.sendMessage(m);
			}else{
				//网络请求完成
				m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
				m_Handler.sendMessage(m);
				//数据包解析
				try{
					// The reply must be a JSON object with a DATA array; a missing DATA or a
					// malformed body throws JSONException and ends in PARSE_JSON_ERROR.
					JSONObject jsbd = new JSONObject(s);
					JSONArray jbar = jsbd.getJSONArray("DATA");
					for(i =0;i<jbar.length();i++){
						// 包头
						JSONObject json_obj = jbar.getJSONObject(i);
						// Only elements that carry RESULT are checked; any nonzero RESULT stops
						// the run with RESULT_ERROR, and a DATA array with no RESULT at all counts
						// as success.
						if(json_obj.has("RESULT")){
							int ret = json_obj.getInt("RESULT");
							if(ret !=0 ){
								m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
								m_Handler.sendMessage(m);
								return result;
							}
						}
					}
					m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
					m_Handler.sendMessage(m);
				}catch(JSONException e){
					m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
					m_Handler.sendMessage(m);
					return result;
				}
				// Reached only when the whole DATA array passed, so QUERY_OK is always the last
				// message of a successful run.
				result = true;			
				m = m_Handler.obtainMessage(InitBean.QUERY_OK);
				m_Handler.sendMessage(m);	
			}
			return result;
		}		
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// onResume and onPause each pass the activity to MobclickAgent, so the two calls are made
		// together.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	 /**
	  * Sub-box listener: checking either box turns the master switch on, and the master switch
	  * goes off only when both boxes are unchecked; for example with sender on and receiver off,
	  * unchecking sender turns the master off. All three states are then saved to the bean.
	  */
	 class CheckBoxOnClickListener implements View.OnClickListener
	 {

		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox)v;
			if(cb.isChecked() == true)
				m_cbSwitch.setChecked(true);
			else if(!m_cbSender.isChecked() && !m_cbReicver.isChecked())
				m_cbSwitch.setChecked(false);
			m_Setbean.setOraSwitch(m_cbSender.isChecked());
			m_Setbean.setTarSwitch(m_cbReicver.isChecked());		
			m_Setbean.setSwitch(m_cbSwitch.isChecked());			
		 }
		
	 }
}
