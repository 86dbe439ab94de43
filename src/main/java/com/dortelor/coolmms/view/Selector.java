/*
 * Returns a StateListDrawable with three states in a fixed order: pressed, then focused, then a
 * catch-all normal.
 */
package com.dortelor.coolmms.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds button backgrounds that show one drawable a state: pressed, focused, or normal.
 */
public class Selector {
	private Context m_Context;

	public Selector(Context context) {
		m_Context = context;
	}

	public StateListDrawable setBackground(int normal, int pressed, int focused) {
		Resources res = m_Context.getResources();
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(pressed));
		bg.addState(new int[] { android.R.attr.state_focused }, res.getDrawable(focused));
		// The empty state set matches any state, so it must stay last or it would hide the pressed
		// and focused drawables.
		bg.addState(new int[] {}, res.getDrawable(normal));
		return bg;
	}
}
