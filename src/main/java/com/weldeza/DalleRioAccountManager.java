/*
 * Runs the SDK's account flows: password login, registration, password reset by email, and
 * third-party or guest ("joint") login. Each request builds a sorted parameter map, signs it and
 * posts it asynchronously. On response code 0, the data is copied into the GaeaUser singleton, the
 * guid and login token go into DalleRio's static auth fields and are packed into a JSON string,
 * and the account is saved to the local database. Numbered messages then go to DalleRio's handler
 * before the optional listener is told of success. Failures reach the same listener with false and
 * usually a long toast. Every flow shows a progress dialog first and each callback dismisses it;
 * jointLoginType is static state shared between gaeaFastRegist and its callbacks.
 */
package com.weldeza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.constant.GameURL;
import com.dallerio.android.model.GaeaResponse;
import com.dallerio.android.model.GaeaUser;
import com.dallerio.android.utils.DalleRioADUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.utils.DalleRioToastUtil;
import com.dallerio.android.utils.GaeaZKGaeaToast;
import com.dallerio.android.utils.GaeaZKToast;
import com.weldeza.dao.GaeaUserEntityRq;
import com.weldeza.login_new.WeldeZaRegist;
import com.galdeno.DalleRioSharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper with no instances; the only mutable state it owns is jointLoginType, while
 * the rest of what it changes lives in DalleRio, GaeaUser and the database.
 */
public class DalleRioAccountManager {
    protected static final String TAG = "DalleRioAccountManager";
    /**
     * These four labels are written by saveDataToSql as the last interface an account came
     * through; INTERFACE_REGIST is also the type string the listener receives after a
     * registration.
     */
    public static final String INTERFACE_REGIST = "regist";
    public static final String INTERFACE_LOGIN = "login";
    public static final String INTERFACE_BIND = "bind";
    public static final String INTERFACE_FASEREGIST = "faseRegist";
    /**
     * Assigned at the start of gaeaFastRegist and read inside its asynchronous callbacks, so a
     * callback sees whatever value is current when the response arrives, not the value at request
     * time.
     */
    static String jointLoginType;

