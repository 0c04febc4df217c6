/*
 * Plain holder with getters and setters and no logic, so every field holds exactly what the caller
 * filled in.
 */
package com.dallerio.android.model;

/**
 * A Google purchase tied to its Gaea order: price, Google order data and the Gaea order number.
 */
public class GaeaOrderInfo {
	/**
	 * amount and currency, and pay_amount and pay_currency, are two separate price pairs, and
	 * nothing in this class keeps them in step.
	 */
	private String amount;
	private String currency;
	private String pay_amount;
	private String pay_currency;
	private String gaeaOrderId;
	private String orderId;
	private String productCode;
	/**
	 * signature goes with googleOriginalJson: a signature check runs over that exact JSON text, so
	 * the two must be stored together unchanged.
	 */
	private String signature;
	private String googleOriginalJson;
	private String pay_ext;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPay_amount() {
		return pay_amount;
	}

	public void setPay_amount(String pay_amount) {
		this.pay_amount = pay_amount;
	}

	public String getPay_currency() {
		return pay_currency;
	}

	public void setPay_currency(String pay_currency) {
		this.pay_currency = pay_currency;
	}

	public String getGaeaOrderId() {
		return gaeaOrderId;
	}

	public void setGaeaOrderId(String gaeaOrderId) {
		this.gaeaOrderId = gaeaOrderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getGoogleOriginalJson() {
		return googleOriginalJson;
	}

	public void setGoogleOriginalJson(String googleOriginalJson) {
		this.googleOriginalJson = googleOriginalJson;
	}

	/**
	 * pay_ext has a setter only; no method in this class reads it back.
	 */
	public void setPay_ext(String pay_ext) {
		this.pay_ext = pay_ext;
	}
}
