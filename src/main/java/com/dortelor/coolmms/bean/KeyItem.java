package com.dortelor.coolmms.bean;

/**
 * One server keyword found in a text: its id, the message id and the word.
 */
public class KeyItem {
	private int m_iId;
	private String m_Mmsid;
	private String m_Key;
	public void setId( int Id) {
		this.m_iId = Id;
	}
	public int getId() {
		return m_iId;
	}
	public void setMmsid( String Mmsid) {
		this.m_Mmsid = Mmsid;
	}
	public void setKey( String Key) {
		this.m_Key = Key;
	}
	public String getKey() {
		return m_Key;
	}
}
