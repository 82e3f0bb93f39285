/*
 * Holds an order number and serial number delivered to SynPayListener.onSynPaySuccess; both
 * default to empty strings unless the two-argument constructor or a setter replaces them.
 */
package com.pay.base;

public class OrderInfo {
	public String orderNo = "";
	public String serialNo = "";

	public OrderInfo() {

	}

	public OrderInfo(String orderNo_, String serialNo_) {
		orderNo = orderNo_;
		serialNo = serialNo_;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setOrderNo(String orderNo_) {
		orderNo = orderNo_;
	}

	public void setSerialNo(String serialNo_) {
		serialNo = serialNo_;
	}

}
