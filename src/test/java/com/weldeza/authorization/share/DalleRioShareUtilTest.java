/*
 * Checks DalleRioShareUtil's two ways of sharing to Facebook. The static shareLink and sharePhoto
 * take a callback of result code and message. An instance built on the activity with a
 * CallbackManager reports through a DalleRioShareCallBack instead. The share dialogs are found and
 * answered with helpers from DalleRioShareTest, and each posted result must turn into a success
 * report. Shares that need the Facebook app must report errors until a package named
 * com.facebook.katana is installed.
 */
package com.weldeza.authorization.share;

import static com.dallerio.android.DalleRioShareTest.dialogParams;
import static com.dallerio.android.DalleRioShareTest.facebookDialog;
import static com.dallerio.android.DalleRioShareTest.posted;
import static com.dallerio.android.DalleRioShareTest.startShareActivity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.dallerio.android.DalleRio;
import com.dallerio.android.SdkTestBase;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DalleRioShareUtilTest extends SdkTestBase {

	@Before
	public void grantInternet() {
		// a normal permission of the manifest, granted at install on a device
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	@After
	public void signOutOfFacebook() {
		// The photo test sets a current AccessToken, which the Facebook SDK holds process-wide;
		// clearing it keeps later tests from starting signed in.
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void staticLinkAndPhotoSharesShowTheDialogAndReportToTheirCallback() {
		Activity activity = initSdk();
		final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		DalleRioShareUtil.shareLink(activity, "http://127.0.0.1:18080/web/forum", (code, msg) -> result.set(new Object[] { code, msg }));
		Activity share = startShareActivity(activity);
		ShadowActivity.IntentForResult dialog = facebookDialog(share);
		assertEquals("http://127.0.0.1:18080/web/forum", dialogParams(dialog).getString("link"));
		// Feeding the dialog's own intent back with RESULT_OK and the posted data stands for
		// Facebook's answer; code 0 with "onSuccess" is the success report.
		shadowOf(share).receiveResult(dialog.intent, Activity.RESULT_OK, posted(dialog));
		assertArrayEquals(new Object[] { 0, "onSuccess" }, result.get());

		// The photo share runs signed in, with a token for the configured app id and user 100001.
		AccessToken.setCurrentAccessToken(new AccessToken("standin-token", FacebookSdk.getApplicationId(), "100001", null, null,
				null, null, null, null));
		final AtomicReference<Object[]> photoResult = new AtomicReference<Object[]>();
		DalleRioShareUtil.sharePhoto(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
				(code, msg) -> photoResult.set(new Object[] { code, msg }));
		share = startShareActivity(activity);
		dialog = facebookDialog(share);
		assertEquals(1, dialogParams(dialog).getStringArray("media").length);
		shadowOf(share).receiveResult(dialog.intent, Activity.RESULT_OK, posted(dialog));
		assertArrayEquals(new Object[] { 0, "onSuccess" }, photoResult.get());
	}

	@Test
	public void instanceLinkShareReportsThroughTheHostAndOtherSharesNeedFacebook() {
		Activity activity = initSdk();
		final List<String> heard = new ArrayList<String>();
		// The instance shares from the activity itself rather than from a share screen. The dialog
		// result therefore comes back to that activity and must pass through gaeaOnActivityResult
		// to reach the listener.
		DalleRioShareUtil util = new DalleRioShareUtil(activity, CallbackManager.Factory.create());
		util.setPlatformActionListener(new DalleRioShareUtil.DalleRioShareCallBack() {
			public void onSuccess() {
				heard.add("success");
			}

			public void onError(String error) {
				heard.add(error);
			}

			public void onCancel() {
				heard.add("cancel");
			}
		});
		ShareParams params = new ShareParams();
		params.setContentUrl("http://127.0.0.1:18080/web/gift");
		util.shareLink(params);
		ShadowActivity.IntentForResult dialog = facebookDialog(activity);
		assertEquals("http://127.0.0.1:18080/web/gift", dialogParams(dialog).getString("link"));
		// the host hands its activity results to the SDK, as MainActivity does
		DalleRio.gaeaOnActivityResult(activity, dialog.requestCode, Activity.RESULT_OK, posted(dialog));
		// Removing the entry empties the list, so the counts below hold only the photo and invite
		// reports.
		assertEquals("success", heard.remove(0));

		util.sharePhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		InviteParams invite = new InviteParams();
		invite.setAppLinkUrl("http://127.0.0.1:18080/web/gift");
		util.invite(invite);
		assertEquals(2, heard.size());
		assertEquals("Please Install FaceBook", heard.get(0));
		assertEquals("Please Install FaceBook", heard.get(1));

		// with the app, the invite dialog, which this Facebook SDK no longer shows, says so
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// A bare PackageInfo under that name in Robolectric's package manager is enough for the
		// app check to pass, so invite gets further and reports a different message.
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		util.invite(invite);
		assertEquals(3, heard.size());
		assertEquals("Please Install FaceBook App", heard.get(2));
	}
}
