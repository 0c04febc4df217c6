/*
 * Builds and wires a user-center dialog for a logged-in user. gaeaFloatViewDialog checks the login
 * state, turns config flags and account state into a list of entries, builds or reuses the dialog
 * and its header, binds the list to a one-row grid and installs the close handlers. All state sits
 * in static fields shared across calls, so each call replaces the previous context, handler, views
 * and entries. A grid tap opens the entry's URL in an external browser or an in-app web view,
 * chosen by a config bit mask. Closing by cancel, close button or back key notifies the registered
 * cancel listener.
 */
package com.dallerio.android.floatview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.adapter.UserCenterGvAdapter;
import com.dallerio.android.constant.GameURL;
import com.dallerio.android.constant.NetConstant;
import com.dallerio.android.model.GaeaUcLogoImage;
import com.dallerio.android.model.GaeaUser;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.view.MainDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import com.dallerio.android.DalleRioUtil;

/**
 * 浮标
 *
 */
public class DalleRioGaeaFloatViewDialog_new {
    public static Cursor c = null;
    public static MainDialog dialogUc;
    public static DalleRio.IGaeaLoginCenterListener igaeaLoginCenterListener;

    private static final String TAG = "DalleRioGaeaFloatViewDialog_new";
    static UserCenterGvAdapter userCenterGvAdapter;
    static String userName;
    static ImageView im_close_btn;
    static Handler mHandler;
    static GridView gv_usercenter;
    static OnCancleClickListener onCancleClickListener;
    static Context mContext;
    static int textWidth = 0;
    static int leftMargin;
    static LinearLayout ll_uc_content;
    static TextView tv_uc_acount, tv_uc_acounttext, tv_uc_unregist_hint;
    static boolean isGaeaCount = false;
    static RelativeLayout rl_root, rl_rootwaibu;
    static MaterialDialog exitDialog;
    static int icon_width, icon_height;

    ShowRedPointListioner mShowRedPointListioner;

    /**
     * The init steps must keep this order: initData fills iconUc and initGaeaLoginCenter finds the
     * grid and close button, and initGridView and initClickListener read those fields. Nothing
     * here calls show on the dialog.
     */
    public static void gaeaFloatViewDialog(Context context, Handler handler) {
        Log.e("HDD", "DalleRioGaeaFloatViewDialog");
        // 未登录（账号类型或邮箱状态为空）时不初始化
        if (GaeaUser.getInstance().accountType != null && GaeaUser.getInstance().is_email != null) {
            mContext = context;
            mHandler = handler;
            userName = GaeaUser.getInstance().userID;
            initData(context);
            DalleRio.verify_Language();
            initGaeaLoginCenter(context);
            initGridView();
            initClickListener();
        } else {
            DalleRioLogUtil.i(TAG, "createFlowView  未登录，初始化失败");
            // The failure goes to the float-view listener as onComplete(false, ...), and none of
            // the static fields are touched.
            DalleRio.iGaeaFloatViewListener.onComplete(false, "未登录，初始化失败");
        }
    }


    private static ArrayList<GaeaUcLogoImage> iconUc;

