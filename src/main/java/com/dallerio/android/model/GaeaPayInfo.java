/*
 * Implements Serializable so an instance can travel in an Intent extra, and all its fields are
 * Strings, which serialize without extra work.
 */
package com.dallerio.android.model;

import java.io.Serializable;

/**
 * One payment request from the game; passed between the pay activities as the "gaeaPayInfo" extra.
 */
public class GaeaPayInfo implements Serializable {
	/**
	 * The serial version is fixed, so adding or removing fields keeps the id the same and an older
	 * serialized form still reads into the current class.
	 */
	private static final long serialVersionUID = 1L;

	private String serverId;
	private String roleId;
	private String gameOrder;
	private String productCode;
	private String pay_ext;
	private String appId;
	private String tid;
	private String BPinfo;
	private String cid;
	/**
	 * The price, currency and name are kept as text, with no parsing or checks done here.
	 */
	private String productPrice;
	private String productCurrency;
	private String productName;
	/**
	 * gaeaOrder and gameOrder are distinct fields with separate setters; neither is derived from
	 * the other.
	 */
	private String gaeaOrder;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getGameOrder() {
		return gameOrder;
	}

	public void setGameOrder(String gameOrder) {
		this.gameOrder = gameOrder;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getPay_ext() {
		return pay_ext;
	}

	public void setPay_ext(String pay_ext) {
		this.pay_ext = pay_ext;
	}

	/**
	 * appId, tid, BPinfo and cid have setters only; nothing in this class reads them back.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setBPinfo(String BPinfo) {
		this.BPinfo = BPinfo;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductCurrency() {
		return productCurrency;
	}

	public void setProductCurrency(String productCurrency) {
		this.productCurrency = productCurrency;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getGaeaOrder() {
		return gaeaOrder;
	}

	public void setGaeaOrder(String gaeaOrder) {
		this.gaeaOrder = gaeaOrder;
	}
}
