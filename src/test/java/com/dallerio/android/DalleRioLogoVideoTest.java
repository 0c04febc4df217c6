/*
 * Checks the logo video. playGaeaLogo starts DalleRioVideoViewActivity, the test builds that
 * activity from the started intent and reads the requested orientation and the VideoView's state.
 * Calling the completion listener finishes the activity. true asks for portrait and false for
 * landscape.
 */
package com.dallerio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.VideoView;

import com.dallerio.android.video.DalleRioVideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class DalleRioLogoVideoTest extends CoreTestBase {

	@Test
	public void logoPlaysInTheAskedOrientationAndClosesAtItsEnd() {
		// No init is needed; only the host activity is used to start the video screen.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DalleRio.playGaeaLogo(activity, true);
		DalleRioVideoViewActivity video = play(activity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
		ShadowVideoView player = shadowOf(find(video.getWindow().getDecorView(), VideoView.class).get(0));
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// The video is a raw resource of the app's own package, addressed by an android.resource
		// URI.
		assertTrue(player.getVideoURIString().startsWith("android.resource://com.norravex.sh/"));
		assertFalse(video.isFinishing());
		// Ending playback is simulated by calling the listener with no player, and the activity is
		// expected to finish.
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());

		DalleRio.playGaeaLogo(activity, false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play(activity).getRequestedOrientation());
	}

	/**
	 * Builds the video activity from the intent the host last started, which is how Android would
	 * launch it.
	 */
	private static DalleRioVideoViewActivity play(Activity activity) {
		return Robolectric.buildActivity(DalleRioVideoViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}
}
