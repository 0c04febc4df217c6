/*
 * Checks the SDK's toasts under Robolectric. A plain toast shows its text for LENGTH_LONG, and the
 * utility's info toasts reuse one Toast object. A call from a worker thread lands once the main
 * looper runs. A GaeaZKGaeaToast keeps its window gravity and offset, delayed toasts never appear
 * once the SDK is destroyed, and an account login shows a welcome toast for five seconds. Each
 * test starts from initSdk, so the SDK has an init activity to show toasts on.
 */
package com.dallerio.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.dallerio.android.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DalleRioToastTest extends CoreTestBase {

	@Test
	public void toastsShowTheirText() {
		Activity activity = initSdk();
		DalleRio.ShowToast(activity, "plain");
		assertEquals("plain", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		// the SDK's own toasts share one toast, so a new text replaces the one on screen
		DalleRioToastUtil.ShowLongInfo(activity, "first");
		// Kept so that the next call can be checked to reuse this same object rather than make a
		// new toast.
		Toast shared = ShadowToast.getLatestToast();
		DalleRioToastUtil.ShowShortInfo(activity, "second");
		assertSame(shared, ShadowToast.getLatestToast());
		assertEquals("second", ShadowToast.getTextOfLatestToast());
		// from any thread, through the init activity
		new Thread(() -> DalleRioToastUtil.ShowLongInfo("third")).start();
		// The worker thread only hands the toast over; idleUntil keeps running the main looper
		// until the text shows, and fails after 10 s.
		idleUntil(() -> "third".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aToastKeepsItsPlacementAndOneStillPendingDiesWithTheSdk() {
		Activity activity = initSdk();
		GaeaZKGaeaToast placed = GaeaZKGaeaToast.makeZKToast(activity, "placed");
		placed.setShowGravity(Gravity.BOTTOM);
		placed.setY(40);
		placed.show(1000);
		shadowOf(getMainLooper()).idle();
		// The toast's view is found by its text, and its root view carries the WindowManager
		// params, which hold the gravity and the y offset that were set.
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) findText(activity, "placed").getRootView().getLayoutParams();
		assertEquals(Gravity.BOTTOM, at.gravity);
		assertEquals(40, at.y);

		GaeaZKGaeaToast.makeZKToast(activity, "late").showDelayed(1000, 500);
		GaeaZKToast.makeZKToast(activity, "late too").showDelayed(1000, 500);
		// Both toasts are still pending when the SDK is destroyed here.
		DalleRio.gaeaSDKonDestory(activity);
		// Runs the main looper through the 500 ms span the pending toasts were posted with, so
		// they would have appeared by now had they survived the destroy.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(findText(activity, "late"));
		assertNull(findText(activity, "late too"));
	}

	@Test
	public void loginIsWelcomedForFiveSeconds() {
		Activity activity = initSdk();
		server.addAccount("ann@127.0.0.1", "secret1");
		assertTrue(accountLogin(activity, "ann@127.0.0.1", "secret1"));
		shadowOf(getMainLooper()).idle();
		String welcome = "Welcome  ann@127.0.0.1";
		assertTrue(GaeaZKToast.isShowing);
		assertNotNull(findText(activity, welcome));
		// Five seconds of looper time both clears the static isShowing flag and removes the view.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertFalse(GaeaZKToast.isShowing);
		assertNull(findText(activity, welcome));
	}
}
