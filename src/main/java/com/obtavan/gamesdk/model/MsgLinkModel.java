package com.obtavan.gamesdk.model;

/**
 * A conversation in the local message list: the other user, an icon, a title and the unread count. All fields are text starting as "".
 */
public class MsgLinkModel {
	String userid = "";// 对方 id
	String icon_url = "";// 图标
	String title = "";// 标题
	String num = "";// 未读数
	public String getUserid() {
		return userid;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public String getTitle() {
		return title;
	}
	public String getNum() {
		return num;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setNum(String num) {
		this.num = num;
	}
}
