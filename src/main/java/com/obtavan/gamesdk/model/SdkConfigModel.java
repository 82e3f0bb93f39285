/*
 * Holds ten string values, conf0 to conf9, and a dtime string, each reached only through a getter
 * and setter pair. Every field starts as "", so an unset value reads as empty, not null. Unlike
 * ScoreAnimModel and UserModel, it does not implement Serializable.
 */
package com.obtavan.gamesdk.model;

public class SdkConfigModel {
	/**
	 * The slots are independent: nothing in this class links or validates them, and any string,
	 * including null, can be stored.
	 */
	private String conf0 = "";
	private String conf1 = "";
	private String conf2 = "";
	private String conf3 = "";
	private String conf4 = "";
	private String conf5 = "";
	private String conf6 = "";
	private String conf7 = "";
	private String conf8 = "";
	private String conf9 = "";
	/**
	 * dtime is a string too, so any time arithmetic on it has to parse it first.
	 */
	private String dtime = "";
	
	public String getConf0() {
		return conf0;
	}
	public String getConf1() {
		return conf1;
	}
	public String getConf2() {
		return conf2;
	}
	public String getConf3() {
		return conf3;
	}
	public String getConf4() {
		return conf4;
	}
	public String getConf5() {
		return conf5;
	}
	public String getConf6() {
		return conf6;
	}
	public String getConf7() {
		return conf7;
	}
	public String getConf8() {
		return conf8;
	}
	public String getConf9() {
		return conf9;
	}
	public String getDtime() {
		return dtime;
	}
	public void setConf0(String conf0) {
		this.conf0 = conf0;
	}
	public void setConf1(String conf1) {
		this.conf1 = conf1;
	}
	public void setConf2(String conf2) {
		this.conf2 = conf2;
	}
	public void setConf3(String conf3) {
		this.conf3 = conf3;
	}
	public void setConf4(String conf4) {
		this.conf4 = conf4;
	}
	public void setConf5(String conf5) {
		this.conf5 = conf5;
	}
	public void setConf6(String conf6) {
		this.conf6 = conf6;
	}
	public void setConf7(String conf7) {
		this.conf7 = conf7;
	}
	public void setConf8(String conf8) {
		this.conf8 = conf8;
	}
	public void setConf9(String conf9) {
		this.conf9 = conf9;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	
}
