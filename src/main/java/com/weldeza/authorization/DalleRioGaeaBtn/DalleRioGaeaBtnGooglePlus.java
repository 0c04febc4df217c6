/*
 * Opens Google sign-in by launching GoogleAuthReciveResponseActivity with the extra "flag" set to
 * "startAuth". The caller's listener is kept in a static field so it outlives this call. Callers
 * reach googleAuthLogin through the single, lazily created instance from getInstance.
 */
package com.weldeza.authorization.DalleRioGaeaBtn;

import android.content.Intent;

import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRio;
import com.weldeza.authorization.googleplus.GoogleAuthReciveResponseActivity;

public class DalleRioGaeaBtnGooglePlus {

    private static final String TAG="DalleRioGaeaBtnGooglePlus";

    public static final int RC_SIGN_IN = 5007;

    /**
     * Overwritten on every googleAuthLogin call, so only the latest listener is held.
     */
    public static DalleRio.IGaeaLoginCenterListener mgaealoginCenterListener;

    static DalleRioGaeaBtnGooglePlus mDalleRioGaeaBtnGooglePlus = null;

    private DalleRioGaeaBtnGooglePlus() {

    }

    public static DalleRioGaeaBtnGooglePlus getInstance() {
        if (mDalleRioGaeaBtnGooglePlus == null)
            mDalleRioGaeaBtnGooglePlus = new DalleRioGaeaBtnGooglePlus();
        return mDalleRioGaeaBtnGooglePlus;
    }

    /**
     * 手动登陆逻辑
     *
     * @param loginListener
     */

    public void googleAuthLogin(DalleRio.IGaeaLoginCenterListener loginListener) {
        mgaealoginCenterListener = loginListener;
        // The intent is built with DalleRio.CONTEXT but started through GaeaConfig.getContext().
        Intent intent = new Intent(DalleRio.CONTEXT, GoogleAuthReciveResponseActivity.class);
        intent.putExtra("flag", "startAuth");
        GaeaConfig.getContext().startActivity(intent);
    }
}
