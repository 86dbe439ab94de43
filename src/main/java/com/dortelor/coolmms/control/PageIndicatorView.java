/*
 * Draws m_TotalPage dots side by side, each in a slot twice the dot's width, using the selected
 * bitmap for m_CurrentPage; a page outside 0 to total-1 leaves every dot unselected.
 */
package com.dortelor.coolmms.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.dortelor.coolmms.R;

/**
 * A row of dots, one a page, the current page's dot selected.
 */
public class PageIndicatorView extends View {
	private int m_TotalPage = 0;
	private int m_CurrentPage = 0;
	private Bitmap m_Selected;
	private Bitmap m_Unselected;

	public PageIndicatorView(Context context) {
		super(context);
		m_Selected = BitmapFactory.decodeResource(getResources(), R.drawable.dot_selected);
		m_Unselected = BitmapFactory.decodeResource(getResources(), R.drawable.dot_unselected);
	}

	public void setTotalPage(int totalPage) {
		m_TotalPage = totalPage;
		// The measured width depends on the page count, so layout is requested as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		m_CurrentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(m_TotalPage * m_Selected.getWidth() * 2, m_Selected.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < m_TotalPage; i++) {
			Bitmap dot = (i == m_CurrentPage) ? m_Selected : m_Unselected;
			// Each dot starts half a width into its slot; with 10-pixel dots they sit at x 5, 25
			// and 45 in a 60-pixel view for three pages.
			canvas.drawBitmap(dot, i * dot.getWidth() * 2 + dot.getWidth() / 2, 0, null);
		}
	}
}
