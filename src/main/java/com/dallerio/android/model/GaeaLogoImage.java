/*
 * Pairs an int logo name with an int resource id, both set by the constructor and changeable
 * through setters.
 */
package com.dallerio.android.model;

public class GaeaLogoImage {

	// Id-app显示的别名
	private int logoName;
	private int resourceId;

	public GaeaLogoImage(int logoName, int resourceId) {
		this.logoName = logoName;
		this.resourceId = resourceId;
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

}
