/*
 * Holds one log entry as plain strings: keyword, mobile number, date-time and status, stored
 * exactly as given.
 */
package com.dortelor.coolmms.bean;

public class LogItem {
	private String m_Keyword;
	private String m_Mobile;
	private String m_DateTime;
	private String m_MmStatus;
	
	public void setKeyword( String keyword ) {
		this.m_Keyword = keyword;
	}
	public String getKeyword() {
		return m_Keyword;
	}
	public void setMobile( String mobile) {
		this.m_Mobile = mobile;
	}
	public String getMobile() {
		return m_Mobile;
	}
	public void setDateTime( String dateTime) {
		this.m_DateTime = dateTime;
	}
	public String getDateTime() {
		return m_DateTime;
	}
	public void setMmStatus( String mmstatus) {
		this.m_MmStatus = mmstatus;
	}
	public String getMmStatus() {
		return m_MmStatus;
	}
}
