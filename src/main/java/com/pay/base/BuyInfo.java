/*
 * Serializable bean describing one purchase request: a serial, product id and name, current and
 * original price, count and a pay description. PayActivityBase.synPay passes it unchanged to the
 * active Pay_Connection backend.
 */
package com.pay.base;

import java.io.Serializable;

public class BuyInfo implements Serializable {

	private String serial;
	private String productId;
	private String productName;
	/**
	 * Prices are stored as double, so they carry binary floating-point rounding; this class does
	 * no rounding or range checks on them.
	 */
	private double productPrice;
	private double productOrginalPrice;
	/**
	 * No check is made here, so a zero or negative count passes through as given.
	 */
	private int count;
	private String payDescription;

	public String getSerial() {
		return serial;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public double getProductOriginalPrice() {
		return productOrginalPrice;
	}

	public int getCount() {
		return count;
	}

	public String getPayDescription() {
		return payDescription;
	}

	public void setSerial(String serial_) {
		serial = serial_;
	}

	public void setProductId(String productId_) {
		productId = productId_;
	}

	public void setProductName(String productName_) {
		productName = productName_;
	}

	public void setProductPrice(double productPrice_) {
		productPrice = productPrice_;
	}

	public void setProductOriginalPrice(double productOriginalPrice_) {
		productOrginalPrice = productOriginalPrice_;
	}

	public void setCount(int count_) {
		count = count_;
	}

	public void setPayDescription(String payDescription_) {
		payDescription = payDescription_;
	}

}
