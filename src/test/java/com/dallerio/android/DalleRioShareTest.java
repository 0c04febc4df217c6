/*
 * Checks the share entry points of DalleRio. The Facebook link and photo shares go through
 * DalleRioFBShareActivity, which opens the Facebook dialog for a result and passes the outcome on
 * as a code and message. URI shares need the target app installed: without it they show a toast,
 * and with it they start a chooser around an ACTION_SEND intent aimed at that app. A bitmap share
 * is written out and shared through the FileProvider. Because FileProvider caches folders per
 * process, that cache is emptied around each test.
 */
package com.dallerio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.weldeza.authorization.share.DalleRioFBShareActivity;
import com.weldeza.authorization.share.DalleRioShareAll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Based on SdkTestBase, so CoreTestBase's after-test reset does not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class DalleRioShareTest extends SdkTestBase {

	@Before
	public void grantInternet() {
		// a normal permission of the manifest, granted at install on a device
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	@After
	public void signOutOfFacebook() {
		// Clears the signed-in Facebook token that the photo share set, so the next test starts
		// signed out.
		AccessToken.setCurrentAccessToken(null);
	}

	/** FileProvider keeps each authority's folders for the process's life; here each test has its own folders. */
	@Before
	@After
	public void forgetFileProviderFolders() throws Exception {
		// sCache is private and static, so it is reached through reflection; clearing it makes
		// FileProvider read each test's folders again.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void facebookLinkAndPhotoSharesShowTheDialogAndReportItsResult() {
		Activity activity = initSdk();
		final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		// The callback gets an integer code and a message, which the test stores as a pair.
		DalleRio.shareFBLink(activity, "http://127.0.0.1:18080/web/gift", (code, msg) -> result.set(new Object[] { code, msg }));
		Activity share = startShareActivity(activity);
		ShadowActivity.IntentForResult dialog = facebookDialog(share);
		assertEquals("http://127.0.0.1:18080/web/gift", dialogParams(dialog).getString("link"));
		// The posted answer ends as code 0 with "onSuccess".
		shadowOf(share).receiveResult(dialog.intent, Activity.RESULT_OK, posted(dialog));
		assertArrayEquals(new Object[] { 0, "onSuccess" }, result.get());

		// a photo goes by the web dialog once the player is signed in to Facebook
		AccessToken.setCurrentAccessToken(new AccessToken("standin-token", FacebookSdk.getApplicationId(), "100001", null, null,
				null, null, null, null));
		// Cleared so that the assert below only sees the photo share's callback.
		result.set(null);
		DalleRio.shareFBPhoto(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), (code, msg) -> result.set(new Object[] { code, msg }));
		share = startShareActivity(activity);
		dialog = facebookDialog(share);
		// A single media item is expected for the single bitmap.
		assertEquals(1, dialogParams(dialog).getStringArray("media").length);
		// A canceled answer carrying Facebook's cancel exception ends as code 1001 with
		// "onCancel".
		shadowOf(share).receiveResult(dialog.intent, Activity.RESULT_CANCELED,
				NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookOperationCanceledException()));
		assertArrayEquals(new Object[] { 1001, "onCancel" }, result.get());
	}

	@Test
	public void uriSharesGoToTheirAppOrTheChooser() {
		Activity activity = initSdk();
		// URIs are only parsed; none of these shares opens the files.
		Uri photo = Uri.parse("content://com.norravex.sh.fileprovider/files/shot.png");
		Uri video = Uri.parse("content://com.norravex.sh.fileprovider/files/clip.mp4");
		// With neither app installed, the shares only toast and start nothing.
		DalleRio.shareFBVideo(activity, video);
		assertEquals("Please install Facebook", ShadowToast.getTextOfLatestToast());
		DalleRio.shareInsPhoto(activity, photo);
		assertEquals(activity.getString(R.string.ins_uninstall), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Installs both target packages so that the targeted shares can proceed.
		for (String app : new String[] { "com.facebook.katana", "com.instagram.android" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		DalleRio.shareFBPhoto(activity, photo);
		assertSent(activity, "com.facebook.katana", "image/*", photo);
		DalleRio.shareFBVideo(activity, video);
		assertSent(activity, "com.facebook.katana", "video/*", video);
		DalleRio.shareInsPhoto(activity, photo);
		assertSent(activity, "com.instagram.android", "image/*", photo);
		DalleRio.shareInsVideo(activity, video);
		assertSent(activity, "com.instagram.android", "video/*", video);
		DalleRio.sharePhoto(activity, photo);
		// The generic shares aim at no package, so the chooser lists every app.
		assertSent(activity, null, "image/*", photo);
		DalleRio.shareVideo(activity, video);
		assertSent(activity, null, "video/*", video);
	}

	@Test
	public void aBitmapGoesToTheChooserThroughTheFileProvider() throws Exception {
		Activity activity = initSdk();
		// A 4x4 bitmap and no callback; the started intent is the chooser.
		DalleRioShareAll.sharePhoto(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// from Android 7 on, another app is refused a file: URI into this app's folder
		assertEquals("content://com.norravex.sh.fileprovider", shared.getScheme() + "://" + shared.getAuthority());
		// Some bytes being readable through the content URI shows that the bitmap was written to
		// the shared folder.
		assertTrue(activity.getContentResolver().openInputStream(shared).available() > 0);
	}

	/**
	 * Takes the next started activity, so the calls have to match the shares in the order they
	 * were made.
	 */
	private static void assertSent(Activity activity, String app, String type, Uri uri) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app, send.getPackage());
		assertEquals(type, send.getType());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Starts the share activity the SDK asked for, as Android does. */
	public static Activity startShareActivity(Activity host) {
		// Fails unless the intent the host started names DalleRioFBShareActivity.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(DalleRioFBShareActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DalleRioFBShareActivity.class, intent).setup().get();
	}

	/** The Facebook share dialog that the activity started. */
	public static ShadowActivity.IntentForResult facebookDialog(Activity activity) {
		// Takes the next activity started for a result and checks that it is Facebook's activity.
		ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), dialog.intent.getComponent().getClassName());
		return dialog;
	}

	/** What the share dialog was given to show. */
	public static Bundle dialogParams(ShadowActivity.IntentForResult dialog) {
		// The dialog's arguments are read back out of the intent in the form Facebook's native
		// protocol uses.
		return NativeProtocol.getMethodArgumentsFromIntent(dialog.intent).getBundle("params");
	}

	/** The answer of Facebook's dialog once the player has posted. */
	public static Intent posted(ShadowActivity.IntentForResult dialog) {
		// A post id in the result values makes the answer a completed post.
		Bundle values = new Bundle();
		values.putString("post_id", "100001_1");
		return NativeProtocol.createProtocolResultIntent(dialog.intent, values, null);
	}
}
