/*
 * Measures each side with getDefaultSize instead of VideoView's aspect-ratio logic. An EXACTLY or
 * AT_MOST spec gives the size the parent offers; only an UNSPECIFIED spec falls back to the size
 * stored by SetHeightAndWidth.
 */
package com.gaeamobile.game.tools;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that takes all the room its parent gives instead of letterboxing to the video's
 * aspect ratio. The stored height and width are its size where the parent sets no bound.
 */
public class FullScreenVideoView extends VideoView {
	private int videoHeight;
	private int videoWidth;

	public FullScreenVideoView(Context context) {
		super(context);
	}

	/**
	 * Takes height first, then width; requestLayout makes the new size count on the next measure.
	 */
	public void SetHeightAndWidth(int height, int width) {
		videoHeight = height;
		videoWidth = width;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: an AT_MOST spec of 1080 gives a width of 1080 whatever videoWidth holds.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
