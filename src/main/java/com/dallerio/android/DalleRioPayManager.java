/*
 * Sends the platform's payment requests: creating an order, verifying a Google Play purchase,
 * creating and verifying a MyCard order, and fetching a product's price, currency and name. Each
 * static method collects its parameters in a TreeMap, posts them asynchronously to its own GameURL
 * address and returns at once, and the result arrives later in an IRequestListener. In every
 * onComplete a code of 0 leads to the caller's onSuccess with the server message and, for three of
 * the calls, values read from the response's data object; any other code leads to onFail with
 * getMessageCN(), and an IOException leads to onFail with a fixed error text. The order-creating
 * call also writes the new order number into the shared GaeaPayConstant.gaeaOrderID. The two
 * MyCard calls pair up through the orderNo and authCode keys that the first reads and the second
 * posts.
 */
package com.dallerio.android;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.constant.GameURL;
import com.dallerio.android.model.GaeaOrderInfo;
import com.dallerio.android.model.GaeaPayInfo;
import com.dallerio.android.model.GaeaResponse;
import com.dallerio.android.model.GaeaUser;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;
import com.dallerio.android.utils.DalleRioStringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for creating payment orders and checking payment results on the platform.
 * Every request is posted with the parameters passed through DalleRioNetUtils.signParam. All calls
 * except gaeaGooglePayment open the progress dialog and close it again on each completion path.
 */
public class DalleRioPayManager {
    protected static final String TAG = "DalleRioPayManager";
    /**
     * The last gaeaGooglePayment caller's listener. Each request's callbacks use the listener of
     * their own call, as recoveries verify several purchases at once.
     */
    static GaeaGooglePaymentListioner mGaeaGooglePaymentListioner;
    /**
     * The last gaeaCreateOrderRequest caller's listener. Each request's callbacks use the listener
     * of their own call.
     */
    static GaeaCreateOrderListioner mGaeaCreateOrderListioner;

    public static final String INTERFACE_BIND = "bind";
    public static final String INTERFACE_LOGIN = "login";
    public static final String INTERFACE_FASEREGIST = "faseRegist";
    public static final String INTERFACE_REGIST = "regist";


    /**
     * Receives the outcome of gaeaCreateOrderRequest: on success the server message and the
     * platform order number from data.orderNo, on failure a server message, an exception message
     * or the fixed network-error text.
     */
    public interface GaeaCreateOrderListioner {
        void onSuccess(String returninfo, String orderno);
        void onFail(String returninfo);
    }

    /**
     * Receives the outcome of gaeaGooglePayment; onSuccess gets only the response's
     * getMessageCN(), because that call reads nothing from the data object.
     */
    public interface GaeaGooglePaymentListioner {
        void onSuccess(String returninfo);
        void onFail(String returninfo);
    }

    /**
     * Receives the outcome of gaeaCreateMyCardOrderRequest; onSuccess carries the orderNo and
     * authCode strings from the response data, the same values gaeaMyCardPayment posts under those
     * keys.
     */
    public interface GaeaCreateMyCardOrderListioner {
        void onSuccess(String returninfo, String orderno, String authcode);
        void onFail(String returninfo);
    }

    /**
     * Receives the outcome of gaeaMyCardPayment; both callbacks get only a message string.
     */
    public interface GaeaMyCardPaymentListioner {
        void onSuccess(String returninfo);
        void onFail(String returninfo);
    }

    /**
     * Receives the outcome of gaeaGetGoodInfo; price, currency and name are handed over as the
     * strings found in the response data, with no further parsing.
     */
    public interface GaeaGetGoodInfoListioner {
        void onSuccess(String returninfo,String price,String currency,String name);
        void onFail(String returninfo);

    }

