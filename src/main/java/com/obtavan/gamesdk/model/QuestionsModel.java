/*
 * Holds the full record of one question as strings: its ids, content, up to three pictures,
 * counters, status flags, reward, asker, upload time, best answer and favourite flag. All access
 * goes through getters and setters that store and return the reference as given, with no parsing
 * or checks. Every field starts as an empty string, so an instance nobody has filled reads as
 * blanks, not null. Flag fields such as status, keeptop, solved and isfavorite stay text, so
 * callers compare them as strings, for instance against "1".
 */
package com.obtavan.gamesdk.model;

public class QuestionsModel {
	
	
	
	String id = "";     //--问题id
	String uid = "";     //--用户id
	String body = "";     //--问题内容
	String face_url = "";     //--用户头像
	/**
	 * pic1_url and pic1 are stored apart; setting one leaves the other unchanged.
	 */
	String pic1_url = "";     //--问题图片
	String catid = "";     //--问题分类
	String bestid = "";     //--最佳答案id
	String platform = "";     //--平台
	String title = "";     //--问题标题
	String desc = "";     //--问题描述
	String pic1 = "";     //--问题图片
	String pic2 = "";     //--问题图片2
	String pic3 = "";     //--问题图片3
	/**
	 * Counters are kept as text, so sorting by them in string order puts "10" before "9"; they
	 * must be parsed to compare by value.
	 */
	String numclick = "";     //--查看次数
	String numfavorite = "";     //--收藏次数
	String numanswer = "";     //--被回答次数，此处没用
	String editor = "";
	String status = "";     //--1显示
	String quality = "";     //--没用
	String keeptop = "";     //--1置顶
	/**
	 * Starts as "", which is neither "1" nor "0", so an unfilled record matches neither state in a
	 * string comparison.
	 */
	String solved = "";     //--1已解决  0未解决
	/**
	 * The reward is text; Integer.parseInt throws NumberFormatException on the empty default.
	 */
	String point = "";     //--打赏金币数
	String nickname = "";     //--用户昵称
	String dtime = "";     //--问题上传时间
	/**
	 * answer through answerfaceurl describe the best answer and are set one by one; nothing here
	 * keeps them in step with bestid.
	 */
	String answer = "";     //--最佳答案内容
	String answeruid = "";     //--最佳答案用户id
	String answernickname = "";     //--最佳答案昵称
	String answerfaceurl = "";     //--最佳答案用户头像
	/**
	 * Like the other flags, this starts as "" rather than "0" until a setter stores a value.
	 */
	String isfavorite = "";     //--1收藏，0没有收藏
	
	public String getAnswer() {
		return answer;
	}
	public String getAnswerfaceurl() {
		return answerfaceurl;
	}
	public String getAnswernickname() {
		return answernickname;
	}
	public String getAnsweruid() {
		return answeruid;
	}
	public String getBestid() {
		return bestid;
	}
	public String getBody() {
		return body;
	}
	public String getCatid() {
		return catid;
	}
	public String getDesc() {
		return desc;
	}
	public String getDtime() {
		return dtime;
	}
	public String getEditor() {
		return editor;
	}
	public String getFace_url() {
		return face_url;
	}
	public String getId() {
		return id;
	}
	public String getIsfavorite() {
		return isfavorite;
	}
	public String getKeeptop() {
		return keeptop;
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
	public String getPic2() {
		return pic2;
	}
	public String getPic3() {
		return pic3;
	}
	public String getPlatform() {
		return platform;
	}
	public String getPoint() {
		return point;
	}
	public String getQuality() {
		return quality;
	}
	public String getSolved() {
		return solved;
	}
	public String getStatus() {
		return status;
	}
	public String getTitle() {
		return title;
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
	public void setAnsweruid(String answeruid) {
		this.answeruid = answeruid;
	}
	public void setBestid(String bestid) {
		this.bestid = bestid;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setCatid(String catid) {
		this.catid = catid;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	public void setEditor(String editor) {
		this.editor = editor;
	}
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIsfavorite(String isfavorite) {
		this.isfavorite = isfavorite;
	}
	public void setKeeptop(String keeptop) {
		this.keeptop = keeptop;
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
	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}
	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public void setQuality(String quality) {
		this.quality = quality;
	}
	public void setSolved(String solved) {
		this.solved = solved;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
}
