/*
 * Holds the settings of one leaderboard as strings: id, name, friend count, score unit,
 * description, an integer flag, PK time and PK mode, read and written through plain accessors.
 * Fields start as empty strings and nothing is parsed or checked.
 */
package com.obtavan.gamesdk.model;

public class RankConfigModel {
	
	String id = "";
	String name = "";  //--排行榜名称
	String friend = "";  //--好友排行榜数量
	String unit = "";  //--score单位
	String desc = "";
	/**
	 * The flag is text and starts as "", so callers decide how to read it.
	 */
	String isint = "";  //--是否为整形
	String pktime = "";  //--长排行榜时间
	String pkmode = "";  //--长pk还是短pk
	
	
	public String getDesc() {
		return desc;
	}
	public String getFriend() {
		return friend;
	}
	public String getId() {
		return id;
	}
	public String getIsint() {
		return isint;
	}
	public String getName() {
		return name;
	}
	public String getPkmode() {
		return pkmode;
	}
	public String getPktime() {
		return pktime;
	}
	public String getUnit() {
		return unit;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setFriend(String friend) {
		this.friend = friend;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIsint(String isint) {
		this.isint = isint;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPkmode(String pkmode) {
		this.pkmode = pkmode;
	}
	public void setPktime(String pktime) {
		this.pktime = pktime;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
}
