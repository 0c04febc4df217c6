/*
 * Routes share requests for links, photos, Open Graph content, invites and Instagram photo or
 * video URIs to Facebook or Instagram helpers, based on the static channel in mPlatform. The
 * instance methods use the Activity and CallbackManager given to a constructor. Most of them check
 * checkApkExist for com.facebook.katana first, and report a missing app through the static
 * mPlatformActionListener. The static methods instead open DalleRioFBShareActivity with a
 * "shareType" extra. They first store the caller's callback in static fields here and on
 * DalleRioShare. A photo travels through DalleRioShare.sharePhotoBmp, not through the Intent.
 */
package com.weldeza.authorization.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.utils.DalleRioToastUtil;

/**
 * share util
 **/
public class DalleRioShareUtil {

	public static final String TAG = "DalleRioShareUtil";

	static final DalleRioShareUtil dalleRioShareUtil = null;
	Activity mActivity;
	DalleRioFaceBookShareUtil dalleRioFaceBookShareUtil;
	/**
	 * Static, so one listener is shared by every instance. The not-installed branches of
	 * shareLink(String), sharePhoto(Bitmap), shareGraph and invite call it directly, so it must be
	 * set before those calls.
	 */
	static DalleRioShareCallBack mPlatformActionListener;

	/**
	 * Static, so each constructor overwrites it, and the manager from the most recently built
	 * instance is the one every instance uses.
	 */
	public static CallbackManager mCallbackManager;
	public static String shareLinkUrl = "http://passport.example/agreement/facebook";
	
	//share error code 分享错误码
	//分享成功
	public static final int SHARE_SUCCESS = 0;
    //取消分享
    public static final int SHARE_CANCEL = 1001;
    //未安装应用
    public static final int SHARE_APP_UNINSTALL = 1002;
    //其他原因分享失败
    public static final int SHARE_ERROR = 1003;
    //当前facebook版本不支持分享功能
    public static final int SHARE_FB_ERROR = 1004;
    
	//share types and channels
	final static int SHARE_LINK = 20001;
	/**
	 * These values go into the "shareType" Intent extra for DalleRioFBShareActivity.
	 */
	final static int SHARE_PHOTO = 20002;
	public final static int SHARE_CHNNAL_FACEBOOK = 10001;
	public final static int SHARE_CHNNAL_INSTAGRAM = 10002;
	//default is facebook
	static int mPlatform = SHARE_CHNNAL_FACEBOOK;
	//cache photo to intent
	static Bitmap sharePhotoBmp;
	
	public ShareParams mShareParams;
	
	/**
	 * Writes the static field, so the chosen channel applies to every instance and to the static
	 * share methods, exactly as setPlat does.
	 */
	public void setPlatform(int mPlatform) {
		this.mPlatform = mPlatform;
	}


	public static void setPlat(int mPlatform) {
		DalleRioShareUtil.mPlatform = mPlatform;
	}

	/**
	 * Does not build dalleRioFaceBookShareUtil, which shareLink and setPlatformActionListener use.
	 * Use the two-argument constructor for those calls.
	 */
	public DalleRioShareUtil(Activity activity) {
		this.mActivity = activity;
		mCallbackManager = CallbackManager.Factory.create();
		mShareParams = new ShareParams();
	}

	/**
	 * Only this constructor creates the Facebook helper that shareLink(ShareParams) and
	 * setPlatformActionListener call into.
	 */
	public DalleRioShareUtil(Activity activity, CallbackManager callbackManager) {
		this.mActivity = activity;
		mCallbackManager = callbackManager;
		mShareParams = new ShareParams();
		dalleRioFaceBookShareUtil = new DalleRioFaceBookShareUtil(mActivity, mCallbackManager);
	}

