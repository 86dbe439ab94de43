/*
 * Wraps a lazily built full-screen loading popup: showPopWindow creates it on first use, closes
 * any shown instance and shows it centred over the given view, dissPopWindow closes it, and setMsg
 * changes its text.
 */
package com.dortelor.coolmms;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopProgressWindow {
	private PopupWindow mPop = null;
	private Context m_Context;
	private TextView m_tvMsg;
	private View layout;
	public PopProgressWindow(Context context) {
        m_Context = context; 
	}
	private void initPopWindow() {
		// 用于PopupWindow的View
		if (mPop == null) {
			layout = View.inflate(m_Context, R.layout.loading_main, null);
			layout.setBackgroundResource(R.drawable.cover_loadingbg);
			m_tvMsg =(TextView)layout.findViewById(R.id.TextView01);
			// 参数2,3：指明PopupWindow的大小
			mPop = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
		}
		if (mPop.isShowing())
			try {
				mPop.dismiss();
			} catch (Exception e) {
				return;
			}
	}
	public void dissPopWindow(){
		if (mPop != null && mPop.isShowing())
			try {
				mPop.dismiss();
			} catch (Exception e) {
				return;
			}
	}
	/**
	 * Works only after the first showPopWindow, since m_tvMsg is set when the popup is built.
	 */
	public void setMsg(String msg) {
		m_tvMsg.setText(msg);
	}
	public void showPopWindow(View v) {
		initPopWindow();
		// Exceptions from showing are swallowed, leaving the popup hidden.
		try {
			mPop.showAtLocation(v, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			return;
		}
	}
}
