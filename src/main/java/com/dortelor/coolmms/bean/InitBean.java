/*
 * Process-wide holder of app constants and shared runtime state: server URLs, handler result
 * codes, UI colors and sizes, plus the loaded contacts, keywords, hot search keys, type items and
 * settings. getInstance lazily creates one instance, whose constructor builds a task queue and a
 * ThreadPool on that queue. AddTaskToQueue pushes work onto the queue, and the pool methods add,
 * remove or stop workers. createDataDir must run before getDataDir returns a path, because the
 * static directory is assigned only there. destory clears the lists and resets some flags, and it
 * stops the pool only when the start status is 1.
 */
package com.dortelor.coolmms.bean;

import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.control.taskmanager.TaskQueue;
import com.dortelor.coolmms.control.taskmanager.ThreadPool;
import com.dortelor.coolmms.control.taskmanager.WorkerThread;

import java.io.File;
import java.util.ArrayList;

public class InitBean {
	public static final String PACKAGE_NAME = "com.dortelor.coolmms"; // 获取包名
	/**
	 * Fallback data directory inside the app's private storage, chosen by createDataDir when no SD
	 * card is found.
	 */
	public static final String NO_SDCARD_DIR = "/data/data/" + PACKAGE_NAME; // 放到data内的目录
	public static final String SDCARD_DIR = "/sdcard/coolmms";
	public static final String DOMAIN = "http://wap.mms-portal.example/kx/";
	/**
	 * Screen and picture sizes in pixels start at 800 by 480 and 220 by 176; they are non-final
	 * statics, so other code can overwrite them at runtime.
	 */
	public static int displayHeight = 800;
	public static int displayWidth = 480;
	
	public static int picHeight = 220;
	public static int picWidth = 176;
	
	// >>>>> imgview
	public static final int SEND_OK = 1000;
	// >>>>> Login
	public static final int BEGIN_OK = 0;
	public static final int ERROR = -8000;
	/**
	 * Each success code is a small positive step number and its failure is -8000 minus that step,
	 * e.g. LOAD_FAV_OK is 2 and LOAD_FAV_ERROR is -8002; ERROR pairs with BEGIN_OK at step 0.
	 */
	public static final int LOAD_MAIN_OK = 1;
	public static final int LOAD_MAIN_ERROR = -8001;
	public static final int LOAD_FAV_OK = 2;
	public static final int LOAD_FAV_ERROR = -8002;
	public static final int ADD_FAV_OK = 3;
	public static final int ADD_FAV_ERROR = -8003;
	public static final int DEL_FAV_OK = 4;
	public static final int DEL_FAV_ERROR = -8004;
	public static final int LOAD_TYPEPAGE_OK = 5;
	public static final int LOAD_TYPEPAGE_ERROR = -8005;
	public static final int LOAD_CONTACT_OK = 6;
	public static final int LOAD_CONTACT_ERROR = -8006;
	
	public static final int QUERY_OK = 7;
	public static final int LOADING_CONTACT = 8;
	
	/**
	 * These codes pair differently: PARSE_JSON uses 101 and -8101, while INIT_NET uses 8103 and
	 * -8103.
	 */
	public static final int PARSE_JSON_OK = 101;
	public static final int PARSE_JSON_ERROR = -8101;
	public static final int RESULT_ERROR = -8102;
	public static final int INIT_NET_ERROR = -8103;
	public static final int INIT_NET_OK = 8103;
	public static final int REGISTERED_OK = 8104;
	// toolbar >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static final int TOOL_TITLE_color = 0xFF659F3B;
	public static final int TOOL_BUTTON_color = 0xFF4A4D4A;
	public static final int TOOL_BUT_color = 0xFFFFFFFF;
	public static final int CONTENT_TEXT_color = 0xFF4A4D4A;
	public static final int BUTTON_TEXT_SIZE = 16;
	public static final int BUTTON_SORT_SIZE = 14;
	// mainpage >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static final String URL_REG = DOMAIN + "app/reg.jsp?";
	public static final String URL_MIAN = DOMAIN + "app/default_topic.jsp?";
	//>>>>> qury>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 
	public static final String URL_QUERY_SMS = DOMAIN + "app/list_topic.jsp?";
	public static final String URL_IDEA_SUBMIT = DOMAIN + "app/feedback.jsp";
	public static final String URL_FILTER = DOMAIN + "app/getkeyword.jsp?";
	public static final String URL_LOG = DOMAIN + "app/mate.jsp?";
	public static final String URL_BLACKLIST = DOMAIN + "app/blackwhite.jsp?";
	public static final String URL_SMS_FAV = DOMAIN + "app/fav_edit.jsp?";
	public static final String URL_GETMMS = DOMAIN + "app/getmms.jsp?mmsid=0&";
	public static final String URL_SET = DOMAIN + "app/set_edit.jsp?";
	
