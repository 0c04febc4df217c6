/*
 * Exercises standalone SDK helpers on plain Robolectric activities: a rating prompt, a permission
 * check with its result hand-off, the age-group dialog and its under-age confirmation, the saved
 * order list, and image download with caching. Tests press dialog buttons found by resource name
 * through button() and read the effects back through Robolectric shadows. The age dialogs and
 * their listener live in static fields, so dropDialogs clears the listener and the paused
 * AsyncTask state after every test to keep them from leaking into the next.
 */
package com.dallerio.android.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.Button;

import com.afollestad.materialdialogs.*;
import com.dallerio.android.CoreTestBase;
import com.dallerio.android.model.GaeaPayInfo;
import com.dallerio.server.SdkServerStandIn;
import com.galdeno.DalleRioSharedPreferencesUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest extends CoreTestBase {
	/**
	 * Listener lambdas append one line per answer, so a test can assert on both the order and the
	 * text of every callback.
	 */
	private final List<String> results = new ArrayList<String>();

	@After
	public void dropDialogs() {
		DalleRioAgeCollectDialog.iGaeaAgeGroupCheckListener = null;
		// Also drops any executor a test swapped in with overrideExecutor.
		ShadowPausedAsyncTask.reset();
	}

	@Test
	public void ratingPromptSendsToTheStorePageOrCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a browser to open the store page in
		ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);

		GaeaEvaluateApp rating = new GaeaEvaluateApp(activity);
		rating.show();
		// Every later show() reuses this same Dialog instance, which is why prompt can be checked
		// again after each dismissal.
		Dialog prompt = ShadowDialog.getLatestDialog();
		button(prompt, "btn_reject").performClick();
		assertFalse(prompt.isShowing());
		rating.show();
		// Going to the store both dismisses the prompt and starts a VIEW intent carrying the store
		// page address.
		button(prompt, "btn_goto_evaluateapp").performClick();
		assertFalse(prompt.isShowing());
		assertEquals("http://nstore.naver.com/appstore/web/detail.nhn?productNo=1672353",
				shadowOf(activity).getNextStartedActivity().getDataString());
		rating.show();
		assertTrue(prompt.isShowing());
		// The next-time button also starts a VIEW intent and shows a toast; getNextStartedActivity
		// takes the next intent from the queue, after the store intent already read.
		button(prompt, "btn_nexttime_evaluate").performClick();
		assertFalse(prompt.isShowing());
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("下次评价", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void permissionCheckReportsTheAnswer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each answer is recorded as request code, permission and grant result, where the grant is
		// a PackageManager constant: -1 for denied, 0 for granted.
		GaeaPermissionsCheck.GaeaPermissionCheckListener listener = (code, permission, grant) -> results.add(code + " " + permission + " " + grant);
		GaeaPermissionsCheck.gaeaPermissionCheck(activity, Manifest.permission.CAMERA, 7005, listener);
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(7005, asked.requestCode);
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		// The request alone does not call the listener; the answer arrives only when the result is
		// handed on.
		assertTrue(results.isEmpty());
		// the host activity hands the answer on
		GaeaPermissionsCheck.onRequestPermissionsResult(7005, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("7005 android.permission.CAMERA -1", results.get(0));

		// With the permission already granted, the check answers at once with 0 instead of asking
		// again.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		GaeaPermissionsCheck.gaeaPermissionCheck(activity, Manifest.permission.CAMERA, 7006, listener);
		assertEquals("7006 android.permission.CAMERA 0", results.get(1));
	}

	@Test
	public void ageGroupReachesTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DalleRioAgeCollectDialog.iGaeaAgeGroupCheckListener = (ageGroup, msg) -> results.add(ageGroup + " " + msg);
		DalleRioAgeCollectDialog.showAgreementDialog(activity, null);
		// The over-20 button reports group 3 straight away and closes the dialog.
		button(DalleRioAgeCollectDialog.ageGroupCollectDialog, "btn_agecollect_upage20").performClick();
		assertFalse(DalleRioAgeCollectDialog.ageGroupCollectDialog.isShowing());
		assertEquals("[3 More than 20 years old]", results.toString());

		// an under-age choice is confirmed first; cancelling goes back to the choice
		DalleRioAgeCollectDialog.showAgreementDialog(activity, null);
		button(DalleRioAgeCollectDialog.ageGroupCollectDialog, "btn_agecollect_underage20").performClick();
		DalleRioAskUnderAgeDialog.askUnderAgeDialog.getActionButton(DialogAction.NEGATIVE).performClick();
		assertTrue(DalleRioAgeCollectDialog.ageGroupCollectDialog.isShowing());
		// The under-16 choice opens a confirmation titled Under 16, and confirming it reports
		// group 1.
		button(DalleRioAgeCollectDialog.ageGroupCollectDialog, "btn_agecollect_underage16").performClick();
		MaterialDialog ask = DalleRioAskUnderAgeDialog.askUnderAgeDialog;
		assertEquals("Under 16", ask.getTitleView().getText().toString());
		ask.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals("[3 More than 20 years old, 1 Under 16 years old]", results.toString());

		// another activity gets a dialog in its own window
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		DalleRioAgeCollectDialog.showAgreementDialog(next, null);
		// The static dialog field is rebuilt for the new activity rather than kept from the old
		// one, so its context wraps next.
		assertSame(next, ((ContextWrapper) DalleRioAgeCollectDialog.ageGroupCollectDialog.getContext()).getBaseContext());
	}

	@Test
	public void aRemovedOrderStaysRemoved() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GaeaPayInfo order = new GaeaPayInfo();
		order.setGaeaOrder("o1");
		// Saves a one-order list, then removes that same order; the read-back must find nothing
		// left.
		DalleRioSharedPreferencesUtil.setGaeaOrderList(activity, new ArrayList<GaeaPayInfo>(Arrays.asList(order)));
		DalleRioSharedPreferencesUtil.removeGaeaOrderList(activity, order);
		assertTrue(DalleRioSharedPreferencesUtil.getGaeaOrderList(activity).isEmpty());
	}

	@Test
	public void imagesAreCachedAndEachDownloadReachesItsCaller() throws Exception {
		// a pool of its own: earlier tests' Facebook tasks may still wait on the ad-id service in the shared one
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
		initSdk();
		// two banners loading at once, as the login notice binds them
		String first = server.url(SdkServerStandIn.PATH_BANNER) + "?n=a" + System.nanoTime();
		String second = server.url(SdkServerStandIn.PATH_BANNER) + "?n=b" + System.nanoTime();
		final Map<String, Bitmap> got = new HashMap<String, Bitmap>();
		DalleRioImageUtil.getInstance().getLocalImage(first, (url, bitmap) -> got.put("first " + url, bitmap));
		DalleRioImageUtil.getInstance().getLocalImage(second, (url, bitmap) -> got.put("second " + url, bitmap));
		// Callbacks are keyed by caller and url, so a bitmap delivered to the wrong caller fails
		// the lookups below.
		idleUntil(() -> got.size() == 2);
		assertNotNull(got.get("first " + first));
		assertNotNull(got.get("second " + second));

		// from now on the picture comes from the cache, in memory and on disk
		int requests = server.requests(SdkServerStandIn.PATH_BANNER).size();
		assertNotNull(DalleRioImageUtil.getInstance().getLocalImage(first));
		// The second picture is looked up on disk under the name getImageName gives its url.
		assertNotNull(DalleRioImageLocalCacheUtil.getBitmapFromLocal(DalleRioImageUtil.getInstance().getImageName(second)));
		assertEquals(requests, server.requests(SdkServerStandIn.PATH_BANNER).size());
	}

	/**
	 * Looks up a button in the dialog by resource name, resolved against the dialog's own context.
	 */
	private static Button button(Dialog dialog, String name) {
		return (Button) dialog.findViewById(DalleRioRhelperUtil.getIdResIDByName(dialog.getContext(), name));
	}
}
