/*
 * Serializable holder for one score comparison: a "my" group and a "user" group, each with place,
 * score, face and name, plus stxt, durl and rid. Every field is a string that starts as "", so a
 * getter returns "" rather than null until a setter stores null.
 */
package com.obtavan.gamesdk.model;

import java.io.Serializable;

public class ScoreAnimModel implements Serializable{
	/**
	 * Fields are package-private, so classes in com.obtavan.gamesdk.model can read or write them
	 * directly without going through the accessors.
	 */
	String myplace="";
	/**
	 * Scores and places are kept as text, so comparing them numerically needs parsing first; as
	 * plain strings, "9" sorts after "10".
	 */
	String myscore="";
	String myface="";
	String myname="";
	String userplace="";
	String username="";
	String userscore="";
	String userface="";
	String stxt="";
	String durl="";
	String rid = "";
	

	public String getDurl() {
		return durl;
	}
	public String getMyface() {
		return myface;
	}
	public String getMyname() {
		return myname;
	}
	public String getMyplace() {
		return myplace;
	}
	public String getMyscore() {
		return myscore;
	}

	public String getRid() {
		return rid;
	}
	
	public String getStxt() {
		return stxt;
	}
	
	public String getUserface() {
		return userface;
	}
	public String getUsername() {
		return username;
	}
	public String getUserplace() {
		return userplace;
	}
	public String getUserscore() {
		return userscore;
	}
	public void setDurl(String durl) {
		this.durl = durl;
	}
	public void setMyface(String myface) {
		this.myface = myface;
	}
	public void setMyname(String myname) {
		this.myname = myname;
	}
	public void setMyplace(String myplace) {
		this.myplace = myplace;
	}
	public void setMyscore(String myscore) {
		this.myscore = myscore;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public void setStxt(String stxt) {
		this.stxt = stxt;
	}
	
	public void setUserface(String userface) {
		this.userface = userface;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setUserplace(String userplace) {
		this.userplace = userplace;
	}
	public void setUserscore(String userscore) {
		this.userscore = userscore;
	}
	
	
	
}