	// >>>>>>>>>>>>>>URL END  << resource >>
	public static final String RESOURCE_BASE_URL = "http://mms-portal.example/kx/"; 
	/**
	 * Static and assigned only in createDataDir, so it stays null until that call.
	 */
	private static String m_DataDir;
	/**
	 * The single shared instance that getInstance returns.
	 */
	private static InitBean m_inibean = null;
	private String m_Uid = "";
	/**
	 * The constructor creates these lists empty; their setters replace the list object, so a
	 * caller still holding an earlier reference keeps the old list.
	 */
	private ArrayList< ContactsBean > m_Contacts = null;
	private ArrayList< KeyWordItem > m_KeyWrods = null;
	private ArrayList< String > m_HotSearchKey = null;
	private ArrayList< TypeItem > m_TypeItems = null;
	private SystemSetBean m_SetBean = null;
	private boolean m_bRegisted = false;
	private boolean m_bCharged = false;
	private int m_ilastVersion = 0;
	private int m_isStart=0;
	
    // image views
  	private ArrayList< Object > m_viewList = new ArrayList< Object >();
  	private ArrayList< Object > m_viewListImagesView = new ArrayList< Object >();
  	
  	private ArrayList< Object > m_bitmapList = new ArrayList< Object >();
  	private ArrayList< Object > m_AllbitmapList = new ArrayList< Object >();
	private ArrayList< String > m_queueList = new ArrayList< String >();
  	
	private TaskQueue queue ;
	private ThreadPool pool;
	private boolean m_bLoadedContacts = false;
	
	/**
	 * Creates empty collections and default settings, then the queue before the pool, because the
	 * pool is built on that queue.
	 */
	public InitBean() {
		m_Contacts = new ArrayList< ContactsBean >();
		m_KeyWrods = new ArrayList< KeyWordItem >();
		m_HotSearchKey = new ArrayList< String >();
		m_TypeItems = new ArrayList< TypeItem >();
		m_SetBean = new SystemSetBean();
		queue = new TaskQueue();
		pool= new ThreadPool(queue);
	}
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static InitBean getInstance() {
		
		if ( m_inibean == null) {
			m_inibean = new InitBean();
			return m_inibean;
		} else {
			return m_inibean;
		}
	    
	}
   // startup data
	public void setSetBean(SystemSetBean setbean) {
		m_SetBean=setbean;
	}
	public SystemSetBean getSetBean() {
		return m_SetBean;
	}
	//download imgdate queue
	public ArrayList<Object> getbitmapList() {
		return m_bitmapList;
	}
	public void AddbitmapList(Object abitmapList) {
		m_bitmapList.add(abitmapList);
	}
	 //imgview
	public ArrayList<Object> getviewList() {
		return m_viewList;
	}
	public void AddviewList(Object aviewList) {
		m_viewList.add(aviewList);
	}
	public ArrayList<String> getqueueList() {
		return m_queueList;
	}
	public void AddqueueList(String aqueueList) {
		m_queueList.add(aqueueList);
	}
	/**
	 * Removes by index, not by value: ArrayList.remove(int) shifts later entries down and throws
	 * IndexOutOfBoundsException when nid is out of range.
	 */
	public void removequeueList(int nid) {
			m_queueList.remove(nid);
	}
	/**
	 * Start status gates destory: only the value 1 makes it shut down the thread pool.
	 */
	public void setStartStatus(int s) {
		m_isStart=s;
	}
	public int getStartStatus() {
		return m_isStart;
	}
	public ArrayList<Object> getviewListImagesViewList() {
		return m_viewListImagesView;
	}
	public void AddviewListImagesViewList(Object aviewList) {
		m_viewListImagesView.add(aviewList);
	}
    //queue
	public void AddTaskToQueue(WorkerThread.Task aTask) {
		queue.putTask(aTask);
	}
	//threadpool
	public void AddThreadPool() {
		pool.addWorkerThread();
	}
	public void RemoveThreadPool() {
		pool.removeWorkerThread();
	}
	public void ShutdownAlltaskqueueAndTpool() {
		pool.shutdownAll();
	}

