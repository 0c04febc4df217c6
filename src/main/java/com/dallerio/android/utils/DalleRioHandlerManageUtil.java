/*
 * Sets up two lazily created handlers, stored in static fields on DalleRio, that other code drives
 * by sending messages with numeric codes. The first runs on the main looper and does the UI and
 * SDK work for each code: closing popups and dialogs, showing and auto-closing one shared loading
 * dialog, toasts, the update screen, notices, login, purchase consumption, the floating view,
 * image preloading, AppsFlyer setup and saving the advertising id. The second handles only code
 * 106, which logs Facebook app-activation events. Each handler keeps the context from the first
 * call that creates it, and several codes cast that context to Activity.
 */
package com.dallerio.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.GameUtils;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.floatview.DalleRioMyfloatView;
import com.dallerio.android.initgooglepurchase.DalleRioInitConsumeAsync;
import com.dallerio.android.initgooglepurchase.DalleRioInitStartup;
import com.dallerio.android.view.MainDialog;
import com.weldeza.DalleRioGaeaLoginCenter;
import com.weldeza.DalleRioUserAgreementPolicyDialog_new;
import com.weldeza.notice.DalleRioGaeaLoginNotice;
import com.weldeza.util.DalleRioGaeaLanguageManage;
import com.galdeno.DalleRioSharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state, so every handler built here shares the same loading dialog and tag.
 */
public class DalleRioHandlerManageUtil {

    /**
     * Also used as the obj of code-4 messages, so removeMessages(4, TAG) matches only the
     * auto-dismiss messages queued by code 3.
     */
    static String TAG = "DalleRioHandlerManageUtil";
    /**
     * The one loading dialog shown by code 3 and closed by code 4; each new show dismisses and
     * replaces it.
     */
    static Dialog loadingDialog;
    static MaterialDialog materialDialog;

