/*
 * Holds three independent on/off settings, each false until set; InitBean creates one in its
 * constructor and replaces it through setSetBean.
 */
package com.dortelor.coolmms.bean;

public class SystemSetBean {
	private boolean m_bSwitch = false;
	private boolean m_bOraSwitch = false;
	private boolean m_bTarSwitch = false;
	
	public void setSwitch( boolean bSwitch ) {
		m_bSwitch = bSwitch;
	}
	public boolean isSwitch() {
		return m_bSwitch;
	}
	public void setOraSwitch( boolean bOraSwitch ) {
		m_bOraSwitch = bOraSwitch;
	}
	public boolean isOraSwitch() {
		return m_bOraSwitch;
	}
	public void setTarSwitch( boolean bTarSwitch ) {
		m_bTarSwitch = bTarSwitch;
	}
	public boolean isTarSwitch() {
		return m_bTarSwitch;
	}
}
