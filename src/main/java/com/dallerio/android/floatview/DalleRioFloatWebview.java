/*
 * Shows a full-screen dialog holding a WebView that loads the URL from a GaeaUcLogoImage, with a
 * close button laid over the page's top-right corner. The constructor captures the URL, the logo
 * resource id and a one-bit position mask. onCreate builds the window and calls setUpWebView,
 * which wires the clients, the JavaScript bridge and the close button's visibility. Page scripts
 * call back through JavaScriptInterface to hide or show the close button and to report logout.
 * Closing by button or back key reports to DalleRio.iGaeaFloatViewListener, and the progress
 * dialog follows page loading through TYWebViewClient.
 */
package com.dallerio.android.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.R;
import com.dallerio.android.constant.GameURL;
import com.dallerio.android.model.GaeaUcLogoImage;
import com.dallerio.android.utils.AndroidBug5497Workaround;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.utils.DalleRioToastUtil;

@SuppressLint("SetJavaScriptEnabled")
public class DalleRioFloatWebview extends Dialog {
    private static final String TAG = "DalleRioFloatWebview";
    /**
     * Shared parameters that make the WebView fill its parent both ways; FILL_PARENT has the same
     * value as MATCH_PARENT.
     */
    @SuppressWarnings("deprecation")
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(android.view.WindowManager.LayoutParams.FILL_PARENT,
            android.view.WindowManager.LayoutParams.FILL_PARENT);
    /**
     * Stays empty when the constructor gets a null image.
     */
    private String mUrl = "";
    private WebView mWebView;
    private FrameLayout mContent;
    private ImageView iv_close;
    private Context mContext;
    /**
     * String resource id of the logo; it stays 0 when no image is given, and setUpWebView checks
     * it for that 0 case.
     */
    private int logoName;
    private View redPoint;
    /**
     * Holds a single bit, 1 << position, which setUpWebView ANDs with
     * GaeaConfig.getFloatWebCloseDisable() to decide whether the close button shows.
     */
    private int mPosition;

