/*
 * Holds one message as six strings (id, title, desc, body, pic1, dtime), each defaulting to "",
 * with getters and setters that pass values through unchanged. dtime is a plain string, so any
 * date handling is left to the caller.
 */
package com.obtavan.gamesdk.model;

public class MsgModel {
	String id = "";
	String title = "";
	String desc = "";
	String body = "";
	String pic1 = "";
	String dtime = "";
 
	public String getBody() {
		return body;
	}

	public String getDesc() {
		return desc;
	}
	public String getDtime() {
		return dtime;
	}

	public String getId() {
		return id;
	}

	public String getPic1() {
		return pic1;
	}

	public String getTitle() {
		return title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
