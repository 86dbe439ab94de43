/*
 * A Button that paints an optional bitmap icon, then its text shifted vertically, with both placed
 * by fractions of the measured size. The icon comes from an 'icon' resource attribute in a custom
 * XML namespace, from a resource id or from a Bitmap, and each setIcon call triggers a redraw.
 */
package com.dortelor.coolmms.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 图片文字混排的按钮
 */
public class ImageTextButton extends Button {

	private String mtext;
	private final String namespace = "http://www.javaeye.com/custom";
	private Paint mPaint;
	private Bitmap m_Bitmap;
	private int m_ResourceId = 0;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setClickable(true);
		if (attrs != null) {
			m_ResourceId = attrs.getAttributeResourceValue(namespace, "icon", 0);
		}
		if (m_ResourceId != 0) {
			m_Bitmap = BitmapFactory.decodeResource(getResources(), m_ResourceId);
		} else {
			m_Bitmap = null;
		}
	}

	public ImageTextButton(Context context) {
		this(context, null);
	}

	public ImageTextButton(Context context, int resourceId) {
		this(context);
		this.setClickable(true);

		m_ResourceId = resourceId;

		m_Bitmap = BitmapFactory.decodeResource(getResources(), m_ResourceId);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: an 80 px tall button draws the icon at y=20 and shifts the text by
		// 40-textSize-5, which is 5 px down for 30 px text. The icon is drawn before the
		// translate, so the shift does not move it.
		int x = (int) (getMeasuredWidth() * 0.1);
		int y = (int) (this.getMeasuredHeight() * 0.25);
		if (m_Bitmap != null) {
			canvas.drawBitmap(m_Bitmap, x, y, null);
		}

		canvas.translate(0, (this.getMeasuredHeight() >> 1) - (int) getTextSize()
				- (int) (this.getMeasuredHeight() * 0.07));
		super.onDraw(canvas);
	}

	public void setText(String t) {
		this.mtext = t;
		super.setText(t);
	}

	public void setIcon(Bitmap bitmap) {
		m_Bitmap = bitmap;
		invalidate();
	}

	public void setIcon(int resourceId) {
		m_ResourceId = resourceId;
		m_Bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		invalidate();
	}

}
