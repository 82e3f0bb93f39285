/*
 * Pairs two strings, t and p, with a needDel flag, all private behind accessors; the strings start
 * empty and the flag starts false.
 */
package com.obtavan.gamesdk.model;

public class PushTopicModel {
	
	
	private String t = "";
	private String p = "";
	private boolean needDel = false;
	
	public String getP() {
		return p;
	}
	public String getT() {
		return t;
	}
	
	public boolean isNeedDel() {
		return needDel;
	}
	public void setNeedDel(boolean needDel) {
		this.needDel = needDel;
	}
	public void setP(String p) {
		this.p = p;
	}
	
	public void setT(String t) {
		this.t = t;
	}

}
