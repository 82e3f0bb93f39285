package com.obtavan.gamesdk.model;

/**
 * A news item in the home page's banner. All fields are text starting as "".
 */
public class HomeNewsModel {
	String id = "";// 新闻 id
	String title = "";// 标题
	String pic1_url = "";// 图片
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getPic1_url() {
		return pic1_url;
	}
}
