/*
 * Shared base for the core SDK tests. Before each test it makes the Play ad-id action unbindable,
 * and after each test it shuts the SDK down and nulls the static handlers, listeners and keys that
 * DalleRio and its helpers keep. Tests start with initSdk, which also drains the main looper.
 * guestLogin then blocks until the login callback fires, and the window and view helpers let a
 * test find what the SDK put on screen. Without the reset, a later test in the same process would
 * reuse handlers bound to an earlier init's context.
 */
package com.dallerio.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.*;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.constant.GaeaPayConstant;
import com.weldeza.DalleRioGaeaLoginCenterFirst;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

/** The core tests' guest login, window lookups and reset of the SDK's statics. */
public abstract class CoreTestBase extends SdkTestBase {

	/** No Play services here: unbound, the Facebook SDK's tasks would wait for the ad-id binder for good. */
	@Before
	public void noAdIdService() {
		// Binding to this action fails at once, so any task waiting on the binder gets an answer.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	@After
	public void resetSdk() {
		// GaeaZKToast, which destroy reaches, looks its ids up through the init context when it loads
		if (DalleRio.GAEA_context != null) {
			// Destroy is only called when an init ran, and it is given the init's stored context,
			// not a test activity.
			DalleRio.gaeaSDKonDestory(DalleRio.CONTEXT);
		}
		// the handlers keep the context of the init that made them
		DalleRio.DalleRioHandler = null;
		DalleRio.DalleRioHandlerResume = null;
		DalleRio.iGaeaFloatViewListener = null;
		DalleRioAdstrack.latest_version = null;
		DalleRioAdstrack.Appflyer_Dev_Key = null;
		GaeaPayConstant.google_play_key = null;
		AppsFlyerLib.getInstance().getEvents().clear();
	}

	/** Init, then the messages the config posted on the way. */
	@Override
	protected Activity initSdk() {
		Activity activity = super.initSdk();
		// Without this drain, callbacks that init posted to the main looper would run at an
		// arbitrary later idle.
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	/** A guest login as the login centre's guest button makes it. */
	protected static void guestLogin(Activity activity) {
		// Stays null until the callback runs, which lets idleUntil tell "not answered yet" apart
		// from "answered false".
		final AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		DalleRioGaeaLoginCenterFirst.gaeaFastRegist(activity, (userid, flag, token, msg) -> ok.set(flag));
		// The guest login goes out over the network, so the main looper alone would not deliver
		// the answer.
		idleUntil(() -> ok.get() != null);
		assertTrue("guest login failed", ok.get());
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Opens a real HTTP connection and returns only the response code, for example 200; the
	 * connection is closed even when reading the code throws.
	 */
	protected static int status(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	/** The page of the web view meets a bad certificate and the user taps OK in the dialog it shows: what the handler was told. */
	protected static String okOnCertificateError(WebView web) {
		final List<String> told = new ArrayList<String>();
		// The SslError argument is null; the client's dialog is expected to show anyway, so its
		// positive button can be tapped next.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
			@Override
			public void proceed() {
				told.add("proceed");
			}

			@Override
			public void cancel() {
				told.add("cancel");
			}
		}, null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets any work the button posted run before the record is read.
		shadowOf(getMainLooper()).idle();
		// Gives the calls in order, for example "[proceed]" or "[cancel]", or "[]" if the handler
		// was never called.
		return told.toString();
	}

	/** The views of the type under root. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root itself counts, so a TextView root is in its own result; the order is
		// depth-first, parent before children.
		if (type.isInstance(root)) {
			found.add((T) root);
		}
		// The instanceof test is in the loop condition, so a leaf view simply runs no iterations.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** The shown text view with the text in any window the app added (dialogs, float button, toasts), or null. */
	protected static TextView findText(Context context, String text) {
		// The shadow of the window manager lists every root view added to it, including toast and
		// dialog windows.
		ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		for (View w : wm.getViews()) {
			for (TextView tv : find(w, TextView.class)) {
				// isShown is false if the view or any parent is not VISIBLE, so hidden copies of
				// the same text are skipped.
				if (tv.isShown() && text.equals(String.valueOf(tv.getText()))) {
					return tv;
				}
			}
		}
		return null;
	}
}
