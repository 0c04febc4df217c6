/*
 * Keeps a local record of purchase orders so that an order can later be submitted again.
 * insertOrder packs the order and the current login details into a Bundle and hands it to the
 * DalleRioDBHelper singleton. replacementOrder reads back the first stored row for a user, turns
 * it into a GaeaOrderInfo and passes it to DalleRio.gaeaReplacementOrder.
 */
package com.dallerio.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.dallerio.android.DalleRio;
import com.dallerio.android.model.GaeaOrderInfo;
import com.galdeno.DalleRioDBHelper;

public class GaeaPreventLostOrders {
    private static final String TAG = "GaeaPreventLostOrders";


    /**
     * 把订单数据插入到数据库表中
     */
    public static void insertOrder(Context context, String orderId, String productId, String pay_ext, String pay_load, String serverId, int CHANNEL_ID) {
        Bundle parameters;

        parameters = new Bundle();
        // uid and sign come from the static login fields on DalleRio, so they hold whatever login
        // is current when this method runs.
        parameters.putString("uid", DalleRio.LOGIN_AUTH_USERID); //用户userid
        parameters.putString("product_id", DalleRio.GAME_ID); //游戏product_id
        parameters.putString("v", "1.4.0"); //ASDK版本
        parameters.putString("sign", DalleRio.LOGIN_AUTH_TOKEN); //用来识别哪个用户的标识
        parameters.putString("pay_ext", pay_ext); //拓展字段
        parameters.putString("cid", String.valueOf(CHANNEL_ID)); //渠道cid
        parameters.putString("server_id", serverId);
        parameters.putString("orderId", orderId);
        parameters.putString("item", productId); //商品id
        parameters.putString("package_name", context.getPackageName()); //包名
        parameters.putString("pay_load", pay_load);


        DalleRioLogUtil.i(TAG, "把订单插入数据库");

        boolean TABLE_NAME_LOSTORDERS = false;
        // The result of the existence check is only logged; the insert below runs whatever it
        // returns.
        TABLE_NAME_LOSTORDERS = DalleRioDBHelper.getInsatnce(context).tableIsExist("TABLE_NAME_LOSTORDERS");

        DalleRioLogUtil.i(TAG, "TABLE_NAME_LOSTORDERS == " + TABLE_NAME_LOSTORDERS);

        DalleRioDBHelper.getInsatnce(context).insert_lostOrder_data(parameters);

    }

    /**
     * 补单接口下单需要的参数,从数据库拿参数
     *
     * @param userId
     */
    public static void replacementOrder(Context context, String userId) {

        boolean TABLE_NAME_LOSTORDERS = false;
        TABLE_NAME_LOSTORDERS = DalleRioDBHelper.getInsatnce(context).tableIsExist("TABLE_NAME_LOSTORDERS");
        DalleRioLogUtil.i(TAG, "TABLE_NAME_LOSTORDERS == " + TABLE_NAME_LOSTORDERS);

        // The query is keyed by the userId argument, and only the first row of the result is read
        // here.
        Cursor cursor = DalleRioDBHelper.getInsatnce(context).select_lostOrdersbyPayload_data(userId);
        DalleRioLogUtil.i("cursor", cursor.toString());
        // On an empty result moveToFirst returns false and isAfterLast is then true, so the else
        // branch runs and only logs.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int server_idnum = cursor.getColumnIndex("server_id");
            int pay_extnum = cursor.getColumnIndex("pay_ext");
            cursor.moveToFirst();
            String server_id = cursor.getString(server_idnum);
            String pay_ext = cursor.getString(pay_extnum);

            GaeaOrderInfo gaeaOrderInfo = new GaeaOrderInfo();
            // Column names map onto the order: item becomes the product code and signdata becomes
            // the signature.
            gaeaOrderInfo.setOrderId  (cursor.getString(cursor.getColumnIndex("orderId")));
            gaeaOrderInfo.setProductCode(cursor.getString(cursor.getColumnIndex("item")));

            gaeaOrderInfo.setPay_currency(cursor.getString(cursor.getColumnIndex("pay_currency")));
            gaeaOrderInfo.setPay_ext(pay_ext);

            gaeaOrderInfo.setSignature(cursor.getString(cursor.getColumnIndex("signdata")));

            DalleRioLogUtil.i(TAG, "补单开始...");
            DalleRioLogUtil.i("server_id", server_id);
            DalleRioLogUtil.i("pay_ext", pay_ext);
            DalleRio.gaeaReplacementOrder(context, gaeaOrderInfo);
            // The cursor is closed on both branches, here after the order has been handed on.
            cursor.close();
        } else {
            DalleRioLogUtil.i(TAG, "本地没有存档掉单信息");
            cursor.close();
        }

    }

}
