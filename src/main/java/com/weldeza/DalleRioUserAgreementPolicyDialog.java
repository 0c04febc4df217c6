/*
 * Shows a non-cancelable dialog asking the user to accept two documents, a user agreement and a
 * privacy policy, each loaded into its own WebView from a configured URL. showAgreementDialog
 * stores the context and the caller's listener, then on the UI thread showDialog binds the views,
 * wires the listeners, presets the two acceptance flags by language and refreshes the checkbox
 * images and button state. Tapping either row toggles its flag, and the agree button, which runs
 * the caller's listener, is enabled only while both flags are true. The context must be an
 * Activity, because it is cast for runOnUiThread, the window manager and isFinishing.
 */
package com.weldeza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.view.MainDialog;
import com.dallerio.android.DalleRioUtil;

/**
 * All state is static, so there is one shared dialog (built again for a new context) and one pair
 * of checkbox flags for the whole process.
 */
public class DalleRioUserAgreementPolicyDialog {

    /**
     * Used only as the log tag for the two URL log lines.
     */
    private static final String TAG = "DalleRioUserAgreementPolicyDialog";

    /**
     * Set by showAgreementDialog and read by showDialog and by the WebView client's SSL alert, so
     * it must be an Activity before either runs.
     */
    private static Context mContext;

    /**
     * 用户协议和隐私协议对话框
     */
    public static MainDialog userAgreementDialog;
    /**
     * 用户协议
     */
    private static ImageView im_detail_useragreement1;
    /**
     * Paired with im_detail_useragreement1; setVisibility keeps exactly one of the pair visible,
     * according to isUserAgreement.
     */
    private static ImageView im_detail_userunagreement1;
    /**
     * 隐私权
     */
    private static ImageView im_detail_useragreement2;
    private static ImageView im_detail_userunagreement2;
    /**
     * 用户同意按钮监听
     */
    private static View.OnClickListener mClickListener;
    /**
     * 用户同意按钮
     */
    private static Button agreeBtn;
    /**
     * 退出按钮
     */
    private static ImageView im_closebtn;
    /**
     * 协议标题
     */
    private static TextView tv_detail_useragreement;
    private static TextView tv_detail_useragreement2;
    /**
     * 同意文本
     */
    private static TextView txt_agree1;
    private static TextView txt_agree2;

    /**
     * Tap targets for the two checkboxes; each click toggles one flag and refreshes the views.
     */
    private static RelativeLayout rl_myagreet1;
    private static RelativeLayout rl_myagreet2;
    private static WebView wv_registagreement;
    private static WebView wv_registpolicy;

    /**
     * These flags are never reset on a new show: for Korean or Taiwan Traditional Chinese they
     * keep the values left by the previous show (false at class load), and for other languages
     * showDialog forces them to true.
     */
    private static boolean isUserAgreement = false;
    private static boolean isUserPolicy = false;


