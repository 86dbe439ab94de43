/*
 * Registers in two steps on RequestThread. 获取验证码 checks the number and requests a code with
 * mode=getcode, then 确定 sends the code with mode=reg for the number used in step one.
 * m_bRegistering tells RegHandler which step a RESULT_ERROR belongs to. REGISTERED_OK saves the
 * registered state, the IMSI as uid and the number as Mobile before closing.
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
import android.widget.TextView;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.control.RequestThread;
import com.dortelor.coolmms.control.Utils;
import com.mobclick.android.MobclickAgent;

/**
 * 广东移动用户注册: the mobile number gets a code from the server, and the code sent back
 * registers this phone.
 */
public class RegistedActivity extends Activity {
	private EditText m_etMobile;
	private EditText m_etCode;
	private TextView m_tvMsg;
	private PopProgressWindow m_popProgress;
	private Context m_Context = this;
	/**
	 * Number from the last code request; empty until one is made, which blocks the register step.
	 */
	private String m_Mobile = "";
	private boolean m_bRegistering = false;
	private Handler m_Handler = new RegHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.register_main);
		setTitle(R.string.reg_title);
		m_popProgress = new PopProgressWindow(this);
		m_etMobile = (EditText) findViewById(R.id.etMobile);
		m_etCode = (EditText) findViewById(R.id.etCode);
		m_tvMsg = (TextView) findViewById(R.id.tvMsg);
		// Prefilled from the saved Mobile value, which REGISTERED_OK writes.
		m_etMobile.setText(Utils.getIniString(this, "Mobile"));

		((Button) findViewById(R.id.btGetCode)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mobile = m_etMobile.getText().toString().trim();
				if (!Utils.checkPhoneNo(mobile)) {
					m_tvMsg.setText("请输入正确的手机号码");
					return;
				}
				// Kept here so the register step uses this number even if the field is edited
				// afterwards.
				m_Mobile = mobile;
				m_bRegistering = false;
				new RequestThread(m_Handler, InitBean.URL_REG + "mode=getcode&uid=" + Utils.getImsi(m_Context)
						+ "&mobile=" + mobile, "", InitBean.QUERY_OK).start();
			}
		});
		((Button) findViewById(R.id.bt_OK)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = m_etCode.getText().toString().trim();
				if (m_Mobile.equals("")) {
					m_tvMsg.setText("请先获取验证码");
					return;
				}
				if (code.equals("")) {
					m_tvMsg.setText("请输入验证码");
					return;
				}
				m_bRegistering = true;
				new RequestThread(m_Handler, InitBean.URL_REG + "mode=reg&uid=" + Utils.getImsi(m_Context)
						+ "&mobile=" + m_Mobile + "&code=" + code, "", InitBean.REGISTERED_OK).start();
			}
		});
	}

	class RegHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InitBean.BEGIN_OK:
				m_popProgress.showPopWindow(m_tvMsg);
				m_popProgress.setMsg("正在开始发送数据");
				break;
			case InitBean.INIT_NET_OK:
				m_popProgress.setMsg("网络请求完成!");
				break;
			case InitBean.QUERY_OK:
				m_popProgress.dissPopWindow();
				m_tvMsg.setText("验证码已发送到" + m_Mobile + ", 请输入验证码");
				break;
			case InitBean.REGISTERED_OK:
				m_popProgress.dissPopWindow();
				// Registration state goes to InitBean and the ini values before finish, so screens
				// that read uid and Mobile later get the new number.
				InitBean.getInstance().setRegisted(true);
				Utils.setIni(m_Context, "uid", Utils.getImsi(m_Context));
				Utils.setIni(m_Context, "Mobile", m_Mobile);
				m_tvMsg.setText("注册成功");
				Utils.showMsg(m_Context, "注册成功, 可以免费发送彩信了");
				finish();
				break;
			case InitBean.RESULT_ERROR:
				m_popProgress.dissPopWindow();
				// The same server refusal means a wrong code during registration and a failed code
				// request otherwise.
				m_tvMsg.setText(m_bRegistering ? "验证码错误, 请重新输入" : "获取验证码失败, 请稍候再试");
				break;
			// Network and parse errors from either step land here.
			default:
				m_popProgress.dissPopWindow();
				m_tvMsg.setText("网络请求失败");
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
