package com.obtavan.gamesdk.model;

/**
 * A ranking the user can challenge a friend in: data is handed back to create the PK, rule is HTML. All fields are text starting as "".
 */
public class PKModel {
	String rid = "";// 排行 id
	String name = "";// 名称
	String data = "";// 挑战数据
	String rule = "";// 规则 html
	public String getRid() {
		return rid;
	}
	public String getName() {
		return name;
	}
	public String getData() {
		return data;
	}
	public String getRule() {
		return rule;
	}
}
