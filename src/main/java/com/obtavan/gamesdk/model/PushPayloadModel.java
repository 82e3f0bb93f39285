/*
 * Holds the fields of a push payload as strings and builds a key from them with getSaveKey. Fields
 * start empty and are filled through setters, and getSaveKey only reads them.
 */
package com.obtavan.gamesdk.model;

import com.obtavan.gamesdk.util.StringUtils;

import java.io.Serializable;

public class PushPayloadModel implements Serializable {
	
	String t = "";     //消息类型 mc,dm,sn,sl一般都带 -n.可能为空
	String p = "";     //主题 一般都带这个   --可能为空 
	String tp = "";    //小标题设置的type 主要是为了和主题统一提出来  --可能为空
	String pop = "";   //推送到首页标识 t.mc-n  -- 可能为空
	String tit = "";   //推送livebu 消息的标题------可能为空，特殊需求
	String msg = "";   //推送的消息里面的message--基本都有
	String tid = "";   //自己ID   --可能为空
	String url = "";   //和消息无关，直接url点的时候跳   --可能为空
	String ext = "";   //体现消息的后缀，这里为空给1           --可能为空
	String qos = "";   //没识别到  ---可能为空
	String c = "";	     //消息条数 一般都带
	

	
	public String getC() {
		return c;
	}

	public String getExt() {
		return ext;
	}

	public String getMsg() {
		return msg;
	}

	public String getP() {
		return p;
	}

	public String getPop() {
		return pop;
	}

	public String getQos() {
		return qos;
	}
	
	/**
	 * Concatenates t, p, tp, pop, tit, msg, url, tid, qos and c in that order with no separator,
	 * adding nothing for a field that StringUtils.isNull flags; ext never enters the key. Example:
	 * t "mc", msg "hi", c "2" and the rest empty give "mchi2". Because no separator is used, only
	 * the joined text counts, so t "ab" with p "c" and t "a" with p "bc" both give "abc". Note
	 * that url comes before tid here.
	 */
	public String getSaveKey() {
		
		String key ="";
		if(StringUtils.isNull(t)){
			key = "";
		}else{
			key = t;
		}
		if(StringUtils.isNull(p)){
			key += "";
		}else{
			key += p;
		}
		if(StringUtils.isNull(tp)){
			key += "";
		}else{
			key += tp;
		}
		if(StringUtils.isNull(pop)){
			key += "";
		}else{
			key += pop;
		}
		if(StringUtils.isNull(tit)){
			key += "";
		}else{
			key += tit;
		}

		if(StringUtils.isNull(msg)){
			key += "";
		}else{
			key += msg;
		}

		if(StringUtils.isNull(url)){
			key += "";
		}else{
			key += url;
		}

		if(StringUtils.isNull(tid)){
			key += "";
		}else{
			key += tid;
		}
		
		if(StringUtils.isNull(qos)){
			key += "";
		}else{
			key += qos;
		}
		
		if(StringUtils.isNull(c)){
			key += "";
		}else{
			key += c;
		}
		
		return key;
		
	}
	


	public String getT() {
		return t;
	}

	public String getTid() {
		return tid;
	}

	public String getTit() {
		return tit;
	}

	public String getTp() {
		return tp;
	}

	public String getUrl() {
		return url;
	}

	public void setC(String c) {
		this.c = c;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setP(String p) {
		this.p = p;
	}

	public void setPop(String pop) {
		this.pop = pop;
	}

	public void setQos(String qos) {
		this.qos = qos;
	}

	public void setT(String t) {
		this.t = t;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTit(String tit) {
		this.tit = tit;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
