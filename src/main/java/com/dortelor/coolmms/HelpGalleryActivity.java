/*
 * Shows a swipeable sequence of help images and closes the screen when the last image is selected;
 * that image is not counted as a help page. The gallery and its adapter share m_imgNameArray. Each
 * selection updates the page counter in the title, and each fling moves only one image by turning
 * it into a D-pad key press. Pausing or destroying the screen stores starthelp as 1 through
 * Utils.setIni.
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
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;

public class HelpGalleryActivity  extends Activity implements ViewSwitcher.ViewFactory
{
	private GalleryCustom g = null;
	private Selector	m_Selector;
	private TextView	m_tvTitle;
	
	/**
	 * The final entry ends the help. The other entries are the pages counted in the title.
	 */
	Integer[] m_imgNameArray = { R.drawable.tips1, R.drawable.tips2, R.drawable.tips3, R.drawable.tips4, R.drawable.tips5, R.drawable.loading_pic};
	private Context		m_Context = this;
	/**
	 * Index of the shown help page, from 0 to length - 2.
	 */
	private int 		m_currentposition = 0;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		m_Selector = new Selector(this);
		g = new GalleryCustom(this);


		setTheme();
	}
	
	/**
	 * Writes the flag on pause as well as on destroy, so it is stored even if the process ends
	 * without onDestroy.
	 */
	public void onPause(){
		super.onPause();
		System.out.println("ggonPause");
		Utils.setIni(this, "starthelp", 1);
	}
	
	public void onDestroy(){
		super.onDestroy();
		System.out.println("ggonDestroy");
		Utils.setIni(this, "starthelp", 1);
	}


	private void setTheme() {
		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		m_tvTitle.setText("");
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		
		Button ib_Back = new Button(this);
		ib_Back.setId(Utils.getSeq());
		ib_Back.setTextSize(16);
		ib_Back.setTextColor(0xFF4A4D4A);
		ib_Back.setText("返回");
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back, R.drawable.button_back_pressed, R.drawable.button_back_focused));
		ib_Back.setPadding(10, 0, 0, 0);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);

		g.setId(Utils.getSeq());
		g.setAdapter(new ImageViewAdapter(this.m_Context));
		g.setSpacing(10);
		g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter count equals the array length, so the modulo leaves the index
				// unchanged. Position 2 shows (3/5), and position 5, the loading image, finishes
				// the activity.
				int i = position % m_imgNameArray.length;
				// 最后一张图片表示帮助结束
				if(i == m_imgNameArray.length - 1){
					finish();
				}
				else{
					m_currentposition = i;
					m_tvTitle.setText("使用帮助："+"(" + (m_currentposition + 1) + "/" +(m_imgNameArray.length - 1) + ")");
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Selection is reported only after a fling settles, not for each image passed on the way.
		g.setCallbackDuringFling(false);
		g.setFadingEdgeLength(0);
		RelativeLayout ir = (RelativeLayout) findViewById(R.id.imgplace);
		RelativeLayout.LayoutParams irw = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		irw.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ir.addView(g, irw);
	}

	public View makeView()
	{
		return null;
	}

	public class ImageViewAdapter extends BaseAdapter
	{

		/**
		 * Same array as the activity uses, so adding an image changes both the adapter count and
		 * the title total.
		 */
		private Integer[]	mImageIds	= m_imgNameArray;
		private Context mContext;

		public ImageViewAdapter(Context c)
		{
			mContext = c;
		}

		public int getCount()
		{
			return mImageIds.length;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Creates a fresh ImageView on every call, sized to the full display width and 90% of
			// the display height from InitBean.
			ImageView i = new ImageView(mContext);
			i.setImageResource(mImageIds[position]);
			i.setLayoutParams(new Gallery.LayoutParams(InitBean.displayWidth, (int) (InitBean.displayHeight * (0.90))));
			return i;
		}
	}

	public class GalleryCustom extends Gallery
	{
		public GalleryCustom(Context context)
		{
			super(context);
		}

		public GalleryCustom(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		public GalleryCustom(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}

		// 每次滑动只翻动一张图片
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			int kEvent;
			if (isScrollingLeft(e1, e2))
			{
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			}
			else
			{
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			// Reuses Gallery's key handling to step exactly one item. A finger moving right maps
			// to DPAD_LEFT, which shows the previous image.
			onKeyDown(kEvent, null);
			return true;
		}

		private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2)
		{
			// True when the finger ended to the right of where it started.
			return e2.getX() > e1.getX();
		}
	}
}
