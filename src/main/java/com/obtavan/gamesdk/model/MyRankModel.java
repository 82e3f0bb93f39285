/*
 * Carries a score, a place, share text and a share link as strings, set and read through accessors
 * with no checks; fields default to empty strings, not null.
 */
package com.obtavan.gamesdk.model;

public class MyRankModel {
	
	String score = "";
	String place = "";
	String sharetxt = "";
	String shareurl = "";
	
	
	public String getPlace() {
		return place;
	}
	public String getScore() {
		return score;
	}
	public String getSharetxt() {
		return sharetxt;
	}
	public String getShareurl() {
		return shareurl;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setSharetxt(String sharetxt) {
		this.sharetxt = sharetxt;
	}
	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
	
	
}
