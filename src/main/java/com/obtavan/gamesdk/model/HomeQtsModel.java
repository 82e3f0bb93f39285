/*
 * Holds one home-page question summary in seven string fields, all defaulting to "", with getters
 * and setters that store and return values unchanged. Counts such as numclick and numanswer are
 * strings, so the caller must parse them before any arithmetic.
 */
package com.obtavan.gamesdk.model;

public class HomeQtsModel {
	String id = "";
//	 * id = info id
//	 * uid = 用户id
//	 * body = 描述
//	 * nickname = 用户昵称
//	 * face_url = 用户头像
//	 * numclick = 阅读量
//	 * numanswer = 回答数量
	
	String uid = "";
	String body = "";
	String nickname = "";
	String face_url = "";
	String numclick = "";
	String numanswer = "";

	public String getBody() {
		return body;
	}

	public String getFace_url() {
		return face_url;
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

	public String getUid() {
		return uid;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFace_url(String face_url) {
		this.face_url = face_url;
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

	public void setUid(String uid) {
		this.uid = uid;
	}
}
