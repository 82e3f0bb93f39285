/*
 * Holds one comment as plain strings. The c-prefixed fields (cuid, cnickname, csex) form a second
 * set next to uid, nickname and sex, each filled only through its own setter. Every field defaults
 * to "", and the getters and setters pass values through unchanged, null included, with no checks
 * on format.
 */
package com.obtavan.gamesdk.model;

public class CommentListModel {
	String id="";
	String gid="";// 游戏id
	String uid="";// 用户id
	String cuid="";// c用户id
	String platform="";// ios android wp
	String body="";// 评论内容
	String dtime="";// 发表时间
	String pic1_url="";// 媒体1路径
	String nickname="";// 用户昵称
	String face_url="";// 用户头像
	String cnickname="";// c用户昵称
	/**
	 * sex and csex are free strings; no value is checked or mapped here.
	 */
	String sex="";
	String csex="";
	String f="";// 0个人 ，1好友
	public String getBody() {
		return body;
	}
	public String getCnickname() {
		return cnickname;
	}
	public String getCsex() {
		return csex;
	}
	public String getCuid() {
		return cuid;
	}
	public String getDtime() {
		return dtime;
	}
	public String getF() {
		return f;
	}
	public String getFace_url() {
		return face_url;
	}
	public String getGid() {
		return gid;
	}
	public String getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPic1_url() {
		return pic1_url;
	}
	public String getPlatform() {
		return platform;
	}
	public String getSex() {
		return sex;
	}
	public String getUid() {
		return uid;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setCnickname(String cnickname) {
		this.cnickname = cnickname;
	}
	public void setCsex(String csex) {
		this.csex = csex;
	}
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	public void setF(String f) {
		this.f = f;
	}
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPic1_url(String pic1_url) {
		this.pic1_url = pic1_url;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