    /**
     * Gaea 登陆接口
     *
     * @param context              上下文
     * @param user                 用户实体
     * @param mNeedDismissDialog   需要隐藏的窗口
     * @param gaealoginCenterListener 回调接口
     */
    public static void gaeaLoginRequest(final Context context, GaeaUserEntityRq user, final Dialog mNeedDismissDialog, @Nullable DalleRio.IGaeaLoginCenterListener gaealoginCenterListener) {
        // The dialog goes up before the request, and every branch of both callbacks below takes it
        // down again.
        DalleRioUtil.showProgressDialog(DalleRioStringUtil.resIdtoString(context, "login_isloging"));
        // A TreeMap keeps keys sorted, so the map handed to signParam always iterates as gameId,
        // password, username whatever order they are put in.
        Map<String, String> parameters = new TreeMap<>();
        parameters.put("username", user.getName());
        parameters.put("password", user.getPwd());
        parameters.put("gameId", GaeaConfig.getGameID());
        // The parameter is not final, so it is copied into a final local that the anonymous
        // listener can capture.
        final DalleRio.IGaeaLoginCenterListener loginListener = gaealoginCenterListener;
        // onComplete handles any server reply, whatever its code; onIOException handles only
        // transport failures and never shows a toast.
        DalleRioNetUtils.asyncRequest(GameURL.getLoginURL(), DalleRioNetUtils.signParam(parameters), "POST", new DalleRioNetUtils.IRequestListener() {
            @Override
            public void onComplete(GaeaResponse response) {

                String codeMessage = "";
                // Only code 0 counts as success; any other value takes the failure branch with the
                // server's Chinese message.
                int code = response.getCode();
                DalleRioLogUtil.i(TAG, "codeStr=" + code);
                String message = response.getMessageCN();
                try {

                    if (code == 0) {
                        // The cast and the reads below assume a JSONObject holding guid,
                        // loginToken and account_type; a wrong type or missing key jumps to the
                        // catch, which reports failure with the exception text.
                        JSONObject data = (JSONObject) response.getData();
                        // dataToUser runs before any auth field is assigned, so a response missing
                        // one of its six keys fails before DalleRio's static auth state changes.
                        dataToUser(data);
                        //为游戏保存登录信息
                        DalleRio.LOGIN_AUTH_USERID = data.getString("guid");
                        DalleRio.LOGIN_AUTH_TOKEN = data.getString("loginToken");
                        // The packed auth string looks like {"user_id":"<guid>","sign":"<token>"}
                        // and is what the listener receives on success.
                        JSONObject mjsonObject = new JSONObject();
                        mjsonObject.put("user_id", DalleRio.LOGIN_AUTH_USERID);
                        mjsonObject.put("sign", DalleRio.LOGIN_AUTH_TOKEN);
                        DalleRio.LOGIN_AUTH_DATA = mjsonObject.toString();
                        // Posted only after the three auth fields are assigned.
                        DalleRio.DalleRioHandler.sendEmptyMessage(18);
                        // Must follow the LOGIN_AUTH_USERID assignment because saveDataToSql keys
                        // its rows on that static field; the typed name fills both the nickname
                        // and account columns.
                        saveDataToSql("gaea", user.getName(), user.getName(), user.getPwd(), data.getString("account_type"), INTERFACE_LOGIN);
                        // The dialog is not dismissed here but handed to the handler as message 2
                        // with the dialog in obj; the static WeldeZaRegist reference is cleared
                        // only when such a dialog was passed.
                        if (mNeedDismissDialog != null) {
                            Message msgDialog = new Message();
                            msgDialog.what = 2;
                            msgDialog.obj = mNeedDismissDialog;
                            DalleRio.DalleRioHandler.sendMessage(msgDialog);
                            WeldeZaRegist.weldeZaRegist = null;
                        }
                        // Greets with the name the user typed; showLoginToast returns silently if
                        // the context is a finishing Activity.
                        showLoginToast(context, DalleRioStringUtil.resIdtoString(context, "welcom")+ " " + user.getName(), 0, 0);
                        // Message 7 carries the context in obj.
                        Message noticeMsg = new Message();
                        noticeMsg.obj = context;
                        noticeMsg.what = 7;
                        DalleRio.DalleRioHandler.sendMessage(noticeMsg);
                        // Records a login event through DalleRioADUtil under the "gaea" type.
                        DalleRioADUtil.GaeaAdLogin(context, "gaea");
                        //登录成功回调
                        if (loginListener != null) {
                            loginListener.onComplete("gaea", true, message, DalleRio.LOGIN_AUTH_DATA);
                        }
                    } else {
                        //登录失败回调
                        codeMessage = message;
                        if (loginListener != null) {
                            loginListener.onComplete("gaea", false, message, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    codeMessage = e.getMessage();
                    if (loginListener != null) {
                        loginListener.onComplete("gaea", false, e.getMessage(), "");
                    }

                }
                // At most one toast per response, shown only for a non-empty failure text.
                if (!TextUtils.isEmpty(codeMessage)) {
                    DalleRioToastUtil.ShowLongInfo(codeMessage);
                }
                DalleRioUtil.dismissProgressDialog();
            }

            @Override
            public void onIOException(IOException ex) {
                // Transport failures only close the dialog and inform the listener; the user sees
                // no toast.
                DalleRioUtil.dismissProgressDialog();
                if (loginListener != null) {
                    loginListener.onComplete("gaea", false, ex.getMessage(), "");
                }
            }
        });
    }

    //Gaea注册调用
    public static void gaeaRegistRequest(final Context context, GaeaUserEntityRq user, final Dialog mNeedDismissDialog, final DalleRio.IGaeaLoginCenterListener gaealoginCenterListener) {
        // Follows the login pattern with the register URL. Differences: the account is saved
        // before message 18 is posted, the greeting uses the server's loginAccount, a register ad
        // event is logged, and the listener gets INTERFACE_REGIST as its type.
        DalleRioUtil.showProgressDialog(DalleRioStringUtil.resIdtoString(context,"on_regist"));
        Map<String, String> parameters = new TreeMap<>();
        parameters.put("username", user.getName());
        parameters.put("password", user.getPwd());
        parameters.put("gameId", GaeaConfig.getGameID());
        DalleRioNetUtils.asyncRequest(GameURL.getRegisterURL(), DalleRioNetUtils.signParam(parameters), "POST", new DalleRioNetUtils.IRequestListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                String codeMessage = "";

                try {
                    // Unlike login, reading the code and message sits inside the try, so a failure
                    // there also reaches the catch.
                    int code = response.getCode();
                    DalleRioLogUtil.i(TAG, "codeStr=" + code);
                    String message = response.getMessageCN();
                    DalleRioLogUtil.i(TAG, "code=" + code + ";message=" + message);
                    if (code == 0) {
                        JSONObject data = (JSONObject) response.getData();
                        dataToUser(data);
                        //为游戏保存登录信息
                        DalleRio.LOGIN_AUTH_USERID = data.getString("guid");
                        DalleRio.LOGIN_AUTH_TOKEN = data.getString("loginToken");
                        JSONObject mjsonObject = new JSONObject();
                        // A JSONException from put is swallowed here, so LOGIN_AUTH_DATA is still
                        // assigned and the flow continues; in the login flow the same error falls
                        // to the outer catch.
                        try {
                            mjsonObject.put("user_id", DalleRio.LOGIN_AUTH_USERID);
                            mjsonObject.put("sign", DalleRio.LOGIN_AUTH_TOKEN);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DalleRio.LOGIN_AUTH_DATA = mjsonObject.toString();
                        // Stored with INTERFACE_REGIST as the last interface, so later reads can
                        // tell a registration from a password login.
                        saveDataToSql("gaea", user.getName(), user.getName(), user.getPwd(), data.getString("account_type"), INTERFACE_REGIST);
                        DalleRio.DalleRioHandler.sendEmptyMessage(18);
                        if (mNeedDismissDialog != null) {
                            Message msgDialog = new Message();
                            msgDialog.what = 2;
                            msgDialog.obj = mNeedDismissDialog;
                            DalleRio.DalleRioHandler.sendMessage(msgDialog);
                            WeldeZaRegist.weldeZaRegist = null;
                        }
                        Message noticeMsg = new Message();
                        noticeMsg.obj = context;
                        noticeMsg.what = 7;
                        DalleRio.DalleRioHandler.sendMessage(noticeMsg);
                        //注册成功回调接口
                        showLoginToast(context, DalleRioStringUtil.resIdtoString(context,"welcom") + " " + data.getString("loginAccount"), 0, 0);
                        DalleRioADUtil.GaeaAdRegist(context, "gaea");
                        if (gaealoginCenterListener != null) {
                            gaealoginCenterListener.onComplete(INTERFACE_REGIST, true, message, DalleRio.LOGIN_AUTH_DATA);
                        }
                    } else {
                        //注册失败回调接口
                        codeMessage = message;
                        if (gaealoginCenterListener != null) {
                            gaealoginCenterListener.onComplete(INTERFACE_REGIST, false, message, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    codeMessage = e.getMessage();
                    if (gaealoginCenterListener != null) {
                        // On exception the listener receives the current LOGIN_AUTH_DATA instead
                        // of an empty string, which holds whatever was last assigned, possibly
                        // from this response.
                        gaealoginCenterListener.onComplete(INTERFACE_REGIST, false, e.getMessage(), DalleRio.LOGIN_AUTH_DATA);
                    }
                }
                if (!TextUtils.isEmpty(codeMessage)) {
                    DalleRioToastUtil.ShowLongInfo(codeMessage);
                }
                DalleRioUtil.dismissProgressDialog();
            }

            @Override
            public void onIOException(IOException ex) {
                DalleRioUtil.dismissProgressDialog();
                gaealoginCenterListener.onComplete(INTERFACE_REGIST, false, ex.getMessage(), "");

            }
        });
    }

    //Gaea忘记密码接口
    public static void gaeaMissPwd(final Context context, final String email, final DalleRio.IGaeaLoginCenterListener gaealoginCenterListener) {
        // Password reset sends only the email, with no gameId, through the same signing step.
        DalleRioUtil.showProgressDialog(DalleRioStringUtil.resIdtoString(context,"on_send"));
        Map<String, String> parameters = new TreeMap<>();
        parameters.put("email", email);
        DalleRioNetUtils.asyncRequest(GameURL.getResetPasswordURL(), DalleRioNetUtils.signParam(parameters), "POST", new DalleRioNetUtils.IRequestListener() {

            @Override
            public void onComplete(GaeaResponse response) {
                Message message = new Message();
                message.what = 5;
                HashMap<String, Object> ToastMap = new HashMap<>();
                ToastMap.put("context", context);
                int code = response.getCode();
                DalleRioLogUtil.i(TAG, "codeStr=" + code);
                DalleRioLogUtil.i(TAG, "message=" + response.getMessageCN());
                // Success and failure are handled alike: the code is only logged and the server
                // message, when non-empty, is toasted; the listener is never called.
                if (!TextUtils.isEmpty(response.getMessageCN())) {
                    DalleRioToastUtil.ShowLongInfo(response.getMessageCN());
                }
                DalleRioUtil.dismissProgressDialog();
            }

            @Override
            public void onIOException(IOException ex) {
                // A transport failure only closes the dialog, giving the user no feedback.
                DalleRioUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * gaea 登陆
     * 快速注册接口
     *
     * @param context
     * @param user
     * @param mNeedDismissDialog
     * @param gaealoginCenterListener
     */
    public static void gaeaFastRegist(final Context context, final GaeaUserEntityRq user, final Dialog mNeedDismissDialog, final DalleRio.IGaeaLoginCenterListener gaealoginCenterListener) {
        DalleRioUtil.showProgressDialog(DalleRioStringUtil.resIdtoString(context,"login_isloging"));
        // Stored statically before the request because both callbacks read it for the listener
        // type and ad events.
        jointLoginType = user.getType();
        // The device id serves as udid and, for a guest without a bound ogid, also as the
        // username.
        String mob_id = DalleRioUtil.getLocalDeviceId(context);
        // If the device id matches either of these two fixed values, the request is abandoned: the
        // dialog closes, an alert is shown and the listener is never called.
        if (mob_id.equals("352005048247251") || mob_id.equals("000000000000000")) {
            DalleRioUtil.dismissProgressDialog();
            DalleRioAccountManager.accountShowAlert(context);
            return;
        }
        Map<String, String> parameters = new TreeMap<>();
        parameters.put("username", user.getName());

        // A "guest" type is sent as joint=imei; any other type string is sent unchanged.
        if (jointLoginType.equals("guest")) {
            parameters.put("joint", "imei");
        } else {
            parameters.put("joint", jointLoginType);

        }

        parameters.put("gameId", GaeaConfig.getGameID());
        parameters.put("udid", mob_id);
        // Only a guest whose ogid is not yet marked bound sends user_id as ogid. The username is
        // also swapped to the device id, and because setName changes the caller's object, account
        // at 330 later holds the device id too.
        if (user.getUser_id() != null) {
            if (jointLoginType.equals("guest")) {
                if (!DalleRioSharedPreferencesUtil.getIsBindOgid(context)) {
                    DalleRioLogUtil.i(TAG, "userId : " + (user.getUser_id()));
                    parameters.put("ogid", user.getUser_id());
                    user.setName(mob_id);
                    parameters.put("username", mob_id);
                }
            }
        }

        // Posts to the social login URL; code 0 takes the success path below, anything else the
        // else branch at 364.
        DalleRioNetUtils.asyncRequest(GameURL.getSocialLoginURL(), DalleRioNetUtils.signParam(parameters), "POST", new DalleRioNetUtils.IRequestListener() {

            @Override
            public void onComplete(GaeaResponse response) {
                int code = response.getCode();
                DalleRioLogUtil.i(TAG, "codeStr=" + code);
                if (code == 0) {
                    try {
                        JSONObject data = (JSONObject) response.getData();
                        dataToUser(data);
                        DalleRio.LOGIN_AUTH_USERID = data.getString("guid");
                        DalleRio.LOGIN_AUTH_TOKEN = data.getString("loginToken");
                        // Once set, later guest logins skip the ogid block above. It is set before
                        // the rest of the response is read, so a later exception still leaves it
                        // true.
                        DalleRioSharedPreferencesUtil.setIsBindOgid(context, true);
                        //广告
                        if (data.has("firstLogin")) {
                            int logFirst = data.getInt("firstLogin");
                            if (logFirst == 1) {
                                DalleRioADUtil.GaeaAdRegist(context, jointLoginType);
                            } else {
                                DalleRioADUtil.GaeaAdLogin(context, jointLoginType);
                            }

                        } else {
                            DalleRioADUtil.GaeaAdLogin(context, jointLoginType);
                        }


                        if (mNeedDismissDialog != null) {
                            Message msgDialog = new Message();
                            msgDialog.what = 2;
                            msgDialog.obj = mNeedDismissDialog;
                            DalleRio.DalleRioHandler.sendMessage(msgDialog);
                            WeldeZaRegist.weldeZaRegist = null;
                        }
                        JSONObject mjsonObject = new JSONObject();
                        try {
                            mjsonObject.put("user_id", DalleRio.LOGIN_AUTH_USERID);
                            mjsonObject.put("sign", DalleRio.LOGIN_AUTH_TOKEN);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DalleRio.LOGIN_AUTH_DATA = mjsonObject.toString();
                        DalleRio.DalleRioHandler.sendEmptyMessage(18);
                        String message = response.getMessageCN();
                        // account_type must parse as an integer; a non-numeric value throws
                        // NumberFormatException into the catch, after the dialog and auth fields
                        // were already handled.
                        String need_bind_str = data.getString("account_type");
                        int need_bind = Integer.parseInt(need_bind_str);
                        String personType = jointLoginType;
                        String account = user.getName();
                        // Value 4 greets by the server's email, saves that email as nickname with
                        // INTERFACE_BIND, and, as in the other branch, passes the login token in
                        // the pwd column.
                        if (need_bind == 4) {
                            showLoginToast(context, DalleRioStringUtil.resIdtoString(context,"welcom") + " " + data.getString("email"), 0, 0);
                            saveDataToSql(personType, data.getString("email"), account, DalleRio.LOGIN_AUTH_TOKEN, need_bind_str, INTERFACE_BIND);
                        } else {
                            // Builds the display name: a guest gets the localized guest label, a
                            // space and the guid, e.g. guid 1234 gives "<guest label> 1234";
                            // others get the user's nick name.
                            StringBuilder sb = new StringBuilder();
                            if ("guest".equals(jointLoginType)) {
                                sb.append(DalleRioStringUtil.resIdtoString(context,"guest") + " ").append(DalleRio.LOGIN_AUTH_USERID);
                            } else {
                                sb = sb.append(user.getNick_name());
                            }
                            if ("guest".equals(jointLoginType)) {
                                // Unlike the login greeting, no space is inserted between the
                                // welcome text and the name. Guests get the toast whose click
                                // starts account binding.
                                showLoginGUSTToast(context, DalleRioStringUtil.resIdtoString(context,"welcom") + sb, 0, 0);
                            } else {
                                showLoginToast(context, DalleRioStringUtil.resIdtoString(context,"welcom") + sb, 0, 0);
                            }
                            // The same display string is saved as the nickname, with
                            // INTERFACE_FASEREGIST as the last interface.
                            saveDataToSql(personType, sb.toString(), account, DalleRio.LOGIN_AUTH_TOKEN, need_bind_str, INTERFACE_FASEREGIST);
                        }
                        Message noticeMsg = new Message();
                        noticeMsg.obj = context;
                        noticeMsg.what = 7;
                        DalleRio.DalleRioHandler.sendMessage(noticeMsg);
                        if (gaealoginCenterListener != null) {
                            gaealoginCenterListener.onComplete(jointLoginType, true, message, DalleRio.LOGIN_AUTH_DATA);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        e.getMessage();
                        if (gaealoginCenterListener != null) {
                            gaealoginCenterListener.onComplete(jointLoginType, false, e.getMessage(), "");
                        }
                        DalleRioUtil.dismissProgressDialog();
                        return;
                    }
                } else {
                    // Failure reports the server message to the listener before toasting it, and
                    // only if non-empty.
                    String codeMessage = response.getMessageCN();
                    if (gaealoginCenterListener != null) {
                        gaealoginCenterListener.onComplete(jointLoginType, false, codeMessage, "");
                    }
                    if (!TextUtils.isEmpty(codeMessage)) {
                        DalleRioToastUtil.ShowLongInfo(codeMessage);
                    }
                }
                DalleRioUtil.dismissProgressDialog();
            }

            @Override
            public void onIOException(IOException ex) {
                DalleRioUtil.dismissProgressDialog();
                gaealoginCenterListener.onComplete(jointLoginType, false, ex.getMessage(), "");
            }
        });
    }







    /**
     * Skipped when the context is a finishing Activity. Clicks only log which of the three views
     * was tapped, and the toast is shown at top center. Every caller passes 0 for both delay and
     * text colour, so the log prints "0".
     */
    static void showLoginToast(final Context context, final String message, int showDelayedMillis, int textColor) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        GaeaZKToast makeZKToast = GaeaZKToast.makeZKToast(context, message, DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_gaea_icon"), 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == GaeaZKToast.ID_zktoast_iv_start) {
                    DalleRioLogUtil.i(TAG, "点击了zktoast_iv_start");
                }
                if (v.getId() == GaeaZKToast.ID_zktoast_iv_end) {
                    DalleRioLogUtil.i(TAG, "点击了zktoast_iv_end");
                }
                if (v.getId() == GaeaZKToast.ID_zktoast_tv_message) {
                    DalleRioLogUtil.i(TAG, "点击了zktoast_tv_message");
                }
            }
        });
        DalleRioLogUtil.i(TAG, "toast textColor=" + Integer.toHexString(textColor));
        makeZKToast.setTextColor(textColor);
        makeZKToast.setShowAnimations(android.R.style.Animation_Translucent);
        makeZKToast.showDelayed(5000, showDelayedMillis, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -1, 20);
    }

    /**
     * Same skip rule as showLoginToast, but any click on this toast calls DalleRio.gaeaBind with
     * "-1" for both ids, which lets a guest bind from the welcome message.
     */
    static void showLoginGUSTToast(final Context context, final String message, int showDelayedMillis, @ColorInt int textColor) {

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        GaeaZKGaeaToast makeZKToast = GaeaZKGaeaToast.makeZKToast(context, message, DalleRioRhelperUtil
                .getDrawableResIDByName(context, "com_zkgaeatoast_tvbind_background"), 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DalleRio.gaeaBind("-1", "-1", context);
            }
        });
        DalleRioLogUtil.i(TAG, "toast textColor=" + Integer.toHexString(textColor));
        makeZKToast.setCountdownProgress(5000);
        makeZKToast.setTextColor(textColor);
        makeZKToast.setShowAnimations(android.R.style.Animation_Translucent);
        makeZKToast.showDelayed(5200, showDelayedMillis, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -1, 20);
    }


    /*
    * 设备ID无效时的提示弹框
    * */
    static void accountShowAlert(final Context mContext) {

        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        int icon = DalleRioRhelperUtil.getDrawableResIDByName(mContext, "com_dallerio_gaea_icon");
        MaterialDialog.Builder mMaterialDialog = new MaterialDialog.Builder(mContext).
                iconRes(icon).
                limitIconToDefaultSize().
                title(mContext.getString(DalleRioRhelperUtil.getStringResIDByName(mContext, "checkRegcode_alert_title"))).
                content(mContext.getString(DalleRioRhelperUtil.getStringResIDByName(mContext, "autoregist_error"))).
                positiveText(mContext.getString(DalleRioRhelperUtil.getStringResIDByName(mContext, "checkRegcode_alert_sure"))).
                cancelable(false).
                callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }

    /*
    * 储存登录后的信息
    * */
    static void saveDataToSql(String personType, String nickName, String account, String pwd, String acountType, String account_last_interface) {

        if (DalleRio.db.isHaveGaeaColumn(DalleRio.LOGIN_AUTH_USERID)) {
            DalleRio.db.insert_gaeaaccount_pwd(personType, nickName, account,
                    pwd, DalleRio.LOGIN_AUTH_USERID, acountType,
                    account_last_interface);

        } else {
            if (!DalleRio.db.isHaveGaeaColumn(DalleRio.LOGIN_AUTH_USERID)) {
                DalleRio.db.updateGaeaData(personType, nickName, account,
                        pwd, DalleRio.LOGIN_AUTH_USERID, acountType,
                        account_last_interface);

            }

        }
        // The "Twice" store gets an insert only when select_gaeaaccountTwice returns no rows;
        // otherwise updateGaeaDataTwice is called with the same values.
        if (DalleRio.db.select_gaeaaccountTwice().getCount() == 0) {
            DalleRio.db.insert_gaeaaccount_pwdTwice(personType, nickName, account,
                    pwd, DalleRio.LOGIN_AUTH_USERID, acountType,
                    account_last_interface);
        } else {
            DalleRio.db.updateGaeaDataTwice(personType, nickName, account,
                    pwd, DalleRio.LOGIN_AUTH_USERID, acountType,
                    account_last_interface);
        }

    }

    /*
    * 保存用户信息
    * */
    static void dataToUser(JSONObject data) throws JSONException {
        if (data != null) {
            GaeaUser.getInstance().userID = data.getString("guid");
            GaeaUser.getInstance().userName = data.getString("loginAccount");
            GaeaUser.getInstance().loginToken = data.getString("loginToken");
            GaeaUser.getInstance().accountType = data.getString("account_type");
            GaeaUser.getInstance().is_email = data.getString("is_email");
            GaeaUser.getInstance().email = data.getString("email");
        }
    }
}
