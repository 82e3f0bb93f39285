/*
 * Holds one answer-list entry as plain strings, counts and times included, so values such as
 * numclick and numanswer must be parsed by the caller. Every field starts as an empty string, so a
 * getter returns "" until its setter runs; setters store what they get, null included. Since all
 * fields are Strings and the class is Serializable, an instance can be written whole with Java
 * serialization.
 */
package com.obtavan.gamesdk.model;

import java.io.Serializable;

public class AnswerListModel implements Serializable {
	String id="";//info id 
	String gid="";// 游戏id
	String uid="";// 用户id
	String platform="";// ios android wp
	String body="";// 描述
	String pic1="";// 媒体1 
	String dtime="";// 发表时间 
	String numclick="";// 阅读量 
	String numfavorite="";// 收藏量
	String numanswer="";// 回答数量
	/**
	 * Set separately from pic1; nothing here keeps the two in step.
	 */
	String pic1_url="";// 媒体1路径
	String nickname="";// 用户昵称
	String face_url="";// 用户头像
	String numpraise="";//赞的数量
	String numcomment="";//评论数量
	public String getBody() {
		return body;
	}
	public String getDtime() {
		return dtime;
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
	public String getNumanswer() {
		return numanswer;
	}
	public String getNumclick() {
		return numclick;
	}
	public String getNumcomment() {
		return numcomment;
	}
	public String getNumfavorite() {
		return numfavorite;
	}
	public String getNumpraise() {
		return numpraise;
	}
	public String getPic1() {
		return pic1;
	}
	public String getPic1_url() {
		return pic1_url;
	}
	public String getPlatform() {
		return platform;
	}
	public String getUid() {
		return uid;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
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
	public void setNumanswer(String numanswer) {
		this.numanswer = numanswer;
	}
	public void setNumclick(String numclick) {
		this.numclick = numclick;
	}
	public void setNumcomment(String numcomment) {
		this.numcomment = numcomment;
	}
	public void setNumfavorite(String numfavorite) {
		this.numfavorite = numfavorite;
	}
	public void setNumpraise(String numpraise) {
		this.numpraise = numpraise;
	}
	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}
	public void setPic1_url(String pic1_url) {
		this.pic1_url = pic1_url;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
