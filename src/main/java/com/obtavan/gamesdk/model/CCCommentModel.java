package com.obtavan.gamesdk.model;

/**
 * A comment shown under a community post: who wrote it, whom it answers, and the text. All fields are text starting as "".
 */
public class CCCommentModel {
	String nickname = "";// 昵称
	String cnickname = "";// 被回复人昵称
	String body = "";// 内容
	public String getNickname() {
		return nickname;
	}
	public String getCnickname() {
		return cnickname;
	}
	public String getBody() {
		return body;
	}
}
