/*
 * Holds a login result as strings. Six getters (autokey, phone, ticket, userface, userid,
 * username) turn null into "", while getIslead and getIsreg return the stored value as is.
 * setUserface and setUsername replace null with "" when writing; the other setters store null
 * unchanged.
 */
package com.obtavan.gamesdk.model;

public class LoginInfoModel {

	String userid = "";// = 用户 qtid
	String phone = "";// = 手机
	String autokey = "";// = key
	String ticket = "";// = 用户票
	String isreg = "";// = 是否注册 0否 1是
	String username = "";// = 用户名
	String userface = "";// = 用户头像
	String islead = "";// = 是否评分 0否 1是

	public String getAutokey() {
		return autokey==null?"":autokey;
	}

	public String getIslead() {
		return islead;
	}

	public String getIsreg() {
		return isreg;
	}

	public String getPhone() {
		return phone==null?"":phone;
	}

	public String getTicket() {
		return ticket==null?"":ticket;
	}

	public String getUserface() {
		return userface==null?"":userface;
	}

	public String getUserid() {
		return userid==null?"":userid;
	}

	public String getUsername() {
		return username==null?"":username;
	}

	public void setAutokey(String autokey) {
		this.autokey = autokey;
	}

	/**
	 * islead and isreg have no null guard in setter or getter, so a null stored here is returned.
	 */
	public void setIslead(String islead) {
		this.islead = islead;
	}

	public void setIsreg(String isreg) {
		this.isreg = isreg;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setUserface(String userface) {
		this.userface = userface==null?"":userface;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username==null?"":username;
	}
}
