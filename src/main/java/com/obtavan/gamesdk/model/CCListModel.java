/*
 * Holds one feed entry whose comments arrive as a JSON string and become a list of CCCommentModel
 * on demand. After setComments, the caller runs doInitComms to parse the string into comms;
 * getComms then returns that list, or an empty one if nothing was parsed. The other fields are
 * plain strings that default to "" and pass through their setters and getters unchanged.
 */
package com.obtavan.gamesdk.model;

import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.ArrayList;

public class CCListModel {
	String id="";// info id 
	String gid="";// 游戏id
	String uid="";// 用户id
	String platform="";// ios android wp
	String body="";// 描述
	String pic1="";// 媒体1
	String dtime="";// 发表时间
	String numpraise="";// 点赞量
	String numfavorite="";// 收藏量
	String numcomment="";// 评论数量
	String pic1_url="";// 媒体1路径
	String nickname="";// 用户昵称
	String face_url="";// 用户头像
	String comments="";// 评论
	String type="";// 类型image video text
	String desc="";// 描述
	String action="";// 跳转动作 view stime eurl purl	
	/**
	 * Raw ArrayList, empty at the start; doInitComms fills it with CCCommentModel objects.
	 */
	protected ArrayList comms = new ArrayList(1);
	/**
	 * No setter calls this, so changing comments later leaves comms stale until it runs again.
	 */
	public void doInitComms() {
		if (comms == null) {
			comms = new ArrayList(1);
		}
		// Strings of 4 characters or fewer, such as "[]" or "null", are skipped and the current
		// list is kept; a longer string replaces comms with whatever JsonUtils.bindDataList
		// returns.
		if (!StringUtils.isNull(comments)&&comments.length() > 4) {
			comms = (ArrayList<CCCommentModel>) JsonUtils.bindDataList(comments, CCCommentModel.class);
		}
	}
	public String getAction() {
		return action;
	}
	public String getBody() {
		return body;
	}
	public String getComments() {
		return comments;
	}
	/**
	 * Puts back an empty list if comms is null, as when doInitComms stored a null result, so
	 * callers always get a list.
	 */
	public ArrayList getComms() {
		if(comms==null){
			comms = new ArrayList(1);
		}
		return comms;
	}
	public String getDesc() {
		return desc;
	}
	public String getDtime() {
		return dtime;
	}
	public String getFace_url() {
		return face_url;
	}
	public String getGid() {
		return gid;
	}
	public String getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getNumcomment() {
		return numcomment;
	}
	public String getNumfavorite() {
		return numfavorite;
	}
	public String getNumpraise() {
		return numpraise;
	}
	public String getPic1() {
		return pic1;
	}
	public String getPic1_url() {
		return pic1_url;
	}
	public String getPlatform() {
		return platform;
	}
	public String getType() {
		return type;
	}
	public String getUid() {
		return uid;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setNumcomment(String numcomment) {
		this.numcomment = numcomment;
	}
	public void setNumfavorite(String numfavorite) {
		this.numfavorite = numfavorite;
	}
	public void setNumpraise(String numpraise) {
		this.numpraise = numpraise;
	}
	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}
	public void setPic1_url(String pic1_url) {
		this.pic1_url = pic1_url;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
