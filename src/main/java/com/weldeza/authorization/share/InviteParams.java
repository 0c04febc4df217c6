package com.weldeza.authorization.share;

/**
 * 邀请好友 facebook 
 */
public class InviteParams {

	/**
	 * Plain holder for a Facebook invite, passed through DalleRioShareUtil.invite. No field is
	 * checked here, and any unset field stays null.
	 */
	private String appLinkUrl;
    private String previewImageUrl;
    private String promotionText;
    private String promotionCode;
	public String getAppLinkUrl() {
		return appLinkUrl;
	}
	public void setAppLinkUrl(String appLinkUrl) {
		this.appLinkUrl = appLinkUrl;
	}
	public String getPreviewImageUrl() {
		return previewImageUrl;
	}
	public void setPreviewImageUrl(String previewImageUrl) {
		this.previewImageUrl = previewImageUrl;
	}
	public String getPromotionText() {
		return promotionText;
	}
	public void setPromotionText(String promotionText) {
		this.promotionText = promotionText;
	}
	public String getPromotionCode() {
		return promotionCode;
	}
	public void setPromotionCode(String promotionCode) {
		this.promotionCode = promotionCode;
	}
	
	
	
}
