/*
 * Starts a Facebook login by making sure the static Facebook app id, app secret and callback URL
 * in DalleRioAdstrack are filled, then opening the WebView authorization dialog that reads them.
 * While the id is still null, the values are loaded once from the union-config table and cached in
 * those static fields, so later calls skip the database.
 */
package com.weldeza.authorization.DalleRioGaeaBtn;

import android.app.Activity;
import android.content.Context;

import com.dallerio.android.DalleRio;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.adstrack.DalleRioUnionConfig;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.weldeza.authorization.facebook.DalleRioGaeaFaceBookHttpAuthorizationObject;

import java.util.HashMap;

public class DalleRioGaeaBtnFacebook {
    private static final String TAG = "DalleRioGaeaBtnFacebook";


    /**
     * 调用facebook登陆
     * @param context
     * @param loginListener
     */
    public static void DalleRioGaeabtnfacebook(Context context, DalleRio.IGaeaLoginCenterListener loginListener) {
        if (DalleRioAdstrack.AppId_fb == null) {
            if (DalleRio.db.isHaveColumn(DalleRioUnionConfig.segment, DalleRioUnionConfig.facebook_channel)) {
                // When isHaveColumn returns true for the Facebook channel, the method returns
                // here: no dialog is shown and the listener is never called.
                return;
            }
            DalleRioLogUtil.i(TAG, "sqlite中有facebook对应的数据");
            HashMap<String, String> map = DalleRio.db.select_defaultunionConfig_allvalue(DalleRioUnionConfig.segment, DalleRioUnionConfig.facebook_channel);

            // A row without a number1, number2 or number3 entry makes toString throw a
            // NullPointerException.
            DalleRioAdstrack.AppId_fb = map.get("number1").toString();
            DalleRioAdstrack.APPSecret_fb = map.get("number2").toString();
            DalleRioAdstrack.callbackurl_fb = map.get("number3").toString();

            DalleRioLogUtil.i(TAG, "从数据库取facebook数据：" + map.get("number1").toString());
            DalleRioLogUtil.i(TAG, "从数据库取facebook数据：" + map.get("number3").toString());

            // The listener is stored in DalleRio only on this first-load path, not when the
            // credentials were already cached.
            DalleRio.iGaeaLoginCenterListener= loginListener;
        }
        /*
         * 弹起Facebook登陆框，传入activity对象，登陆监听对象
         */
        DalleRioGaeaFaceBookHttpAuthorizationObject gaeaFaceBookHttpAuthorizationObject = new DalleRioGaeaFaceBookHttpAuthorizationObject((Activity) context, loginListener);
        gaeaFaceBookHttpAuthorizationObject.show();
    }

}
