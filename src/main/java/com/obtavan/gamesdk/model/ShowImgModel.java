/*
 * Holds one image entry with its address, its description text and an int index, defaulting to
 * empty strings and zero.
 */
package com.obtavan.gamesdk.model;

public class ShowImgModel {
	String imgs = "";//图片地址
	String contents = "";//图片描述
	int index = 0;//图片srcid
	
	public String getContents() {
		return contents;
	}
	public String getImgs() {
		return imgs;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setContents(String contents) {
		this.contents = contents;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	

}
