/*
 * Shows one KeyWordItem received through the launching intent: its title, a gallery of its images,
 * a page indicator, its text with a character count, a favourite toggle button and an ActionView.
 * The item's image file names arrive as a single string joined with '&' and are split into the
 * array that drives both the gallery and the indicator. A Handler created in the constructor is
 * given to the favourite listener and the ActionView. They report progress and results as message
 * codes, which update a progress popup, the favourite button label and toast messages. All views
 * are built in code and stacked inside the "imgplace" layout through BELOW rules that refer to
 * generated ids.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.ImageViewAdapter;
import com.dortelor.coolmms.control.PageIndicatorView;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.ActionView;
import com.dortelor.coolmms.view.Selector;
import com.dortelor.coolmms.view.WebImageView;

import java.io.File;

public class ViewDetailActivity extends Activity implements ViewSwitcher.ViewFactory {
	private GalleryCustom gallery = null;
	String[] m_imgNameArray = null;
	private TextView m_tvTitle;
	private int m_btnTextSize = 0;
	
	/**
	 * Shared with FavOnClickListener and ActionView, so result messages from both land in
	 * ViewDetailHandler on the main thread.
	 */
	private Handler m_Handler;
	private KeyWordItem m_item = null;
	private PopProgressWindow m_popProgress;
	private Selector m_Selector;
	private Context m_Context = this;
	
	private ActionView m_ActionView;
	private String m_Content;
	private String m_imgFileNames;
	private File file = null;  
	private int m_currentposition = 0;
	private Button ib_Send = null;
	private PageIndicatorView mPageView;
	
	/**
	 * The handler is made here rather than in onCreate so it exists before setTheme passes it out.
	 * Activities are constructed on the main thread, so the Handler binds to that thread's Looper.
	 */
	public ViewDetailActivity(){
		this.m_Handler = new ViewDetailHandler();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);
	  	setContentView(R.layout.linear_detail);
 	 
		this.m_popProgress = new PopProgressWindow(this);
		this.m_Selector = new Selector(this);
 		this.gallery = new GalleryCustom(this);
  		Intent intent = getIntent(); 
 		// The intent must carry a serializable KeyWordItem under "ThisItem"; every later step
 		// reads from it.
 		m_item  = (KeyWordItem)intent.getSerializableExtra("ThisItem");
 		m_Content = m_item.getSmsContent();
		m_imgFileNames  = m_item.getImgFileNames();
		setTheme();
	} 
	private void setTheme() {
 		m_tvTitle = (TextView)findViewById(R.id.tvTitle);
 		m_tvTitle.setText(m_item.getTitle());
		m_btnTextSize = 16;
		// Buttons are at least 8% of the display height; an 800 px display gives 64 px.
		int buttonheight = (int)(InitBean.displayHeight*0.08);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.top_panel);
		rl.setPadding((int)(InitBean.displayWidth*0.02), 0, (int)(InitBean.displayWidth*0.02), 0);
		Button ib_Back = new Button(this);
		ib_Back.setId(Utils.getSeq());
		ib_Back.setTextSize(m_btnTextSize);
		ib_Back.setTextColor(0xff4A4D4A);
		ib_Back.setText("返回");
		ib_Back.setMinHeight(buttonheight);
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(this.m_Selector.setBackground(R.drawable.button_back,R.drawable.button_back_pressed,R.drawable.button_back_focused));
		ib_Back.setPadding(10, 0, 0, 0);
		LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back,rlp);
 		ib_Send = new Button(this);
		ib_Send.setPadding(0, 0, 0, 0);
		// The label starts from the current favourite state, and the handler switches it after an
		// add or delete result.
		if(m_item.IsFav())
			ib_Send.setText("删除收藏");
		else
			ib_Send.setText("收藏");
		ib_Send.setTextSize(m_btnTextSize);
		ib_Send.setTextColor(0xff4A4D4A);
		ib_Send.setBackgroundDrawable(this.m_Selector.setBackground(R.drawable.button_top_right,R.drawable.button_top_right,R.drawable.button_top_right));
		LayoutParams rlp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Send,rlp1);
 		ib_Send.setOnClickListener(new ButtonAction.FavOnClickListener(this.m_Context,this.m_Handler,m_item));
 		
 	    m_imgNameArray = m_imgFileNames.split("&");
 	   System.out.println("m_imgNameArray"+m_imgNameArray);
 		for (int i = 0; i < m_imgNameArray.length; i++) {
 			System.out.println("position="+i);
 			String filename = m_imgNameArray[i];
 			
 			System.out.println("filename="+filename);
 			
 			
 			// Names of three characters or fewer are only logged. Longer ones get a remote URL
 			// under a fixed base and a local path in the data directory built from
 			// Utils.getFileName.
 			if(filename.length()>3&&filename!=null){
 				String remotePath = "http://mms.example/kx/"+filename; 
 				filename= Utils.getFileName(filename);
 				String path = InitBean.getDataDir()+File.separator+filename;
 				File file = new File(path);
 				   
 	 			System.out.println("remotePath="+remotePath+"+++file"+file);
 	 			 
 				WebImageView webImage = new WebImageView(this);
 	 			webImage.setImageResource(R.drawable.sms_loading);
 				webImage.setImageUrl(remotePath,file,webImage);
 			}
 			else  
 			{
 				System.out.println("fuck="+filename);
 				
 			}
 			
		} 
		
		gallery.setId(Utils.getSeq());
		gallery.setPadding(0, (int)(InitBean.displayHeight*0.01), 0, 0);
		// This is the ImageViewAdapter from the control package, fed the raw name array.
		gallery.setAdapter(new ImageViewAdapter(this,m_imgNameArray));
		gallery.setUnselectedAlpha(1.2f);
		// Spacing is half of the width left beside one image that is 40% of the display height
		// tall at the picWidth:picHeight ratio. With a 480×800 display and a 3:4 ratio, the image
		// is 240 px wide and spacing is (480−240)/2 = 120. That puts the neighbours exactly at the
		// screen edges if each image has that width.
		gallery.setSpacing((int)((InitBean.displayWidth - (InitBean.displayHeight*0.4*InitBean.picWidth/InitBean.picHeight))/2));
		gallery.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
 				// The position is reduced modulo the number of names; with three names, position 5
 				// becomes page 2.
 				int index = position%m_imgNameArray.length;
 				m_currentposition =index;  
 				// mPageView is only assigned further down this method; selection callbacks come
 				// after layout, by which time it is set.
 				mPageView.setCurrentPage(m_currentposition); 
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
					
			}});
		gallery.setCallbackDuringFling(false);
		gallery.setFadingEdgeLength(0);
 		RelativeLayout ir = (RelativeLayout)findViewById(R.id.imgplace); 
  		LayoutParams irw = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
 		irw.addRule(RelativeLayout.CENTER_HORIZONTAL);
 		ir.addView(gallery, irw);
 		
 		// local file of the first image
 		String filename = m_imgNameArray[0];
			
		System.out.println("filename="+filename);
		
		
		// Uses the same length filter as the loop, but stores the first image's local path in the
		// field file.
		if(filename.length()>3&&filename!=null){
			String remotePath = "http://mms.example/kx/"+filename; 
			filename= Utils.getFileName(filename);
			String path = InitBean.getDataDir()+File.separator+filename;
			file = new File(path);
			   
 			System.out.println("remotePath="+remotePath+"+++file"+file);
 		}  	
 		else  
 		{
 			System.out.println("fuck="+filename); 
 		}  
  		
 		mPageView = new PageIndicatorView(this); 
 		mPageView.setTotalPage(m_imgNameArray.length);	
  		// The indicator sits in its own RelativeLayout with a generated id, so the content box can
  		// be placed BELOW it.
  		RelativeLayout irnav = new RelativeLayout(this);
  		irnav.setId(Utils.getSeq());
 		LayoutParams irw1 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(InitBean.displayHeight*0.03));
 		irw1.addRule(RelativeLayout.CENTER_HORIZONTAL);
 		irw1.addRule(RelativeLayout.CENTER_VERTICAL);
 		irnav.addView(mPageView,irw1);
 		LayoutParams irw2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 		irw2.addRule(RelativeLayout.BELOW,gallery.getId());
 		irw2.addRule(RelativeLayout.CENTER_HORIZONTAL);
 		ir.addView(irnav,irw2);
 		
		RelativeLayout ircontent = new RelativeLayout(this); 
		ircontent.setId(Utils.getSeq());
		ircontent.setBackgroundResource(R.drawable.rcontent);
		System.out.println("?m_Content?="+m_Content);
		TextView Content = new TextView(this); 
		Content.setId(Utils.getSeq());
		Content.setTextColor(0xff4A4D4A);
		Content.setLineSpacing(1, 1.2f);
		Content.setText(m_Content);
		Content.setTextSize(17);
		LayoutParams irw3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ircontent.addView(Content,irw3);
		 
		TextView m_tips = new TextView(this); 
		m_tips.setId(Utils.getSeq());
		// The count is the String length in UTF-16 units; a two-character Chinese text shows 2.
		m_tips.setText("[共"+m_Content.length()+"字]");
		m_tips.setTextColor(Color.GRAY);
		m_tips.setLineSpacing(1, 1.2f);
		m_tips.setTextSize(16);
		
		LayoutParams irw4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		irw4.addRule(RelativeLayout.BELOW,Content.getId());
		irw4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ircontent.addView(m_tips, irw4);
		
  		// The content box is 95% of the display width; 480 px gives 456 px.
  		LayoutParams irw5 = new LayoutParams((int)(InitBean.displayWidth*0.95), LayoutParams.WRAP_CONTENT);
  		irw5.addRule(RelativeLayout.BELOW,irnav.getId());
  		irw5.addRule(RelativeLayout.CENTER_HORIZONTAL);
  		ir.addView(ircontent, irw5);
  				
		findViewById(R.id.toolsbar);
		// Receives the same handler and item as the favourite button, so its results use the same
		// message codes.
		m_ActionView = new ActionView(this,m_Handler,m_item);
		m_ActionView.setId(Utils.getSeq());
		LayoutParams irw6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		irw6.addRule(RelativeLayout.BELOW,ircontent.getId());
		irw6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ir.addView(m_ActionView,irw6);	 
	}
	/**
	 * BEGIN_OK must arrive first because it is the only case that shows the popup, anchored to the
	 * gallery. The network and parse success codes only change its text. Favourite results,
	 * errors, QUERY_OK and unknown codes close it. The favourite cases also flip the button label,
	 * and code 1000 only shows a toast.
	 */
	class ViewDetailHandler extends Handler{
		public ViewDetailHandler(){
			super();
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case InitBean.BEGIN_OK:
					m_popProgress.showPopWindow(gallery);
	 				m_popProgress.setMsg("正在开始发送数据");
					break;
				case InitBean.INIT_NET_OK:
					m_popProgress.setMsg("网络请求完成!");
				break;
				case InitBean.PARSE_JSON_OK:
					m_popProgress.setMsg("数据包解析完成!");
				break;
				case InitBean.ADD_FAV_OK:
					m_popProgress.setMsg("已经添加到收藏夹!");
					m_popProgress.dissPopWindow();
					System.out.println("add?="+m_item.IsFav());
					ib_Send.setText("删除收藏");
					Utils.showMsg(m_Context,"已经添加到收藏夹");
				break;
				case InitBean.DEL_FAV_OK:
					m_popProgress.setMsg("已从收藏夹删除!");
					m_popProgress.dissPopWindow();
					ib_Send.setText("收藏");
					System.out.println("delfav?="+m_item.IsFav());
					Utils.showMsg(m_Context,"已从收藏夹删除");
				break;
				case 1000:
					Utils.showMsg(m_Context,"图片文件还未加载完呢,先分享文字内容呗~");
				break;
				case InitBean.INIT_NET_ERROR:
					m_popProgress.setMsg("网络请求失败!");
					m_popProgress.dissPopWindow();
					Utils.showMsg(m_Context,"网络请求失败");
				break;
				case InitBean.PARSE_JSON_ERROR:
					m_popProgress.setMsg("数据包解析失败!");
					m_popProgress.dissPopWindow();
					Utils.showMsg(m_Context,"网络请求失败");
					break;
				case InitBean.QUERY_OK:
					m_popProgress.setMsg("查询数据完成!");
					m_popProgress.dissPopWindow();
				break;
				default:
					m_popProgress.setMsg("未知问题!");
					m_popProgress.dissPopWindow();
					Utils.showMsg(m_Context,"网络请求失败");
				break;
			}
		}
	}
 	@Override
	public View makeView() {		
   		return null;
 	 }   
 	public class GalleryCustom extends Gallery {  
		public GalleryCustom(Context context) {
			super(context);
		}
		public GalleryCustom(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public GalleryCustom(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int kEvent;
			if(isScrollingLeft(e1, e2)){
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			}else{
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			onKeyDown(kEvent, null);
			return true;
		}
 		/**
 		 * A rightward finger movement means the previous image is wanted, which maps to DPAD_LEFT.
 		 */
 		private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
			return e2.getX() > e1.getX();
		}
	}
}
