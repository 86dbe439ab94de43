package com.dortelor.coolmms.control;

import android.os.Handler;
import android.os.Message;

import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.net.HttpSend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the content server for the register, send, feedback and blacklist screens, with
 * the InitBean codes the other screens send: 0, then 8103 or -8103 after up to 6 tries, -8102 for
 * a RESULT other than 0, -8101 for a reply that does not parse, else okCode with the DATA array.
 */
public class RequestThread extends Thread {
	private Handler m_Handler;
	private String m_Url;
	private String m_Data;
	private int m_OkCode;

	public RequestThread(Handler handler, String url, String data, int okCode) {
		m_Handler = handler;
		m_Url = url;
		m_Data = data;
		m_OkCode = okCode;
	}

	public void run() {
		m_Handler.sendEmptyMessage(InitBean.BEGIN_OK);
		HttpSend hc = new HttpSend();
		String s;
		int i = 0;
		do {
			s = hc.connectURL("GBK", m_Url, m_Data, "application/x-www-form-urlencoded", "en-US", false);
		} while (++i <= 5 && (s == null || s.equals("")));
		if (s == null || s.equals("")) {
			m_Handler.sendEmptyMessage(InitBean.INIT_NET_ERROR);
			return;
		}
		m_Handler.sendEmptyMessage(InitBean.INIT_NET_OK);
		try {
			JSONArray root = new JSONObject(s).getJSONArray("DATA");
			for (i = 0; i < root.length(); i++) {
				JSONObject json_obj = root.getJSONObject(i);
				if (json_obj.has("RESULT") && json_obj.getInt("RESULT") != 0) {
					m_Handler.sendEmptyMessage(InitBean.RESULT_ERROR);
					return;
				}
			}
			m_Handler.sendMessage(Message.obtain(m_Handler, m_OkCode, root));
		} catch (JSONException e) {
			m_Handler.sendEmptyMessage(InitBean.PARSE_JSON_ERROR);
		}
	}
}
