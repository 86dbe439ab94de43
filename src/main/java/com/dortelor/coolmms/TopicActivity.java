/*
 * Shows a swipeable banner gallery of every "TOPIC" item and a four-column grid of at most eight
 * "MIDPIC" items, both filtered from the type item list held by the InitBean singleton. onCreate
 * creates the two lists and the gallery, then setTheme fills the topic list, builds both views and
 * attaches them. The grid list is filled later by onResume, which empties it, refills it and
 * notifies the grid adapter. Tapping a gallery or grid item opens SearchResultActivity in "cat"
 * mode with the item id as key. MobclickAgent records the screen, the banner taps and
 * resume/pause.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.TypeItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.PageIndicatorView;
import com.dortelor.coolmms.control.TypeGridAdapter;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;
import com.dortelor.coolmms.view.WebImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends Activity{
	private GridView m_typeGridView;
	private TypeGridAdapter m_Adapter;
	private GalleryCustom gallery = null;
	private LinearLayout m_mainLinearLayout;
	private Context m_Context = this;
	/**
	 * Filled once in setTheme and handed to ImageViewAdapter, so gallery positions are indexes
	 * into this list.
	 */
	private ArrayList<TypeItem> m_Items_topic;
	/**
	 * Passed to TypeGridAdapter in setTheme; onResume later clears and refills this same list
	 * object and then notifies that adapter.
	 */
	private ArrayList<TypeItem> m_Items_midic;
	private ImageViewAdapter m_ImageViewAdapter;
	private PageIndicatorView mPageView;
	
	Integer[] m_imgNameArray = { R.drawable.topic1,R.drawable.topic2,R.drawable.topic3,R.drawable.topic4};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MobclickAgent.onEvent(TopicActivity.this, "menu_theme");
		setContentView(R.layout.linear_main);
		@SuppressWarnings("unused")
		Selector selector = new Selector(this);
		this.m_Items_topic = new ArrayList<TypeItem>();
		this.m_Items_midic= new ArrayList<TypeItem>();
		// Created here because setTheme configures this instance and adds it to the top panel.
		this.gallery = new GalleryCustom(this);
		setTheme();
	}

	private void setTheme() {
		m_mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
		InitBean initbean = InitBean.getInstance();
		loadMessage(initbean.getTypeItems(),"TOPIC");
		mPageView = new PageIndicatorView(this); 
		mPageView.setTotalPage(m_Items_topic.size());
		RelativeLayout irnav = (RelativeLayout)findViewById(R.id.nav_panel);
 		// The indicator is 3% of the display height, truncated; for an 800 px display that is 24
 		// px.
 		LayoutParams irn = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(InitBean.displayHeight*0.03));
 		irn.addRule(RelativeLayout.CENTER_HORIZONTAL);
 		irn.addRule(RelativeLayout.CENTER_VERTICAL);
 		irnav.addView(mPageView,irn);	
		gallery.setId(Utils.getSeq());
		m_ImageViewAdapter = new ImageViewAdapter(m_Context,m_Items_topic);
		gallery.setAdapter(m_ImageViewAdapter);
		gallery.setUnselectedAlpha(1f);
		gallery.setSpacing(10);
		gallery.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The gallery adapter maps position straight to the topic list, so the indicator
				// page equals the item index.
				mPageView.setCurrentPage(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
					
			}});
		// With this off, the selection listener, and so the indicator, updates only after a fling
		// settles.
		gallery.setCallbackDuringFling(false);
		gallery.setFadingEdgeLength(0);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
 				TypeItem item = (TypeItem)m_ImageViewAdapter.getItem(position);
 				MobclickAgent.onEvent(m_Context, "theme_flash");
				intent.setClass(m_Context, SearchResultActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("mode", "cat");
				mBundle.putString("catname", item.getName());
				// The id is sent as text, so id 17 becomes "17"; unlike the grid path, this path
				// also sends the item name as "catname".
				mBundle.putString("key", String.valueOf(item.getId()));
 				intent.putExtras(mBundle);
				m_Context.startActivity(intent);
			}
		});	
		RelativeLayout ir = (RelativeLayout)findViewById(R.id.top_panel);
 		LayoutParams irw = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		irw.addRule(RelativeLayout.CENTER_HORIZONTAL);
 		ir.addView(gallery, irw);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		this.m_typeGridView = new GridView(this);
		m_typeGridView.setId(Utils.getSeq());
		// Padding is 2% of the width at the sides and 4% at the top; on a 480 px display that is 9
		// px and 19 px after truncation.
		m_typeGridView.setPadding((int)(InitBean.displayWidth*0.02), (int)(InitBean.displayWidth*0.04), (int)(InitBean.displayWidth*0.02), 0);
		m_typeGridView.setNumColumns(4);
		m_mainLinearLayout.addView(m_typeGridView,lp);
		// Each cell is the display width divided by 4.5 and truncated, so 480 px gives 106 px
		// square cells.
		m_Adapter = new TypeGridAdapter(this,m_Items_midic,(int)(InitBean.displayWidth/4.5),(int)(InitBean.displayWidth/4.5),InitBean.displayWidth/30);
		m_typeGridView.setAdapter(m_Adapter);
		m_typeGridView.setOnItemClickListener(new OnItemClickListener(){
 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
 				TypeItem titem = ((TypeItem) m_Adapter.getItem(position));
 				Intent intent = new Intent();
				intent.setClass(view.getContext(), SearchResultActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("mode", "cat");
				// Only mode and key are sent here; the name is only printed, not passed on.
				mBundle.putString("key", String.valueOf(titem.getId()));
				System.out.println("cat name is "+titem.getName());
				intent.putExtras(mBundle);
				view.getContext().startActivity(intent); 
			}});	
	}
	
	/**
	 * Appends each item whose type equals catmode, in list order. "TOPIC" items are all taken,
	 * while any other mode stops adding after eight: with twelve "MIDPIC" items only the first
	 * eight are kept. Nothing is cleared, so callers must clear the target list first to avoid
	 * duplicates.
	 */
	private void loadMessage(ArrayList<TypeItem> items,String catmode) {
		int midicCount = 0;
		for(int i = 0;i<items.size();i++){
			TypeItem item = items.get(i);
			if(item.getType().equals(catmode)){
				if(catmode.equals("TOPIC"))
					m_Items_topic.add(item);
				else if(midicCount<8){
					m_Items_midic.add(item);
					midicCount++;
				}
			}
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		InitBean initbean = InitBean.getInstance();
		// Cleared first because loadMessage only appends, so without this each resume would add
		// another batch. The grid list is filled here, not in onCreate, and the grid told after.
		this.m_Items_midic.clear();
		loadMessage(initbean.getTypeItems(),"MIDPIC");
		this.m_Adapter.notifyDataSetChanged();
		MobclickAgent.onResume(this);	
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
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
		/**
		 * Replaces momentum scrolling with a single D-pad key press, so each fling moves exactly
		 * one item whatever its velocity. Returning true marks the fling as handled.
		 */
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
		 * A finger moving right (end x greater than start x) counts as scrolling left and shows
		 * the previous item.
		 */
		private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
			return e2.getX() > e1.getX();
		}
	}
	public class ImageViewAdapter extends BaseAdapter {
		private Context mContext;  
		private List<TypeItem> m_Items;
 
		public ImageViewAdapter(Context c,List<TypeItem> items ) {
			mContext = c;
			this.m_Items = items;
		} 
		public int getCount() {
			return this.m_Items.size();
		}
		public Object getItem(int position) {
			return this.m_Items.get(position);
		} 
		public long getItemId(int position) {
			return position;
		} 
		/**
		 * A new WebImageView is built on every call, with a loading placeholder shown first. The
		 * icon name is used both to form the remote URL under a fixed base and to name a file in
		 * the data directory.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TypeItem item = (TypeItem)getItem(position);
			WebImageView imageView = new WebImageView(mContext);   
			imageView.setId(Utils.getSeq());
			imageView.setImageResource(R.drawable.loading_topic);
			String url = item.getIconName();
			String path = InitBean.getDataDir()+File.separator+Utils.getFileName(url);
			File file = new File(path);
			imageView.setImageUrl("http://mms.example/kx/"+url,file,null);
			// Height is 0.546875 of the display width; a 480 px display gives 262 px, truncated.
			imageView.setLayoutParams(new Gallery.LayoutParams(InitBean.displayWidth,(int)(InitBean.displayWidth*0.546875)));	
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}
	}   
	@Override
	protected void onDestroy(){
		// Both lists are emptied and dropped before the superclass runs, and nothing may use them
		// after this point.
		this.m_Items_topic.clear();
		this.m_Items_topic = null;
		this.m_Items_midic.clear();
		this.m_Items_midic = null;
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Back handling is left entirely to ButtonAction.backPress.
		ButtonAction.backPress(this);
	}   
}
