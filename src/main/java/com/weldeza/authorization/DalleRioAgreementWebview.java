/*
 * Shows a web page full-screen inside a dialog, with a small close icon laid over its top-right
 * corner. The constructor stores the URL. onCreate builds a FrameLayout and calls setUpWebView,
 * which creates the WebView, wires up the page client, the chrome client and the JavaScript
 * bridge, starts loading the URL and stacks the close icon above it. While a page loads, the page
 * client shows a shared progress dialog and hides it when loading ends. The back key steps back
 * through the WebView history first, and asks before closing only once there is no history left.
 */
package com.weldeza.authorization;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.R;
import com.dallerio.android.constant.GameURL;
import com.dallerio.android.utils.AndroidBug5497Workaround;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.utils.DalleRioToastUtil;

import java.util.TreeMap;

@SuppressLint("SetJavaScriptEnabled")
public class DalleRioAgreementWebview extends Dialog {
    private static final String TAG = "DalleRioAgreementWebview";
    private View redPoint;
    private ImageView iv_close;
    private WebView mWebView;
    private FrameLayout mContent;
    private String mUrl;
    private Context mContext;
    /**
     * Shared match-parent params given to the WebView, so it fills the whole RelativeLayout that
     * holds it and the close icon.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public DalleRioAgreementWebview(Context context, String url) {
        super(context, R.style.Translucent_NoTitle);
        mContext = context;
        new TreeMap<String, String>();
        mUrl = url;
        DalleRioUtil.logd(TAG, "mUrl = " + mUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so these calls come before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置加载动画
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        mContent = new FrameLayout(getContext());
        // Runs after mContent is created because it adds its container into mContent; both happen
        // before setContentView so the dialog starts with the full view tree.
        setUpWebView();
        DalleRioUtil.logd(TAG, "LayoutParams.MATCH_PARENT = -1");
        setContentView(mContent);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // 去除window的padding
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        AndroidBug5497Workaround.assistActivity(mContent);

    }

    @SuppressLint("JavascriptInterface")
    private void setUpWebView() {
        Context myApp = this.getContext();
        RelativeLayout webViewContainer = new RelativeLayout(myApp);
        mWebView = new WebView(myApp);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // TYWebViewClient returns false for every URL, so links open inside this WebView and not
        // in an outside browser.
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach the methods of JavaScriptInterface through the global name
        // _script_2_java_; only methods marked @JavascriptInterface are exposed.
        mWebView.addJavascriptInterface(new JavaScriptInterface(),
                "_script_2_java_");
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.VISIBLE);
        // Loading starts before the view is attached, so onPageStarted may already raise the
        // progress dialog while the dialog is still being built.
        mWebView.loadUrl(mUrl);
        mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        // 添加关闭按钮
        iv_close = new ImageView(myApp);
        iv_close.setImageResource(DalleRioRhelperUtil.getDrawableResIDByName(myApp, "com_dallerio_webview_close_new"));
        // The icon is a 20dp square, set 18dp in from the right edge and 15dp down from the top.
        int px = DalleRioUtil.dip2px(myApp, 20);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(px, px);
        l.rightMargin = DalleRioUtil.dip2px(myApp, 18);
        l.topMargin = DalleRioUtil.dip2px(myApp, 15);
        l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Added after the WebView, so the RelativeLayout draws it on top of the page.
        webViewContainer.addView(iv_close, l);

        iv_close.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                DalleRioLogUtil.i(TAG, "isShowDialog: " + mUrl.indexOf(GameURL.getBindEmailURL()));
                // Closes the whole dialog at once, whatever the WebView history holds.
                dismiss();
            }
        });
        mContent.addView(webViewContainer);
        DalleRioLogUtil.i(TAG, "DalleRioFloatWebview：" + mUrl);
    }

    @Override
    public void onBackPressed() {
        // Each back press moves one page back; the closing prompt appears only when the history is
        // empty.
        if (mWebView.canGoBack()) {
            // 后退网页
            mWebView.goBack();
        } else {
            // The tip dialog takes the context from GaeaConfig, not this dialog's own, and only
            // its positive button closes the webview.
            DalleRioUtil.getInstance().showTipsDialog(GaeaConfig.getContext(),
                    DalleRioStringUtil.resIdtoString(getContext(), "dialog_message_2"),
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            DalleRioLogUtil.i(TAG, "isShowDialog1: " + mUrl.indexOf(GameURL.getBindEmailURL()));
                            dismiss();
                        }
                    });

        }
    }

    /**
     * Bridge object exposed to page scripts; the method names are what the page calls, so renaming
     * them breaks those calls.
     */
    public final class JavaScriptInterface {
        // 注意方法的参数和方法名都不能是混淆的
        @JavascriptInterface
        public void GAEA_Logout() {
            DalleRioLogUtil.i(TAG, "logout执行");
            // Clears the stored static login token and user id, so later code that reads them sees
            // no logged-in user.
            DalleRio.LOGIN_AUTH_TOKEN = null;
            DalleRio.LOGIN_AUTH_USERID = null;
        }

        @JavascriptInterface
        public void doClose() {
        }

        @JavascriptInterface
        public void doFinish() {
        }

    }

    public class MyWebChromeClient extends WebChromeClient {

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            DalleRioLogUtil.i(TAG, "onJsAlert:"+message);
            DalleRioToastUtil.ShowLongInfo(getContext(), message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            DalleRioLogUtil.i(TAG, "onJsConfirm:"+message);
            DalleRioToastUtil.ShowLongInfo(getContext(), message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            DalleRioLogUtil.i(TAG, "onJsPrompt:"+message);
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }
    }

    public class TYWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            DalleRioLogUtil.i("onPageStarted", url + "开始加载界面。。。。。");
            // One shared progress dialog is shown for each page start and hidden in
            // onPageFinished, so redirects show and hide it repeatedly.
            DalleRioUtil.showProgressDialog(null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DalleRioUtil.dismissProgressDialog();
            DalleRioLogUtil.i(TAG, "isShowDialog3: " + mUrl.indexOf(GameURL.getBindEmailURL()));
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Built with the context passed to the constructor; both buttons call
            // handler.cancel(), so a page with a certificate error stays unloaded whichever button
            // is tapped.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(DalleRioRhelperUtil.getStringResIDByName(mContext, "sslerror_text"));
            // 设置确认按钮
            builder.setPositiveButton(DalleRioStringUtil.resIdtoString(mContext, "dialog_button_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            // 设置取消按钮
            builder.setNegativeButton(DalleRioStringUtil.resIdtoString(mContext, "dialog_button_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            // 在WebView上弹出对话框
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
