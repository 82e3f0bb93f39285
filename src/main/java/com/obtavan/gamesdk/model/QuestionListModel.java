/*
 * Holds one row of a question list as strings: the question's ids, text, picture, time, counters
 * and asker, plus one answer's text, praise count, author and picture, and a point value and a
 * solved field. Getters and setters only pass values through; nothing is parsed, checked or
 * derived. Every field starts as an empty string, so a field the source never fills reads as ""
 * rather than null.
 */
package com.obtavan.gamesdk.model;

public class QuestionListModel {
	
	

	String id ="";
	String gid ="";
	String uid ="";
	String platform ="";
	String body ="";
	/**
	 * pic1 and pic1_url are separate fields; neither is derived from the other, so setting one
	 * leaves the other unchanged.
	 */
	String pic1 ="";
	String dtime ="";
	/**
	 * Counters are text as given; a caller summing or comparing them must parse them, and the ""
	 * default makes Integer.parseInt throw.
	 */
	String numclick ="";
	String numfavorite ="";
	String numanswer ="";
	String pic1_url ="";
	String nickname ="";
	String face_url ="";
	/**
	 * Fields from answer through answerpic1 describe a single answer for the row; each is set on
	 * its own, so a row with no answer keeps them all empty.
	 */
	String answer ="";
	String answernumpraise ="";
	String answeruid ="";
	String answernickname ="";
	String answerfaceurl ="";
	String answerpic1 ="";
	String point ="";
	String solved ="";
	
	
	public String getAnswer() {
		return answer;
	}
	public String getAnswerfaceurl() {
		return answerfaceurl;
	}
	public String getAnswernickname() {
		return answernickname;
	}
	public String getAnswernumpraise() {
		return answernumpraise;
	}
	public String getAnswerpic1() {
		return answerpic1;
	}
	public String getAnsweruid() {
		return answeruid;
	}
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
	public String getNumfavorite() {
		return numfavorite;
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
	public String getPoint() {
		return point;
	}
	public String getSolved() {
		return solved;
	}
	public String getUid() {
		return uid;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public void setAnswerfaceurl(String answerfaceurl) {
		this.answerfaceurl = answerfaceurl;
	}
	public void setAnswernickname(String answernickname) {
		this.answernickname = answernickname;
	}
	public void setAnswernumpraise(String answernumpraise) {
		this.answernumpraise = answernumpraise;
	}
	public void setAnswerpic1(String answerpic1) {
		this.answerpic1 = answerpic1;
	}
	public void setAnsweruid(String answeruid) {
		this.answeruid = answeruid;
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
	public void setNumfavorite(String numfavorite) {
		this.numfavorite = numfavorite;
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
	public void setPoint(String point) {
		this.point = point;
	}
	public void setSolved(String solved) {
		this.solved = solved;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
}
