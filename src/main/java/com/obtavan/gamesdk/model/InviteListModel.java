/*
 * Holds one invite-list entry as strings defaulting to "". Only getPhone maps a null field to "",
 * so it never returns null; every other getter returns whatever its setter last stored.
 */
package com.obtavan.gamesdk.model;

public class InviteListModel {
	String type = "";// 1重复 2修改
	String userid = "";// 用户id
	String nickname = "";// 用户昵称
	String face_url = "";// 用户头像
	/**
	 * reason, phone, stxt and slink have no format rules here and are stored as given.
	 */
	String reason = "";
	String phone = "";
	String stxt = "";
	String slink = "";
	public String getFace_url() {
		return face_url;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhone() {
		return phone==null?"":phone;
	}

	public String getReason() {
		return reason;
	}

	public String getSlink() {
		return slink;
	}

	public String getStxt() {
		return stxt;
	}

	public String getType() {
		return type;
	}

	public String getUserid() {
		return userid;
	}

	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setSlink(String slink) {
		this.slink = slink;
	}

	public void setStxt(String stxt) {
		this.stxt = stxt;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
