/*
 * Hosts a full-screen in-app browser that loads the page URL passed in the launching intent and
 * adds a slim toolbar with back, forward, reload and close buttons. initView sets up the WebView,
 * its clients and a JavaScript bridge. The WebView client shows a loading dialog when a page
 * starts and refreshes the toolbar icons when it finishes, while a Handler message closes the
 * dialog. clearWebView tears the WebView down and sets wv_uc to null, so both the close button and
 * onDestroy can call it and the second call does nothing.
 */
package com.dallerio.android.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.GameUtils;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.weldeza.util.DalleRioGaeaLanguageManage;

@SuppressLint("LongLogTag")
public class DalleRioUserCenterActivity extends Activity {
    private static final String TAG = "DalleRioUserCenterActivity";
    public WebView wv_uc;
    private static final int LOADING_DIALOG_SHOW = 1001;
    private static final int LOADING_DIALOG_DISMISS = 1002;
    private RelativeLayout title_uc;
    private ImageView tv_back,tv_forward, tv_reload, tv_close;
    String url;
    public boolean DEBUG = DalleRio.isShowLog;
    Dialog loadingDialog;

    /**
     * Built with only a callback, so it runs on the thread that creates the activity, which is the
     * main thread. Every message ends in the same dismissal. Returning false lets Handler's own
     * empty handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_DIALOG_SHOW:
                    DalleRioLogUtil.i(TAG, "ProgressDialogShow");
                    // falls through: the dialog is dismissed here as well
                case LOADING_DIALOG_DISMISS:
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /* 加载进度对话框 */
    void showLoadingDialog() {
        // Posted to the UI thread because the dialog must be created and shown there. A dismissal
        // is queued 10000 ms ahead even when the activity is finishing and nothing is shown.
        // Queued dismissals are never removed, so if page A starts at 0 s and page B at 8 s, A's
        // dismissal at 10 s closes B's dialog after 2 s.
        runOnUiThread(new Runnable() {
            public void run() {
                handler.sendEmptyMessageDelayed(LOADING_DIALOG_DISMISS, 10000);
                if (!DalleRioUserCenterActivity.this.isFinishing()) {
                    // Created once with the localized "loading" text and reused for every later
                    // page start.
                    if (loadingDialog == null) {
                        loadingDialog = GameUtils.createLoadingDialog(DalleRioUserCenterActivity.this, DalleRioGaeaLanguageManage.getInstance().getString("loading"));
                    }
                    DalleRioLogUtil.i(TAG, "ProgressDialogShow");
                    loadingDialog.show();
                } else {
                    DalleRioLogUtil.i(TAG, "((Activity)context).isFinishing()");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏虚拟按键
        DalleRioUtil.setAutoFullScreen(getWindow());
        super.onCreate(savedInstanceState);
        DalleRioLogUtil.i(TAG, "onCreate");
        setContentView(DalleRioRhelperUtil.getLayoutResIDByName(this, "com_dallerio_usercenter"));

        // getStringExtra returns null when the launcher sent no "url" extra.
        url=getIntent().getStringExtra("url");
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // 隐藏虚拟按键
            DalleRioUtil.setAutoFullScreen(getWindow());
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @SuppressLint("SetJavaScriptnabled")
    @TargetApi(11)
    private void initView() {

        tv_close = (ImageView) (findViewById(DalleRioRhelperUtil.getIdResIDByName(this, "close_uc")));
        tv_back = (ImageView) (findViewById(DalleRioRhelperUtil.getIdResIDByName(this, "back_uc")));
        tv_forward = (ImageView) (findViewById(DalleRioRhelperUtil.getIdResIDByName(this, "forward_uc")));
        tv_reload = (ImageView) (findViewById(DalleRioRhelperUtil.getIdResIDByName(this, "reload_uc")));
        title_uc = (RelativeLayout) (findViewById(DalleRioRhelperUtil.getIdResIDByName(this, "title_uc")));
        int screenHeight = DalleRioUtil.getScreenHight(this);
        DalleRioUtil.getScreenWidth(this);

        // Turns the toolbar into a strip 31 dp wide, as tall as the screen and pinned to the right
        // edge.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(DalleRioUtil.dip2px(this, 31),
                screenHeight);
        layoutParams1.gravity = Gravity.RIGHT;
        title_uc.setLayoutParams(layoutParams1);

        wv_uc = (WebView) findViewById(DalleRioRhelperUtil.getIdResIDByName(this, "wv_uc"));

        WebSettings ws = wv_uc.getSettings();

        ws.setJavaScriptEnabled(true); // 支持JS
        ws.setJavaScriptCanOpenWindowsAutomatically(true); // 支持运用js打开窗口
        ws.setUseWideViewPort(true); // 将图片调整到适合webView的大小
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
        ws.setLoadWithOverviewMode(true);
        ws.setDisplayZoomControls(false); // 去除webview自带放大缩小工具
        ws.setAllowFileAccess(true); // 允许读取文件
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);// 设置可以支持缩放
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);//设置dom缓存

        // Page scripts reach the inner JavaScriptInterface object under the name
        // "view_order_details". clearWebView removes it under the same name, so the two strings
        // must stay equal.
        wv_uc.addJavascriptInterface(new JavaScriptInterface(), "view_order_details");

        wv_uc.loadUrl(url);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Matches the exact densityDpi value. High, 320 and 213 get FAR, medium gets MEDIUM, low
        // gets CLOSE, and any other value gets MEDIUM. A 480 dpi screen, for example, falls
        // through to MEDIUM.
        int mDensity = metrics.densityDpi;
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == 320) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 213) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        setAllClickListener();

        // 重写webviewclient
        wv_uc.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 下载APK
                DalleRioLogUtil.i("DalleRioUserCenterActivity", "shouldOverrideUrlLoading: url==>" + url);
                if (DEBUG) Log.i(TAG, "shouldOverrideUrlLoading: url==>" + url);
                if (!TextUtils.isEmpty(url) && url.endsWith("apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // 将所有新打开的URL都使用WebView加载
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (DEBUG) Log.e(TAG, "onReceivedError: errorCode : " + errorCode);
                if (DEBUG) Log.e(TAG, "onReceivedError: description : " + description);
                if (DEBUG) Log.e(TAG, "onReceivedError: failingUrl : " + failingUrl);
                // Closes the loading dialog first, so the network-error tip is not left under it.
                handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
                DalleRioUtil.getInstance().showTipsDialog(DalleRioUserCenterActivity.this, DalleRioStringUtil.resIdtoString("network_error"));
            }

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (DEBUG) Log.i(TAG, "onPageStarted: onPageStarted");
                if (DEBUG) Log.i(TAG, "onPageStarted: url ====》" + url);
                // Every page start shows the dialog again, including pages reached through the
                // back and forward buttons.
                DalleRioUserCenterActivity.this.showLoadingDialog();
                // Rebound on each page start, so reload always loads the page that started most
                // recently. Until the first page starts, the reload button has no listener.
                tv_reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.loadUrl(url);
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Guards against callbacks that arrive after clearWebView has set wv_uc to null.
                if (wv_uc != null) {
                    // The drawable and the rotation are swapped together to mark whether the
                    // button can be used. When going back is possible the icon is
                    // "com_dallerio_uc_qj" at 0°, otherwise "com_dallerio_uc_ht" at 180°. The
                    // forward button uses the same two drawables with the opposite rotations.
                    if (wv_uc.canGoBack()) {

                        tv_back.setImageResource(
                                DalleRioRhelperUtil.getDrawableResIDByName(DalleRioUserCenterActivity.this,
                                        "com_dallerio_uc_qj"));
                        tv_back.setRotation(0);

                    } else {

                        tv_back.setImageResource(
                                DalleRioRhelperUtil.getDrawableResIDByName(DalleRioUserCenterActivity.this,
                                        "com_dallerio_uc_ht"));
                        tv_back.setRotation(180);
                    }
                    if (wv_uc.canGoForward()) {

                        tv_forward.setImageResource(
                                DalleRioRhelperUtil.getDrawableResIDByName(DalleRioUserCenterActivity.this,
                                        "com_dallerio_uc_qj"));
                        tv_forward.setRotation(180);

                    } else {

                        tv_forward.setImageResource(
                                DalleRioRhelperUtil.getDrawableResIDByName(DalleRioUserCenterActivity.this,
                                        "com_dallerio_uc_ht"));
                        tv_forward.setRotation(0);

                    }
                }
                if (DEBUG) Log.i(TAG, "onPageFinished: onPageFinished");
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DalleRioUserCenterActivity.this);
                builder.setMessage(DalleRioRhelperUtil.getStringResIDByName(DalleRioUserCenterActivity.this, "sslerror_text"));
                builder.setPositiveButton(DalleRioStringUtil.resIdtoString(DalleRioUserCenterActivity.this, "dialog_button_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both buttons cancel the request, so the page with the
                                // certificate error is never loaded. The buttons differ only in
                                // their labels.
                                handler.cancel();
                            }
                        });
                builder.setNegativeButton(DalleRioStringUtil.resIdtoString(DalleRioUserCenterActivity.this, "dialog_button_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                DalleRioUserCenterActivity.this.handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
            }
        });

        // 设置进度条变化
        wv_uc.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final android.webkit.JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final android.webkit.JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, final android.webkit.JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Together with the error callbacks and the 10-second timeout, this is one of the
                // paths that close the loading dialog.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
                }
            }
        });

    }


    /**
     * The WebView calls these methods on a thread of its own, not the UI thread. That is why view
     * work in them would need runOnUiThread.
     */
    public final class JavaScriptInterface {

        @JavascriptInterface
        public void doOpen() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
            Log.d(TAG, "doOpen:");
        }

        @JavascriptInterface
        public void doClose() {
            Log.d(TAG, "doClose:");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void GAEA_Logout() {
            DalleRioLogUtil.i(TAG, "logout执行");
            DalleRio.LOGIN_AUTH_TOKEN = null;
            DalleRio.LOGIN_AUTH_USERID = null;
            if (DalleRio.LOGIN_AUTH_TOKEN == null && DalleRio.LOGIN_AUTH_USERID == null) {
                if(DalleRio.iGaeaFloatViewListener != null){
                    DalleRio.iGaeaFloatViewListener.onComplete(true, "cmd_logout_success");

                }
            } else {
                if(DalleRio.iGaeaFloatViewListener != null){
                    DalleRio.iGaeaFloatViewListener.onComplete(false, "cmd_logout_fail");

                }
            }
        }

    }


    private void setAllClickListener() {

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without history the tap does nothing. The icon set in onPageFinished shows this
                // state.
                if (wv_uc.canGoBack()) {
                    wv_uc.goBack(); // goBack()表示返回WebView的上一页面
                }
            }
        });

        tv_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wv_uc.canGoForward()) {
                    wv_uc.goForward();
                }
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @TargetApi(11)
            @Override
            public void onClick(View v) {
                // Clears the WebView before finish, so the later call from onDestroy finds wv_uc
                // null and skips the teardown.
                clearWebView();
                finish();
            }
        });


        wv_uc.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key only while the page has history. Returning false otherwise
                // lets the activity handle back as usual and close.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        DalleRioLogUtil.i(TAG, "KEYCODE_BACK");
                        if (wv_uc.canGoBack()) {
                            wv_uc.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissed here because a dialog still showing when its activity is destroyed leaks its
        // window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        clearWebView();
        super.onDestroy();
    }

    @TargetApi(11)
    void clearWebView() {
        // Runs only on the main thread. Called from any other thread it does nothing and wv_uc
        // stays set.
        if (wv_uc != null && Looper.myLooper() == Looper.getMainLooper()) {
            wv_uc.removeJavascriptInterface("view_order_details");
            // Loading a blank page and then stopping ends any page scripts and network loads that
            // are still running before the view is detached.
            wv_uc.loadUrl("about:blank"); // clearview
            wv_uc.stopLoading();
            if (wv_uc.getHandler() != null) wv_uc.getHandler().removeCallbacksAndMessages(null);
            wv_uc.removeAllViews();
            ViewGroup mViewGroup = (ViewGroup) wv_uc.getParent();
            if (mViewGroup != null) {
                mViewGroup.removeView(wv_uc);
            }
            // Clearing both clients stops late callbacks from reaching this activity's dialogs and
            // toolbar after teardown.
            wv_uc.setWebChromeClient(null);
            wv_uc.setWebViewClient(null);
            wv_uc.setTag(null);
            wv_uc.clearHistory();
            wv_uc.destroy();
            // Setting the field to null is what makes a repeated call and the null checks in
            // onPageFinished safe to run.
            wv_uc = null;
        }
    }

}
