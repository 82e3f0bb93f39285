/*
 * Serializable user record holding profile strings such as nickname, phone, sex, sign and
 * birthday, the is_friend and is_player flags, and the sortLetters key required by ISortModel,
 * which gives it the same interface type as SortModel. Every string field except sortLetters
 * starts as "". sortLetters stays null until setSortLetters runs.
 */
package com.obtavan.gamesdk.model;

import java.io.Serializable;

public class UserModel  implements ISortModel,Serializable{
	
	private String userid = "";		
	/**
	 * face and face_url are two separate fields, each with its own getter and setter.
	 */
	private String face = "";		
	private String nickname = "";	
	private String face_url = "";	
	private String type = "";		
	private String phone = "";		
	private String sex = "";		
	private String sign = "";		
	private String code = "";		
	private String birthday = "";	
	private String reason = "";		
	/**
	 * is_friend and is_player are strings, not booleans, so checks on them must compare their
	 * text.
	 */
	private String is_friend = "";	
	private String is_player = "";	
	private String stxt = "";		
	/**
	 * rank is also a string; numeric ordering needs parsing, because as text "10" sorts before
	 * "9".
	 */
	private String rank = "";		
	private String tags = "";		
	private String pktxt = "";		
	/**
	 * isSelected is a public mutable field with no accessors. It is not transient, so its current
	 * value is serialized along with the profile.
	 */
	public boolean isSelected = false;
	
	private String sortLetters;  //显示数据拼音的首字母
	
	public String getBirthday() {
		return birthday;
	}
	public String getCode() {
		return code;
	}
	public String getFace() {
		return face;
	}
	public String getFace_url() {
		return face_url;
	}
	
	public String getIs_friend() {
		return is_friend;
	}
	public String getIs_player() {
		return is_player;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPhone() {
		return phone;
	}
	public String getPktxt() {
		return pktxt;
	}
	public String getRank() {
		return rank;
	}
	public String getReason() {
		return reason;
	}
	public String getSex() {
		return sex;
	}
	public String getSign() {
		return sign;
	}
	@Override
	public String getSortLetters() {
		return sortLetters;
	}
	public String getStxt() {
		return stxt;
	}
	public String getTags() {
		return tags;
	}
	public String getType() {
		return type;
	}
	public String getUserid() {
		return userid;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
	
	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}
	public void setIs_player(String is_player) {
		this.is_player = is_player;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPktxt(String pktxt) {
		this.pktxt = pktxt;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	@Override
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public void setStxt(String stxt) {
		this.stxt = stxt;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	

}
