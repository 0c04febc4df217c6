/*
 * Runs the Facebook OAuth code flow in a full-screen dialog hosting a WebView. setUpWebView loads
 * the authorization page with the app id and callback URL from DalleRioAdstrack, which must
 * already be set. The WebViewClient catches the redirect to the callback URL and reads the code
 * from it. On a worker thread it trades that code, with the app secret, for an access token. The
 * token then fetches the user's id and name, which go to DalleRioAccountManager.gaeaFastRegist.
 * Failures reach the listener as onComplete with false and a message, and a progress dialog covers
 * the page load.
 */
package com.weldeza.authorization.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.apilogin.facebookhttp.DalleRioHttpsUtil;
import com.dallerio.android.constant.DalleRioHttpConstant;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.weldeza.DalleRioAccountManager;
import com.weldeza.DalleRioGaeaLoginCenter;
import com.weldeza.dao.GaeaUserEntityRq;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DalleRioGaeaFaceBookHttpAuthorizationObject extends Dialog {
    private static final String TAG = "GaeaGamefbHttpObject";

    /**
     * Static, so it holds the name from the latest successful user response across all instances.
     */
    private static String nick_name;

    /**
     * Fill-parent layout params given to every WebView this class builds.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    // 承载WebView的FrameLayout
    private FrameLayout mContent;
    // WebView
    private WebView mWebView;

    /**
     * Kept as an Activity so the worker thread can post listener calls back through runOnUiThread.
     */
    private Activity mContext;

    /**
     * Receives every result of this dialog except the back-button cancel, which goes to the static
     * listener in DalleRioGaeaLoginCenter.
     */
    private DalleRio.IGaeaLoginCenterListener IfacebookLoginListener;

    public DalleRioGaeaFaceBookHttpAuthorizationObject(Activity context, DalleRio.IGaeaLoginCenterListener fb_LoginListener) {
        // The full-screen no-title theme makes the login page cover the whole screen.
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.mContext = context;
        this.IfacebookLoginListener = fb_LoginListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContent = new FrameLayout(getContext());

        // Must run after mContent is created, because it adds the WebView container into it; the
        // holder is attached to the window only afterwards.
        setUpWebView();
        DalleRioUtil.logd(TAG, "LayoutParams.MATCH_PARENT = " + ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置WebView
     */
    private void setUpWebView() {
        // The progress dialog shown here is dismissed by onPageFinished, by onReceivedError, or by
        // a confirmed back press.
        DalleRioUtil.showProgressDialog(null);

        Context myApp = getContext();
        LinearLayout webViewContainer = new LinearLayout(myApp);
        mWebView = new WebView(myApp);
        //WebView不使用缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.destroyDrawingCache();
        //清除WebView的cookie
        CookieSyncManager.createInstance(mContext.getApplicationContext());
        // Removing all cookies, and clearing history, form data and cache just below, makes the
        // page start without any cookie from an earlier login.
        CookieManager.getInstance().removeAllCookie();
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The client intercepts the redirect to the callback URL; without it the authorization
        // code would never be read.
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        // webView生成时先不要显示，等页面加载完后再显示
        mWebView.setVisibility(View.INVISIBLE);
        //不保存页面中的密码
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Query for the authorization page: the app id, the redirect target that TYWebViewClient
        // watches for, and the requested permissions.
        Bundle parameters = new Bundle();
        parameters.putString("client_id", DalleRioAdstrack.AppId_fb);
        parameters.putString("redirect_uri", DalleRioAdstrack.callbackurl_fb);
        parameters.putString("scope", "email,read_stream,status_update");

        // Https请求接口登录第一个url
        mWebView.loadUrl(DalleRioHttpConstant.fb_Token + DalleRioUtil.encodeUrl(parameters));
        mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back only opens a confirmation; the dialog
        // closes only on the positive button.
        DalleRioUtil.getInstance().showTipsDialog(GaeaConfig.getContext(), DalleRioStringUtil.resIdtoString(getContext(), "dialog_message_2"), new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                DalleRioGaeaFaceBookHttpAuthorizationObject.this.dismiss();
                // Reports the cancel with the message cmd_OnBackPressed through
                // DalleRioGaeaLoginCenter.igaeaLoginCenterListener, not through the listener given
                // to the constructor.
                DalleRioGaeaLoginCenter.igaeaLoginCenterListener.onComplete("facebook", false, "cmd_OnBackPressed", "");
                DalleRioUtil.dismissProgressDialog();
            }

            // The negative choice leaves the login page open as it was.
            @Override
            public void onNegative(MaterialDialog dialog) {

            }

        });
    }


    /**
     * Drives the flow from page events: it shows the WebView when a page finishes, stops at the
     * callback redirect to read the code, and ends the dialog on load errors.
     */
    private class TYWebViewClient extends WebViewClient {
        /*
         * 返回false，由WebView自行加载该地址
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow every redirect itself, so the callback URL
            // shows up in onPageStarted rather than here.
            return false;
        }

        //加载出错执行的回调
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error closes both the dialog and the progress dialog and reports "Network
            // error." as a failed login.
            DalleRioGaeaFaceBookHttpAuthorizationObject.this.dismiss();
            DalleRioUtil.dismissProgressDialog();
            IfacebookLoginListener.onComplete("facebook", false, "Network error.", "");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            DalleRioLogUtil.i("onPageStarted", url + "开始加载界面。。。。。");
            // 正在跳转回调地址
            DalleRioLogUtil.i("onPageStarted", DalleRioAdstrack.callbackurl_fb + " : DalleRioAdstrack.callbackurl_fb");
            // The match is by prefix, so with callback C a redirect to C?code=ab still counts as
            // the callback.
            if (url.startsWith(DalleRioAdstrack.callbackurl_fb)) {

                view.cancelLongPress();
                // Stopping the load keeps the WebView from fetching the callback page; only the
                // code in its query string is needed.
                view.stopLoading();
                // 从回调地址中取code
                final String code = Uri.parse(url).getQueryParameter("code");
                Log.e(TAG, DalleRioHttpConstant.fb_ACCESS_TOKEN + "");
                // The dialog is closed before any network work, so the token exchange below runs
                // after it is gone.
                DalleRioGaeaFaceBookHttpAuthorizationObject.this.dismiss();
                // Without a code (the player refused), the login ends here.
                if (code == null) {
                    IfacebookLoginListener.onComplete("facebook", false, "authorization failed", "");
                    return;
                }

                // The token exchange is a blocking HTTPS call, which Android does not allow on the
                // main thread, so it runs on a new thread.
                new Thread() {
                    @Override
                    public void run() {
                        if (code != null) {

                            // Https获取accessToken的Url
                            Bundle parameters = new Bundle();
                            parameters.putString("client_id", DalleRioAdstrack.AppId_fb);
                            parameters.putString("redirect_uri", DalleRioAdstrack.callbackurl_fb);
                            parameters.putString("client_secret", DalleRioAdstrack.APPSecret_fb);
                            // The code is appended unencoded after the encoded parameters; the
                            // client secret is sent only in this request, never in the page URL.
                            String access_token = DalleRioHttpsUtil.HttpsPost(DalleRioHttpConstant.fb_ACCESS_TOKEN + DalleRioUtil.encodeUrl(parameters) + "&code=" + code, "");
                            Log.e("Https地址", DalleRioHttpConstant.fb_ACCESS_TOKEN + "");

                            String resultString = null;
                            try {
                                // A response that is not valid JSON throws JSONException: the
                                // trace is printed, resultString stays null, and the user request
                                // below still runs with that value.
                                JSONObject resultJSON = new JSONObject(access_token);
                                if (resultJSON.isNull("access_token")) {
                                    // This code runs on the worker thread, so the failure callback
                                    // is posted to the Activity's UI thread.
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            IfacebookLoginListener.onComplete("facebook", false, "authorization failed", "");
                                        }
                                    });
                                    return;
                                }
                                resultString = resultJSON.getString("access_token");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Bundle parameters1 = new Bundle();
                            parameters1.putString("access_token", resultString);

                            // The access token is sent as a query parameter in a GET to fb_user,
                            // which returns the user's id and name.
                            DalleRioNetUtils.asyncRequest(DalleRioHttpConstant.fb_user,
                                    parameters1, "GET", (new DalleRio.IRequestListener() {

                                        @Override
                                        public void onMalformedURLException(MalformedURLException e) {
                                            // Malformed-URL and file-not-found errors both go
                                            // through onIOException, so every request failure
                                            // reports the exception message as a failed facebook
                                            // login.
                                            onIOException(e);
                                        }

                                        @Override
                                        public void onIOException(IOException e) {
                                            IfacebookLoginListener.onComplete("facebook", false, e.getMessage(), "");
                                        }

                                        @Override
                                        public void onFileNotFoundException(
                                                FileNotFoundException e) {
                                            onIOException(e);
                                        }

                                        @Override
                                        public void onComplete(String response) {

                                            DalleRioLogUtil.i(TAG, response);

                                            try {
                                                JSONObject json = new JSONObject(response);
                                                // getString throws when id or name is missing; the
                                                // catch below hands the exception to
                                                // DalleRioExceptionUtil.handle, and the listener is
                                                // not called on that path.
                                                String id = json.getString("id");

                                                nick_name = json.getString("name");

                                                GaeaUserEntityRq userEntityRq = new GaeaUserEntityRq();
                                                userEntityRq.setType("facebook");
                                                userEntityRq.setNick_name(nick_name);
                                                // The Facebook id is stored as the user's name, and
                                                // the display name as nick_name.
                                                userEntityRq.setName(id);

                                                // Registration and the final listener result are
                                                // left to gaeaFastRegist, which also receives the
                                                // login-center dialog.
                                                DalleRioAccountManager.gaeaFastRegist(getContext(), userEntityRq, DalleRioGaeaLoginCenter.dialogLoginCenter, IfacebookLoginListener);

                                            } catch (Exception e) {

                                                DalleRioExceptionUtil.handle(e);

                                            }
                                        }

                                    }));

                        }
                    }
                }.start();

            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, so the WebView hidden during setup becomes visible
            // once the first page has loaded.
            DalleRioUtil.dismissProgressDialog();
            DalleRioLogUtil.i(TAG, "11111");
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels that load instead of continuing it.
            handler.cancel();

        }


    }

}
