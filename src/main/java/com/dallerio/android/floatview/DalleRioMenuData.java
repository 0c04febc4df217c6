/*
 * Holds one float-view menu entry through plain setters. The int fields start at 0 and the strings
 * at null until they are set, and nothing here validates the values.
 */
package com.dallerio.android.floatview;

/**
 * One entry of the float view's menu: its key, normal and pressed icons, target url and label.
 */
public class DalleRioMenuData {

	private int key;
	private int resourceId;
	/**
	 * Resource id of the icon used while the entry is pressed; resourceId is the normal one.
	 */
	private int resourceId_press;
	private String url;
	private String text;

	public void setKey(int key) {
		this.key = key;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public void setResourceId_press(int resourceId_press) {
		this.resourceId_press = resourceId_press;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setText(String text) {
		this.text = text;
	}
}
