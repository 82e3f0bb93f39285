/*
 * Holds one row of a PK list (id, time, result, text, user id and face) as strings with plain
 * getters and setters. Every field starts as "", so unset values read as empty, and nothing parses
 * or validates them, so result keeps whatever text the caller stores.
 */
package com.obtavan.gamesdk.model;

public class PKListModel {
	
	String pkid ="";
	String dtime ="";
	String result ="";
	String pktext ="";
	String userid ="";
	String userface ="";
	
	
	public String getDtime() {
		return dtime;
	}
	public String getPkid() {
		return pkid;
	}
	public String getPktext() {
		return pktext;
	}
	public String getResult() {
		return result;
	}
	public String getUserface() {
		return userface;
	}
	public String getUserid() {
		return userid;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	public void setPkid(String pkid) {
		this.pkid = pkid;
	}
	public void setPktext(String pktext) {
		this.pktext = pktext;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public void setUserface(String userface) {
		this.userface = userface;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
}
