/*
 * Shows a forward count as a right-aligned number with an icon placed to its left. Only the
 * two-argument constructor creates the number and icon views, and setText needs them to exist
 * before it can update the number.
 */
package com.dortelor.coolmms.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelor.coolmms.R;
import com.dortelor.coolmms.bean.KeyWordItem;
import com.dortelor.coolmms.control.Utils;

public class ForwardView extends RelativeLayout {
	private Context m_Context;
	private TextView m_tvForward;
	private ImageView m_ivForward;

	public ForwardView(Context context) {
		super(context);
		m_Context = context;

	}

	public ForwardView(Context context, KeyWordItem item) {
		this(context);

		m_tvForward = new TextView(m_Context);
		m_tvForward.setId(Utils.getSeq());
		m_tvForward.setPadding(4, 0, 4, 0);
		// With no positive count a random value is shown: Math.random()*10+1 lies in [1,11), so
		// the int cast gives 1 to 10.
		if (item.getFwCount() <= 0) {
			String count = (int) (Math.random() * 10 + 1) + "";
			m_tvForward.setText(count);
		} else
			m_tvForward.setText(item.getFwCount() + "");

		m_tvForward.setTextSize(13);
			RelativeLayout.LayoutParams tvparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvparams.addRule(RelativeLayout.ALIGN_TOP);
			tvparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addView(m_tvForward, tvparams);

			m_ivForward = new ImageView(m_Context);
			m_ivForward.setId(Utils.getSeq());
			m_ivForward.setPadding(4, 0, 4, 0);
			m_ivForward.setImageResource(R.drawable.forwardvolume);
			RelativeLayout.LayoutParams ivparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ivparams.addRule(RelativeLayout.ALIGN_TOP);
			// LEFT_OF needs the text view's id, set from Utils.getSeq() above, to place the icon
			// beside the number.
			ivparams.addRule(RelativeLayout.LEFT_OF, m_tvForward.getId());
			addView(m_ivForward, ivparams);
	}

	public void setText(KeyWordItem item) {
		// Shows the stored count as it is, including zero or negative values, unlike the
		// constructor.
		m_tvForward.setText(item.getFwCount() + "");
		return;
	}
}
