/*
 * Holds a user's profile and counters as strings, with getters and setters and no logic. Counts
 * such as question, point1, answer and solved are stored as text, so a caller doing arithmetic
 * must parse them and handle an empty value. All fields start as empty strings except nickname.
 */
package com.obtavan.gamesdk.model;

public class QUserModel {
	
	
	private String id = "";;
	private String gid = "";;
	private String phone = "";;
	private String sex = "";;
	private String face = "";;
	private String sign = "";
	/**
	 * With no initializer this starts as null, so getNickname returns null until setNickname is
	 * called; it is the one field here a caller cannot treat as non-null by default.
	 */
	private String nickname ;//--用户昵称
	private String dtime = "";
	private String face_url = "";//--用户头像
	private String question = "";//--问题数量
	private String point1 = "";//--金币数量
	private String answer = "";//--被回答的次数，回答问题的次数
	private String solved = "";//--被打赏次数，用户解决的问题数量
	private String rank = "";//--用户等级
	
	public String getAnswer() {
		return answer;
	}
	public String getDtime() {
		return dtime;
	}
	public String getFace() {
		return face;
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
	public String getPhone() {
		return phone;
	}
	public String getPoint1() {
		return point1;
	}
	public String getQuestion() {
		return question;
	}
	public String getRank() {
		return rank;
	}
	public String getSex() {
		return sex;
	}
	public String getSign() {
		return sign;
	}
	public String getSolved() {
		return solved;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	public void setFace(String face) {
		this.face = face;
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
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPoint1(String point1) {
		this.point1 = point1;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setSolved(String solved) {
		this.solved = solved;
	}

}
