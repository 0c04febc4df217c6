/*
 * Plain mutable holder for one banner entry: an image URL, a link URL, an int resource id and an
 * int display position, each stored and returned as given by its own setter and getter.
 */
package com.dallerio.android.model;

public class BannerItem {
	private String imageURL;
	private String linkURL;
	private int imageResouceId;
	private int showPosition;

	public String getImageURL(){
		return imageURL;
	}

	public String getLinkURL(){
		return linkURL;
	}
	public void setImageURL(String imageURL){
		this.imageURL=imageURL;
	}
	public void setLinkURL(String linkURL){
		this.linkURL=linkURL;
	}
	
	public int getImageResouceId() {
		return imageResouceId;
	}

	public void setImageResouceId(int imageResouceId) {
		this.imageResouceId = imageResouceId;
	}

	public int getShowPosition() {
		return showPosition;
	}

	public void setShowPosition(int showPosition) {
		this.showPosition = showPosition;
	}

	
}