    /**
     * Lays the entries out in a single row, one column per entry in iconUc.
     */
    private static void initGridView() {

        gv_usercenter.setNumColumns(iconUc.size());
        userCenterGvAdapter = new UserCenterGvAdapter(mContext,
                DalleRioRhelperUtil.getLayoutResIDByName(mContext, "com_dallerio_uc_gvitem"), iconUc);
        gv_usercenter.setAdapter(userCenterGvAdapter);
        userCenterGvAdapter.setItemOnClickListioner(new UserCenterGvAdapter.ItemOnClickListioner() {

            @Override
            public void onClick(int position) {
                // Entries are matched by their string resource id, so only the bind and activate
                // entries take this branch.
                if (iconUc.get(position).getLogoName() == DalleRioRhelperUtil.getStringResIDByName(mContext, "uc_logo_activeacount_text")
                        || iconUc.get(position).getLogoName() == DalleRioRhelperUtil.getStringResIDByName(mContext, "uc_logo_bind_text")) {
                    // 进入账号激活或绑定邮箱时取消红点
                    iconUc.get(0).setShowRedPoint(false);
                    userCenterGvAdapter.notifyDataSetChanged();
                    // Tells the caller's handler to drop its user-center hint, matching the red
                    // dot just cleared in the grid.
                    mHandler.sendEmptyMessage(DalleRioMyfloatView.NOHAVEUSERCENTERHINT);
                }
                DalleRio.verify_Language();
                // Each entry's position becomes a single bit: 0 gives 1, 2 gives 4 and 4 gives 16.
                // When that bit is set in getFloatBrowserOpen(), the URL opens in an external
                // browser; otherwise it opens in DalleRioFloatWebview. The bind and activate
                // entries both use position 0, so they share bit 1.
                int mPosition = 1 << iconUc.get(position).getPosition();
                DalleRioLogUtil.i(TAG, "mPosition===" + mPosition);
                DalleRioLogUtil.i(TAG, "GaeaConfig.getFloatBrowserOpen()====" + GaeaConfig.getFloatBrowserOpen());
                DalleRioLogUtil.i(TAG, "mPosition & GaeaConfig.getFloatBrowserOpen()===" + (GaeaConfig.getFloatBrowserOpen() & mPosition));
                if ((GaeaConfig.getFloatBrowserOpen() & mPosition) > 0) {
                    Uri uri = Uri.parse(iconUc.get(position).getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } else {
                    // A new web view is built for each tap, from the tapped entry.
                    DalleRioFloatWebview gaeafloatWebview = new DalleRioFloatWebview(mContext, iconUc.get(position));
                    gaeafloatWebview.show();
                }

            }
        });
    }


    /**
     * Runs only after gaeaFloatViewDialog has checked that accountType and is_email are non-null,
     * so the equals calls cannot throw. The order of the checks below sets the grid order and each
     * entry's bit position.
     */
    private static void initData(Context context) {


        // Account types 3 and 4 are treated as accounts that may need email activation or a
        // password change.
        if (GaeaUser.getInstance().accountType.equals("3") || GaeaUser.getInstance().accountType.equals("4")) {
            isGaeaCount = true;
        } else {
            isGaeaCount = false;
        }
        iconUc = new ArrayList<GaeaUcLogoImage>();
        // One TreeMap is shared by every URL below, so a key put for an earlier entry also goes to
        // later ones. With the order center enabled, for example, the password URL also carries
        // gameId.
        Map<String, String> params = new TreeMap<String, String>();
        String url = "";
        DalleRioLogUtil.i(TAG, "GaeaUser.getInstance().accountType=" + GaeaUser.getInstance().accountType);
        // Bind entry: account types 1 or 2 only. It is shown with a red dot (true) and uses
        // position 0.
        if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_BIND) > 0 && (GaeaUser.getInstance().accountType.equals("1") || GaeaUser.getInstance().accountType.equals("2"))) {
            url = DalleRioNetUtils.getUcUrlParams(GameURL.getBindEmailURL(), params);
            iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_bind_text"), DalleRioRhelperUtil.getDrawableResIDByName(
                    context, "com_dallerio_usercenter_bind_selector"), url, true, 0));
            if (DalleRioMyfloatView.handleTextViewHint != null) {
                DalleRioMyfloatView.handleTextViewHint.setVisibility(View.VISIBLE);
            }
        }
        // Activate entry: type 3 or 4 with is_email "0". It also has a red dot and position 0, and
        // it never appears together with the bind entry.
        if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_ACTIVATION) > 0 && isGaeaCount
                && GaeaUser.getInstance().is_email.equals("0")) {
            if (DalleRioMyfloatView.handleTextViewHint != null) {
                DalleRioLogUtil.i("HDD", "DalleRioMyfloatView.handleTextViewHint!=null");
                DalleRioMyfloatView.handleTextViewHint.setVisibility(View.VISIBLE);
            } else {
                DalleRioLogUtil.i("HDD", "DalleRioMyfloatView.handleTextViewHint==null");
            }
            url = DalleRioNetUtils.getUcUrlParams(GameURL.getVerifyEmailURL(), params);
            iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_activeacount_text"), DalleRioRhelperUtil
                    .getDrawableResIDByName(context, "com_dallerio_usercenter_activeacount_selector"), url, true, 0));
        }
        if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_ORDER_CENTER) > 0) {
            params.put("gameId", GaeaConfig.getGameID());
            url = DalleRioNetUtils.getUcUrlParams(GameURL.getOrderCenterURL(), params);
            iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_order_text"), DalleRioRhelperUtil.getDrawableResIDByName(
                    context, "com_dallerio_usercenter_order_selector"), url, false, 1));
        }
        // Password entry: type 3 or 4 with is_email "1", so it never appears together with the
        // activate entry. It hides the float-view hint, because nothing is left to activate.
        if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_CHANGE_PASSWORD) > 0 && isGaeaCount
                && GaeaUser.getInstance().is_email.equals("1")) {
            if (DalleRioMyfloatView.handleTextViewHint != null) {
                DalleRioMyfloatView.handleTextViewHint.setVisibility(View.INVISIBLE);
            }
            url = DalleRioNetUtils.getUcUrlParams(GameURL.getModifyPasswordURL(), params);
            iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_psw_text"), DalleRioRhelperUtil.getDrawableResIDByName(
                    context, "com_dallerio_usercenter_psw_selector"), url, false, 0));
        }
        // Call-center URL: adds gameId plus whichever server and role values are set. Null values
        // are left out of the map.
        if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_CALL_CENTER) > 0) {
            params.put("gameId", GaeaConfig.getGameID());
            // 防止空指针(serverId rolename roleid serverName)
            if (NetConstant.serverId != null) {
                params.put("serverId", NetConstant.serverId);
            }
            if (NetConstant.serverName != null) {
                params.put("serverName", NetConstant.serverName);
            }
            if (NetConstant.roleId != null) {
                params.put("roleId", NetConstant.roleId);
            }
            if (NetConstant.roleName != null) {
                params.put("roleName", NetConstant.roleName);
            }
            url = DalleRioNetUtils.getUcUrlParams(GameURL.getCallCenterURL(), params);
            iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_servise_text"), DalleRioRhelperUtil.getDrawableResIDByName(
                    context, "com_dallerio_usercenter_servise_selector"), url, false, 2));

        }
        // The forum and gift entries use URLs straight from config, without the user-center
        // parameters. They use positions 3 and 4, which are bits 8 and 16.
        if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_NAVER_CAFE) > 0) {
            iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_cafelogo_text"), DalleRioRhelperUtil.getDrawableResIDByName(
                    context, "com_dallerio_usercenter_cafelogo_selector"), GaeaConfig.getForumURL(), false, 3));
        }

        if ((GaeaConfig.getAssistiveTypeOptions() & GaeaConfig.GAEA_ASSISTIVE_TYPE_PACKAGE) > 0) {
            iconUc.add(new GaeaUcLogoImage(DalleRioRhelperUtil.getStringResIDByName(context, "uc_logo_gift_text"), DalleRioRhelperUtil.getDrawableResIDByName(
                    context, "com_dallerio_usercenter_gift_selector"), GaeaConfig.getPackageURL(), false, 4));
        }

        Log.e("HDD", "initData:" + iconUc.size() + "-----" + GaeaUser.getInstance().accountType);
    }


    private static void initGaeaLoginCenter(Context context) {
        // The dialog is created with the caller's context and reused by later calls from that same
        // context. The content view is set again on every call, so the view fields point at fresh
        // views.
        if (dialogUc == null || !DalleRioUtil.isDialogOf(dialogUc, context)) {
            // The theme is looked up by name at runtime. getIdentifier returns 0 when no style of
            // that name exists.
            dialogUc = new MainDialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
        }
        dialogUc.setContentView(DalleRioRhelperUtil.getLayoutResIDByName(context, "com_dallerio_usercenter_dialog_new"));
        tv_uc_acount = (TextView) dialogUc.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_uc_acount"));
        // Shows the email when it is non-empty, otherwise the user ID.
        if (DalleRioStringUtil.isEmpty(GaeaUser.getInstance().email)) {
            tv_uc_acount.setText(GaeaUser.getInstance().userID);
        } else {
            tv_uc_acount.setText(GaeaUser.getInstance().email);
        }
        tv_uc_unregist_hint = (TextView) dialogUc.findViewById(DalleRioRhelperUtil.getIdResIDByName(context,
                "tv_uc_unregist_hint"));
        tv_uc_acounttext = (TextView) dialogUc.findViewById(DalleRioRhelperUtil.getIdResIDByName(context, "tv_uc_acounttext"));

        // Sets the header text. Types 1 and 2 get an "account not safe" warning. Types 3 and 4
        // with is_email "0" get an activation notice. Every other account hides the hint.
        if (GaeaUser.getInstance().accountType.equals("1") || GaeaUser.getInstance().accountType.equals("2")) {
            tv_uc_unregist_hint.setVisibility(View.VISIBLE);
            tv_uc_unregist_hint.setText(DalleRioRhelperUtil.getStringResIDByName(context, "your_account_not_safety"));
            tv_uc_acounttext
                    .setText(DalleRioRhelperUtil.getStringResIDByName(context, "uc_yours_gaeaid_text"));
        } else if (isGaeaCount && GaeaUser.getInstance().is_email.equals("0")) {// 要激活的情况
            tv_uc_unregist_hint.setVisibility(View.VISIBLE);
            tv_uc_unregist_hint
                    .setText(DalleRioRhelperUtil.getStringResIDByName(context, "uc_unactiveacount_text"));
            tv_uc_acounttext
                    .setText(DalleRioRhelperUtil.getStringResIDByName(context, "uc_yours_acount_text"));
        } else {// 无需激活的情况
            tv_uc_unregist_hint.setVisibility(View.GONE);
            tv_uc_acounttext
                    .setText(DalleRioRhelperUtil.getStringResIDByName(context, "uc_yours_acount_text"));
        }

        im_close_btn = (ImageView) dialogUc.findViewById(DalleRioRhelperUtil
                .getIdResIDByName(context, "im_close_btn"));
        gv_usercenter = (GridView) dialogUc.findViewById(DalleRioRhelperUtil
                .getIdResIDByName(context, "gv_usercenter"));
    }

    /**
     * 设置弹窗的取消、关闭按钮、显示和返回键监听
     */
    static void initClickListener() {

        dialogUc.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                onCancleClickListener.onCancleClick();

            }
        });
        // The close button dismisses the dialog itself. Dismiss does not fire the cancel listener,
        // so the callback is called here directly.
        im_close_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialogUc.dismiss();
                onCancleClickListener.onCancleClick();

            }
        });

        dialogUc.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                DalleRioLogUtil.i(TAG, "setOnShowListener1111");
            }
        });
        dialogUc.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent keyEvent) {
                boolean keyResult = true;
                // Acts only on the first back press (repeat count 0), so holding the key does not
                // notify again. Every other key returns true and is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    dialogUc.dismiss();
                    onCancleClickListener.onCancleClick();

                    keyResult = false;
                }
                return keyResult;
            }
        });
    }


    /**
     * Static, so a single listener serves every dialog built by this class and a later call
     * replaces it.
     */
    public static void setOnCancleClickListener(OnCancleClickListener onCancleClickListener1) {
        onCancleClickListener = onCancleClickListener1;
    }


    /**
     * Fired when the user closes the dialog by cancel, the close button or the back key.
     */
    public interface OnCancleClickListener {
        void onCancleClick();
    }

    /**
     * Instance-level, unlike the rest of the class state, so it needs an instance of this class.
     */
    public void setShowRedPointListioner(ShowRedPointListioner mShowRedPointListioner) {
        this.mShowRedPointListioner = mShowRedPointListioner;
    }

    public interface ShowRedPointListioner {
        void onClick(int position);
    }
}
