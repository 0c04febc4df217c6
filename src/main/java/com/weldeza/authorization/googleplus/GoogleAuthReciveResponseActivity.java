/*
 * Runs a Google sign-in through AppAuth in two passes of this same activity and hands the result
 * to the login center. Started with the flag extra set to startAuth, it fetches Google's discovery
 * configuration and launches the authorization request, with a PendingIntent that starts this
 * activity again as the completion target. On that second start, without the flag, it reads the
 * AuthorizationResponse or AuthorizationException from the intent, exchanges the code for tokens,
 * fetches the profile and registers the user through gaeaFastRegist. Failures are reported as
 * onComplete("google", false, message, "") to DalleRioGaeaBtnGooglePlus.mgaealoginCenterListener,
 * and most of them finish the activity held in the static field.
 */
package com.weldeza.authorization.googleplus;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.constant.DalleRioHttpConstant;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;
import com.weldeza.DalleRioAccountManager;
import com.weldeza.DalleRioGaeaLoginCenter;
import com.weldeza.authorization.DalleRioGaeaBtn.DalleRioGaeaBtnGooglePlus;
import com.weldeza.dao.GaeaUserEntityRq;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthReciveResponseActivity extends Activity {

    /**
     * The value a caller puts in the "flag" extra to start the first pass; onCreate compares the
     * flag against the same literal.
     */
    public static final String flag_Start = "startAuth";

    private static String TAG = "GoogleAuthReciveResponseActivity";

    /**
     * Created in onCreate, then disposed and nulled in onDestroy, so each pass has its own
     * instance; the token exchange runs on the one created by the redirect pass.
     */
    private AuthorizationService service;

    /**
     * Holds the most recently created instance. Every callback below but onRestart finishes
     * through this field, so it finishes the last-created instance, not necessarily the one that
     * started the call.
     */
    static Activity mGoogleAuthReciveResponseActivity;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        DalleRioLogUtil.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // An empty layout fills the screen, and a tap anywhere finishes the activity, so the user
        // can leave while the browser step or a network call is pending.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mGoogleAuthReciveResponseActivity = GoogleAuthReciveResponseActivity.this;

        if (service == null) {
            service = new AuthorizationService(this);
        }

        // On the first pass the intent carries neither a response nor an exception, so both are
        // null and only the flag decides the branch.
        AuthorizationResponse resp = AuthorizationResponse.fromIntent(getIntent());
        AuthorizationException ex = AuthorizationException.fromIntent(getIntent());
        String flag = getIntent().getStringExtra("flag");
        DalleRioLogUtil.i(TAG, "flag = " + flag);

        // Any other flag value, including no flag at all, is treated as the redirect pass.
        if ("startAuth".equals(flag)) {
            DalleRioLogUtil.i(TAG, "resp == null && ex == null");
            googleAuth();
        } else {
            DalleRioLogUtil.i(TAG, "!resp == null && ex == null");
            getGoogleAuthToken(resp, ex);
        }
    }

    private void googleAuth() {
        // Discovery is fetched asynchronously, so this method returns at once and all further work
        // happens in the callback.
        Uri issuerUri = Uri.parse("https://accounts.google.com");
        AuthorizationServiceConfiguration.fetchFromIssuer(issuerUri, new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
            @Override
            public void onFetchConfigurationCompleted(@Nullable AuthorizationServiceConfiguration serviceConfiguration, @Nullable AuthorizationException ex) {
                if (ex != null) {
                    Log.w(TAG, "Failed to retrieve configuration for ", ex);
                    DalleRioGaeaBtnGooglePlus.mgaealoginCenterListener.onComplete("google", false, "Failed to retrieve configuration", "");
                    mGoogleAuthReciveResponseActivity.finish();
                } else {
                    Log.w(TAG, "Success to retrieve configuration for ", ex);
                    Uri redirectUri = null;
                    try {
                        // Any Throwable while building the redirect URI is reported as a failure
                        // and ends the flow before a request is built.
                        redirectUri = Uri.parse(DalleRioAdstrack.URIScheme);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        DalleRioGaeaBtnGooglePlus.mgaealoginCenterListener.onComplete("google", false, "Failed to redirectUri", "");
                        mGoogleAuthReciveResponseActivity.finish();
                        return;
                    }
                    Log.w(TAG, "2222222222 " + DalleRioAdstrack.clientId);
                    // Asks for an authorization code (response type "code") with the openid, email
                    // and profile scopes; the code is exchanged for tokens on the redirect pass.
                    AuthorizationRequest req = new AuthorizationRequest.Builder(
                            serviceConfiguration,
                            DalleRioAdstrack.clientId,
                            "code",
                            redirectUri)
                            .setScope("openid email profile")
                            .build();

                    // The player may have closed this screen, and onDestroy released the service,
                    // before the configuration came.
                    if (service == null) {
                        return;
                    }
                    // The completion intent targets this class without the flag, so the redirect
                    // start takes the getGoogleAuthToken branch instead of starting a new
                    // authorization.
                    Intent completionIntent = new Intent(GoogleAuthReciveResponseActivity.this, GoogleAuthReciveResponseActivity.class);
                    service.performAuthorizationRequest(
                            req,
                            PendingIntent.getActivity(GoogleAuthReciveResponseActivity.this, 0, completionIntent, 0));
                    Log.w(TAG, "333333333333 ");
                }
            }
        });
    }

    private void getGoogleAuthToken(AuthorizationResponse resp, AuthorizationException ex) {
        Uri redirectUri = getIntent().getData();
        DalleRioLogUtil.i(TAG, "redirectUri=" + redirectUri);

        // With neither a response nor an error there is nothing to process, and the activity
        // finishes without telling the listener.
        if (resp == null && ex == null) {
            mGoogleAuthReciveResponseActivity.finish();
        } else if (resp != null) {
            DalleRioLogUtil.i(TAG, "authorization succeeded");
            DalleRioLogUtil.i(TAG, resp.toString());
            // The progress dialog stays up through the token and user-info requests and is
            // dismissed in onDestroy.
            DalleRioUtil.showProgressDialog(null);
            // createTokenExchangeRequest builds the code-for-token request from the authorization
            // response; the callback's own resp and ex parameters shadow the outer ones.
            service.performTokenRequest(resp.createTokenExchangeRequest(), new AuthorizationService.TokenResponseCallback() {
                @Override
                public void onTokenRequestCompleted(TokenResponse resp, AuthorizationException ex) {
                    if (resp != null) {
                        DalleRioLogUtil.i(TAG, "performTokenRequest succeeded");
                        DalleRioLogUtil.i(TAG, resp.toString());
                        String accessToken = resp.accessToken;
                        // Only the access token is used from here on, to fetch the profile.
                        requestForUserInfo(GoogleAuthReciveResponseActivity.this, accessToken);
                    } else {
                        DalleRioGaeaBtnGooglePlus.mgaealoginCenterListener.onComplete("google", false, "authorization failed",
                                "");
                        mGoogleAuthReciveResponseActivity.finish();
                    }
                }
            });
        } else {
            DalleRioLogUtil.i(TAG, "authorization failed, check ex for more details");
            DalleRioGaeaBtnGooglePlus.mgaealoginCenterListener.onComplete("google", false, "authorization failed", "");
            if (ex != null) {
                DalleRioLogUtil.i(TAG, "ex=" + ex.getMessage());
                ex.printStackTrace();
            }
            mGoogleAuthReciveResponseActivity.finish();
        }
    }

    /**
     * Sends a GET to DalleRioHttpConstant.requestForUserInfo with alt=json and the access token as
     * parameters, then turns the id and name fields of the reply into a fast registration. Each of
     * the three exception callbacks reports the exception message as a failure and finishes the
     * activity.
     */
    public void requestForUserInfo(final Context context, String accessToken) {
        Bundle parameters = new Bundle();
        parameters.putString("alt", "json");
        parameters.putString("access_token", accessToken);
        DalleRioNetUtils.asyncRequest(DalleRioHttpConstant.requestForUserInfo, parameters, "GET", new DalleRio.IRequestListener() {
            @Override
            public void onIOException(IOException e) {
                DalleRioGaeaBtnGooglePlus.mgaealoginCenterListener.onComplete("google", false, e.getMessage(), "");
                e.printStackTrace();
                mGoogleAuthReciveResponseActivity.finish();
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e) {
                DalleRioGaeaBtnGooglePlus.mgaealoginCenterListener.onComplete("google", false, e.getMessage(), "");
                e.printStackTrace();
                mGoogleAuthReciveResponseActivity.finish();
            }

            @Override
            public void onMalformedURLException(MalformedURLException e) {
                DalleRioGaeaBtnGooglePlus.mgaealoginCenterListener.onComplete("google", false, e.getMessage(), "");
                e.printStackTrace();
                mGoogleAuthReciveResponseActivity.finish();
            }

            @Override
            public void onComplete(String response) {
                Log.i(TAG, "userinfo response:" + response);
                // The activity finishes before parsing. Registration below uses DalleRio.CONTEXT,
                // not this activity.
                mGoogleAuthReciveResponseActivity.finish();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when id or name is missing, which is reported
                    // as a failure, and registration does not run. Example:
                    // {"id":"42","name":"Player"} registers a google user with name 42 and nick
                    // name Player.
                    String id = jsonObject.getString("id");
                    String nick_name = jsonObject.getString("name");

                    DalleRioLogUtil.i(TAG, "response=" + response);
                    DalleRioLogUtil.i(TAG, "nick_name=" + nick_name);
                    DalleRioLogUtil.i(TAG, "id=" + id);
                    GaeaUserEntityRq user = new GaeaUserEntityRq();
                    user.setType("google");
                    user.setNick_name(nick_name);
                    // The Google account id goes into name, while the display name goes into
                    // nick_name.
                    user.setName(id);
                    // The same listener that receives failures in this class is passed on to the
                    // registration.
                    DalleRioAccountManager.gaeaFastRegist(DalleRio.CONTEXT, user, DalleRioGaeaLoginCenter.dialogLoginCenter, DalleRioGaeaBtnGooglePlus
                            .mgaealoginCenterListener);

                } catch (JSONException e) {
                    DalleRioGaeaBtnGooglePlus.mgaealoginCenterListener.onComplete("google", false, e.getMessage(), "");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        DalleRioLogUtil.i(TAG, "onDestroy");
        // Nulling the field lets the pending configuration callback in googleAuth see that this
        // instance is gone and skip the request.
        if (service != null) {
            service.dispose();
            service = null;
        }
        super.onDestroy();
        // Dismisses the dialog shown before the token request, including when the user leaves
        // early by tapping the screen.
        DalleRioUtil.dismissProgressDialog();
    }

    @Override
    protected void onStart() {
        DalleRioLogUtil.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        DalleRioLogUtil.i(TAG, "onRestart");
        // Coming back to a stopped instance, for example after leaving the browser without a
        // redirect or after the response instance has finished, finishes this instance instead
        // of showing an empty screen.
        finish();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        DalleRioLogUtil.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        DalleRioLogUtil.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        DalleRioLogUtil.i(TAG, "onStop");
        super.onStop();
    }


}
