/*
 * Shows a full-screen, swipeable series of help images with a page indicator, and closes itself
 * when the user reaches the final image. onCreate creates a GalleryCustom, and setTheme fills it
 * from m_imgNameArray through ImageViewAdapter, hides the top panel and attaches a selection
 * listener. The listener updates the indicator and the title and finishes the activity at the last
 * entry. GalleryCustom turns each fling into one D-pad key press so a swipe moves exactly one
 * image. Pausing or destroying the activity writes the "starthelp" ini value as 1.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.PageIndicatorView;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;

/**
 * 初始化帮助图
 */
public class StartHelpGalleryActivity extends Activity implements ViewSwitcher.ViewFactory{
	private GalleryCustom g = null;
	/**
	 * The last entry is an end image: selecting it closes the activity, so the title counts only
	 * the five entries before it.
	 */
	Integer [] m_imgNameArray = {R.drawable.tips1,R.drawable.tips2,R.drawable.tips3,
			R.drawable.tips4,R.drawable.tips5,R.drawable.helpend};
	private Context m_Context = this;
	private TextView m_tvTitle;
	private Selector m_Selector;
	private PageIndicatorView mPageView;
	private int m_currentposition = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.relative_main);		
		//建立焦点注册器
		m_Selector = new Selector(this);
		// Created before setTheme, which sets its id, adapter and listener and adds it to the
		// layout.
		g = new GalleryCustom(this);
		
		setTheme();
	}
	
	@Override
	public void onPause()
	{
        super.onPause();
        System.out.println("ggonPause");
        // Written both here and in onDestroy so the value is stored however the screen is left.
        Utils.setIni(this,"starthelp" , 1);
		
	}

	@Override
	public void onDestroy()
	{
        super.onDestroy();
        System.out.println("ggonDestroy");
        Utils.setIni(this,"starthelp" , 1);		
	}
	
	//画面主题
	private void setTheme(){
		m_tvTitle = (TextView)findViewById(R.id.tvTitle);
		m_tvTitle.setText("");
		
		//返回按钮start.....................................................
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		Button ib_Back = new Button(this);
		ib_Back.setId(Utils.getSeq());
		ib_Back.setTextSize(16);		
		ib_Back.setTextColor(0xff4a4d4a);
		ib_Back.setText("返回");
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back,R.drawable.button_back_pressed,R.drawable.button_back_focused));
		ib_Back.setPadding(10, 0, 0, 0);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);
		// The back button is added and then its whole panel is hidden.
		rl.setVisibility(RelativeLayout.GONE);
		
		//画面主体.........................................................
		g.setId(Utils.getSeq());
		g.setAdapter(new ImageViewAdapter(m_Context));
		g.setSpacing(0);
		g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The modulo keeps the index inside the array; with six entries, position 5
				// finishes the activity, while position 2 sets the indicator to page 2 and the
				// title to "(3/5)".
				int i = position % m_imgNameArray.length;
				if (i == m_imgNameArray.length - 1){					
	        		finish();
				}else{	
					m_currentposition = i;
					// mPageView is assigned further down in setTheme; the listener runs only after
					// setTheme returns, when it is already set.
					mPageView.setCurrentPage(m_currentposition);
					m_tvTitle.setText("使用帮助："+"("+(m_currentposition+1)+"/"+(m_imgNameArray.length -1)+")");
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});	
		// With fling callbacks off, selection events fire only when the motion settles, not for
		// each image passed during a fling.
		g.setCallbackDuringFling(false);
		g.setFadingEdgeLength(0);
		
		RelativeLayout ir = (RelativeLayout) findViewById(R.id.nav_panel);
		RelativeLayout.LayoutParams irw = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		irw.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		ir.setBackgroundColor(0xff000000);
		ir.addView(g, irw);

		mPageView = new PageIndicatorView(this);
		// The indicator is given all six entries, while the title counts five.
		mPageView.setTotalPage(m_imgNameArray.length);
		// The indicator height is 3% of the screen height, for example 24 px on an 800 px tall
		// screen.
		RelativeLayout.LayoutParams irn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(InitBean.displayHeight * 0.03));
		irn.addRule(RelativeLayout.CENTER_HORIZONTAL);
		irn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ir.addView(mPageView, irn);
	}	
	
	public class GalleryCustom extends Gallery{
		public GalleryCustom(Context context) {
			super(context);
		}
		public GalleryCustom(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public GalleryCustom(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		/**
		 * A fling moves by one key step: a finger moving right (e2 to the right of e1) sends
		 * DPAD_LEFT for the previous image, otherwise DPAD_RIGHT for the next; returning true
		 * consumes the gesture.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int kEvent;
			if(isScrollingLeft(e1, e2)){
			 	kEvent=KeyEvent.KEYCODE_DPAD_LEFT;     
			}else{
			 	kEvent=KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			onKeyDown(kEvent, null);
			return true;
		}
		private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2){
			return e2.getX() > e1.getX();
		}
	}	
	public View makeView() {
		return null;
	}
	public class ImageViewAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Reads the activity's array, so the adapter and the selection listener see the same
		 * entries.
		 */
		private Integer[] mImageIds = m_imgNameArray;
		public ImageViewAdapter(Context c){
			mContext = c;
		}
		public int getCount(){
			return mImageIds.length;
		}
		public Object getItem(int position){
			return position;
		}
		public long getItemId(int position){
			return position;
		}
		/**
		 * A new ImageView is built on every call, without reusing convertView, and sized to the
		 * full display so each image fills one page.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
			ImageView i = new ImageView(mContext);
			i.setImageResource(mImageIds[position]);
			i.setLayoutParams(new Gallery.LayoutParams(InitBean.displayWidth, InitBean.displayHeight));
			return i;
		}
	}
}
