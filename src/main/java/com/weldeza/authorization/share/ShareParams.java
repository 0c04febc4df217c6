/*
 * Four string fields, each with a plain getter and setter. Nothing is checked or defaulted, so
 * unset fields stay null.
 */
package com.weldeza.authorization.share;

/**
 * Link share to Facebook
 */
public class ShareParams {

	/**
	 * Plain holder for a Facebook link share, passed through DalleRioShareUtil.shareLink. Only the
	 * fields that are set and non-empty go into the shared content.
	 */
	private String title;
	/**
	 * Stored as given; nothing here parses or checks either URL field.
	 */
	private String imageUrl;
	private String description;
	private String contentUrl;
	/**
	 * Each getter returns the field as it was last set, null included.
	 */
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
}
