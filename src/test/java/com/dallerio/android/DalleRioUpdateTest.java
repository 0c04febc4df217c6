/*
 * Checks the version-update flow. When the server's latest version differs from the client's,
 * initSdk starts GaeaUpdateVersionActivity, whose MaterialDialog prompt opens the store on
 * confirm. The last setLatestVersion argument decides the prompt: "1" gives a cancelable prompt
 * with a visible negative button, and "0" a forced one that the user cannot dismiss. A latest
 * version equal to DalleRio.ClientVersion makes the update activity finish without a prompt.
 */
package com.dallerio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.view.View;

import com.afollestad.materialdialogs.*;
import com.dallerio.android.utils.GaeaUpdateVersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DalleRioUpdateTest extends CoreTestBase {

	@Test
	public void newerVersionPromptsAndConfirmingOpensTheStore() {
		// Puts a com.android.vending package into the shadow package manager, so the store intent
		// in this test can be aimed at it.
		installStore();
		server.setLatestVersion("99", "com.norravex.sh", "com.android.vending", "1");
		GaeaUpdateVersionActivity update = startedUpdate(initSdk());
		MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertTrue(shadowOf(prompt).isCancelable());
		assertEquals(View.VISIBLE, prompt.getActionButton(DialogAction.NEGATIVE).getVisibility());
		prompt.getActionButton(DialogAction.POSITIVE).performClick();
		Intent store = shadowOf(update).getNextStartedActivity();
		assertEquals("market://details?id=com.norravex.sh", store.getDataString());
		// The intent is tied to the configured store package as well as the market URI.
		assertEquals("com.android.vending", store.getPackage());
	}

	@Test
	public void withNoStorePackageConfirmingOpensTheMarketLink() {
		// An empty store package, with no store installed, still gives a market URI on confirm.
		server.setLatestVersion("99", "com.norravex.sh", "", "1");
		GaeaUpdateVersionActivity update = startedUpdate(initSdk());
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		Intent store = shadowOf(update).getNextStartedActivity();
		assertEquals("market://details?id=com.norravex.sh", store.getDataString());
	}

	@Test
	public void forcedUpdateCannotBeDismissedAndACurrentVersionIsLeftAlone() {
		server.setLatestVersion("99", "com.norravex.sh", "com.android.vending", "0");
		startedUpdate(initSdk());
		// The forced flag and the version are kept in GaeaConfig statics after init.
		assertTrue(GaeaConfig.isForcedUpdate());
		assertEquals("99", GaeaConfig.getLatestVersion());
		MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(prompt).isCancelable());
		assertNotEquals(View.VISIBLE, prompt.getActionButton(DialogAction.NEGATIVE).getVisibility());

		// Setting the latest version to the client's own version must leave nothing to prompt for.
		server.setLatestVersion(DalleRio.ClientVersion, "com.norravex.sh", "com.android.vending", "0");
		// the same version: the update screen closes without a prompt
		assertTrue(startedUpdate(initSdk()).isFinishing());
	}

	/**
	 * Takes the next activity that the init activity started, checks that it is the update screen,
	 * and builds it through setup so that its dialog is already showing.
	 */
	private static GaeaUpdateVersionActivity startedUpdate(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GaeaUpdateVersionActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GaeaUpdateVersionActivity.class, intent).setup().get();
	}

	private static void installStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		// installPackage on the shadow package manager makes the package visible to the app's
		// package queries.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
	}
}
