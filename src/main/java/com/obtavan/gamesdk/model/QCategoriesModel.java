package com.obtavan.gamesdk.model;

/**
 * A question category; user "1" means users may ask in it. All fields are text starting as "".
 */
public class QCategoriesModel {
	String id = "";// 分类 id
	String name = "";// 名称
	String desc = "";// 描述
	String user = "";// 用户可提问 1
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDesc() {
		return desc;
	}
	public String getUser() {
		return user;
	}
}
