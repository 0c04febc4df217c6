/*
 * Runs one Google Play in-app purchase through an IabHelper kept in static fields. It resolves the
 * billing public key, starts the helper's setup and queries inventory for the requested product.
 * It then either consumes a purchase left over from an earlier run, or creates a server order and
 * launches the purchase UI. Each step is a callback nested in the one before, so the entry call
 * returns at once and the rest runs as each result arrives. The static fields productId, pay_ext,
 * gaeaOrderInfo and mHelper carry state from the entry call into those callbacks, and every entry
 * call overwrites them.
 */
package com.dallerio.android.activitygooglepurchase;

import android.app.Activity;
import android.content.Context;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioPayManager;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.adstrack.DalleRioUnionConfig;
import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.googleinapp.util.IabHelper;
import com.dallerio.android.googleinapp.util.IabResult;
import com.dallerio.android.googleinapp.util.Inventory;
import com.dallerio.android.googleinapp.util.Purchase;
import com.dallerio.android.model.GaeaOrderInfo;
import com.dallerio.android.model.GaeaPayInfo;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioToastUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * The class extends Activity, but the purchase logic here is static and drives a caller-supplied
 * context instead. That context is cast to Activity to finish it and to launch the purchase flow,
 * so callers must pass an Activity or the cast throws.
 */
@SuppressWarnings("deprecation")
public class DalleRioGoogleInAppPurchaseV3 extends Activity {
    /**
     * Replaced with a new helper on every purchase call. The callbacks read it through this field,
     * not through a captured local, so they always see the helper stored by the most recent call.
     */
    public static IabHelper mHelper;
    private static final String TAG = "GaeaGameGoogleInAppPurchaseV3";
    /**
     * Product code of the purchase in progress. It is used for the inventory lookup, the
     * lost-order record and the purchase launch.
     */
    static String productId;
    /**
     * Filled in by the inventory callback with price data, then completed from the Google purchase
     * before it is handed to the consume step.
     */
    static GaeaOrderInfo gaeaOrderInfo;
    /**
     * Starts as the caller's pay_ext, but is replaced with the server order number before launch.
     * The purchase's developer payload is checked against this value.
     */
    static String pay_ext;

