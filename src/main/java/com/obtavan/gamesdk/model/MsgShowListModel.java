/*
 * Holds one entry of a message list as plain strings, filled through setters and read through
 * getters, with no logic between them. Every field starts as an empty string, so a getter returns
 * "" rather than null until a setter stores something else.
 */
package com.obtavan.gamesdk.model;

import java.io.Serializable;

/**
 * Implements Serializable, so every field must stay serializable for an instance to be written
 * out; the String fields all are.
 */
public class MsgShowListModel implements Serializable {
	
	String id = "";
	String fid = "";
	String body = "";
	String dtime = "";
	String nickname = "";
	String face_url = "";
	String gamename = "";
	String icon_url = "";
	String qid = "";
	
	
	public String getBody() {
		return body;
	}
	public String getDtime() {
		return dtime;
	}
	public String getFace_url() {
		return face_url;
	}
	public String getFid() {
		return fid;
	}
	public String getGamename() {
		return gamename;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public String getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getQid() {
		return qid;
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
	public void setFid(String fid) {
		this.fid = fid;
	}
	public void setGamename(String gamename) {
		this.gamename = gamename;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	
}
