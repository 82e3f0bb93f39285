/*
 * List entry carrying a name, phone, userid and face_url, plus the sortLetters key required by
 * ISortModel. The other strings default to "", but sortLetters has no initializer and stays null
 * until setSortLetters is called, so code that orders by it must handle null.
 */
package com.obtavan.gamesdk.model;

public class SortModel  implements ISortModel{

	private String name="";   //显示的数据
	private String sortLetters;  //显示数据拼音的首字母
	private String phone = "";
	private String userid = "";
	private String face_url = "";
	
	
	
	public String getFace_url() {
		return face_url;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	@Override
	public String getSortLetters() {
		return sortLetters;
	}
	
	public String getUserid() {
		return userid;
	}
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	@Override
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
