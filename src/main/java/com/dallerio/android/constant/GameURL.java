/*
 * Builds the SDK server's URLs by joining a single host with fixed paths. The host is read once
 * from a string resource by initGameURLHost, which must run before any getter is used. Until then,
 * or if the resource is missing, host stays empty and each getter returns the bare path, for
 * example "/sdk/init". The host is stored without a trailing slash, so joining it with a path that
 * starts with "/" never produces a double slash.
 */
package com.dallerio.android.constant;

import android.content.Context;

import com.dallerio.android.GaeaConfig;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;

/**
 * URLs of the SDK server. The host comes from the string resource gaea_server_host,
 * every URL is that host followed by one of the paths below.
 */
public class GameURL {

	private static final String TAG = "GameURL";

	public static final String PATH_INIT = "/sdk/init";
	public static final String PATH_LOGIN = "/sdk/login";
	public static final String PATH_REGISTER = "/sdk/register";
	public static final String PATH_RESET_PASSWORD = "/sdk/resetPassword";
	public static final String PATH_SOCIAL_LOGIN = "/sdk/socialLogin";
	public static final String PATH_CREATE_ORDER = "/pay/createOrder";
	public static final String PATH_GOOGLE_PAYMENT = "/pay/googlePayment";
	public static final String PATH_MYCARD_CREATE_ORDER = "/pay/mycardCreateOrder";
	public static final String PATH_MYCARD_PAYMENT = "/pay/mycardPayment";
	public static final String PATH_GOOD_INFO = "/pay/goodInfo";
	public static final String PATH_USER_CENTER = "/web/usercenter";
	public static final String PATH_BIND_EMAIL = "/web/bindEmail";
	public static final String PATH_VERIFY_EMAIL = "/web/verifyEmail";
	public static final String PATH_ORDER_CENTER = "/web/orderCenter";
	public static final String PATH_MODIFY_PASSWORD = "/web/modifyPassword";
	public static final String PATH_CALL_CENTER = "/web/callCenter";

	/**
	 * Static and shared by the whole process; it is empty until initGameURLHost finds the
	 * resource.
	 */
	private static String host = "";

	/**
	 * Reads the server host from the string resource gaea_server_host of GaeaConfig's context.
	 * Called by DalleRio.init after GaeaConfig.setInitParameters.
	 */
	public static void initGameURLHost() {
		Context context = GaeaConfig.getContext();
		// An id of 0 is treated as resource not found: the host is left unchanged and an error is
		// logged.
		int id = DalleRioRhelperUtil.getStringResIDByName(context, "gaea_server_host");
		if (id == 0) {
			DalleRioLogUtil.e(TAG, "string gaea_server_host not found");
			return;
		}
		// trim removes surrounding spaces or newlines that a resource value may carry.
		host = context.getString(id).trim();
		// Only one trailing slash is removed. For example, "host/" becomes "host", so getLoginURL
		// gives "host/sdk/login".
		if (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		DalleRioLogUtil.i(TAG, "server host: " + host);
	}

	public static String getInitURL() {
		// Plain concatenation with no checks, so an uninitialised host yields just the path.
		return host + PATH_INIT;
	}

	public static String getLoginURL() {
		return host + PATH_LOGIN;
	}

	public static String getRegisterURL() {
		return host + PATH_REGISTER;
	}

	public static String getResetPasswordURL() {
		return host + PATH_RESET_PASSWORD;
	}

	public static String getSocialLoginURL() {
		return host + PATH_SOCIAL_LOGIN;
	}

	public static String getCreateOrderURL() {
		return host + PATH_CREATE_ORDER;
	}

	public static String getGooglePaymentURL() {
		return host + PATH_GOOGLE_PAYMENT;
	}

	public static String getMyCardCreateOrderURL() {
		return host + PATH_MYCARD_CREATE_ORDER;
	}

	public static String getMyCardPaymentURL() {
		return host + PATH_MYCARD_PAYMENT;
	}

	public static String geGoodInfoURL() {
		return host + PATH_GOOD_INFO;
	}

	public static String getUserCenterURL() {
		return host + PATH_USER_CENTER;
	}

	public static String getBindEmailURL() {
		return host + PATH_BIND_EMAIL;
	}

	public static String getVerifyEmailURL() {
		return host + PATH_VERIFY_EMAIL;
	}

	public static String getOrderCenterURL() {
		return host + PATH_ORDER_CENTER;
	}

	public static String getModifyPasswordURL() {
		return host + PATH_MODIFY_PASSWORD;
	}

	public static String getCallCenterURL() {
		return host + PATH_CALL_CENTER;
	}
}