	public void ThreadPoolcurrentStatus() {
		pool.currentStatus();
	}
	//create dir
	public void createDataDir() {
		// Uses the SD card directory when Utils.checkSDExist reports one, otherwise the private
		// data directory, and creates it along with any missing parents.
		m_DataDir = (Utils.checkSDExist() == true ) ? SDCARD_DIR : NO_SDCARD_DIR;
		File destDir = new File( m_DataDir );
		if ( !destDir.exists() ) {
			destDir.mkdirs();
		}
	}
	public void setKeyWrods( ArrayList< KeyWordItem > KeyWrods ) {
		this.m_KeyWrods = KeyWrods;
	}
	public ArrayList< KeyWordItem > getKeyWrods() {
		return m_KeyWrods;
	}
	public void setContacts( ArrayList< ContactsBean > Contacts ) {
		this.m_Contacts = Contacts;
	}
	public ArrayList< ContactsBean > getContacts() {
		return m_Contacts;
	}
	
	public void setHotSearchKey( ArrayList< String > HotSearchKey ) {
		this.m_HotSearchKey = HotSearchKey;
	}
	public ArrayList< String > getHotSearchKey() {
		return m_HotSearchKey;
	}
	
	public void setTypeItems( ArrayList< TypeItem > TypeItems ) {
		this.m_TypeItems = TypeItems;
	}
	public ArrayList< TypeItem > getTypeItems() {
		return m_TypeItems;
	}
	
	public String getUid() {
		return m_Uid;
	}
	
	public static String getDataDir() {
		return m_DataDir;
	}
	/**
	 * Clears every list in place and resets the registration, version and contacts-loaded flags;
	 * uid, charged flag, settings, start status and the data directory keep their values.
	 */
	public void destory() {
		System.out.println( "886 initbean!");
		m_Contacts.clear();
		m_KeyWrods.clear();
		m_HotSearchKey.clear();
		m_TypeItems.clear();
		
		m_viewList.clear();
    	m_viewListImagesView.clear();
    	
    	m_bitmapList.clear();
   	    m_AllbitmapList.clear();
   	    m_queueList.clear();
		// The pool is shut down only when setStartStatus(1) was called earlier.
		if(m_isStart==1){
			System.out.println( "ShutdownAlltaskqueueAndTpool!");
			ShutdownAlltaskqueueAndTpool();
		}
		m_bRegisted = false;
		m_ilastVersion = 0;
		m_bLoadedContacts = false;
	}
	
	/**
	 * Runs destory if the collector finalizes this object.
	 */
	protected void finalize() {
		
		destory();
	}
	public void setRegisted( boolean bRegisted) {
		m_bRegisted = bRegisted;
	}
	public boolean isRegisted() {
		return m_bRegisted;
	}
	public void setCharged( boolean bCharged ) {
		m_bCharged = bCharged;
	}
	public boolean isCharged() {
		return m_bCharged;
	}
	public void setLastVersion( int ilastVersion ) {
		m_ilastVersion = ilastVersion;
	}
	public int getLastVersion() {
		return m_ilastVersion;
	}
	public void setLoadedContacts( boolean bLoadedContacts ) {
		m_bLoadedContacts = bLoadedContacts;
	}
	public boolean isLoadedContacts() {
		return m_bLoadedContacts;
	}
	
	
}
