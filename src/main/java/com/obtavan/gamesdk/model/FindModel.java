package com.obtavan.gamesdk.model;

/**
 * An entry of the discovery page; id "1" is the community list, "2" the scan, "3" inviting friends. All fields are text starting as "".
 */
public class FindModel {
	String id = "";// 编号
	String name = "";// 名称
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