    public DalleRioFloatWebview(Context context, GaeaUcLogoImage image) {
        super(context, R.style.Translucent_NoTitle);
        this.mContext = context;
        if (image != null) {
            mUrl = image.getUrl();
            logoName = image.getLogoName();
            // Position 2 gives 4 (binary 100); with a config mask of 6 (binary 110) the AND is 4,
            // so the button shows, while position 0 gives 1 and the AND is 0.
            mPosition = 1 << image.getPosition();
            DalleRioUtil.logd(TAG, "mPosition = " + mPosition);
        }
        DalleRioUtil.logd(TAG, "mUrl = " + mUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, because the
        // platform rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        this.mContent = new FrameLayout(mContext);
        setUpWebView();
        DalleRioUtil.logd("DalleRioFloatWebview", "LayoutParams.MATCH_PARENT = " + WindowManager.LayoutParams.MATCH_PARENT);

        setContentView(mContent);
        Window dialogWindow = this.getWindow();
        if (null != dialogWindow) {
            View decor = dialogWindow.getDecorView();
            // Zero decor padding together with the MATCH_PARENT layout below lets the content
            // reach every edge of the screen.
            decor.setPadding(0, 0, 0, 0);
            // 设置对话框居中显示
            dialogWindow.setGravity(Gravity.CENTER);
            // 让对话框铺满屏幕
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        AndroidBug5497Workaround.assistActivity(mContent);
    }

    @SuppressWarnings("deprecation")
    private void setUpWebView() {
        final Context myApp = this.getContext();
        // 用RelativeLayout让关闭按钮覆盖在webView上
        RelativeLayout webViewContainer = new RelativeLayout(mContext);
        // Built in code rather than from a layout, so mContext must be usable for creating views.
        mWebView = new WebView(mContext);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages reach these methods as window.view_order_details.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "view_order_details");
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.VISIBLE);

        // Loading starts before the view is attached; TYWebViewClient raises the progress dialog
        // once the page starts.
        mWebView.loadUrl(mUrl);

        mWebView.requestFocus();
        webViewContainer.addView(mWebView);

        iv_close = new ImageView(myApp);
        iv_close.setImageResource(DalleRioRhelperUtil.getDrawableResIDByName(myApp, "com_dallerio_webview_close_new"));
        // Gives a 50dp square touch target; with 15dp padding on each side, the icon is drawn in
        // the remaining 20dp.
        int px = DalleRioUtil.dip2px(myApp, 50.0F);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(px, px);
        param.rightMargin = 0;
        param.topMargin = 0;
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iv_close.setPadding(DalleRioUtil.dip2px(myApp, 15.0F), DalleRioUtil.dip2px(myApp, 15.0F), DalleRioUtil.dip2px(myApp, 15.0F), DalleRioUtil.dip2px(myApp, 15.0F));
        webViewContainer.addView(iv_close, param);
        // Dismisses first, then reports false with cmd_closePressed to the global listener if one
        // is registered.
        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e(TAG, "isShowDialog: " + mUrl.indexOf(GameURL.getBindEmailURL()));
                dismiss();
                if (DalleRio.iGaeaFloatViewListener != null) {
                    DalleRio.iGaeaFloatViewListener.onComplete(false, "cmd_closePressed");
                }
            }
        });

        if (logoName == DalleRioRhelperUtil.getStringResIDByName(mContext, "uc_logo_cafelogo_text")) {
            iv_close.setVisibility(View.GONE);
        }


        //*********** 若mPosition & GaeaConfig 中的配置结果大于0，则页面显示关闭按钮 *******************/
        //region
        iv_close.setVisibility(View.GONE);
        if ((mPosition & GaeaConfig.getFloatWebCloseDisable()) > 0) {
            iv_close.setVisibility(View.VISIBLE);
        }

        //endregion

        /*
         * 如果是webview类型的官网，沿用官网逻辑
         *
         */
        if (logoName == 0) {
            // logoName is 0 when the constructor got a null image or the image had no logo id; in
            // that case a config value of 0 shows the button, regardless of the mask check above.
            if (GaeaConfig.getUcWebCloseDisable() == 0) {
                iv_close.setVisibility(View.VISIBLE);
            }
        }

        mContent.addView(webViewContainer);

        DalleRioLogUtil.i(TAG, "DalleRioFloatWebview：" + mUrl);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. Once no history is left, it dismisses unless
        // doOpen has made the close button INVISIBLE; a GONE button still allows dismissal.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (iv_close.getVisibility() != View.INVISIBLE) {
            Log.e(TAG, "isShowDialog1: " + mUrl.indexOf(GameURL.getBindEmailURL()));
            dismiss();
            if (DalleRio.iGaeaFloatViewListener != null) {
                DalleRio.iGaeaFloatViewListener.onComplete(false, "cmd_backPressed");
            }
        }
    }

    /**
     * WebView calls these methods on its own background thread, so view changes are posted with
     * runOnUiThread; the cast needs mContext to be an Activity or it throws ClassCastException.
     */
    public final class JavaScriptInterface {

        /**
         * Setting INVISIBLE, rather than GONE, also blocks back-key dismissal in onBackPressed
         * until doClose sets VISIBLE again.
         */
        @JavascriptInterface
        public void doOpen() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (iv_close != null) {
                        iv_close.setVisibility(View.INVISIBLE);
                    }
                }
            });
            Log.d(TAG, "doOpen:");
        }

        @JavascriptInterface
        public void doClose() {
            Log.d(TAG, "doClose:");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (iv_close != null) {
                        iv_close.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void doFinish() {
        }

        /**
         * Clears the global auth token and user id, then reports true with cmd_logout_success to
         * the listener if one is registered.
         */
        @JavascriptInterface
        public void GAEA_Logout() {
            DalleRioLogUtil.i(TAG, "logout执行");
            DalleRio.LOGIN_AUTH_TOKEN = null;
            DalleRio.LOGIN_AUTH_USERID = null;
            boolean isLogout = false;
            if (DalleRio.LOGIN_AUTH_TOKEN == null && DalleRio.LOGIN_AUTH_USERID == null) {
                isLogout = true;
            } else {
                isLogout = false;
            }

            if (isLogout) {
                if (DalleRio.iGaeaFloatViewListener != null) {
                    DalleRio.iGaeaFloatViewListener.onComplete(true, "cmd_logout_success");
                }
            } else {
                if (DalleRio.iGaeaFloatViewListener != null) {
                    DalleRio.iGaeaFloatViewListener.onComplete(false, "cmd_logout_fail");
                }
            }
        }

    }

    /**
     * Replaces the page's JavaScript alerts with toasts; prompts keep the default handling.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert text is shown as a long toast, and the result is confirmed right away so
            // the page's alert() call returns; returning true keeps the WebView from showing its
            // own dialog.
            Log.d(TAG, "onJsAlert:" + message);
            DalleRioToastUtil.ShowLongInfo(getContext(), message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.d(TAG, "onJsConfirm:" + message);
            // The toast is extra, because the confirm answer still comes from the default handling
            // in super.
            DalleRioToastUtil.ShowLongInfo(getContext(), message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Log.d(TAG, "onJsPrompt:" + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    public class TYWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link in place; the progress dialog is
            // raised here and in onPageStarted and is cleared in onPageFinished.
            DalleRioUtil.showProgressDialog(null);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("onPageStarted", url + "开始加载界面。。。。。");
            DalleRioUtil.showProgressDialog(null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DalleRioUtil.dismissProgressDialog();
            Log.e(TAG, "isShowDialog3: " + mUrl.indexOf(GameURL.getBindEmailURL()));
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Both buttons call handler.cancel(), so the page with the certificate error is not
            // loaded whichever one is tapped.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(DalleRioRhelperUtil.getStringResIDByName(mContext, "sslerror_text"));
            builder.setPositiveButton(DalleRioStringUtil.resIdtoString(mContext, "dialog_button_ok"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            builder.setNegativeButton(DalleRioStringUtil.resIdtoString(mContext, "dialog_button_cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // The progress dialog raised in onPageStarted is cleared here directly, since the load
            // is cancelled.
            DalleRioUtil.dismissProgressDialog();
        }
    }
}