    /* Main-thread handler that dispatches UI and SDK tasks by message code. */
    public static void DalleRio_HandlerManage(final Context context) {
        // Only the first call builds the handler, so later calls with a different context have no
        // effect and the first context stays captured.
        if (DalleRio.DalleRioHandler == null) {
            // Bound to the main looper, so messages sent from background threads still touch views
            // on the UI thread.
            DalleRio.DalleRioHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1: {
                            // Code 1 expects a PopupWindow in obj.
                            PopupWindow popup = (PopupWindow) msg.obj;
                            popup.dismiss();
                            break;
                        }
                        case 2: {
                            // Code 2 accepts a null or already hidden dialog and does nothing in
                            // that case.
                            Dialog dialog = (Dialog) msg.obj;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            break;
                        }
                        case 3: {
                            // dismiss the loading dialog automatically after 10 seconds
                            Message pd_msg = new Message();
                            // The auto-dismiss is queued before the dialog is built; an earlier
                            // show's pending one is removed, so each dialog gets its full 10 s.
                            DalleRio.DalleRioHandler.removeMessages(4, TAG);
                            pd_msg.what = 4;
                            pd_msg.obj = TAG;
                            DalleRio.DalleRioHandler.sendMessageDelayed(pd_msg, 10000L);
                            DalleRioLogUtil.i(TAG, "ProgressDialogShow");
                            try {
                                String loadingMsg = DalleRioGaeaLanguageManage.getInstance().getString("loading");
                                // A String in obj replaces the localized "loading" text.
                                if (msg.obj != null) {
                                    loadingMsg = (String) msg.obj;
                                }
                                // Dismissing the previous dialog first keeps at most one loading
                                // dialog on screen.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                loadingDialog = null;
                                // The context must be an Activity; any cast or window failure is
                                // swallowed by the surrounding catch.
                                if (!((Activity) context).isFinishing()) {
                                    loadingDialog = GameUtils.createLoadingDialog(context, loadingMsg);
                                    DalleRio.dialogs.add(loadingDialog);
                                    loadingDialog.show();
                                } else {
                                    DalleRioLogUtil.i(TAG, "((Activity)context).isFinishing()");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            break;
                        }
                        case 4:
                            DalleRioLogUtil.i(TAG, "ProgressDialogDismiss");
                            try {
                                // Code 4 skips the dismiss while the activity is finishing, and
                                // leaves the loadingDialog reference set either way.
                                if (loadingDialog != null && !((Activity) context).isFinishing()
                                        && loadingDialog.isShowing()) {
                                    try {
                                        loadingDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 5: {
                            // Code 5 expects a HashMap whose "msg" entry is the text shown as a
                            // long toast.
                            HashMap ToastMap = (HashMap) msg.obj;
                            String message = (String) ToastMap.get("msg");
                            DalleRioLogUtil.i(TAG, "Taost" + message);
                            DalleRioToastUtil.ShowLongInfo(context, message);
                            break;
                        }
                        case 6: {
                            // The update screen starts from the context in obj, not the captured
                            // one, and only once latest_version has been set.
                            Context versionUpdateContext = (Context) msg.obj;
                            if (DalleRioAdstrack.latest_version != null) {
                                Intent intent = new Intent(versionUpdateContext, GaeaUpdateVersionActivity.class);
                                versionUpdateContext.startActivity(intent);
                            }
                            break;
                        }
                        case 7: {
                            Context NoticeCtx = (Context) msg.obj;
                            DalleRioLogUtil.i(TAG, " GaeaConfig.isBannerVisible()===>" + GaeaConfig.isBannerVisible());
                            // The preference flag is read with the captured context, while the
                            // notice is shown with the context from obj; both conditions must be
                            // true.
                            if (DalleRioSharedPreferencesUtil.getNoticeDialogShow(context) && GaeaConfig.isBannerVisible()) {
                                DalleRioGaeaLoginNotice.dalleRioNotice(NoticeCtx);
                            }
                            break;
                        }
                        case 8: {
                            // Declared final because the click listener below uses it after this
                            // case returns.
                            final Context LoginCtx = (Context) msg.obj;
                            if (DalleRioSharedPreferencesUtil.getPolicyShow(context)) {
                                // show the user agreement first, log in once it is accepted
                                DalleRio.verify_Language();
                                new DalleRioUserAgreementPolicyDialog_new().showAgreementDialog(context,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                DalleRioGaeaLoginCenter.gaeaLoginCenter(LoginCtx,
                                                        DalleRio.iGaeaLoginCenterListener, false);
                                            }
                                        });
                            } else {
                                DalleRioGaeaLoginCenter.gaeaLoginCenter(LoginCtx, DalleRio.iGaeaLoginCenterListener, false);
                            }
                            break;
                        }
                        case 9:
                            // Code 9 casts obj directly, while code 27 below turns a null obj into
                            // empty text.
                            DalleRioToastUtil.ShowLongInfo(context, (String) msg.obj);
                            break;
                        case 18:
                            DalleRioLogUtil.e(TAG, "relogin replacement start....");
                            // DalleRioInitConsumeAsync runs only when PAYCHANNEL equals 13; any
                            // other channel just logs.
                            if (DalleRio.PAYCHANNEL == 13) {
                                DalleRioLogUtil.e(TAG, "Google的补单开始....");
                                DalleRioInitConsumeAsync.GaeaGameinitConsumeAsync(context);
                            } else {
                                DalleRioLogUtil.e(TAG, "relogin olleh replacement start....");
                            }
                            break;
                        case 20: {
                            // Code 20 closes a MainDialog and tolerates null or hidden dialogs.
                            MainDialog popudialog = (MainDialog) msg.obj;
                            if (popudialog != null && popudialog.isShowing()) {
                                popudialog.dismiss();
                            }
                            break;
                        }
                        case 23: {
                            // Code 23 uses obj as the context when given, else the captured one.
                            Context flowContext = context;
                            if (msg.obj != null) {
                                flowContext = (Context) msg.obj;
                            }
                            // Removing the old view first keeps only one floating view attached.
                            if (DalleRio.floatView != null) {
                                DalleRio.floatView.removeView();
                            }
                            // The view is created even for a finishing activity, but only shown
                            // when the activity is still alive.
                            DalleRio.floatView = new DalleRioMyfloatView(flowContext);
                            if (flowContext != null && !((Activity) flowContext).isFinishing()) {
                                DalleRio.floatView.show();
                            }
                            break;
                        }
                        case 25: {
                            // A null obj shows the tips dialog with empty text.
                            String contentText = "";
                            if (msg.obj != null) {
                                contentText = (String) msg.obj;
                            }
                            DalleRioUtil.getInstance().showTipsDialog(context, contentText);
                            break;
                        }
                        case 26: {
                            // Code 26 warms the image caches; initImageCache downloads only when
                            // neither memory nor disk already holds the image.
                            String imageURL = (String) msg.obj;
                            if (!imageURL.isEmpty()) {
                                DalleRioImageUtil.getInstance().initImageCache(imageURL);
                            }
                            break;
                        }
                        case 27: {
                            String content = "";
                            if (msg.obj != null) {
                                content = (String) msg.obj;
                            }
                            DalleRioToastUtil.ShowLongInfo(context, content);
                            break;
                        }
                        case 101:
                            // Code 101 runs only with a non-null, non-empty dev key, and the
                            // listener only logs the attribution results.
                            if (DalleRioAdstrack.Appflyer_Dev_Key != null) {
                                String DevKey_appsflyer = DalleRioAdstrack.Appflyer_Dev_Key;
                                DalleRioLogUtil.i(TAG, "取appsflyer数据：");
                                if (!TextUtils.isEmpty(DevKey_appsflyer)) {
                                    // IMEI collection is turned off and the optional Android ID
                                    // and customer id are set before init and startTracking, so
                                    // they apply when tracking starts.
                                    AppsFlyerLib.getInstance().setCollectIMEI(false);
                                    AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
                                        @Override
                                        public void onInstallConversionDataLoaded(Map<String, String> map) {
                                            DalleRioLogUtil.i(TAG, "AppsFlyer onInstallConversionDataLoaded : " + map.toString());
                                        }

                                        @Override
                                        public void onInstallConversionFailure(String s) {
                                            DalleRioLogUtil.i(TAG, "AppsFlyer onInstallConversionFailure : " + s.toString());
                                        }

                                        @Override
                                        public void onAppOpenAttribution(Map<String, String> map) {
                                            DalleRioLogUtil.i(TAG, "AppsFlyer onAppOpenAttribution : " + map.toString());
                                        }

                                        @Override
                                        public void onAttributionFailure(String s) {
                                            DalleRioLogUtil.i(TAG, "AppsFlyer onAttributionFailure : " + s.toString());
                                        }
                                    };
                                    if (DalleRioUtil.isCollectAndroidID) {
                                        AppsFlyerLib.getInstance().setAndroidIdData(DalleRioUtil.getLocalAndroidId(context));
                                    }
                                    String uuid = DalleRioGataUtil.getCuid(context);
                                    // An empty id from getCuid leaves the customer user id unset.
                                    if (!TextUtils.isEmpty(uuid)) {
                                        AppsFlyerLib.getInstance().setCustomerUserId(uuid);
                                    }
                                    AppsFlyerLib.getInstance().init(DevKey_appsflyer, conversionDataListener,
                                            context.getApplicationContext());
                                    // Tracking needs the Application, obtained by casting the
                                    // captured context to Activity.
                                    AppsFlyerLib.getInstance().startTracking(((Activity) context).getApplication());
                                }
                            }
                            break;
                        case 112:
                            // Code 112 runs the startup initialization with the captured context.
                            DalleRioInitStartup.gaeaGameinitStartUp(context);
                            break;
                        case 113:
                            try {
                                // Code 113 expects an AdInfo in obj; any failure while reading or
                                // storing it is caught here.
                                AdvertisingIdClient.AdInfo adInfo = (AdvertisingIdClient.AdInfo) msg.obj;
                                String advertisingId = adInfo.getId();
                                boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();
                                DalleRioLogUtil.i(TAG, "advertisingId" + advertisingId);
                                DalleRioLogUtil.i(TAG, "optOutEnabled" + optOutEnabled);
                                // An empty id is not stored; the saved flag is the
                                // isLimitAdTrackingEnabled() value, so true there means tracking
                                // is limited.
                                if (!advertisingId.isEmpty()) {
                                    DalleRioSharedPreferencesUtil.setGoogleAdid(context, advertisingId);
                                    DalleRioSharedPreferencesUtil.setAdidIsEnabled(context, optOutEnabled);
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Like the main handler, only the first call builds it and captures its context.
     */
    public static void DalleRioOnResume_HandlerManage(final Context context) {
        if (DalleRio.DalleRioHandlerResume == null) {
            // The no-argument Handler binds to the calling thread's looper, so this method must
            // run on a thread that has one, such as the main thread, or the constructor throws.
            DalleRio.DalleRioHandlerResume = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    DalleRioLogUtil.i(TAG, "handleMessage(Message msg) msg.what=" + msg.what);
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 106:
                            // Code 106 needs only a non-null Facebook key; the key itself is not
                            // used here.
                            if (DalleRioAdstrack.ADKey_fb != null) {
                                DalleRioLogUtil.i(TAG, "fb ad begin.");
                                DalleRioLogUtil.i(TAG, "fb ad key：");
                                try {
                                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                    if (logger != null) {
                                        // The activation event is logged twice: once without
                                        // parameters and once with fb_level set to ClientVersion.
                                        logger.logEvent("fb_mobile_activate_app");
                                        Bundle parameters = new Bundle();
                                        parameters.putString("fb_level", DalleRio.ClientVersion);
                                        logger.logEvent("fb_mobile_activate_app", parameters);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }
}
