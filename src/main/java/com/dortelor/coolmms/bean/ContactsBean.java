/*
 * Holds one contact for the list screens: id, name, one phone or a list of phones, selection and
 * blacklist flags, and a pinyin char that PinYinComparator sorts on. Accessors store and return
 * values without checks.
 */
package com.dortelor.coolmms.bean;

import java.util.List;

public class ContactsBean {
	private int m_Id;
	private String m_strName;
	private String m_strPhone = null;
	private List<String> m_strPhones = null;
	private boolean m_bSelected = false;
	private boolean m_bBlackList = false;
	/**
	 * The default '\0' is the lowest char value, so contacts whose pinyin was never set sort first
	 * under PinYinComparator.
	 */
	private char pinyin = '\0';
	public void setId( int Id) {
		this.m_Id = Id;
	}
	public int getId() {
		return m_Id;
	}
	public void setName( String strName) {
		this.m_strName = strName;
	}
	public String getName() {
		return m_strName;
	}
	public void setPhone( String strPhone) {
		this.m_strPhone = strPhone;
	}
	public String getPhone() {
		return m_strPhone;
	}
	public void setPhones( List<String> strPhones ) {
		this.m_strPhones = strPhones;
	}
	public List<String> getPhones() {
		return m_strPhones;
	}
	public void setSelected( boolean bSelected ) {
		this.m_bSelected = bSelected;
	}
	public boolean isSelected() {
		return m_bSelected;
	}
	public void setInBlackList( boolean bBlackList ) {
		this.m_bBlackList = bBlackList;
	}
	public boolean isInBlackList() {
		return m_bBlackList;
	}
	public void setPinyin( char ch ) {
		this.pinyin = ch;
	}
	public char getPinyin() {
		return pinyin;
	}
}
