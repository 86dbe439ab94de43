/*
 * Describes one tab: a tag, a display name, the Intent to start and a default icon resource id.
 * The constructor fills all four fields, and the setters replace any of them later without checks.
 */
package com.dortelor.coolmms.bean;

import android.content.Intent;

public class TabInfo {
	private Intent m_Intent;
	private String m_strTag;
	private String m_strName;
	/**
	 * An int resource id stored as passed in; no lookup happens here.
	 */
	private int m_defaultIcon;
	
	public TabInfo( String tag, String strName, Intent intent, int defaultIcon) {
		this.m_strTag = tag;
		this.m_strName = strName;
		this.m_Intent = intent;
		this.m_defaultIcon = defaultIcon;
	}
	public void setName(String strName) {
		this.m_strName = strName;
	}
	public String getName() {
		return m_strName;
	}
	public void setIntent( Intent intent) {
		this.m_Intent = intent;
	}
	public Intent getIntent() {
		return m_Intent;
	}
	public void setTag(String strTag) {
		this.m_strTag = strTag;
	}
	public String getTag() {
		return m_strTag;
	}
	public void setDefaultIcon(int defaultIcon) {
		this.m_defaultIcon = defaultIcon;
	}
	public int getDefaultIcon() {
		return m_defaultIcon;
	}
}
