package com.obtavan.gamesdk.model;

/**
 * A reason a user can give when reporting content. All fields are text starting as "".
 */
public class ReportModel {
	String id = "";// 编号
	String name = "";// 名称
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
