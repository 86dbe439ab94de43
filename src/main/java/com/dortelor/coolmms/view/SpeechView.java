/*
 * Lays out one row in a RelativeLayout. A square thumbnail a quarter of the display width sits on
 * the left and the favourite button on the right. The text goes between them and the action view
 * below the text, hidden until setExpanded(true). setContent rebinds every child to a KeyWordItem,
 * so the same view can show another item.
 */
package com.dortelor.coolmms.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortelor.coolmms.R;
import com.dortelor.coolmms.bean.InitBean;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.ButtonAction;
import com.dortelor.coolmms.control.Utils;

import java.io.File;

/**
 * A message row: its thumbnail, its text (ContentView), a favourite button, and below the text
 * the item's actions (ActionView), shown only while the row is expanded.
 */
public class SpeechView extends RelativeLayout {
	private Context m_Context;
	private Handler m_Handler;
	private WebImageView m_Thumbnail;
	private ContentView m_Content;
	private ImageButton m_ibFav;
	private ActionView m_Action;

	public SpeechView(Context context, Handler handler, KeyWordItem item, View.OnClickListener listener) {
		super(context);
		m_Context = context;
		m_Handler = handler;

		int size = (int) (InitBean.displayWidth * 0.25);
		m_Thumbnail = new WebImageView(context);
		// Ids from Utils.getSeq let the RIGHT_OF, LEFT_OF and BELOW rules below refer to these
		// children.
		m_Thumbnail.setId(Utils.getSeq());
		m_Thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
		m_Thumbnail.setOnClickListener(listener);
		LayoutParams lp = new LayoutParams(size, size);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(m_Thumbnail, lp);

		m_ibFav = new ImageButton(context);
		m_ibFav.setId(Utils.getSeq());
		// Not focusable, so the button does not take focus away from the row.
		m_ibFav.setFocusable(false);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(m_ibFav, lp);

		m_Content = new ContentView(context, handler);
		m_Content.setId(Utils.getSeq());
		lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, m_Thumbnail.getId());
		lp.addRule(RelativeLayout.LEFT_OF, m_ibFav.getId());
		addView(m_Content, lp);

		m_Action = new ActionView(context, handler, item);
		m_Action.setVisibility(View.GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, m_Content.getId());
		addView(m_Action, lp);

		setContent(item);
	}

	public void setContent(KeyWordItem item) {
		m_Content.setText(item);
		m_Action.setAction(item);
		m_ibFav.setImageResource(item.IsFav() ? R.drawable.button_cancelfavorites : R.drawable.button_addfavorites);
		m_ibFav.setOnClickListener(new ButtonAction.FavOnClickListener(m_Context, m_Handler, item));
		// The loading image is set first, so it is what shows when the item has no usable
		// thumbnail.
		m_Thumbnail.setImageResource(R.drawable.sms_loading);
		String thumbnail = item.getThumbnail();
		// Only paths longer than three characters are loaded, from RESOURCE_BASE_URL plus the
		// path, passing a file in the data dir named by Utils.getFileName.
		if (thumbnail != null && thumbnail.length() > 3) {
			File file = new File(InitBean.getDataDir() + File.separator + Utils.getFileName(thumbnail));
			m_Thumbnail.setImageUrl(InitBean.RESOURCE_BASE_URL + thumbnail, file, null);
		}
	}

	public void setOnClickButtonListener(View.OnClickListener listener) {
		m_Thumbnail.setOnClickListener(listener);
	}

	public void setExpanded(boolean expanded) {
		m_Content.setExpanded(expanded);
		m_Action.setVisibility(expanded ? View.VISIBLE : View.GONE);
	}
}
