/*
 * Turns Facebook SDK share dialogs for one activity into calls on a
 * DalleRioShareUtil.DalleRioShareCallBack listener. Each instance method first runs facebookShare
 * to build a fresh ShareDialog wired to that listener. It then builds link, photo or Open Graph
 * content and shows it when the SDK says it can. Except in shareGraph, exceptions are caught and
 * passed to the listener's onError. The static methods skip the SDK and send a plain ACTION_SEND
 * intent aimed at the Facebook app, with no listener.
 */
package com.weldeza.authorization.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioStringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class DalleRioFaceBookShareUtil {

	public static final String TAG = "DalleRioFaceBookShareUtil";
	
	public static final int SHARE_REQUEST_CODE = 0x111;

	/**
	 * Rebuilt by facebookShare at the start of each share method; show, sharePhoto and shareGraph
	 * display through it.
	 */
	ShareDialog shareDialog; 
	
	//分享结果回调监听器
	DalleRioShareUtil.DalleRioShareCallBack mPlatformActionListener; 
	
	Activity mActivity;
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
	
			Log.e("NEW", "shareCallback Canceled");
			DalleRioLogUtil.i(TAG, "onCancel");
			mPlatformActionListener.onCancel();
		}

		@Override
		public void onError(FacebookException error) {

			DalleRioLogUtil.i(TAG, "onError");
			mPlatformActionListener.onError(error.getMessage());
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			DalleRioLogUtil.i(TAG, "onSuccess");
			mPlatformActionListener.onSuccess();
		}
	};
	
	/**
	 * Recreated on each shareLink call, so no field from an earlier share carries over.
	 */
	private ShareLinkContent.Builder shareLinkContentBuilder;
	
	/**
	 * Holds the dialog callbacks registered in facebookShare; the Facebook SDK only dispatches
	 * results that the hosting activity passes to its onActivityResult.
	 */
	CallbackManager mCallbackManager;
	public DalleRioFaceBookShareUtil(Activity currentActivity, CallbackManager callBackManager,
			DalleRioShareUtil.DalleRioShareCallBack callBack) {
		mCallbackManager	=	callBackManager;
		mPlatformActionListener	=	callBack;
		mActivity				=	currentActivity;
		facebookShare();
	}
	/**
	 * Leaves the listener null, so call setPlatformActionListener before any share method, because
	 * every cancel, error and success path dereferences it.
	 */
	public DalleRioFaceBookShareUtil(Activity currentActivity, CallbackManager callBackManager) {
		mCallbackManager	=	callBackManager;
		mActivity			=	currentActivity;
	}
	public void setPlatformActionListener(DalleRioShareUtil.DalleRioShareCallBack gameShareCallBack) {
		mPlatformActionListener	=	gameShareCallBack;
	}
	/**
	 * Creates a new ShareDialog for mActivity and registers on mCallbackManager a callback that
	 * logs each outcome and forwards it: cancel to onCancel, failure to onError with the exception
	 * message, and success to onSuccess.
	 */
	private void facebookShare() {
		DalleRioLogUtil.i(TAG, "facebookShare");
		shareDialog	=	new ShareDialog(mActivity);
		shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onCancel() {

				DalleRioLogUtil.i(TAG, "onCancel");
				mPlatformActionListener.onCancel();
			}

			@Override
			public void onError(FacebookException error) {

				DalleRioLogUtil.i(TAG, "onError");
				mPlatformActionListener.onError(error.getMessage());
			}

			@Override
			public void onSuccess(Sharer.Result result) {

				DalleRioLogUtil.i(TAG, "onSuccess");
				mPlatformActionListener.onSuccess();
			}
		});
	}
	/**
	 * Sets title, image URL and description only when the matching ShareParams value is non-empty,
	 * while the content URL is always set and falls back to the Facebook apps address. For
	 * example, params holding only a title give that title plus the fallback URL. When link
	 * content cannot be shown, the method returns without a listener call; an exception, such as
	 * from a null shareParams, goes to onError.
	 */
	public void shareLink(ShareParams shareParams) {
		try{
			DalleRioLogUtil.i(TAG, "show");
			facebookShare();
			shareLinkContentBuilder = new ShareLinkContent.Builder();
			if(!DalleRioStringUtil.isEmpty(shareParams.getTitle())) {
				shareLinkContentBuilder.setContentTitle(shareParams.getTitle());
			}
			if(!DalleRioStringUtil.isEmpty(shareParams.getImageUrl())) {
				shareLinkContentBuilder.setImageUrl(Uri.parse(shareParams.getImageUrl()));
			}
			if(!DalleRioStringUtil.isEmpty(shareParams.getDescription())) {
				shareLinkContentBuilder.setContentDescription(shareParams.getDescription());
			}
			if(!DalleRioStringUtil.isEmpty(shareParams.getContentUrl())) {
				shareLinkContentBuilder.setContentUrl(Uri.parse(shareParams.getContentUrl()));
			} else {
				shareLinkContentBuilder.setContentUrl(Uri.parse("https://APPS.FACEBOOK.COM"));
			}
			
			ShareLinkContent shareLinkContent	=	shareLinkContentBuilder.build();
			
			if (ShareDialog.canShow(ShareLinkContent.class)) {
			    ShareDialog.show(mActivity, shareLinkContent);
			}
		}catch (Exception e) {
			mPlatformActionListener.onError(e.getMessage());
		}
	}
	/**
	 * Shares a link through the native Facebook app only. An empty link falls back to
	 * DalleRioShareUtil.shareLinkUrl.
	 */
	public void show(String link) {
		
		try {
			if(DalleRioStringUtil.isEmpty(link)) {
				link	=	DalleRioShareUtil.shareLinkUrl;
			}
			facebookShare();
			// If link content cannot be shown at all, the method ends with no listener call; if
			// only native mode is unavailable, the listener gets an error asking the user to open
			// Facebook.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				DalleRioLogUtil.i(TAG, "show");
				
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						                       .setContentUrl(Uri.parse(link))
						                       .build();
				if(shareDialog.canShow(linkContent, ShareDialog.Mode.NATIVE)){
					DalleRioLogUtil.i(TAG, "show NATIVE");
					shareDialog.show(linkContent,ShareDialog.Mode.NATIVE);
				}
				else{
					mPlatformActionListener.onError("Please Open your Facebook, First");
				}
			}
		} catch (Exception e) {
			mPlatformActionListener.onError(e.getMessage());
		}
	}
	public void sharePhoto(Bitmap bmp) {
		try {
			// A null bitmap is reported through onError and returns before any dialog is built.
			if(bmp	==	null) {
				mPlatformActionListener.onError("Please put your photo!");
				return;
			}
			facebookShare();
			
			DalleRioUtil.checkApkExist(mActivity, "com.facebook.katana");
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				DalleRioLogUtil.i(TAG, "sharePhoto show");
				SharePhoto photo = new SharePhoto.Builder()
						.setBitmap(bmp)
						.build();
				ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
				photos.add(photo);
				SharePhotoContent content = new SharePhotoContent.Builder()
						.addPhotos(photos).build();
				
				// Native-mode availability gates the share, and the dialog is then shown in
				// AUTOMATIC mode, where the SDK picks the presentation.
				if(shareDialog.canShow(content, ShareDialog.Mode.NATIVE)){
					DalleRioLogUtil.i(TAG, "show sharePhoto");
					shareDialog.show(content,ShareDialog.Mode.AUTOMATIC);
				}
				else{
					mPlatformActionListener.onError("Please Open your Facebook, First");
				}
			}
		} catch (Exception e) {
			mPlatformActionListener.onError(e.getMessage());
		}
	}
	/**
	 * Sends the image URI through a chooser restricted to the Facebook app package; there is no
	 * listener here, so failures such as a missing activity are only logged.
	 */
	public static void sharePhoto(Context mContext, Uri uri) {
		try {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setType("image/*");
			shareIntent.setPackage("com.facebook.katana");
			mContext.startActivity(Intent.createChooser(shareIntent, "Share to"));
		} catch (Exception e) {
			DalleRioLogUtil.e(TAG, e.getMessage());
		}
	}
	public static void shareVideo(Context mContext, Uri uri) {
		try {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setType("video/*");
			shareIntent.setPackage("com.facebook.katana");
			mContext.startActivity(Intent.createChooser(shareIntent, "Share to"));
		} catch (Exception e) {
			DalleRioLogUtil.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * True only when a current access token exists and its granted permissions include
	 * publish_actions; with no token it returns false.
	 */
	private boolean hasPublishPermission() {
		AccessToken accssToken	=	AccessToken.getCurrentAccessToken();
		return accssToken!=null && accssToken.getPermissions().contains("publish_actions");
	}
	
	/**自定义分享*/
	public void shareGraph() {
		// Has no try block, so an exception from building or showing the content reaches the
		// caller instead of the listener.
		DalleRioLogUtil.i("DalleRioFaceBookShare", "graphShare show");
		facebookShare();
		
		Bundle bundle	=	new Bundle();
		JSONObject arg	=	new JSONObject();
		
		DalleRioLogUtil.i("DalleRioFaceBookShare", " AccessToken.getCurrentAccessToken() :"+AccessToken.getCurrentAccessToken());
		
		ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
		   .putString("og:type", "books.book")
		   .putString("og:title", "A Game of Thrones")
		   .putString("og:description", "In the frozen wastes to the north of Winterfell, sinister and supernatural forces are mustering.")
		   .putString("books:isbn", "0-553-57340-3")
		   .build();
		
		ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
		   .setActionType("books.reads")
		   .putObject("book", object)
		   .build();

		// The preview property name must match the key given to putObject above, book, so the SDK
		// can find the object to preview.
		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
		   .setPreviewPropertyName("book")
		   .setAction(action)
		   .build();

		shareDialog.show(content);
	}
	
}
