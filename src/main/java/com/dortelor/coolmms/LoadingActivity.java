/*
 * Startup splash screen that records the display size, starts two background loaders and then
 * moves on to the main CoolMms screen. One thread fetches the home-page JSON over HTTP, retrying
 * and falling back to a cached copy on storage. It parses the DATA sections into the shared
 * InitBean singleton and reports the outcome to LoadHandler as a message code. The other thread
 * reads the phone's contacts into InitBean's contact list and sorts them. LoadHandler runs on the
 * main thread, updates the status text and, once loading and the help screen are both done, sends
 * code 1000, which leads to chageActivity; the "starthelp" and "run_flag" preference values gate
 * both the help screen and that final switch.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.ContactsBean;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.bean.NameComparator;
import com.dortelor.coolmms.bean.SystemSetBean;
import com.dortelor.coolmms.bean.TypeItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.net.HttpSend;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {
	ProgressBar m_ProgressBar;
	TextView m_StatusText;
	ImageView m_mainlogo,m_otherlogo;
	Activity m_Activity = this;
	Context m_context = this;
	/**
	 * Shared singleton that both loader threads fill and later screens read from.
	 */
	InitBean m_InitBean = InitBean.getInstance();

	/**
	 * Created during construction on the main thread, so messages posted by the loader threads are
	 * handled on the UI thread, where changing m_StatusText is allowed.
	 */
	private Handler mHandler = new LoadHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		//==获取对应分辨率
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Kept in static fields so other screens, such as MarketActivity's layout sizing, can
		// scale views without measuring the display again.
		InitBean.displayHeight = dm.heightPixels;
		InitBean.displayWidth = dm.widthPixels;
		String tipsText = "手机屏幕的分辨率为：" + InitBean.displayWidth + "X" + InitBean.displayHeight;
		System.out.println(tipsText);

		MobclickAgent.onError(this);
		
		setContentView(R.layout.loading_main);

		/** start 判断是否第一次进入 */
		if(Utils.getIniInt(m_context, "starthelp") != 1){
			Intent intent = new Intent();
			intent.setClass(this, StartHelpGalleryActivity.class);  
			startActivity(intent);
		}
		/** end */
		
		RelativeLayout mNav = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
		mNav.setBackgroundResource(R.drawable.main_bg);
		
		m_mainlogo=(ImageView) findViewById(R.id.mainbg);
		m_mainlogo.setImageResource(R.drawable.mainlogo);
		
		m_ProgressBar = (ProgressBar)this.findViewById(R.id.loadProgressBar);
		m_StatusText = (TextView)this.findViewById(R.id.TextView01);
		m_ProgressBar.setVisibility(View.GONE); 

		//初始数据目录
		InitBean initbean = InitBean.getInstance();
		// The data directory must exist before the main loader thread reads or writes its cache
		// file inside it.
		initbean.createDataDir();
		initbean.destory();

		// The value from Utils.getImsi is sent as the uid query parameter of the main data
		// request.
		String strUid = Utils.getImsi(this);
		// Both loaders start here and run at the same time; onCreate returns without waiting, and
		// results arrive later through mHandler.
		this.loadMain(m_Activity, m_InitBean, strUid);
		loadContactData(m_Activity, m_InitBean);
		this.m_StatusText.setText("正在准备装载数据");
		/** start 载入底图 */
		m_otherlogo = (ImageView)this.findViewById(R.id.otherlogo); 
		m_otherlogo.setImageResource(R.drawable.otherlogo);
		/** end */
		
		Utils.setIni(LoadingActivity.this, "run_flag", 1);
	}

	@Override
	public void onResume() {
		super.onResume();

		InitBean initbean = InitBean.getInstance();
		System.out.println("fuck loading!!" + initbean.getTypeItems().size() + "|" + Utils.getIniInt(m_context, "starthelp"));
		// Covers loading that finished while the help screen was in front, because LOAD_MAIN_OK
		// only sends 1000 when help was already done. Example: with 8 categories loaded and
		// starthelp equal to 1, code 1000 is posted and chageActivity(2) runs.
		if(initbean.getTypeItems().size() > 5 && Utils.getIniInt(m_context, "starthelp") == 1){
			Message m = mHandler.obtainMessage(1000);
			mHandler.sendMessage(m);
		}

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Any flag below 2 is treated as a network failure and passed to ButtonAction.backPress with a
	 * message; 2 or more opens CoolMms unless the run flag was cleared by a back press.
	 */
	private void chageActivity(int flag) {
		if (flag < 2) {
			ButtonAction.backPress(this, false, "无法连接到网络, 请检查网络设置后再次登陆");  

		} else {
			
			if(Utils.getIniInt(LoadingActivity.this, "run_flag") == 1){
	    		Intent intent = new Intent();
				intent.setClass(this, CoolMms.class);  
				startActivity(intent);
				finish();
	    		}else{
	    			Utils.showMsg(LoadingActivity.this, "程序已被取消!");
	    			finish();
	    		}			
		}
	}

	/* 载入联系人数据值 */
	private void loadContactData(Context context, InitBean init_bean) {
		class LoadContactThread extends Thread {
			private InitBean m_InitBean;

			public LoadContactThread(Context context, InitBean init_bean) {
				m_InitBean = init_bean;
			}

			public void run() {
				// Fills the list owned by InitBean in place, then sets the loaded flag so other
				// code can tell the contact list is complete.
				loadContacts(m_InitBean.getContacts());
				m_InitBean.setLoadedContacts(true);
			}

			/**
			 * Walks every contact that reports a phone number, queries its numbers, shortens each
			 * with Utils.getShortPhoneNo and keeps only those passing Utils.checkPhoneNo. One
			 * ContactsBean is added per distinct number, so a contact with two valid numbers
			 * yields two entries sharing id and name.
			 */
			public void getContact(ArrayList<ContactsBean> contancts) {
				// cursor over all contacts
				Cursor cur = getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

				if (cur.moveToFirst()) {

					int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
					int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					// iterate over each contact
					do {
						int contactId = cur.getInt(idColumn);
						String disPlayName = cur.getString(displayNameColumn);
						// check whether the contact has any phone number
						int phoneCount = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						if (phoneCount > 0) {
							// query the phone numbers of this contact
							Cursor phones = getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
									null, null);

							if (phones.moveToFirst()) {
								// a contact may have several phone numbers
								do {
									String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									phoneNumber = Utils.getShortPhoneNo(phoneNumber);

									if (Utils.checkPhoneNo(phoneNumber)) {
										// The duplicate check covers numbers already collected
										// from any contact, so the first contact seen with a given
										// number keeps it.
										if (!ExistsContacts(contancts, phoneNumber)) {
											ContactsBean cb = new ContactsBean();
											cb.setId(contactId);
											cb.setName(disPlayName);
											cb.setPhone(phoneNumber);
											ArrayList<String> lphones = new ArrayList<String>();
											lphones.add(phoneNumber);
											cb.setPhones(lphones);

											contancts.add(cb);
										}
									}
								} while (phones.moveToNext());
							}

							phones.close();
						}
					} while (cur.moveToNext());
				}

				cur.close();
			}

			private boolean ExistsContacts(ArrayList<ContactsBean> contacts,
					String mobile) {
				// Linear scan comparing each bean's primary phone; stops and returns true at the
				// first exact string match.
				boolean result = false;
				for (int i = 0; i < contacts.size(); i++) {
					ContactsBean bean = contacts.get(i);
					if (bean.getPhone().equals(mobile)) {
						result = true;
						break;
					}
				}
				return result;
			}

			/*
			 * 读手机的联系人
			 */
			private int loadContacts(ArrayList<ContactsBean> contacts) {
				// Always returns 0. The list is cleared before refilling so a repeated load does
				// not double the entries.
				int result = 0;

				if (contacts != null) {
					contacts.clear();
				}
				getContact(contacts);
				try {
					// 将contacts中的联系人按照字符顺序排序
					NameComparator comp = new NameComparator();
					// An ArrayIndexOutOfBoundsException from the comparator is swallowed, and the
					// list keeps whatever order it has at that point.
					Collections.sort(contacts, comp);
				} catch (ArrayIndexOutOfBoundsException e) {

				}
				return result;
			}
		}
		LoadContactThread lct = new LoadContactThread(context, init_bean);
		lct.start();
	}

	/* 线程载入Main数据 */
	void loadMain(Context context, InitBean init_bean, String uid) {
		class LoadMainThread extends Thread {
			private Context m_Context;
			private String m_Uid;
			private InitBean m_InitBean;

			public LoadMainThread(Context context, InitBean init_bean,
					String uid) {
				m_Context = context;
				m_Uid = uid;
				m_InitBean = init_bean;
			}

			public void run() {
				// Maps the result onto handler codes: positive becomes LOAD_MAIN_OK and zero
				// becomes LOAD_MAIN_ERROR; any other value, such as PARSE_JSON_ERROR, is sent as
				// the message code itself.
				int result = loadMainData(m_Context);
				if (result > 0) {

					Message m = mHandler.obtainMessage(InitBean.LOAD_MAIN_OK);
					mHandler.sendMessage(m);

				} else if (result == 0) {

					Message m = mHandler.obtainMessage(InitBean.LOAD_MAIN_ERROR);
					mHandler.sendMessage(m);

				} else {
					Message m = mHandler.obtainMessage(result);
					mHandler.sendMessage(m);
				}
			}

			private int loadMainData(Context context) {
				// Returns 1 after a full parse, 0 when neither the server nor the cache gave any
				// text, or PARSE_JSON_ERROR when the text is not the expected JSON.
				int result = 0;
				int i = 0;
				String statuses = "", mobile = Utils.getIniString(context, "Mobile");
				String url = "http://mms.example/kx/app/default_topic.jsp?uid="
						+ Uri.encode(m_Uid) + "&cat=1&mobile=" + Uri.encode(mobile);
				System.out.println(url);

				HttpSend hc = new HttpSend();
				// The request is repeated while the reply is null or empty, at most four attempts
				// in all: after attempts one to three i becomes 1, 2, 3 and the loop retries, and
				// at i equal to 4 it stops.
				do {
					statuses = hc.connectURL("GBK", url, "",
							"application/x-www-form-urlencoded", "en-US", false);
				} while (++i <= 3 && (statuses == null || statuses.equals("")));

				/*
				 * 将服务器获取的数据存放到本地. 假如服务器为空,则读取本地的缓存. 否则存放到本地
				 */
				String filename = Utils.getFileName("MainDataCache.txt");
				String path = InitBean.getDataDir() + File.separator + filename;
				// A non-empty reply overwrites the cache file; only an empty reply falls back to
				// reading it, and if that read fails or is also empty the method returns 0.
				if (statuses == null || statuses.equals("")) {
					try {
						statuses = Utils.readSDCardFile(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (statuses == null || statuses.equals("")) {
						return result;
					} else {
						System.out.println("use cache file content");
					}
				} else {
					try {
						Utils.writeSDCardFile(path, statuses.getBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
					System.out.println("write cache file content!!");
				}

				try {
					JSONObject json = new JSONObject(statuses);
					JSONArray root = json.getJSONArray("DATA");

					// Reuses i from the retry loop, reset to 0 here. Each DATA element is matched
					// against the keys in this order and only the first key found is handled; the
					// list sections are appended to, not cleared.
					for (i = 0; i < root.length(); i++) {
						JSONObject json_obj = root.getJSONObject(i);

						if (json_obj.has("MESSAGE")) {
							JSONArray json_array = json_obj.getJSONArray("MESSAGE");
							parseKeyWord(json_array, m_InitBean.getKeyWrods());
						}
						// 热门搜索词条
						else if (json_obj.has("HOTTAG")) {
							JSONArray json_array = json_obj.getJSONArray("HOTTAG");
							parseSearchKey(json_array, m_InitBean.getHotSearchKey());
						}
						// 主页等分类图标
						else if (json_obj.has("CATEGORY")) {
							JSONArray json_array = json_obj.getJSONArray("CATEGORY");
							parseHoliday(json_array, m_InitBean.getTypeItems());
						}
						// 蜜豆使用设置
						else if (json_obj.has("MEMBERSET")) {
							JSONArray json_array = json_obj.getJSONArray("MEMBERSET");
							paseSetting(json_array, m_InitBean.getSetBean());
						}
						// 客户端最新版本号
						else if (json_obj.has("VERSIONID")) {
							int iversion = json_obj.getInt("VERSIONID");
							m_InitBean.setLastVersion(iversion);
						}
						// 用户是否包月
						else if (json_obj.has("ISCHR")) {
							// A value of 2 means charged; any other number means not charged.
							boolean z = json_obj.getInt("ISCHR") == 2;
							m_InitBean.setCharged(z);
						}
						// 用户是否注册
						else if (json_obj.has("ISREG")) {
							boolean z = json_obj.getInt("ISREG") == 2;
							m_InitBean.setRegisted(z);
							
							/** start 存储IMSI && MOBILE */
							if(z){
								String suid = Utils.getIniString(m_Context, "uid");
								String smobile = json_obj.getString("MOBILE");
								if(suid.equals("")){
									Utils.setIni(m_Context, "uid", Utils.getImsi(m_Context));
								}
								Utils.setIni(m_Context, "Mobile", smobile);
							}
							/** end */
						}
					}

					// Reached only when every section parsed; a JSONException from any of them
					// skips the rest, although sections already parsed stay in InitBean.
					result = 1;
				} catch (JSONException e) {
					e.printStackTrace();
					result = InitBean.PARSE_JSON_ERROR;
				}
				return result;
			}

			/*
			 * 解析MESSAGE并将其存下 成功返回 0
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
					// An ISFAV of exactly 1 marks a favourite; any other number does not.
					kitem.setIsFav(jitem.getInt("ISFAV") ==1);

					keywords.add(kitem);
				}

				return result;
			}

			/*
			 * 解析HOTTAG 成功返回 0
			 */
			public int parseSearchKey(JSONArray array, ArrayList<String> searchkey)
					throws JSONException {
				int result = 0;

				for (int i = 0; i < array.length(); i++) {
					JSONObject jitem = (JSONObject) array.get(i);
					searchkey.add(jitem.getString("KEYWORD"));
				}

				return result;
			}

			/*
			 * 解析CATEGORY 成功返回 0
			 */
			public int parseHoliday(JSONArray array, ArrayList<TypeItem> types)
					throws JSONException {
				int result = 0;

				for (int i = 0; i < array.length(); i++) {
					JSONObject jitem = (JSONObject) array.get(i);

					TypeItem titem = new TypeItem();
					titem.setId(jitem.getString("PLUG"));
					titem.setName(jitem.getString("CAT"));
					titem.setType(jitem.getString("TYPE"));
					titem.setIconName(jitem.getString("THUMBNAIL"));

					types.add(titem);
				}

				return result;
			}

			/*
			 * 解析MEMBERSET 成功返回 0
			 */
			public int paseSetting(JSONArray array, SystemSetBean setting)
					throws JSONException {
				int result = 0;

				for (int i = 0; i < array.length(); i++) {
					JSONObject jitem = (JSONObject) array.get(i);
					// Each element overwrites the same three switches, so with several elements
					// only the last one's values remain; a switch is on only for the exact string
					// Y.
					setting.setOraSwitch(jitem.getString("KXSOURON").equals("Y"));
					setting.setSwitch(jitem.getString("KXON").equals("Y"));
					setting.setTarSwitch(jitem.getString("KXDESTON").equals("Y"));
				}

				return result;
			}
		}

		LoadMainThread lmt = new LoadMainThread(context, init_bean, uid);
		lmt.start();
	}
	

	/* Load信息通知Handler */
	class LoadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Runs on the main thread; codes not listed here are ignored.
			switch (msg.what) {
			case InitBean.LOADING_CONTACT:
				m_StatusText.setText("正在初始化数据");
				break;
			case InitBean.LOAD_CONTACT_OK:
				m_StatusText.setText("初始化数据完成");
				break;
			case InitBean.LOAD_MAIN_OK:
				m_StatusText.setText("装载数据完成");
				
				// While help is still pending nothing more happens here, and onResume sends 1000
				// once the user returns from the help screen.
				if(Utils.getIniInt(m_context, "starthelp") == 1){
					Message m = mHandler.obtainMessage(1000);
					mHandler.sendMessage(m);
				}
				break;
			case InitBean.ERROR:
			// The generic ERROR code and a failed main load both end in chageActivity(0), which
			// shows the no-network message.
			case InitBean.LOAD_MAIN_ERROR:
				m_StatusText.setText("无法载入网络数据, 请稍候再试");
				chageActivity(0);
				break;
			case InitBean.PARSE_JSON_ERROR:
				m_StatusText.setText("数据格式解析错误!");
				ButtonAction.backPress(LoadingActivity.this, false, "数据格式解析错误!");
				break;

			case 1000:
			    chageActivity(2);
			    break;
			}

		}
	}
	
	@Override
	public void onBackPressed() {
		// Only records the cancel; the screen stays open and the pending load later ends in
		// chageActivity, which then shows the cancel message and finishes.
		Utils.setIni(LoadingActivity.this, "run_flag", 0);

	}
	

}
