/*
 * Builds its layout in code: a black FrameLayout holding a VideoView that fills it, after the
 * orientation is fixed and the window is made fullscreen. The video is looked up by resource name
 * at run time. If there is no such resource, the activity logs it and finishes before any view is
 * set. Both playback completion and playback errors finish the activity, so it does not stay open
 * after the clip.
 */
package com.dallerio.android.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dallerio.android.utils.DalleRioLogUtil;

/**
 * Plays the logo video (res/raw/com_dallerio_gaea_logo) full screen, in portrait when
 * KEY_SCREEN_ORIENTATION is true and in landscape otherwise, and closes when it ends.
 */
public class DalleRioVideoViewActivity extends Activity {
	private static final String TAG = "DalleRioVideoViewActivity";
	public static final String KEY_SCREEN_ORIENTATION = "key_screen_orientation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as false, which selects landscape.
		boolean vertical = getIntent().getBooleanExtra(KEY_SCREEN_ORIENTATION, false);
		setRequestedOrientation(vertical ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Must run before setContentView below, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// getIdentifier returns 0 when no raw resource has that name, which the next check relies
		// on.
		int videoId = getResources().getIdentifier("com_dallerio_gaea_logo", "raw", getPackageName());
		if (videoId == 0) {
			DalleRioLogUtil.e(TAG, "logo video com_dallerio_gaea_logo not found");
			finish();
			return;
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		VideoView videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				DalleRioLogUtil.e(TAG, "logo video error what=" + what + " extra=" + extra);
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoId));
		videoView.start();
	}
}
