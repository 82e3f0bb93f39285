/*
 * Carries one push message as ten strings and can travel through an Android Parcel. writeToParcel
 * writes the fields in a fixed order, and both the Parcel constructor and CREATOR.createFromParcel
 * read them back in that same order. Any field added or moved must be changed in all three places,
 * or values land in the wrong fields. The no-argument constructor leaves every field as an empty
 * string, while readString may yield null for a field that was written as null.
 */
package com.obtavan.gamesdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsgModel implements Parcelable{
	
	String t = "";    //消息类型
	String c = "";    //消息体
	String n = "";    //消息条数标记1为不需要计算消息数量
	String pname = "";    //主题名称
	String fname = "";    //发送人昵称
	String fromid = "";   //发送人id
	String toid = "";     //主题id（一般都带p,如：p:xxxx）
	String time = "";     //消息发生时间
	String ext = "";      //扩展字段
	String ext1 = "";     //扩展字段
	
	public PushMsgModel(){
		
	}
	
	/**
	 * Rebuilds an instance by reading the ten strings in the order writeToParcel writes them;
	 * CREATOR does not call this constructor and fills a fresh instance through setters instead.
	 */
	public PushMsgModel(Parcel in){
		t = in.readString();
		c = in.readString();
		n = in.readString();
		pname = in.readString();
		fname = in.readString();
		fromid = in.readString();
		toid = in.readString();
		time = in.readString();
		ext = in.readString();
		ext1 = in.readString();
	}
	
	public String getC() {
		return c;
	}

	public String getExt() {
		return ext;
	}

	public String getExt1() {
		return ext1;
	}

	public String getFname() {
		return fname;
	}

	public String getFromid() {
		return fromid;
	}

	public String getN() {
		return n;
	}

	public String getPname() {
		return pname;
	}

	public String getT() {
		return t;
	}

	public String getTime() {
		return time;
	}

	public String getToid() {
		return toid;
	}

	public void setC(String c) {
		this.c = c;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public void setN(String n) {
		this.n = n;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setT(String t) {
		this.t = t;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * 这里的顺序要和createFromParcel中读取的顺序是一样的，
	 * 否则得到的数据会有问题。
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(t);
		dest.writeString(c);
		dest.writeString(n);
		dest.writeString(pname);
		dest.writeString(fname);
		dest.writeString(fromid);
		dest.writeString(toid);
		dest.writeString(time);
		dest.writeString(ext);
		dest.writeString(ext1);
	}

	/**
	 * Android rebuilds instances from a Parcel through this static field, so it must stay public,
	 * static, final and named CREATOR; it uses the raw Creator type.
	 */
	public static final Creator CREATOR = new Creator() {  
	    public PushMsgModel createFromParcel(Parcel in) {  
	    	PushMsgModel info = new PushMsgModel();  
	    	info.setT(in.readString());
	    	info.setC(in.readString());
	    	info.setN(in.readString());
	    	info.setPname(in.readString());
	    	info.setFname(in.readString());
	    	info.setFromid(in.readString());
	    	info.setToid(in.readString());
	    	info.setTime(in.readString());
	    	info.setExt(in.readString());
	    	info.setExt1(in.readString());
	        return info;  
	    }  
	  
	    public PushMsgModel[] newArray(int size) {  
	        return new PushMsgModel[size];  
	    }  
	}; 
	
}
