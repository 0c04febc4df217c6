/*
 * Runs one Facebook share per start. onCreate reads the shareType extra and shows the link or
 * photo dialog. The result comes back through onActivityResult, which forwards it to the
 * CallbackManager that initFBShareDialog registered the dialog's callback on. Each reported
 * outcome finishes the activity, and onDestroy clears the shared photo bitmap so it is not reused
 * by a later share.
 */
package com.weldeza.authorization.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioStringUtil;

import java.util.ArrayList;

/**
 * Shows the Facebook share dialog for a link (shareType 20001) or a photo (shareType 20002). It
 * reports to the DalleRioShare callback with code 0 for success, 1001 for cancel, 1004 for a
 * Facebook error and 1003 for a local failure.
 */
public class DalleRioFBShareActivity extends Activity {


    private static final String TAG = "DalleRioFBShareActivity";

    /**
     * Must be the same manager given to registerCallback and fed from onActivityResult, or the
     * dialog result never reaches the callback.
     */
    CallbackManager mCallbackManager;
    /**
     * Copied from the static DalleRioShare.mDalleRioShareCallBack when the activity is created, so
     * a callback set later does not affect a share already in progress.
     */
    DalleRioShareCallBack mDalleRioShareCallBack = null;

    ShareDialog shareDialog;
    /**
     * Used when the link extra is empty.
     */
    String shareLinkUrl = "http://passport.example/agreement/facebook";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        mDalleRioShareCallBack = DalleRioShare.mDalleRioShareCallBack;
        // The callback is registered before either dialog can be shown.
        initFBShareDialog();
        // Without the shareType extra the activity finishes without calling the share callback;
        // getIntExtra falls back to 0 when the extra is unreadable.
        if (getIntent() != null && getIntent().hasExtra("shareType")) {
            int shareType = getIntent().getIntExtra("shareType", 0);
            if (shareType == DalleRioShare.SHARE_LINK)
                shareLink();
            if (shareType == DalleRioShare.SHARE_PHOTO)
                sharePhoto();
        } else {
            DalleRioLogUtil.e(TAG, TAG + " shareType is null");
            finish();
        }
    }

    private void initFBShareDialog() {
        DalleRioLogUtil.i(TAG, "initFBShareDialog");
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                DalleRioLogUtil.i(TAG, "onSuccess");
                mDalleRioShareCallBack.onComplete(DalleRioShare.SHARE_SUCCESS, "onSuccess");
                finish();
            }

            @Override
            public void onCancel() {
                DalleRioLogUtil.i(TAG, "onCancel");
                mDalleRioShareCallBack.onComplete(DalleRioShare.SHARE_CANCEL, "onCancel");
                finish();
            }

            @Override
            public void onError(FacebookException e) {
                DalleRioLogUtil.i(TAG, "onError");
                mDalleRioShareCallBack.onComplete(DalleRioShare.SHARE_FB_ERROR, e.getMessage());
                finish();
            }

        });
    }

    public void shareLink() {
        try {
            DalleRioLogUtil.i(TAG, "DalleRioShareActivity shareLink begin");
            String link = getIntent().getStringExtra("link");
            DalleRioLogUtil.i(TAG, "DalleRioShareActivity shareLink link :" + link);
            // An empty link extra falls back to shareLinkUrl.
            if (DalleRioStringUtil.isEmpty(link))
                link = shareLinkUrl;

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                DalleRioLogUtil.i(TAG, "show");

                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(link))
                        .build();

                shareDialog.show(linkContent);

            }
        } catch (Exception e) {
            // Any exception, for example from parsing the link or building the content, is
            // reported as SHARE_ERROR with its message, and the activity finishes.
            e.printStackTrace();
            mDalleRioShareCallBack.onComplete(DalleRioShare.SHARE_ERROR, e.getMessage());
            finish();
        }
    }

    public void sharePhoto() {
        try {
            DalleRioLogUtil.i(TAG, "DalleRioShareActivity sharePhoto begin");
            DalleRioLogUtil.i(TAG, "DalleRioShareActivity sharePhoto bitmap :" + DalleRioShare.sharePhotoBmp);
            // The bitmap comes from the static DalleRioShare.sharePhotoBmp, which must be set
            // before this activity starts; when it is null, 1003 is reported.
            if (DalleRioShare.sharePhotoBmp == null) {
                mDalleRioShareCallBack.onComplete(DalleRioShare.SHARE_ERROR, "Please put your photo!");
                finish();
            } else if (ShareDialog.canShow(ShareLinkContent.class)) {
                DalleRioLogUtil.i(TAG, "sharePhoto show");
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(DalleRioShare.sharePhotoBmp)
                        .build();
                // The photo content takes a list, which here holds the single shared bitmap.
                ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
                photos.add(photo);
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhotos(photos)
                        .build();
                shareDialog.show(content);

            }
        } catch (Exception e) {
            e.printStackTrace();
            mDalleRioShareCallBack.onComplete(DalleRioShare.SHARE_ERROR, e.getMessage());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null)
            DalleRioLogUtil.i(TAG, "requestCode = " + requestCode + "resultCode = " + resultCode + "intent = " + data.toString());
        else
            DalleRioLogUtil.i(TAG, "requestCode = " + requestCode + "resultCode = " + resultCode + "intent = null~!!");
        // This forwarding is what delivers the Facebook dialog's result to the callback registered
        // in initFBShareDialog.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cleared on every destroy, including after a failure, so the caller must set the bitmap
        // again before each photo share.
        DalleRioShare.sharePhotoBmp = null;
        super.onDestroy();
    }

}
