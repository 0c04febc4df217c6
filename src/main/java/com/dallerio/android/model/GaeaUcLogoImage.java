/*
 * Mutable record for one logo entry: an int logo name and resource id, plus a URL, a red-point
 * flag and a position, filled by one of three constructors or by the setters.
 */
package com.dallerio.android.model;

public class GaeaUcLogoImage {

	// Id-app显示的别名
	private int logoName;
	private int resourceId;
	// 浮标显示的实际地址
	private String url;
	// 红点是否显示-true显示-flase不显示
	private boolean isShowRedPoint;
	private int position;

	/**
	 * Leaves both ints and the position at 0, the URL null and the flag false.
	 */
	public GaeaUcLogoImage() {
	}

	/**
	 * Sets only the two ints; the URL stays null, the red-point flag false and the position 0.
	 */
	public GaeaUcLogoImage(int logoName, int resourceId) {
		this.logoName = logoName;
		this.resourceId = resourceId;
	}

	public GaeaUcLogoImage(int logoName, int resourceId, String url, boolean showRedPoint, int position) {
		this.logoName = logoName;
		this.resourceId = resourceId;
		this.url = url;
		this.position = position;
		isShowRedPoint = showRedPoint;
	}

	public int getLogoName() {
		return logoName;
	}

	public void setLogoName(int logoName) {
		this.logoName = logoName;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isShowRedPoint() {
		return isShowRedPoint;
	}

	public void setShowRedPoint(boolean isShowRedPoint) {
		this.isShowRedPoint = isShowRedPoint;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
