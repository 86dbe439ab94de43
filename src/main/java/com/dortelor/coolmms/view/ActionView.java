/*
 * Builds a horizontal button bar for one KeyWordItem, with send, SMS and share buttons separated
 * by blank TextViews. Each button's click goes to a listener object built from the context and the
 * current item, so setAction must replace those listeners when the bar is reused. Sharing first
 * combines the item's images into one JPEG in the data directory. It then sends the text, plus the
 * picture when one exists, through a chooser, copies the text to the clipboard, and may post to
 * the handler.
 */
package com.dortelor.coolmms.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelor.coolmms.R;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.CombinePic;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ActionView extends LinearLayout {

	private ImageTextButton m_ibSendSms;
	private ImageTextButton m_ibFav;
	private ImageTextButton m_ibSend;

	private ImageTextButton m_share;

	private TextView m_tvSpace;
	private TextView m_tvSpace2;

	private Context m_Context;
	private KeyWordItem m_Item;
	private Selector m_Selector;
	/**
	 * Handler given to the favourite listener and used by the share action to post message code
	 * 1000.
	 */
	private Handler m_Handler;

	public ActionView(Context context, Handler handler, KeyWordItem item) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		m_Context = context;
		m_Item = item;
		m_Handler = handler;

		m_Selector = new Selector(context);

		// Sizes scale with the screen: a width of 480 gives (int)(480/3.1)=154 px per button, and
		// a height of 800 gives (int)(800*0.08)=64 px.
		int buttonwidth = (int) (InitBean.displayWidth / 3.1);
		int buttonheight = (int) (InitBean.displayHeight * 0.08);

		m_ibSend = new ImageTextButton(m_Context);
		m_ibSend.setPadding(4, 5, 4, 5);
		m_ibSend.setFocusable(false);
		m_ibSend.setGravity(Gravity.RIGHT);
		m_ibSend.setText("免费彩信");
		m_ibSend.setTextSize(14);
		m_ibSend.setTextColor(Color.WHITE);
		m_ibSend.setMinimumWidth(buttonwidth);
		m_ibSend.setMinHeight(buttonheight);
		m_ibSend.setIcon(R.drawable.ico_sendmms);
		m_ibSend.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_menu, R.drawable.button_menu_pressed,
				R.drawable.button_menu_pressed));
		m_ibSend.setOnClickListener(new ButtonAction.SendOnClickListener(
				m_Context, m_Item));

		m_ibSendSms = new ImageTextButton(m_Context);
		m_ibSendSms.setPadding(0, 0, 500, 0);
		m_ibSendSms.setFocusable(false);
		m_ibSendSms.setText("群发短信");
		m_ibSendSms.setTextSize(14);
		m_ibSendSms.setGravity(Gravity.RIGHT);
		m_ibSendSms.setTextColor(Color.WHITE);
		m_ibSendSms.setMinimumWidth(buttonwidth);
		m_ibSendSms.setMinHeight(buttonheight);
		m_ibSendSms.setIcon(R.drawable.ico_send);

		m_ibSendSms.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_menu, R.drawable.button_menu_pressed,
				R.drawable.button_menu_pressed));

		m_ibSendSms.setOnClickListener(new ButtonAction.SendSmsOnClickListener(
				m_Context, m_Item));

		m_ibFav = new ImageTextButton(m_Context);
		m_ibFav.setPadding(4, 5, 4, 5);
		m_ibFav.setFocusable(false);
		m_ibFav.setTextColor(0xff4a4d4a);
		m_ibFav.setMinimumWidth(buttonwidth);
		m_ibFav.setMinHeight(buttonheight);
		m_ibFav.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_menu, R.drawable.button_menu_pressed,
				R.drawable.button_menu_pressed));

		// Icon and label follow the item's current favourite state; setAction repeats this choice
		// for a new item.
		if (m_Item.IsFav()) {
			m_ibFav.setIcon(R.drawable.button_cancelfavorites);
			m_ibFav.setText("  移除  ");
		} else {
			m_ibFav.setIcon(R.drawable.button_addfavorites);
			m_ibFav.setText("  收藏  ");
		}

		m_ibFav.setOnClickListener(new ButtonAction.FavOnClickListener(
				m_Context, m_Handler, m_Item));

		m_share = new ImageTextButton(m_Context);
		m_share.setPadding(0, 5, 4, 5);
		m_share.setFocusable(false);
		m_share.setGravity(Gravity.RIGHT);
		m_share.setText("分    享    ");
		m_share.setTextSize(14);
		m_share.setTextColor(Color.WHITE);
		m_share.setMinimumWidth(buttonwidth);
		m_share.setMinHeight(buttonheight);
		m_share.setIcon(R.drawable.ico_share);
		m_share.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_menu, R.drawable.button_menu_pressed,
				R.drawable.button_menu_pressed));
		// This listener reads m_Item when clicked, not when built, so after setAction it shares
		// the new item without being rebound.
		m_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(m_Context, "mms_share");

				// Image names come from getImgFileNames split on '&'; String.split drops trailing
				// empty strings, so 'a.jpg&b.jpg&' yields two names. The combine step runs on the
				// click thread before the file check below.
				CombinePic cb = new CombinePic(m_Item.getImgFileNames().split(
						"&"), "http://media.example/kx/", InitBean.getDataDir(),
						m_Item.getId() + "combine");
				cb.doCombine(0);

				// The code expects the combined picture at <dataDir>/<id>combine.jpg, and whether
				// that file exists decides between an image share and a plain-text share.
				File f = new File(InitBean.getDataDir() + File.separator
						+ m_Item.getId() + "combine.jpg");
				Intent localIntent = new Intent("android.intent.action.SEND");
				localIntent.putExtra("compose_mode", false);
				localIntent.putExtra("exit_on_sent", true);

				if (f.exists()) {
					localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));// 将合并后图片放到这里
					localIntent.setType("image/jpg");
				} else {
					localIntent.setType("text/plain");

					// Without a picture the share falls back to text only and posts message code
					// 1000 to the handler.
					Message m = m_Handler.obtainMessage(1000);
					m_Handler.sendMessage(m);

				}

				// The same suffixed text goes into the SMS body, EXTRA_TEXT and the clipboard, so
				// each target gets it.
				localIntent.putExtra("sms_body", m_Item.getSmsContent() + "@时尚酷信");

				localIntent.putExtra(Intent.EXTRA_SUBJECT, "分享自酷信客户端");
				localIntent.putExtra(Intent.EXTRA_TEXT, m_Item.getSmsContent()
						+ "@时尚酷信");

				localIntent.setClassName("com.android.mms",
						"com.android.mms.ui.ComposeMessageActivity");

				ClipboardManager cm = (ClipboardManager) m_Context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(m_Item.getSmsContent() + "@时尚酷信");

				m_Context.startActivity(Intent.createChooser(localIntent, "将酷信分享到..."));
			}
		});

		m_tvSpace = new TextView(m_Context);
		m_tvSpace.setText(" ");
		m_tvSpace2 = new TextView(m_Context);
		m_tvSpace2.setText(" ");

		// Children are added in display order: SMS button, spacer, send button, spacer, share
		// button.
		addView(m_ibSendSms);
		InitBean initbean = InitBean.getInstance();
		// For unregistered users the send button gets a different label before it is shown.
		if (!initbean.isRegisted())
			m_ibSend.setText("发 彩 信  ");
		addView(m_tvSpace);
		addView(m_ibSend);
		addView(m_tvSpace2);
		addView(m_share);

	}

	/**
	 * Points the buttons at the new item and refreshes the favourite icon and label.
	 */
	public void setAction(KeyWordItem item) {
		m_Item = item;
		// Fresh listeners are needed because each one received the item at construction and would
		// keep acting on the old one.
		m_ibSend.setOnClickListener(new ButtonAction.SendOnClickListener(m_Context, m_Item));
		m_ibSendSms.setOnClickListener(new ButtonAction.SendSmsOnClickListener(m_Context, m_Item));
		m_ibFav.setOnClickListener(new ButtonAction.FavOnClickListener(m_Context, m_Handler, m_Item));
		if (m_Item.IsFav()) {
			m_ibFav.setIcon(R.drawable.button_cancelfavorites);
			m_ibFav.setText("  移除  ");
		} else {
			m_ibFav.setIcon(R.drawable.button_addfavorites);
			m_ibFav.setText("  收藏  ");
		}
	}
}
