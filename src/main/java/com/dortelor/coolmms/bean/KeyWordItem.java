/*
 * Serializable record for one message item: keyword, text, image file names, type, favorite flag,
 * attributes, thumbnail, forward count, display title and raw package. setKeyWord decodes HTML
 * entities and trims; the text and image setters only trim.
 */
package com.dortelor.coolmms.bean;

import java.io.Serializable;

public class KeyWordItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int m_iId;
	private String m_KeyWord;
	private String m_SmsContent = "";
	private String m_imgFileNames = "";
	private String m_strTypeId;
	private boolean m_bIsFav;
	private String m_Attr;
	private String m_Thumbnail;
	private boolean m_bExpended = false; // 列表是否展开
	private int m_iFwCount;
	private String m_strType;
	private String m_Title;//显示标题，用于存放“【radiohead】音乐专辑(10首下载链接)”这种标题
	private String m_Content = null; // 存放整个SMS包
	public void setId( int Id) {
		this.m_iId = Id;
	}
	public int getId() {
		return m_iId;
	}
	public void setKeyWord( String KeyWord) {
		// Decoding runs before trim, so a trailing CRLF becomes \n and is then trimmed away; a
		// null keyword throws NullPointerException.
		this.m_KeyWord = delEscape( KeyWord ).trim();
	}
	public String getKeyWord() {
		return m_KeyWord;
	}
	public void setSmsContent( String SmsContent) {
		// A null argument throws NullPointerException from trim; the field starts as an empty
		// string.
		this.m_SmsContent = SmsContent.trim();
	}
	public String getSmsContent() {
		return m_SmsContent;
	}
	
	public void setImgFileNames( String ImgFileNames) {
		this.m_imgFileNames = ImgFileNames.trim();
	}
	public String getImgFileNames() {
		return m_imgFileNames;
	}
	
	public void setTypeId( String TypeId) {
		this.m_strTypeId = TypeId;
	}
	public String getTypeId() {
		return m_strTypeId;
	}
	//去除转义字符
	private String delEscape(String content) {
		// &amp; is decoded last, so '&amp;lt;' becomes '&lt;' rather than '<'; replaceAll takes
		// regexes, but none of these patterns use special characters.
		return content.replaceAll( "&quot;", "\"" ).replaceAll( "&lt;", "<" ).
		       replaceAll( "&gt;", ">" ).replaceAll( "&amp;", "&" ).
		       replaceAll( "\r\n", "\n" );
	}
	public void setIsFav( boolean bIsFav) {
		this.m_bIsFav = bIsFav;
	}
	public boolean IsFav() {
		return m_bIsFav;
	}
	public void setAttr( String Attr) {
		this.m_Attr = Attr;
	}
	public String getAttr() {
		return m_Attr;
	}
	public void setThumbnail( String Thumbnail) {
		this.m_Thumbnail = Thumbnail;
	}
	public String getThumbnail() {
		return m_Thumbnail;
	}
	public void setExpended( boolean bExpended) {
		this.m_bExpended = bExpended;
	}
	public boolean isExpended() {
		return m_bExpended; 
	}
	
	public void setFwCount( int FwCount) {
		this.m_iFwCount = FwCount;
	}
	public int getFwCount() {
		return m_iFwCount;
	}
	
	public void setStrType( String strType ) {
		this.m_strType = strType;
	}
	public String getStrType() {
		return m_strType;
	}
	public void setTitle( String title ) {
		this.m_Title = title;
	}
	public String getTitle() {
		return m_Title;
	}
	public void setContent( String Content ){
		this.m_Content = Content;
	}
	public String getContent(){
		return m_Content;
	}
}
