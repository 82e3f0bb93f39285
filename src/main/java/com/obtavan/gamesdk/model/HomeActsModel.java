package com.obtavan.gamesdk.model;

/**
 * An activity on the home page. All fields are text starting as "".
 */
public class HomeActsModel {
	String id = "";// 活动 id
	String title = "";// 标题
	String date = "";// 日期
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDate() {
		return date;
	}
}