    /**************************************
     *
     * 初始化账号中心
     *
     *********************************************/
    private static void initGaeaLoginCenter(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog is created once per context and reused afterwards. The content view below is
        // set again on every show, so every view field is looked up again.
        if (userAgreementDialog == null || !DalleRioUtil.isDialogOf(userAgreementDialog, context)) {
            // The theme is looked up by name at runtime; getIdentifier returns 0 if no such style
            // exists.
            userAgreementDialog = new MainDialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));//创建Dialog并设置样式主题
        }
        // Back key and outside taps cannot dismiss the dialog, so leaving it depends on the agree
        // listener or the close button.
        userAgreementDialog.setCancelable(false);
        userAgreementDialog.setContentView(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_regist_policy"));
        RelativeLayout ll_registpolicy_root = (RelativeLayout) userAgreementDialog.findViewById(
                DalleRioRhelperUtil.getIdResIDByName(context, "ll_registpolicy_root"));

        im_closebtn = (ImageView) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_closebtn"));
        // An INVISIBLE view keeps its layout space but takes no taps, so the exit listener set in
        // setListener cannot be reached while it stays hidden.
        im_closebtn.setVisibility(View.INVISIBLE);
        agreeBtn = (Button) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "btn_xieyi_commit"));

        rl_myagreet1 = (RelativeLayout) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "rl_myagreet1"));
        rl_myagreet2 = (RelativeLayout) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "rl_myagreet2"));

        // Each row has a checked and an unchecked image; the ids are resolved by name because
        // resources are looked up at runtime.
        im_detail_useragreement1 = (ImageView) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_agree_kuang1"));
        im_detail_userunagreement1 = (ImageView) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_unagree_kuang1"));

        im_detail_useragreement2 = (ImageView) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_agree_kuang2"));
        im_detail_userunagreement2 = (ImageView) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_unagree_kuang2"));

        tv_detail_useragreement = (TextView) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_detail_useragreement"));
        // setText here receives a string resource id resolved by name, not literal text.
        tv_detail_useragreement.setText(DalleRioRhelperUtil.getStringResIDByName(context, "login_regist_policy_useragreement"));
        tv_detail_useragreement2 = (TextView) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_detail_useragreement2"));
        tv_detail_useragreement2.setText(DalleRioRhelperUtil.getStringResIDByName(context, "login_regist_policy_privatepolicy"));

        txt_agree1 = (TextView) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "txt_agree1"));
        txt_agree1.setText(DalleRioRhelperUtil.getStringResIDByName(context, "login_regist_policy_agree_text"));
        txt_agree2 = (TextView) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "txt_agree2"));
        // Both rows show the same agree text; only the titles above differ.
        txt_agree2.setText(DalleRioRhelperUtil.getStringResIDByName(context, "login_regist_policy_agree_text"));

        wv_registagreement = (WebView) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "wv_registagreement"));
        // Color 0 is fully transparent, and with the background alpha also at 0, the dialog's own
        // background shows behind the page.
        wv_registagreement.setBackgroundColor(0);
        wv_registagreement.getBackground().setAlpha(0);
        wv_registagreement.getSettings().setJavaScriptEnabled(true);
        // Logs the exact URL that is loaded below, built by getGetUrl with no query parameters.
        DalleRioLogUtil.i(TAG, "GaeaConfig.getUserAgreementURL()" + DalleRioNetUtils.getGetUrl(GaeaConfig.getUserAgreementURL(), null));
        // The client keeps link navigation inside this WebView and reacts to SSL errors.
        wv_registagreement.setWebViewClient(new DalleRioUserAgreementPolicyDialog.TYWebViewClient());
        // Loading starts on every init, so each show reloads both pages.
        wv_registagreement.loadUrl(DalleRioNetUtils.getGetUrl(GaeaConfig.getUserAgreementURL(), null));

        // Same setup as the agreement WebView, but for the privacy policy URL.
        wv_registpolicy = (WebView) userAgreementDialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "wv_registpolicy"));
        wv_registpolicy.setBackgroundColor(0);
        wv_registpolicy.getBackground().setAlpha(0);
        wv_registpolicy.getSettings().setJavaScriptEnabled(true);
        DalleRioLogUtil.i(TAG, "GaeaConfig.getPrivacyPolicyURL()" + DalleRioNetUtils.getGetUrl(GaeaConfig.getPrivacyPolicyURL(), null));
        wv_registpolicy.setWebViewClient(new DalleRioUserAgreementPolicyDialog.TYWebViewClient());
        wv_registpolicy.loadUrl(DalleRioNetUtils.getGetUrl(GaeaConfig.getPrivacyPolicyURL(), null));


        userAgreementDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }


    /**************************************
     *
     * 显示用户协议框
     *
     *********************************************/
    public static void showAgreementDialog(Context context, View.OnClickListener clickListener) {
        // Kept in static fields because showDialog takes no arguments and reads them when the
        // Runnable runs.
        mContext = context;
        mClickListener = clickListener;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it inflates and changes views.
                showDialog();
            }
        });
    }

    /**************************************
     *
     * 显示对话框
     *
     *********************************************/
    public static void showDialog() {

        // Must come first: setListener and setVisibility use the view fields that init assigns,
        // and on a first show those fields are still null.
        initGaeaLoginCenter(mContext);
        setListener(mContext, mClickListener);
        WindowManager m = ((Activity) mContext).getWindowManager();
        m.getDefaultDisplay().getWidth();
        m.getDefaultDisplay().getHeight();
        // 韩语和繁体中文需要用户手动勾选
        if (!GaeaConfig.getLanguage().equals("ko-KR") && !GaeaConfig.getLanguage().equals("zh-Hant-TW")) {
            // Example: with language "en-US" both flags become true, so the boxes appear checked
            // and the button is enabled at once; with "ko-KR" the user must tick both rows.
            isUserPolicy = true;
            isUserAgreement = true;
        }
        // Called after the flags are set so the images and button match them.
        setVisibility();

        // Skips show when the Activity is finishing, so no window is attached to an Activity that
        // is going away.
        if (!((Activity) mContext).isFinishing()) {
            userAgreementDialog.show();
        }
    }


    /**************************************
     *
     * 设置已操作
     *
     *********************************************/

    private static void setListener(final Context context, View.OnClickListener clickListener) {

        // Posts a message with what 2 and the dialog as obj to the shared handler, calls
        // destroyWebView, runs the SDK teardown, then System.exit(0) ends the process.
        im_closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = userAgreementDialog;
                DalleRio.DalleRioHandler.sendMessage(msg);
                destroyWebView();
                DalleRio.gaeaSDKonDestory(context);
                System.exit(0);
            }
        });
        // With a null listener, the freshly inflated agree button gets no click handler, so
        // enabling it does nothing.
        if (clickListener != null) {
            agreeBtn.setOnClickListener(clickListener);
        }

        rl_myagreet1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the agreement flag and redraws, so a second tap undoes the first.
                if (isUserAgreement) {
                    isUserAgreement = false;
                } else {
                    isUserAgreement = true;
                }
                setVisibility();
            }
        });
        rl_myagreet2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the privacy flag and redraws, so a second tap undoes the first.
                if (isUserPolicy) {
                    isUserPolicy = false;
                } else {
                    isUserPolicy = true;
                }
                setVisibility();
            }
        });
    }


    /**************************************
     *
     * 设置同意图片
     *
     *********************************************/

    private static void setVisibility() {
        // Both flags true gives an enabled, opaque button; if either is false the button is
        // disabled and drawn at half alpha.
        if (isUserPolicy && isUserAgreement) {
            agreeBtn.setEnabled(true);
            agreeBtn.setAlpha(1f);
        } else {
            agreeBtn.setEnabled(false);
            agreeBtn.setAlpha(0.5f);
        }

        // Swaps the checked and unchecked images for the agreement row.
        if (isUserAgreement) {
            im_detail_userunagreement1.setVisibility(View.INVISIBLE);
            im_detail_useragreement1.setVisibility(View.VISIBLE);
        } else {
            im_detail_userunagreement1.setVisibility(View.VISIBLE);
            im_detail_useragreement1.setVisibility(View.INVISIBLE);
        }

        // Swaps the checked and unchecked images for the privacy row.
        if (isUserPolicy) {
            im_detail_userunagreement2.setVisibility(View.INVISIBLE);
            im_detail_useragreement2.setVisibility(View.VISIBLE);
        } else {
            im_detail_userunagreement2.setVisibility(View.VISIBLE);
            im_detail_useragreement2.setVisibility(View.INVISIBLE);
        }
    }


    public static void destroyWebView() {
    }

    /**
     * Shared by both WebViews; it reads the static mContext for its alert, so it depends on
     * showAgreementDialog having run.
     */
    static class TYWebViewClient extends WebViewClient {

        /**
         * The private constructor limits creation to this class.
         */
        private TYWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Adds nothing to the default page-start handling.
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Adds nothing to the default page-finish handling.
            super.onPageFinished(view, url);
        }


        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load, so the page with the
            // certificate error stays unloaded.
            super.onReceivedSslError(webView, handler, error);
            // Builds the alert on the stored Activity context, not on the WebView's context.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(DalleRioRhelperUtil.getStringResIDByName(mContext, "sslerror_text"));
            builder.setPositiveButton(DalleRioStringUtil.resIdtoString(mContext, "dialog_button_ok"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK only closes the alert; the load is not retried or resumed.
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            // This alert is separate from the agreement dialog and appears over it.
            dialog.show();
        }

    }
}