    /**
     * 新的Google In App Purchase 支付方式
     *
     * @param context         context
     * @param gaeaPayInfo     支付订单信息
     * @param googleplayv3Listener 接口返回
     */
    public static void googleInAppPurchasev3(final Context context, final GaeaPayInfo gaeaPayInfo, final DalleRio.IGaeaPayListener googleplayv3Listener) {
        // The catches below cover only code that runs before this method returns. Exceptions
        // thrown inside the listeners when they run later are not caught here.
        try {
            pay_ext = gaeaPayInfo.getPay_ext();
            productId = gaeaPayInfo.getProductCode();
            DalleRioLogUtil.i(TAG, ">>>>>>>>>>>>>>>");
            DalleRioLogUtil.i(TAG, "开始调用googleInAppPurchasev3()方法");
            DalleRioLogUtil.i(TAG, "Creating IAB helper." + productId);
            // 这里需要与游戏GooglePlay平台上的RSA的Base64密钥一致
            if (GaeaPayConstant.google_play_key == null) {
                // The key is loaded from the local database only when no key is set yet and
                // isHaveColumn returns false. The value comes from the "number1" entry of the
                // segment/googleplay_channel config row.
                if (!DalleRio.db.isHaveColumn(DalleRioUnionConfig.segment, DalleRioUnionConfig.googleplay_channel)) {
                    DalleRioLogUtil.i(TAG, "sqlite中有googleplay对应的数据");
                    HashMap map = DalleRio.db.select_defaultunionConfig_allvalue(DalleRioUnionConfig.segment, DalleRioUnionConfig.googleplay_channel);
                    GaeaPayConstant.google_play_key = map.get("number1").toString();
                    DalleRioLogUtil.i(TAG, "从数据库取googleplay数据：" + map.get("number1").toString());
                }
            } else {
                DalleRioLogUtil.i(TAG, "从网络取googleplay对应的数据");
                DalleRioLogUtil.i(TAG, "从网络取googleplay对应的数据：" + GaeaPayConstant.google_play_key);
            }
            // If neither branch above set the key, the helper is built with a null key.
            mHelper = new IabHelper(context, GaeaPayConstant.google_play_key);
            DalleRioLogUtil.i(TAG, "google_play_key:" + GaeaPayConstant.google_play_key);
            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(DalleRio.isShowLog);
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            DalleRioLogUtil.i(TAG, "Starting setup.");
            // Setup result decides the whole flow. On failure the caller's listener is told and
            // the activity is finished; on success the inventory query starts.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    DalleRioLogUtil.i(TAG, "Setup finished." + productId);

                    // A setup failure is the one early exit that both notifies
                    // googleplayv3Listener and finishes the activity before any order exists.
                    if (!result.isSuccess()) {
                        googleplayv3Listener.onComplete(false, "支付初始化失败");
                        ((Activity) context).finish();
                        // Oh noes, there was a problem.
                        DalleRioLogUtil.e(TAG, "Problem setting up in-app billing:" + result);
                        // The progress dialog is dismissed on every exit path that ends the flow
                        // before the purchase UI appears, so none is left showing.
                        DalleRioUtil.dismissProgressDialog();
                        return;
                    }
                    // mHelper is a shared static read when this callback runs. If it is null at
                    // that point, the flow stops with only the dialog dismissed: no listener is
                    // called and the activity stays open.
                    if (mHelper == null) {
                        DalleRioUtil.dismissProgressDialog();
                        DalleRioLogUtil.e(TAG, "pay fail, mHelper is null");
                        return;
                    }
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    // 进行询价操作
                    DalleRioGooglePayManager.gaeaGoogleQueryInventoryAsync(
                            mHelper,
                            productId, new DalleRioGooglePayManager.GaeaGoogleQueryInventoryListioner() {

                                @Override
                                public void onSuccess(Inventory inventory, String priceAmountMicros, String priceCurrencyCode) {
                                    // A fresh order info object is made on every successful query,
                                    // so fields from a previous purchase never carry over into
                                    // this one.
                                    gaeaOrderInfo = new GaeaOrderInfo();
                                    // The same price string is stored as both pay amount and
                                    // amount, without conversion. For example, a query returning
                                    // "990000" and "USD" leaves both amount fields at "990000" and
                                    // both currency fields at "USD".
                                    gaeaOrderInfo.setPay_amount(priceAmountMicros);
                                    gaeaOrderInfo.setPay_currency(priceCurrencyCode);
                                    gaeaOrderInfo.setAmount(priceAmountMicros);
                                    gaeaOrderInfo.setCurrency(priceCurrencyCode);
                                    DalleRioLogUtil.i(TAG, "货币类型：" + priceCurrencyCode);
                                    DalleRioLogUtil.i(TAG, "货币钱数：" + priceAmountMicros);
                                    DalleRioLogUtil.i(TAG, "Query inventory was successful--. " + "inventory.hasPurchase：" + inventory.hasPurchase(productId));

                                    // An existing purchase for this product means an earlier
                                    // purchase was never consumed. The flow then recovers that
                                    // order instead of creating a new one.
                                    if (inventory.hasPurchase(productId)) {
                                        Purchase myPurchase = inventory.getPurchase(productId);
                                        DalleRioLogUtil.i(TAG, "Query inventory was successful myPurchase=====");
                                        DalleRioLogUtil.i(TAG, " myPurchase.itemType():" + myPurchase.getItemType() + "");
                                        DalleRioLogUtil.i(TAG, " myPurchase.getOrderId():" + myPurchase.getOrderId() + "");
                                        DalleRioLogUtil.i(TAG, " myPurchase.getOriginalJson():" + myPurchase.getOriginalJson() + "");
                                        DalleRioLogUtil.i(TAG, " myPurchase.getPurchaseState():" + myPurchase.getPurchaseState() + "");
                                        DalleRioLogUtil.i(TAG, " myPurchase.getPurchaseTime():" + myPurchase.getPurchaseTime() + "");
                                        DalleRioLogUtil.i(TAG, " myPurchase.getSku():" + myPurchase.getSku() + "");
                                        DalleRioLogUtil.i(TAG, " myPurchase.getToken():" + myPurchase.getToken() + "");
                                        DalleRioLogUtil.i(TAG, " myPurchase.getSignature():" + myPurchase.getSignature() + "");
                                        DalleRioLogUtil.i(TAG, " myPurchase.getPackageName():" + myPurchase.getPackageName() + "");
                                        DalleRioLogUtil.i(TAG, " myPurchase.getDeveloperPayload():" + myPurchase.getDeveloperPayload() + "");
                                        //获取上次掉单的gaeaOrderId
                                        String gaeaOrderId = myPurchase.getDeveloperPayload();
                                        DalleRioLogUtil.e(TAG, "上次掉单的的gaeaOrderId：" + gaeaOrderId);
                                        gaeaOrderInfo.setGaeaOrderId(gaeaOrderId);
                                        gaeaOrderInfo.setProductCode(myPurchase.getSku());
                                        gaeaOrderInfo.setPay_ext(myPurchase.getDeveloperPayload());
                                        gaeaOrderInfo.setOrderId(myPurchase.getOrderId());
                                        gaeaOrderInfo.setSignature(myPurchase.getSignature());
                                        gaeaOrderInfo.setGoogleOriginalJson(myPurchase.getOriginalJson());
                                        // The recovered order is consumed with the rebuilt order
                                        // info, and the method returns without creating a new
                                        // order. Neither pay listener is called from this path.
                                        DalleRioGooglePayManager.gaeaGoogleConsumeAsync(
                                                context,
                                                mHelper, myPurchase,
                                                gaeaOrderInfo);
                                        DalleRioUtil.dismissProgressDialog();
                                        return;
                                    } else {
                                        // No pending purchase exists, so a new order is requested
                                        // from the server first. The purchase UI is launched only
                                        // after that request succeeds.
                                        DalleRioPayManager.gaeaCreateOrderRequest(
                                                context, gaeaPayInfo,
                                                new DalleRioPayManager.GaeaCreateOrderListioner() {

                                                    @Override
                                                    public void onSuccess(String msg,
                                                                          final String gaeaOrderNo) {
                                                        // The server order number is stored on the caller's
                                                        // pay info object as well as in pay_ext.
                                                        gaeaPayInfo.setGaeaOrder(gaeaOrderNo);
                                                        DalleRioUtil.dismissProgressDialog();
                                                        DalleRioLogUtil.e(TAG, "gaeaOrderNo====>" + gaeaOrderNo);

                                                        // Setting pay_ext to the order number makes it the
                                                        // developer payload sent with the purchase. The
                                                        // finish callback compares the returned payload
                                                        // against this same static field.
                                                        pay_ext = gaeaOrderNo;
                                                        /**
                                                         * 每次向游戏服务器发订单时、向sqlite中插入一条订单数据、以便掉单时取得有效的orderid和pay_ext
                                                         */
                                                        DalleRio.db.insert_lostOrder_data(gaeaOrderNo, productId, "");
                                                        // launch the purchase UI flow.
                                                        // We will be notified of completion via
                                                        // the listener passed below

                                                        DalleRioLogUtil.i(TAG, "33333" + mHelper.toString());
                                                        if (mHelper != null) {
                                                            // Called before the purchase flow is launched, after
                                                            // the inventory query has already completed on this
                                                            // helper.
                                                            mHelper.flagEndAsync();
                                                        }
                                                        SecureRandom sr = new SecureRandom();
                                                        new BigInteger(130, sr).toString(32);
                                                        DalleRioLogUtil.i(TAG, "44444" + mHelper.toString());
                                                        DalleRioLogUtil.i(TAG, "launchPurchaseFlow start : productId===>" + productId);
                                                        // 10010 is passed as the request code, and pay_ext
                                                        // (now the order number) as the developer payload.
                                                        // Results come back through the listener below,
                                                        // which runs only while mHelper is non-null.
                                                        mHelper.launchPurchaseFlow((Activity) context,
                                                                productId, 10010,
                                                                new IabHelper.OnIabPurchaseFinishedListener() {
                                                                    @Override
                                                                    public void onIabPurchaseFinished(
                                                                            IabResult result,
                                                                            Purchase purchase) {

                                                                        DalleRioLogUtil.i(TAG, "launchPurchaseFlow Purchase finished: " + result + ", purchase: " + purchase);

                                                                        if (mHelper != null) {
                                                                            // A failed purchase ends the flow: the global pay
                                                                            // listener is told, a toast shows the message and
                                                                            // the activity is finished. The lost-order row is
                                                                            // kept for every failure code other than -1005.
                                                                            if (result.isFailure()) {
                                                                                if (result.getResponse() == -1005) {
                                                                                    // Deletes by payload, which is the same order number
                                                                                    // inserted before launch.
                                                                                    DalleRio.db.delete_lostOrderbypayload_data(gaeaOrderNo);
                                                                                }
                                                                                // Purchase results go to DalleRio.gaeaPayListener,
                                                                                // not the googleplayv3Listener passed to this
                                                                                // method.
                                                                                if (DalleRio.gaeaPayListener != null) {
                                                                                    DalleRio.gaeaPayListener.onComplete(false, "" + result);
                                                                                }
                                                                                DalleRioLogUtil.i(TAG, "result.getMessage() " + result.getMessage());
                                                                                DalleRioLogUtil.i(TAG, "result.getResponse() " + result.getResponse());
                                                                                DalleRioToastUtil.ShowLongInfo(context, result.getMessage());
                                                                                ((Activity) context).finish();
                                                                                return;
                                                                            } else if (purchase != null) {
                                                                                DalleRioLogUtil.i(TAG, "DalleRio.db.insert_googlepurchase_data");
                                                                                DalleRioLogUtil.i(TAG, " Purchase.itemType():" + purchase.getItemType() + "");
                                                                                DalleRioLogUtil.i(TAG, " Purchase.getOrderId():" + purchase.getOrderId() + "");
                                                                                DalleRioLogUtil.i(TAG, " Purchase.getOriginalJson():" + purchase.getOriginalJson() + "");
                                                                                DalleRioLogUtil.i(TAG, " Purchase.getPurchaseState():" + purchase.getPurchaseState() + "");
                                                                                DalleRioLogUtil.i(TAG, " Purchase.getPurchaseTime():" + purchase.getPurchaseTime() + "");
                                                                                DalleRioLogUtil.i(TAG, " Purchase.getSku():" + purchase.getSku() + "");
                                                                                DalleRioLogUtil.i(TAG, " Purchase.getToken():" + purchase.getToken() + "");
                                                                                DalleRioLogUtil.i(TAG, " Purchase.getSignature():" + purchase.getSignature() + "");
                                                                                DalleRioLogUtil.i(TAG, " Purchase.getPackageName():" + purchase.getPackageName() + "");
                                                                                DalleRioLogUtil.i(TAG, " Purchase.getDeveloperPayload():" + purchase.getDeveloperPayload() + "");
                                                                                // The payload check relies on pay_ext still holding
                                                                                // this call's order number. If order "A1" was
                                                                                // launched and the purchase returns payload "A1", it
                                                                                // passes. Any other value, such as one set by a
                                                                                // newer call, fails the check.
                                                                                if (!purchase.getDeveloperPayload().equals(pay_ext)) {
                                                                                    DalleRioLogUtil.i(TAG, "额外参数pay_ext校验失败，疑似被刷单，请注意");
                                                                                    // On a mismatch the purchase is neither consumed nor
                                                                                    // reported as successful, and the activity is not
                                                                                    // finished here.
                                                                                    if (DalleRio.gaeaPayListener != null) {
                                                                                        DalleRio.gaeaPayListener.onComplete(false, "疑似刷单");
                                                                                    }
                                                                                } else {
                                                                                    DalleRioLogUtil.e(TAG, "Gaea的订单号gaeaOrderId ====》" + gaeaOrderNo);
                                                                                    // The order info is completed from the fresh
                                                                                    // purchase. Only these fields change; price fields
                                                                                    // set by the inventory query are kept.
                                                                                    gaeaOrderInfo.setGaeaOrderId(gaeaOrderNo);
                                                                                    gaeaOrderInfo.setProductCode(purchase.getSku());
                                                                                    gaeaOrderInfo.setSignature(purchase.getSignature());
                                                                                    gaeaOrderInfo.setGoogleOriginalJson(purchase.getOriginalJson());
                                                                                    gaeaOrderInfo.setOrderId(purchase.getOrderId());
                                                                                    gaeaOrderInfo.setPay_ext(purchase.getDeveloperPayload());
                                                                                    // The order info, now carrying the Google order id,
                                                                                    // signature and original JSON, is passed to the pay
                                                                                    // manager's consume call.
                                                                                    DalleRioGooglePayManager.gaeaGoogleConsumeAsync(
                                                                                            context,
                                                                                            mHelper, purchase,
                                                                                            gaeaOrderInfo);
                                                                                    // Called right after the consume call returns, with
                                                                                    // the same order info object, through a static
                                                                                    // listener on DalleRioGooglePlayV3Activity.
                                                                                    DalleRioGooglePlayV3Activity.appflyerPurchaseListener.gotoAfPurchase(gaeaOrderInfo);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }, pay_ext);
                                                    }

                                                    // Order creation failed, so no lost-order row exists
                                                    // and the purchase UI was never opened. Only the
                                                    // caller's listener is notified.
                                                    @Override
                                                    public void onFail(String msg) {
                                                        DalleRioLogUtil.i(TAG, "CreateOrder Fail " + msg);
                                                        DalleRioToastUtil.ShowLongInfo(context, msg);
                                                        if (googleplayv3Listener != null) {
                                                            googleplayv3Listener.onComplete(false, msg);
                                                        }
                                                        // Finishing is skipped when the activity is already
                                                        // finishing, so a duplicate finish call is avoided.
                                                        if (context != null && !((Activity) context).isFinishing()) {
                                                            ((Activity) context).finish();
                                                        }
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onFail(String message) {
                                    // An inventory query failure ends the flow before any server
                                    // order is created. The message is both shown as a toast and
                                    // passed to the caller's listener.
                                    DalleRioLogUtil.i(TAG, "Query inventory failure.  productId：" + productId + ",message：" + message);
                                    DalleRioToastUtil.ShowLongInfo(context, message);
                                    if (googleplayv3Listener != null) {
                                        googleplayv3Listener.onComplete(false, message);
                                    }
                                    if (context != null && !((Activity) context).isFinishing()) {
                                        ((Activity) context).finish();
                                    }
                                }
                            });

                }
            });
        } catch (IllegalStateException e) {
            // Both catch blocks do the same cleanup; only the log message differs between them.
            DalleRioExceptionUtil.handle(e);
            DalleRioLogUtil.e(TAG, "google支付出现异常,message：" + e.getMessage());
            DalleRioUtil.dismissProgressDialog();
            if (context != null && !((Activity) context).isFinishing()) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            DalleRioExceptionUtil.handle(e);
            DalleRioLogUtil.e(TAG, "google支付出现异常...2，message：" + e.getMessage());
            DalleRioUtil.dismissProgressDialog();
            if (context != null && !((Activity) context).isFinishing()) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * 消耗 V3
     *
     * @param context  context
     * @param purchase 购买
     */
    private static void consumeAsync(final Context context, Purchase purchase) {
        // Consumes a purchase directly on the static helper and reports only through the log and
        // by finishing the activity; no pay listener is called.
        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                // The purchase fields are logged before the mHelper check, so the log is written
                // even when the helper has been cleared.
                DalleRioLogUtil.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                DalleRioLogUtil.i(TAG, "Query inventory was successful myPurchase=====");
                DalleRioLogUtil.i(TAG, " purchase.itemType():" + purchase.getItemType() + "");
                DalleRioLogUtil.i(TAG, " purchase.getOrderId():" + purchase.getOrderId() + "");
                DalleRioLogUtil.i(TAG, " purchase.getOriginalJson():" + purchase.getOriginalJson() + "");
                DalleRioLogUtil.i(TAG, " purchase.getPurchaseState():" + purchase.getPurchaseState() + "");
                DalleRioLogUtil.i(TAG, " purchase.getPurchaseTime():" + purchase.getPurchaseTime() + "");
                DalleRioLogUtil.i(TAG, " purchase.getSku():" + purchase.getSku() + "");
                DalleRioLogUtil.i(TAG, " purchase.getToken():" + purchase.getToken() + "");
                DalleRioLogUtil.i(TAG, " purchase.getSignature():" + purchase.getSignature() + "");
                DalleRioLogUtil.i(TAG, " purchase.getPackageName():" + purchase.getPackageName() + "");
                DalleRioLogUtil.i(TAG, " purchase.getDeveloperPayload():" + purchase.getDeveloperPayload() + "");
                // A null helper by the time consumption finishes ends the callback with no further
                // action.
                if (mHelper == null) {
                    return;
                }
                // A successful consume only logs. A failed consume finishes the activity without
                // notifying any listener.
                if (result.isSuccess()) {
                    DalleRioLogUtil.i(TAG, "Consumption finished And result is Success. Purchase: " + purchase + ", result: " + result);
                } else {
                    ((Activity) context).finish();
                    DalleRioLogUtil.i(TAG, "Consumption error.");
                }

            }
        });
    }
}
