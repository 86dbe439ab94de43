/*
 * Shows a grid of images whose names come in the "ImgFileNames" extra, joined by "&", under a
 * title bar that gets a back button built in code. onCreate reads the extra, and setTheme adds the
 * back button, sizes the GridView from InitBean's screen and picture dimensions and hands the
 * split names to DetailTypeGridAdapter.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.DetailTypeGridAdapter;
import com.dortelor.coolmms.control.Utils;
import com.dortelor.coolmms.view.Selector;
import com.mobclick.android.MobclickAgent;

public class gridViewDetailActivity  extends Activity {
	private LinearLayout m_mainLinearLayout;
	
	private String m_imgFileNames;
	
	private TextView m_tvTitle;
	
	private DetailTypeGridAdapter<String> m_ArrayAdapter;
	
	private GridView m_typeGridView;
	
    private Selector m_Selector;
    
    public static final int LOAD_CONTANCT_BEGIN = 45531;
    public static final int LOAD_CONTANCT_OK = 45532;
    public static final int LOAD_CONTANCT_TIMEOUT = 45533;
    public static final int GROUP_SEND_OK = 45534;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this); 
        setContentView(R.layout.linear_detail);      
        
        m_Selector = new Selector(this);
        Bundle bundle = getIntent().getExtras();
		bundle.getString("content");
		m_imgFileNames = bundle.getString("ImgFileNames");
        
        setTheme();
    }
    
    public void onResume() {
    	super.onResume();
        MobclickAgent.onResume(this);
    }
    
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
	private void setTheme(){
		m_tvTitle = (TextView)findViewById(R.id.tvTitle);
		m_tvTitle.setText("test");

		m_mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		ImageButton ib_Back = new ImageButton(this);
		ib_Back.setId(Utils.getSeq());
		// The back button gets a state background from three drawables through the Selector.
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_back, R.drawable.button_back_pressed,
				R.drawable.button_back_focused));
		ib_Back.setPadding(10, 0, 0, 0);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);
		
		
		// "a.png&b.png" gives two cells; a value with no "&" gives a single cell.
		String[] m_imgNameArray = m_imgFileNames.split("&");
		
		// two rows of pictures, capped at 55% of the screen height
		int gridheight;
		// With picHeight 100, two rows need 250 pixels. On an 800-pixel screen 440 exceeds that,
		// so 250 is used; on a 400-pixel screen the height is 220.
		if(InitBean.displayHeight*0.55 > (InitBean.picHeight+25)*2){
			gridheight = (InitBean.picHeight+25)*2;
		}else{
			gridheight = (int)(InitBean.displayHeight*0.55);
		}
		
		// Integer division rounds down, so with displayWidth 480 and picHeight 100 there are 4
		// columns. With picWidth 100, the grid is then 440 pixels wide.
		int setNumColumns= InitBean.displayWidth/(InitBean.picHeight+10);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(InitBean.picWidth*setNumColumns)+40, gridheight);

		m_typeGridView = new GridView(this);
		m_typeGridView.setId(Utils.getSeq());
		m_typeGridView.setBackgroundResource(R.drawable.listbg);
		m_typeGridView.setNumColumns(setNumColumns);
		m_typeGridView.setPadding(20, 10, 10, 10);
		m_mainLinearLayout.addView(m_typeGridView, lp);
				
		m_ArrayAdapter = new DetailTypeGridAdapter<String>(this, R.layout.item_detail,
					m_imgNameArray);
		
		m_typeGridView.setAdapter(m_ArrayAdapter);
	}
}
