/*
 * Fields are set one by one and read back only as the Gson JSON from toString, so the field names
 * are the JSON keys.
 */
package com.dallerio.android.initgooglepurchase;

import com.google.gson.Gson;

/**
 * A Google product's listing with its price in whole currency units, cached at start-up.
 */
public class DalleRioGoogleSkuDetails {
	private String sku;
	private String type;
	private String price;
	private String title;
	private String description;
	/**
	 * Gson leaves null fields out of its output by default, so a payCurrency or payAmount that was
	 * never set does not appear in the JSON at all.
	 */
	private String payCurrency;
	private String payAmount;

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPayCurrency(String payCurrency) {
		this.payCurrency = payCurrency;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	/**
	 * The fields as a JSON object.
	 */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