    /**
     * 游戏方服务器生成订单接口，gaea平台需要根据该订单号完成谷歌订单号验单！！！
     */
    public static void gaeaCreateOrderRequest(final Context context, GaeaPayInfo gaeaPayInfo,@Nullable GaeaCreateOrderListioner gaeaCreateOrderListioner) {
        // Kept in the static field for other code, but the callbacks below read the copy captured
        // in the anonymous listener, so a second call made before this one answers cannot redirect
        // this result.
        mGaeaCreateOrderListioner = gaeaCreateOrderListioner;
        // Shown before the request goes out; every exit of onComplete and onIOException dismisses
        // it, the exception branch through its own early return.
        DalleRioUtil.showProgressDialog(DalleRioStringUtil.resIdtoString(context, "loading"));

        // TreeMap orders keys alphabetically, so the map reads gameId, gameOrder, goodId,
        // loginToken, payExt, roleId, serverId whatever the insertion order.
        Map<String, String> params = new TreeMap<String, String>();
        // Uses whatever login token the GaeaUser singleton holds at the moment of the call.
        params.put("loginToken", GaeaUser.getInstance().loginToken);
        params.put("gameId", GaeaConfig.getGameID());//游戏ID
        params.put("goodId", gaeaPayInfo.getProductCode());//商品ID
        params.put("serverId", gaeaPayInfo.getServerId());//区服ID
        params.put("roleId", gaeaPayInfo.getRoleId());//游戏内角色ID
        params.put("gameOrder", gaeaPayInfo.getGameOrder());//游戏方自己的订单
        params.put("payExt", gaeaPayInfo.getPay_ext());//透传字段
        Log.e(TAG,gaeaPayInfo.getProductCode());

        // The method returns right after this call; the outcome is delivered to onComplete for a
        // server response or onIOException for a network failure.
        DalleRioNetUtils.asyncRequest(GameURL.getCreateOrderURL(), DalleRioNetUtils.signParam(params), "POST",
                new DalleRioNetUtils.IRequestListener() {
                    // this call's listener, over the static one a later call replaces
                    final GaeaCreateOrderListioner mGaeaCreateOrderListioner = gaeaCreateOrderListioner;
                    @Override
                    public void onComplete(GaeaResponse jsonObject) {
                        Message msg = new Message();
                        msg.what = 5;

                        HashMap<String,Object> ToastMap = new HashMap<String,Object>();
                        ToastMap.put("context", context);

                        //code
                        int codeStr = jsonObject.getCode();
                        DalleRioLogUtil.i(TAG, "codeStr=" + codeStr);
                        //message
                        String messageStr = jsonObject.getMessageCN();
                        Log.e(TAG,jsonObject.getResponseString());
                        Log.e(TAG,jsonObject.getMessageCN());
                        // Code 0 is the only success value; any other code, positive or negative,
                        // goes to onFail with the server's message.
                        if (codeStr == 0) {
                            try {
                                // A data value that is not a JSONObject, or one without orderNo,
                                // throws here and is caught below as a plain Exception, so the
                                // caller gets onFail with the exception message instead of
                                // onSuccess.
                                JSONObject json = (JSONObject) jsonObject.getData();
                                // Stored globally before the listener runs, so code that reads
                                // GaeaPayConstant.gaeaOrderID during onSuccess already sees the
                                // new order number.
                                GaeaPayConstant.gaeaOrderID = json.getString("orderNo");
                                // An exception thrown inside the caller's own onSuccess is caught
                                // below as well and turns into an onFail call after the success
                                // callback.
                                if (mGaeaCreateOrderListioner != null) mGaeaCreateOrderListioner.onSuccess(messageStr, json.getString("orderNo"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                DalleRioLogUtil.i(TAG, e.getMessage());
                                if (mGaeaCreateOrderListioner != null) mGaeaCreateOrderListioner.onFail(e.getMessage());
                                // Dismissed here and then returned from, so the shared dismiss at
                                // the end of onComplete is not reached a second time.
                                DalleRioUtil.dismissProgressDialog();
                                return;
                            }
                        } else {
                            DalleRioLogUtil.i(TAG, messageStr);
                            if (mGaeaCreateOrderListioner != null) mGaeaCreateOrderListioner.onFail(messageStr);
                        }
                        DalleRioUtil.dismissProgressDialog();

                    }



                    @Override
                    public void onIOException(IOException e) {

                        // The IOException itself is dropped; the caller only receives this fixed
                        // message.
                        if (mGaeaCreateOrderListioner != null) mGaeaCreateOrderListioner.onFail("发生未知错误！");
                        DalleRioUtil.dismissProgressDialog();

                    }



                });
    }

    /**
     * 验证谷歌支付结果 请求Gaea平台，验单接口
     */
    public static void gaeaGooglePayment(final Context context, GaeaOrderInfo orderInfo,@Nullable GaeaGooglePaymentListioner gaeaGooglePaymentListioner) {
        // Recorded statically like the create-order listener; the callbacks use the captured copy,
        // so verifications that overlap each report to their own caller.
        mGaeaGooglePaymentListioner = gaeaGooglePaymentListioner;

        // Sorted by key, the parameters read amount, currency, googleOrderId, orderNo,
        // responseData.
        Map<String, String> params = new TreeMap<String, String>();
        // The purchase fields are logged before sending, including the full original Google
        // purchase JSON.
        DalleRioLogUtil.i(TAG, "googleOrderId " + orderInfo.getOrderId());
        DalleRioLogUtil.i(TAG, "googleOriginalJson " + orderInfo.getGoogleOriginalJson());
        DalleRioLogUtil.i(TAG, "orderNo " + orderInfo.getGaeaOrderId());
        DalleRioLogUtil.i(TAG, "amount " + orderInfo.getAmount());
        DalleRioLogUtil.i(TAG, "currency " + orderInfo.getCurrency());

        params.put("googleOrderId", orderInfo.getOrderId());//google订单号
        // The platform's own order number, sent beside the Google order id and the raw purchase
        // JSON in one request.
        params.put("orderNo", orderInfo.getGaeaOrderId());//gaea平台订单号
        params.put("responseData", orderInfo.getGoogleOriginalJson());//返回json字符串
        params.put("amount", orderInfo.getAmount());//金额
        params.put("currency", orderInfo.getCurrency());//货币代码

        // Unlike the other calls, this one neither shows nor dismisses the progress dialog.
        DalleRioNetUtils.asyncRequest(GameURL.getGooglePaymentURL(), DalleRioNetUtils.signParam(params), "POST",
                new DalleRioNetUtils.IRequestListener() {
                    // this call's listener, over the static one a later call replaces
                    final GaeaGooglePaymentListioner mGaeaGooglePaymentListioner = gaeaGooglePaymentListioner;
                    @Override
                    public void onComplete(GaeaResponse jsonObject) {
                        //code
                        int codeStr = jsonObject.getCode();
                        DalleRioLogUtil.i(TAG, "gaeaGooglePayment codeStr=" + codeStr);
                        //message
                        String messageStr = jsonObject.getMessageCN();
                        Log.e(TAG,"gaeaGooglePayment "+jsonObject.getResponseString());
                        Log.e(TAG,"gaeaGooglePayment "+jsonObject.getMessageCN());
                        if (codeStr == 0) {
                            try {
                                // onSuccess gets the response message; no data field is read on
                                // this path.
                                if (mGaeaGooglePaymentListioner != null) mGaeaGooglePaymentListioner.onSuccess(jsonObject.getMessageCN());
                            } catch (Exception e) {
                                // a failing onFail callback is reported once more
                                try {
                                    // The listener is non-null here, because only its own
                                    // onSuccess call inside the try can throw.
                                    e.printStackTrace();
                                    mGaeaGooglePaymentListioner.onFail(e.getMessage());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // If that onFail throws too, onFail is called one final time
                                    // with the second exception's message; a third failure
                                    // propagates out of onComplete.
                                    mGaeaGooglePaymentListioner.onFail(ex.getMessage());
                                }
                            }
                        } else {
                            try {
                                if (mGaeaGooglePaymentListioner != null) mGaeaGooglePaymentListioner.onFail(jsonObject.getMessageCN());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Reached only when the caller's onFail threw, so the listener is
                                // known to be non-null and is called again with that exception's
                                // message.
                                mGaeaGooglePaymentListioner.onFail(e.getMessage());
                            }
                        }
                    }



                    @Override
                    public void onIOException(IOException e) {
                        // Same fixed text as the other network-failure paths; the exception detail
                        // is not passed on.
                        if (mGaeaGooglePaymentListioner != null) mGaeaGooglePaymentListioner.onFail("发生未知错误！");
                    }



                });
    }

    /**
     * mycard 创建订单接口
     */
    public static void gaeaCreateMyCardOrderRequest(final Context context, GaeaPayInfo gaeaPayInfo, GaeaCreateMyCardOrderListioner gaeaCreateMyCardOrderListioner) {
        // No listener is stored statically and none is null-checked, so a listener must be passed;
        // every callback path below calls it directly.
        DalleRioUtil.showProgressDialog(DalleRioStringUtil.resIdtoString(context, "loading"));

        // The same seven keys and sources as gaeaCreateOrderRequest; only the URL and the parsing
        // of the response differ.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("loginToken", GaeaUser.getInstance().loginToken);
        params.put("gameId", GaeaConfig.getGameID());//游戏ID
        params.put("goodId", gaeaPayInfo.getProductCode());//商品ID
        params.put("serverId", gaeaPayInfo.getServerId());//区服ID
        params.put("roleId", gaeaPayInfo.getRoleId());//游戏内角色ID
        params.put("gameOrder", gaeaPayInfo.getGameOrder());//游戏方自己的订单
        params.put("payExt", gaeaPayInfo.getPay_ext());//透传字段
        Log.e(TAG,gaeaPayInfo.getProductCode());

        DalleRioNetUtils.asyncRequest(GameURL.getMyCardCreateOrderURL(), DalleRioNetUtils.signParam(params), "POST",
                new DalleRioNetUtils.IRequestListener() {
                    @Override
                    public void onComplete(GaeaResponse jsonObject) {
                        //code
                        int codeStr = jsonObject.getCode();
                        DalleRioLogUtil.i(TAG, "codeStr=" + codeStr);
                        //message
                        String messageStr = jsonObject.getMessageCN();
                        Log.e(TAG,jsonObject.getResponseString());
                        Log.e(TAG,jsonObject.getMessageCN());
                        if (codeStr == 0) {
                            try {
                                JSONObject json = (JSONObject) jsonObject.getData();
                                // Both orderNo and authCode must be present; if either is missing
                                // the JSONException is caught and the caller gets onFail rather
                                // than a partial success. Unlike the Google flow, the order number
                                // is not written to GaeaPayConstant.
                                gaeaCreateMyCardOrderListioner.onSuccess(messageStr, json.getString("orderNo"), json.getString("authCode"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                DalleRioLogUtil.i(TAG, e.getMessage());
                                gaeaCreateMyCardOrderListioner.onFail(e.getMessage());
                                // Dismissed before returning, so the dismiss at the end of
                                // onComplete runs only on the other paths.
                                DalleRioUtil.dismissProgressDialog();
                                return;
                            }
                        } else {
                            DalleRioLogUtil.i(TAG, messageStr);
                            gaeaCreateMyCardOrderListioner.onFail(messageStr);
                        }
                        DalleRioUtil.dismissProgressDialog();


                    }


                    @Override
                    public void onIOException(IOException e) {
                        // Network failures reach the listener with a fixed message and close the
                        // dialog.
                        gaeaCreateMyCardOrderListioner.onFail("发生未知错误！");
                        DalleRioUtil.dismissProgressDialog();
                    }


                });
    }

    /**
     * mycard 验证接口
     */
    public static void gaeaMyCardPayment(final Context context, String gaeaOrderNo, String authCode, String receipt, final GaeaMyCardPaymentListioner gaeaMyCardPaymentListioner) {
        DalleRioUtil.showProgressDialog(DalleRioStringUtil.resIdtoString(context, "loading"));

        // In sorted order the parameters read authCode, orderNo, receipt.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("orderNo", gaeaOrderNo);//gaea平台订单号
        params.put("authCode", authCode);//mycard返回的标识
        params.put("receipt", receipt);//mycard返回的收据码

        DalleRioNetUtils.asyncRequest(GameURL.getMyCardPaymentURL(), DalleRioNetUtils.signParam(params), "POST",
                new DalleRioNetUtils.IRequestListener() {
                    @Override
                    public void onComplete(GaeaResponse jsonObject) {

                        //code
                        int codeStr = jsonObject.getCode();
                        DalleRioLogUtil.i(TAG, "codeStr=" + codeStr);
                        //message
                        String messageStr = jsonObject.getMessageCN();
                        Log.e(TAG,jsonObject.getResponseString());
                        Log.e(TAG,jsonObject.getMessageCN());
                        // Success is decided by the code alone; the response data is never read.
                        if (codeStr == 0) {
                            gaeaMyCardPaymentListioner.onSuccess(messageStr);
                        } else {
                            DalleRioLogUtil.i(TAG, messageStr);
                            gaeaMyCardPaymentListioner.onFail(messageStr);
                        }
                        // Runs after either branch, so the dialog closes once per response.
                        DalleRioUtil.dismissProgressDialog();


                    }


                    @Override
                    public void onIOException(IOException e) {
                        // The exception detail is dropped in favour of the fixed message.
                        gaeaMyCardPaymentListioner.onFail("发生未知错误！");
                        DalleRioUtil.dismissProgressDialog();
                    }


                });
    }

    /**
     * 获取商品信息
     */
    public static void gaeaGetGoodInfo(final Context context,String gameid,String goodid, GaeaGetGoodInfoListioner gaeaGetGoodInfoListioner) {
        DalleRioUtil.showProgressDialog(DalleRioStringUtil.resIdtoString(context, "loading"));

        // Game and product ids come from the arguments rather than GaeaConfig, and no login token
        // is sent.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("gameId", gameid);//游戏ID
        params.put("goodId", goodid);//商品ID

        DalleRioNetUtils.asyncRequest(GameURL.geGoodInfoURL(), DalleRioNetUtils.signParam(params), "POST",
                new DalleRioNetUtils.IRequestListener() {
                    @Override
                    public void onComplete(GaeaResponse jsonObject) {

                        //code
                        int codeStr = jsonObject.getCode();
                        DalleRioLogUtil.i(TAG, "codeStr=" + codeStr);
                        //message
                        String messageStr = jsonObject.getMessageCN();
                        Log.e(TAG,jsonObject.getResponseString());
                        Log.e(TAG,jsonObject.getMessageCN());
                        // One try spans both branches but catches only JSONException: a missing
                        // price, currency or name gives onFail with the parse message.
                        try {

                            if (codeStr == 0) {
                                JSONObject json = (JSONObject) jsonObject.getData();
                                DalleRioLogUtil.i(TAG, "data="+json.toString());
                                // For example, data {"price":"0.99","currency":"USD","name":"Gem"}
                                // yields onSuccess(message, "0.99", "USD", "Gem").
                                gaeaGetGoodInfoListioner.onSuccess(jsonObject.getMessageCN(),json.getString("price"),json.getString("currency"),json.getString("name"));
                            } else {
                                gaeaGetGoodInfoListioner.onFail(jsonObject.getMessageCN());
                                DalleRioLogUtil.i(TAG, messageStr);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            gaeaGetGoodInfoListioner.onFail(e.getMessage());
                        }

                        // Placed after the try, so it also runs after a JSONException has been
                        // reported.
                        DalleRioUtil.dismissProgressDialog();


                    }


                    @Override
                    public void onIOException(IOException e) {
                        // Fixed message on network failure, followed by closing the dialog.
                        gaeaGetGoodInfoListioner.onFail("发生未知错误！");
                        DalleRioUtil.dismissProgressDialog();
                    }


                });
    }
}
