/*
 * Builds and shows the forgot-password screen as a single shared static dialog.
 * dalleRioMissPwdDialog stores its arguments in static fields, calls initGaeaLoginCenter to build
 * or reuse the dialog and bind its views, then attaches the back and submit handlers and shows it.
 * The handlers read those statics, so each call replaces what earlier calls set. Submitting passes
 * the trimmed user name and the stored listener to DalleRioAccountManager.gaeaMissPwd.
 */
package com.weldeza.authorization;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.view.MainDialog;
import com.weldeza.DalleRioAccountManager;
import com.weldeza.login_new.GaeaLoginCenterTwice;
import com.weldeza.GaeaLoginOrRegist;

public class DalleRioMissPwdDialog {
    private static final String TAG = "DalleRioMissPwdDialog";
    /**
     * Kept between calls and reused unless initGaeaLoginCenter decides it must be rebuilt for a
     * new context.
     */
    public static MainDialog dialogMissPsw;
    static EditText userName;
    static Button btn_commit;
    static ImageView btn_back;
    static MaterialDialog exitDialog;
    static Context mContext;
    static boolean mIsRegist;
    public static DalleRio.IGaeaLoginCenterListener igaeaLoginCenterListener;
    static String username;
    static TextView tv_connection_text;

    public static void dalleRioMissPwdDialog(final Context context, DalleRio.IGaeaLoginCenterListener gaealoginCenterListener,
                                             String usernameString, boolean isRegist) {
        igaeaLoginCenterListener = gaealoginCenterListener;
        mContext = context;
        username = usernameString;
        mIsRegist = isRegist;
        // Must run before the lines below, because it assigns userName, btn_back and btn_commit,
        // which they use.
        initGaeaLoginCenter(mContext);
        userName.setFocusable(true);
        userName.setFocusableInTouchMode(true);
        userName.requestFocus();//这时焦点在EditText上
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMissPsw.dismiss();

                // Returns to the login dialog that fits the mode this screen was opened in: the
                // register-or-login dialog when isRegist was true, the second login dialog
                // otherwise.
                if (mIsRegist && GaeaLoginOrRegist.dialogLoginCenter != null) {
                    GaeaLoginOrRegist.dialogLoginCenter.show();
                } else if (!mIsRegist && GaeaLoginCenterTwice.dialog != null) {
                    GaeaLoginCenterTwice.dialog.show();
                } else {
                    // Falls back to building a new login screen when the matching dialog is null,
                    // passing GaeaLoginOrRegist's own isRegist flag, not mIsRegist.
                    GaeaLoginOrRegist.gaeaLoginOrRegist(mContext, igaeaLoginCenterListener, GaeaLoginOrRegist.isRegist);
                }
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at tap time and trims it, so "  bob " is sent as "bob"; this
                // local hides the static username.
                String username = userName.getText().toString().trim();
                DalleRioAccountManager.gaeaMissPwd(context, username,igaeaLoginCenterListener);
            }
        });
        dialogMissPsw.show();
    }
    public static Cursor c = null;

    private static void initGaeaLoginCenter(final Context context) {
        DalleRio.verify_Language();
        // A new dialog is made when none exists or when DalleRioUtil.isDialogOf reports it is not
        // tied to this context.
        if (dialogMissPsw == null || !DalleRioUtil.isDialogOf(dialogMissPsw, context)) {
            dialogMissPsw = new MainDialog(context,
                    context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
        }
        // Not cancelable, so the back key does not dismiss it; the key listener below handles
        // back.
        dialogMissPsw.setCancelable(false);
        dialogMissPsw.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The prompt appears on the key-down event and not on key-up, so one press
                    // raises one prompt; confirming ends the whole process with System.exit(0).
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        DalleRioUtil.getInstance().showTipsDialog(context,
                                DalleRioStringUtil.resIdtoString(context, "dialog_message_1"), new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        System.exit(0);
                                    }
                                });
                    }
                }
                return false;
            }
        });
        // The layout is inflated again on every call, so all view lookups must come after this
        // line.
        dialogMissPsw
                .setContentView(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_forgot_psw"));

        btn_commit = (Button) dialogMissPsw.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "btn_fgpsw_commit"));
        btn_back = (ImageView) dialogMissPsw.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "im_fg_fh"));
        tv_connection_text= (TextView) dialogMissPsw.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_fgpsw_lxkf"));
        tv_connection_text.setText(Html.fromHtml(DalleRioStringUtil.resIdtoString(mContext, "eamil_verify_tip")+ "<font color='#a5d1f9'>（" + GaeaConfig.getCs_email() + "）</font>"));
        userName = (EditText) dialogMissPsw.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "et_username"));
        // The passed user name is filled in only when it is non-empty; otherwise the field keeps
        // whatever the freshly inflated layout gives it.
        if (!DalleRioStringUtil.isEmpty(username)) {
            userName.setText(username);
        }

    }

}
