/*
 * Starts a Twitter login. It first makes sure the static consumer key, consumer secret and
 * callback in DalleRioAdstrack are set, loading them once from the union-config table while the
 * key is null. It then calls gaeaHandleTwitterHandler and requests a token with the caller's
 * listener. Both branches end in the same two calls and differ only in whether the credentials are
 * loaded first.
 */
package com.weldeza.authorization.DalleRioGaeaBtn;

import android.content.Context;

import com.dallerio.android.DalleRio;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.adstrack.DalleRioUnionConfig;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.weldeza.authorization.twitter.DalleRioGaeaTwitterHttpRequest;
import com.galdeno.DalleRioDBHelper;

import java.util.HashMap;

public class DalleRioGaeaBtnTwitter {
    private static final String TAG="DalleRioGaeaBtnTwitter";

    /**
     * Twitter登陆
     * @param context
     * @param loginListener 传入监听回调处理sdk逻辑
     */
    public static void dalleRioGaeabtntwitter(Context context, DalleRio.IGaeaLoginCenterListener loginListener) {
        if (DalleRioAdstrack.oauthConsumerKey_twitter==null){
            // When isHaveColumn returns true for the Twitter channel, the method returns here with
            // no request sent and no listener call.
            if (DalleRio.db.isHaveColumn(DalleRioUnionConfig.segment, DalleRioUnionConfig.twitter_channel)) {
                return;
            }
            DalleRioLogUtil.i(TAG, "sqlite中有twitter对应的数据");
            // Reads through DalleRioDBHelper for the given context rather than DalleRio.db; a
            // missing number1, number2 or number3 entry makes toString throw a
            // NullPointerException.
            HashMap<String, String> map = DalleRioDBHelper.getInsatnce(context).select_defaultunionConfig_allvalue(DalleRioUnionConfig.segment, DalleRioUnionConfig.twitter_channel);

            DalleRioAdstrack.oauthConsumerKey_twitter = map.get("number1").toString();
            DalleRioAdstrack.oauthConsumerSecret_twitter = map.get("number2").toString();
            DalleRioAdstrack.oauthCallback_twitter = map.get("number3").toString();

            DalleRioLogUtil.i(TAG, "从数据库取twitter数据：" + map.get("number1").toString());
            DalleRioLogUtil.i(TAG, "从数据库取twitter数据：" + map.get("number3").toString());
            DalleRio.gaeaHandleTwitterHandler(context, "", null);

            // The listener is only passed into the token request here; it is not kept in any
            // static field.
            DalleRioGaeaTwitterHttpRequest.twitterRequestForToken(context, 1,loginListener);
        }else {
            DalleRio.gaeaHandleTwitterHandler(context, "", null);

            DalleRioGaeaTwitterHttpRequest.twitterRequestForToken(context, 1,loginListener);
        }


	}

}
