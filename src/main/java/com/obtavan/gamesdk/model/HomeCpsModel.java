/*
 * Holds one home-page card as five strings whose meaning depends on id and type, as the field
 * notes say. Nothing here checks them, and each stays "" until set.
 */
package com.obtavan.gamesdk.model;

public class HomeCpsModel {
	String id="";///< = 文章 info id - 1 虚拟用 2广告
	String type="";///< = 类型
	String content="";///< = 内容
	String pic1_url="";///< = 切图
	String ext="";///< = 参数
	public String getContent() {
		return content;
	}
	public String getExt() {
		return ext;
	}
	public String getId() {
		return id;
	}
	public String getPic1_url() {
		return pic1_url;
	}
	public String getType() {
		return type;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPic1_url(String pic1_url) {
		this.pic1_url = pic1_url;
	}
	public void setType(String type) {
		this.type = type;
	}
}
