/*
 * Holds one category entry as strings: id, name, type and icon name. The id is a String here,
 * unlike the int ids in KeyWordItem and ContactsBean.
 */
package com.dortelor.coolmms.bean;

public class TypeItem {
	private String m_iId;
	private String m_sName;
	private String m_Type;
	private String m_sIconName;
	
	public void setId( String Id) {
		this.m_iId = Id;
	}
	public String getId() {
		return m_iId;
	}
	public void setName( String Name) {
		this.m_sName = Name;
	}
	public String getName() {
		return m_sName;
	}
	public void setIconName( String sIconName) {
		this.m_sIconName = sIconName;
	}
	public String getIconName() {
		return m_sIconName;
	}
	
	public void setType( String type ) {
		this.m_Type = type;
	}
	public String getType() {
		return m_Type;
	}
}
