/*
 * Takes free text and posts it as the request body to the feedback URL, with the IMSI and saved
 * Mobile value as query parameters, through RequestThread. IdeaHandler shows progress on the popup
 * and closes the screen on SEND_OK. On any other final code it stays open with a message, so the
 * text can be sent again.
 */
package com.dortelor.coolmms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.control.RequestThread;
import com.dortelor.coolmms.control.Utils;
import com.mobclick.android.MobclickAgent;

/**
 * 意见反馈: the user's text is sent to the content server.
 */
public class IdeaActivity extends Activity {
	private EditText m_etIdea;
	private PopProgressWindow m_popProgress;
	private Context m_Context = this;
	private Handler m_Handler = new IdeaHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		m_popProgress = new PopProgressWindow(this);
		((TextView) findViewById(R.id.tvTitle)).setText("意见反馈");
		LinearLayout main = (LinearLayout) findViewById(R.id.mainLinearLayout);
		m_etIdea = new EditText(this);
		m_etIdea.setHint("请输入您的意见或建议");
		m_etIdea.setMinLines(5);
		main.addView(m_etIdea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Button submit = new Button(this);
		submit.setText("提交");
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so whitespace-only input counts as empty and no request starts.
				String idea = m_etIdea.getText().toString().trim();
				if (idea.equals("")) {
					Utils.showMsg(m_Context, "请输入您的意见");
					return;
				}
				new RequestThread(m_Handler, InitBean.URL_IDEA_SUBMIT + "?uid=" + Utils.getImsi(m_Context) + "&mobile="
						+ Utils.getIniString(m_Context, "Mobile"), idea, InitBean.SEND_OK).start();
			}
		});
		main.addView(submit);
	}

	class IdeaHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InitBean.BEGIN_OK:
				// The popup is anchored to the text box, the only view this layout adds besides
				// the button.
				m_popProgress.showPopWindow(m_etIdea);
				m_popProgress.setMsg("正在开始发送数据");
				break;
			case InitBean.INIT_NET_OK:
				m_popProgress.setMsg("网络请求完成!");
				break;
			case InitBean.SEND_OK:
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "感谢您的反馈");
				// finish runs only after success, so a failed send keeps the typed text.
				finish();
				break;
			// Covers the network, RESULT and parse error codes RequestThread sends.
			default:
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败, 反馈未发送");
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
