package com.obtavan.gamesdk.model;

/**
 * A notice in the notice list. All fields are text starting as "".
 */
public class NoticeListModel {
	String id = "";// 公告 id
	String title = "";// 标题
	String desc = "";// 摘要
	String body = "";// 内容
	String pic1 = "";// 图片
	String dtime = "";// 时间 秒
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDesc() {
		return desc;
	}
	public String getBody() {
		return body;
	}
	public String getPic1() {
		return pic1;
	}
	public String getDtime() {
		return dtime;
	}
}