	/**
	 * No install check is made here; on any channel other than Facebook the call does nothing.
	 */
	public void shareLink(ShareParams params) {
		if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
			dalleRioFaceBookShareUtil.shareLink(params);
		}
	}
	
	public void shareLink(String shareUrl) {
		DalleRioLogUtil.i(TAG, "DalleRioUtil.checkApkExist :" + DalleRioUtil.checkApkExist(mActivity, "com.facebook.katana"));
		if (DalleRioUtil.checkApkExist(mActivity, "com.facebook.katana")) {
			if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
				dalleRioFaceBookShareUtil.show(shareUrl);
			}
		} else {
			mPlatformActionListener.onError("Please Install FaceBook");
		}
	}
	
	/*
	 * @param bmap photo to share
	 */
	public void sharePhoto(Bitmap bmap) {
		
		if (DalleRioUtil.checkApkExist(mActivity, "com.facebook.katana")) {
			if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
				// Builds a new helper on each call with the current listener and replaces the
				// field, so a later shareLink(ShareParams) goes through this helper.
				dalleRioFaceBookShareUtil =  new DalleRioFaceBookShareUtil(mActivity, mCallbackManager, mPlatformActionListener);
				dalleRioFaceBookShareUtil.sharePhoto(bmap);
			}
		} else {
			mPlatformActionListener.onError("Please Install FaceBook");
		}
	       
	}

	public void shareGraph() {
	    
		if (DalleRioUtil.checkApkExist(mActivity, "com.facebook.katana")) {
			if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
				// A local helper is used, so the field built by the constructor stays unchanged.
				DalleRioFaceBookShareUtil dalleRioShareGraphUtil = new DalleRioFaceBookShareUtil(mActivity, mCallbackManager, mPlatformActionListener);
				dalleRioShareGraphUtil.shareGraph();
			}
		} else {
			mPlatformActionListener.onError("Please Install FaceBook");
		}
	}
	
	public void invite(InviteParams params) {
		if (DalleRioUtil.checkApkExist(mActivity, "com.facebook.katana")) {
			if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
				DalleRioFaceBookInviteUtil dalleRioFaceBookInviteUtil = new DalleRioFaceBookInviteUtil(mActivity, mCallbackManager, mPlatformActionListener);
				dalleRioFaceBookInviteUtil.inivite(params);
			}
		} else {
			mPlatformActionListener.onError("Please Install FaceBook");
		}
	}
	
	public void setPlatformActionListener(DalleRioShareCallBack platformActionListener) {
		// The static is stored before forwarding, so the not-installed branches can use it even
		// when the helper call below fails.
		mPlatformActionListener = platformActionListener;
		dalleRioFaceBookShareUtil.setPlatformActionListener(mPlatformActionListener);
	}
	
	public interface DalleRioShareCallBack {

		void onSuccess();

		void onError(String error);

		void onCancel();
	}
	
	/**
	 * Holds the package-level callback type, not the nested interface above; it receives results
	 * through onComplete with one of the SHARE_* codes and a message.
	 */
	static com.weldeza.authorization.share.DalleRioShareCallBack mDalleRioShareCallBack;

	/**
	 * @param dalleRioShareCallBack
	 *            share result callback, can't be null
	 * @param link
	 *            link to share
	 * */
	public static void shareLink(Context mContext, String link,com.weldeza.authorization.share.DalleRioShareCallBack dalleRioShareCallBack) {
		// A null callback is only logged; nothing is launched and no exception is thrown.
		if (dalleRioShareCallBack == null) {
			Log.e(TAG, "gameShareCallBack is null");
		} else {
			// The chained assignment puts the same callback into this class and into
			// DalleRioShare.
			mDalleRioShareCallBack = DalleRioShare.mDalleRioShareCallBack = dalleRioShareCallBack;
			DalleRioLogUtil.i(TAG, "DalleRioUtil.checkApkExist :" + DalleRioUtil.checkApkExist(mContext, "com.facebook.katana"));
			// On the Instagram channel a link share stops here after storing the callback.
			if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
				Intent intent =  new Intent(mContext,DalleRioFBShareActivity.class);
				intent.putExtra("shareType",SHARE_LINK);
				intent.putExtra("link", link);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * @param dalleRioShareCallBack
	 *            share result callback, can't be null
	 * @param bmap
	 *            photo  can't be null
	 * */
	public static void sharePhoto(Context mContext, Bitmap bmap,com.weldeza.authorization.share.DalleRioShareCallBack dalleRioShareCallBack) {
		if (dalleRioShareCallBack == null) {
			Log.e(TAG, "gameShareCallBack is null");
		} else {
			mDalleRioShareCallBack = DalleRioShare.mDalleRioShareCallBack = dalleRioShareCallBack;
			// The callback is already stored when a null bitmap throws, so it replaces any earlier
			// one even on failure.
			if (bmap == null) {

				throw new NullPointerException(
						"parameters is null or empty");
			}
			if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
				Intent intent = new Intent(mContext,DalleRioFBShareActivity.class);
				DalleRioShare.sharePhotoBmp = bmap;
				intent.putExtra("shareType", SHARE_PHOTO);
	            mContext.startActivity(intent);
			}else if(mPlatform == SHARE_CHNNAL_INSTAGRAM){
				if(DalleRioUtil.checkApkExist(mContext, "com.instagram.android")){
					DalleRioInstagramShareUtil.sharePhoto(mContext, bmap, dalleRioShareCallBack);
				}else{
					// The stored callback gets SHARE_APP_UNINSTALL (1002) instead of a thrown
					// error.
					mDalleRioShareCallBack.onComplete(SHARE_APP_UNINSTALL, "instagram uninstall");
				}
			}
		}

	}
	
	/**
	 * @param mContext
	 *            use checkApkInstall 
	 * @param photoUri
	 *            photo path  can't be null
	 * */
	public static void sharePhoto(Context mContext,Uri photoUri){
		if(photoUri == null){
			throw new NullPointerException(
					"parameters is null or empty");
		}
		// Only the Instagram channel acts; with Facebook selected nothing happens, and because
		// null is passed as the callback, the caller learns of a missing app only through the
		// toast.
		if(mPlatform == SHARE_CHNNAL_INSTAGRAM){
			if(DalleRioUtil.checkApkExist(mContext, "com.instagram.android")){
				DalleRioInstagramShareUtil.sharePhoto(mContext, photoUri,null);
			}else{
				DalleRioToastUtil.ShowLongInfo(mContext, DalleRioStringUtil.resIdtoString(mContext, "ins_uninstall"));
			}
		}
	}
	
	/**
	 * @param mContext
	 *            use checkApkInstall 
	 * @param videoUri
	 *            video path  can't be null
	 * */
	public static void shareVideo(Context mContext,Uri videoUri){
		if(videoUri == null){
			throw new NullPointerException(
					"parameters is null or empty");
		}
		// Same channel rule as the URI photo share above: Facebook selection does nothing, and a
		// missing Instagram app shows a toast.
		if(mPlatform == SHARE_CHNNAL_INSTAGRAM){
			if(DalleRioUtil.checkApkExist(mContext, "com.instagram.android")){
				DalleRioInstagramShareUtil.shareVideo(mContext, videoUri,null);
			}else{
				DalleRioToastUtil.ShowLongInfo(mContext, DalleRioStringUtil.resIdtoString(mContext, "ins_uninstall"));
			}
		}
	}
}
