/*
 * Lets an activity send a Facebook app invite and maps the dialog's outcome to the onSuccess,
 * onCancel and onError methods of a DalleRioShareUtil.DalleRioShareCallBack. One instance is built
 * per activity and callback, and inivite can then be called with an InviteParams that holds the
 * app link plus an optional preview image and promotion.
 */
package com.weldeza.authorization.share;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioStringUtil;

/**
 * Wraps the Facebook app invite dialog. The constructor registers the result callback at once, on
 * the caller's CallbackManager. That manager must receive the caller's onActivityResult, or no
 * result reaches mDalleRioShareCallBack.
 */
public class DalleRioFaceBookInviteUtil {


    /***
     * 请求生成的ReqId
     */
    public static final int SHARE_REQUEST_CODE = 0x111;
    public static final String TAG = "DalleRioFaceBookInviteUtil";
    AppInviteDialog appInviteDialog;
    CallbackManager mCallbackManager;
    DalleRioShareUtil.DalleRioShareCallBack mDalleRioShareCallBack;
    Activity mActivity;
    private AppInviteContent.Builder appInviteContentBuilder;

    public DalleRioFaceBookInviteUtil(Activity activity, CallbackManager callBackManager,
                                      DalleRioShareUtil.DalleRioShareCallBack dalleRioShareCallBack) {
        mCallbackManager = callBackManager;
        mDalleRioShareCallBack = dalleRioShareCallBack;
        mActivity = activity;
        facebookInvite();
    }

    private void facebookInvite() {
        DalleRioLogUtil.i(TAG, "facebookInvite");

        // This dialog instance only carries the callback registration; the show call in inivite is
        // the static AppInviteDialog.show on mActivity.
        appInviteDialog = new AppInviteDialog(mActivity);
        appInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                DalleRioLogUtil.i(TAG, "onSuccess");
                mDalleRioShareCallBack.onSuccess();

            }

            @Override
            public void onCancel() {
                DalleRioLogUtil.i(TAG, "onCancel");
                mDalleRioShareCallBack.onCancel();

            }

            @Override
            public void onError(FacebookException e) {
                DalleRioLogUtil.i(TAG, "onError");
                mDalleRioShareCallBack.onError(e.getMessage());


            }

        });
    }

    public void inivite(InviteParams inviteParams) {
        try {
            DalleRioLogUtil.i(TAG, "inivite 1");
            AppInviteContent.Builder appInviteBuilder = new AppInviteContent.Builder();

            // The app link is required: when it is empty the callback gets "AppLinkUrl is Empty"
            // and no dialog is shown.
            if (!DalleRioStringUtil.isEmpty(inviteParams.getAppLinkUrl())) {
                appInviteBuilder.setApplinkUrl(inviteParams.getAppLinkUrl());
                // The preview image is optional and is set only when it is non-empty.
                if (!DalleRioStringUtil.isEmpty(inviteParams.getPreviewImageUrl()))
                    appInviteBuilder.setPreviewImageUrl(inviteParams.getPreviewImageUrl());
                // Promotion details are set only when both the text and the code are non-empty; if
                // either one is empty, neither is sent.
                if (!DalleRioStringUtil.isEmpty(inviteParams.getPromotionCode()) &&
                        !DalleRioStringUtil.isEmpty(inviteParams.getPromotionText()))
                    appInviteBuilder.setPromotionDetails(inviteParams.getPromotionText(), inviteParams.getPromotionCode());

                DalleRioLogUtil.i(TAG, "inivite 2");
                // When no invite dialog can be shown, the caller gets the install message as an
                // error instead of a dialog.
                if (AppInviteDialog.canShow()) {
                    DalleRioLogUtil.i(TAG, "inivite 3");
                    AppInviteContent content = appInviteBuilder.build();
                    if (AppInviteDialog.canShow())
                        AppInviteDialog.show(mActivity, content);
                    else
                        mDalleRioShareCallBack.onError("Please Install FaceBook App");
                } else
                    mDalleRioShareCallBack.onError("Please Install FaceBook App");
            } else
                mDalleRioShareCallBack.onError("AppLinkUrl is Empty");
        } catch (Exception e) {
            // Exceptions from building or showing the invite reach the callback as onError with
            // the exception's message, which may be null.
            mDalleRioShareCallBack.onError(e.getMessage());
        }
    }

}
