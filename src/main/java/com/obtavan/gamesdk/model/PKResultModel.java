/*
 * Holds the details of one PK result as strings: ids, times, two scores with two faces, text, a
 * link and a description. It has no logic, and each getter returns the field as last set. Fields
 * start as empty strings, so an untouched instance reads as blanks rather than null.
 */
package com.obtavan.gamesdk.model;

public class PKResultModel {
	
	String pkid ="";
	String dtime ="";
	String result ="";
	/**
	 * Scores are kept as text exactly as given, so a caller comparing cscore with dscore must
	 * parse them first, and the empty default would fail a numeric parse.
	 */
	String cscore ="";
	String dscore ="";
	String cuserface ="";
	String duserface ="";
	String pktext ="";
	/**
	 * The link is stored as given; no URL check happens here.
	 */
	String pkurl_wx ="";
	String pktime ="";
	String rid ="";
	String uid ="";
	String pkdesc ="";
	
	
	public String getCscore() {
		return cscore;
	}
	public String getCuserface() {
		return cuserface;
	}
	public String getDscore() {
		return dscore;
	}
	public String getDtime() {
		return dtime;
	}
	public String getDuserface() {
		return duserface;
	}
	public String getPkdesc() {
		return pkdesc;
	}
	public String getPkid() {
		return pkid;
	}
	public String getPktext() {
		return pktext;
	}
	public String getPktime() {
		return pktime;
	}
	public String getPkurl_wx() {
		return pkurl_wx;
	}
	public String getResult() {
		return result;
	}
	public String getRid() {
		return rid;
	}
	public String getUid() {
		return uid;
	}
	public void setCscore(String cscore) {
		this.cscore = cscore;
	}
	public void setCuserface(String cuserface) {
		this.cuserface = cuserface;
	}
	public void setDscore(String dscore) {
		this.dscore = dscore;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	public void setDuserface(String duserface) {
		this.duserface = duserface;
	}
	public void setPkdesc(String pkdesc) {
		this.pkdesc = pkdesc;
	}
	public void setPkid(String pkid) {
		this.pkid = pkid;
	}
	public void setPktext(String pktext) {
		this.pktext = pktext;
	}
	public void setPktime(String pktime) {
		this.pktime = pktime;
	}
	public void setPkurl_wx(String pkurl_wx) {
		this.pkurl_wx = pkurl_wx;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
}
