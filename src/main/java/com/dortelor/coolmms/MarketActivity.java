/*
 * Category market screen with a search box and button on top and a two-column grid of category
 * tiles below, both opening SearchResultActivity. The layout is built in code from the display
 * size stored in InitBean. The grid's list is refilled on every onResume from InitBean's type
 * items whose type is MAIN, so categories loaded in the background appear when the screen returns.
 * If InitBean reports a newer version than the installed one, a new-version button is shown in the
 * top bar along with a notice.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.TypeItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.TypeNoFontGridAdapter;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.ImageTextButton;
import com.dortelor.coolmms.view.Selector;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MarketActivity extends Activity {
	/**
	 * Shared with m_Adapter; cleared and refilled in onResume and set to null in onDestroy.
	 */
	private ArrayList<TypeItem> m_Items;	
	private TypeNoFontGridAdapter m_Adapter;
	private LinearLayout m_mainLinearLayout;
	private EditText m_etSearch;
	private GridView m_typeGridView;
	private TextView m_tvTitle;
	private Selector m_Selector; 
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		MobclickAgent.onError(this);
		MobclickAgent.onEvent(this, "menu_cate");
		
		setContentView(R.layout.linear_main);
		
		m_Selector = new Selector(this);
		m_Items = new ArrayList<TypeItem>();
		setTheme();		
	}
	
	/** start add theme */
	private void setTheme(){
		m_tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		m_tvTitle.setText(this.getResources().getString(R.string.market));
		m_mainLinearLayout = (LinearLayout)findViewById(R.id.mainLinearLayout);
		
		/** start 添加搜索框 */
		LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		LinearLayout topPanel = new LinearLayout(this);  
		topPanel.setPadding(8, 10, 8, 0);
		topPanel.setOrientation(LinearLayout.HORIZONTAL);
		topPanel.setId(Utils.getSeq());
		m_mainLinearLayout.addView(topPanel, lp);
		
		RelativeLayout rnav = (RelativeLayout)findViewById(R.id.top_panel);
		RelativeLayout.LayoutParams rpnavcat = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rpnavcat.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rpnavcat.addRule(RelativeLayout.CENTER_VERTICAL);
		rpnavcat.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		m_etSearch = new EditText(this);
		m_etSearch.setId(Utils.getSeq());
		m_etSearch.setText("");
		m_etSearch.setTextSize(15);
		m_etSearch.setTextColor(-11907766);
		m_etSearch.setSingleLine(false);
		m_etSearch.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_search, R.drawable.ico_search, R.drawable.ico_search));
		// Leaves room beside the field for the search button. Example for 480x800: 480*0.95 -
		// 800*0.08 = 456 - 64 = 392 pixels, and with the 72-pixel button and 16 pixels of padding
		// the row fills 480.
		m_etSearch.setWidth((int) (InitBean.displayWidth * 0.95 - InitBean.displayHeight * 0.08));
		m_etSearch.setHeight((int) (InitBean.displayHeight * 0.08));
		m_etSearch.setHint("输入搜索内容后点击搜索");
		// Input is capped at 140 characters.
		m_etSearch.setFilters(new InputFilter[] {new InputFilter.LengthFilter(140)});
		topPanel.addView(m_etSearch, lp);
		
		ImageTextButton b_holi = new ImageTextButton(this);	
		b_holi.setId(Utils.getSeq());
		b_holi.setTextSize(15);
		b_holi.setTextColor(Color.GRAY);
		
		b_holi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed exactly as typed, empty included, with mode search;
				// SearchResultActivity receives mode and key in the extras.
				String str=m_etSearch.getText().toString();
				System.out.print("str!!!!"+str);
				Intent intent = new Intent();
				intent.setClass(v.getContext(), SearchResultActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("mode", "search");
				mBundle.putString("key", str);
				intent.putExtras(mBundle);
				v.getContext().startActivity(intent);
				
			}
		});
		b_holi.setBackgroundDrawable(m_Selector.setBackground(R.drawable.ico_search_btn, R.drawable.ico_search_btn, R.drawable.ico_search_btn));
		b_holi.setText("");
		b_holi.setIcon(R.drawable.ico_search_img);
		lp = new android.widget.LinearLayout.LayoutParams(
				(int)(InitBean.displayHeight * 0.09), (int) (InitBean.displayHeight * 0.08));
		topPanel.addView(b_holi, lp);
		// The top bar stays hidden unless the version check below adds its button.
		rnav.setVisibility(View.GONE);
		
		/** 添加GRIDVIEW */

		lp = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		m_typeGridView = new GridView(this);
		m_typeGridView.setId(Utils.getSeq());
		// Padding scales with width; for 480 pixels it is 6 on the sides and 12 on top.
		m_typeGridView.setPadding(
				InitBean.displayWidth / 80, InitBean.displayWidth / 40,	
				InitBean.displayWidth / 80, 0);	
		m_typeGridView.setNumColumns(2);	
		m_mainLinearLayout.addView(m_typeGridView, lp);
		
		/** start add gridview adaapter */
		InitBean initbean = InitBean.getInstance();
		int w = InitBean.displayWidth / 2;
		// Each tile is half the screen wide with a 320:260 ratio; for 480 wide, w is 240 and h is
		// 240*260/320 = 195.
		int h = w * 260 / 320;
		m_Adapter = new TypeNoFontGridAdapter(this, m_Items, w, h, InitBean.displayWidth / 80);
		m_typeGridView.setAdapter(m_Adapter);
		
		m_typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Category tiles open the same results screen with mode cat and the category id as
				// key.
				TypeItem titem = (TypeItem) m_Adapter.getItem(position);

				Intent intent = new Intent();
				intent.setClass(view.getContext(), SearchResultActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("mode", "cat");
				mBundle.putString("key", String.valueOf(titem.getId()));
				System.out.println("cat name is " + titem.getName());
				intent.putExtras(mBundle);
				view.getContext().startActivity(intent);

			}
		});
		/** end add gridview adaapter */
		
		/*判断当前客户端版本是否是最新的*/	
		int version = Utils.getVersion(this);
		System.out.println("  " + version + "  " + initbean.getLastVersion());
		// Compares the value from Utils.getVersion with the VERSIONID the loading screen parsed;
		// only a strictly larger server value shows the button and notice.
		if (version < initbean.getLastVersion()) {
			ImageButton ib_New = new ImageButton(this);
			ib_New.setId(Utils.getSeq());
			ib_New.setOnClickListener(new ButtonAction.NewButtonOnClickListener(this));
			ib_New.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_new,
							R.drawable.button_new_pressed,
							R.drawable.button_new_focused));

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			rlp.setMargins(10, 3, 0, 0);
			rnav.addView(ib_New, rlp);
			rnav.setVisibility(View.VISIBLE);
			
			Utils.showMsg(this, "已经有新版本可下载啦~请点击[更多]页面的[检查更新]进行下载");
		}
	}
	
	/* 查找已全局的蜜豆分类 */
	private void loadMessage(ArrayList<TypeItem> items, String catmode) {
		// Keeps only items whose type equals catmode exactly and appends them to m_Items, so
		// callers clear the list first.
		for (int i = 0; i < items.size(); i++) {
			TypeItem item = items.get(i);
			if (item.getType().equals(catmode)) {
				m_Items.add(item);
			}
		}		
	}
	
	public void onResume() {
		
		super.onResume();
		
		/* 在这重新加载列表 */
		m_Items.clear();
		m_Adapter.notifyDataSetChanged();
		
		InitBean init_bean = InitBean.getInstance();
		
		loadMessage(init_bean.getTypeItems(), "MAIN");
		MobclickAgent.onResume(this);
	}
		
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}	
	
	protected void onDestroy() {
		m_Items.clear();
		// After this m_Items is null, so no later code may use the adapter's list.
		m_Items = null;
		super.onDestroy();
	}	
	
@Override
	public void onBackPressed() {
		// Back handling is left entirely to ButtonAction.backPress.
		ButtonAction.backPress(this);
	}
}
