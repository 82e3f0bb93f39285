/*
 * Holds one leaderboard entry as strings: user and game ids, place, score, nickname, face link and
 * time, with getters and setters only. Fields start empty. Place and score are text, so ordering
 * entries by them needs parsing first, since string order would put "10" before "9".
 */
package com.obtavan.gamesdk.model;

public class RankModel {
	
	String uid = "";
	String gid = "";
	String place = "";
	String score = "";
	String nickname = "";
	String face_url = "";
	String dtime = "";

	
	public String getDtime() {
		return dtime;
	}
	public String getFace_url() {
		return face_url;
	}
	public String getGid() {
		return gid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPlace() {
		return place;
	}
	public String getScore() {
		return score;
	}
	public String getUid() {
		return uid;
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
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
}
