/*
 * assistActivity creates an instance that stays alive through the layout listener it registers. On
 * each global layout the listener compares the visible frame height with the last one seen, and it
 * changes the child's height only when that height has changed.
 */
package com.dallerio.android.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does nothing, so the soft keyboard covers the page. This
 * resizes the content's first child to the visible part of the window while the keyboard is up,
 * and gives it back its own height when the keyboard goes.
 */
public class AndroidBug5497Workaround {

	private View mChildOfContent;
	private int heightWithoutKeyboard;
	/**
	 * Starts at 0, so the first layout pass always runs the check.
	 */
	private int usableHeightPrevious;

	public static void assistActivity(FrameLayout content) {
		new AndroidBug5497Workaround(content);
	}

	private AndroidBug5497Workaround(FrameLayout content) {
		// The content frame must already have a child; getChildAt(0) returns null otherwise, and
		// the next line then fails.
		mChildOfContent = content.getChildAt(0);
		// Saves the layout-params height set before any resizing, which may be MATCH_PARENT or
		// WRAP_CONTENT rather than pixels, to restore when the keyboard closes.
		heightWithoutKeyboard = mChildOfContent.getLayoutParams().height;
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		if (usableHeightNow != usableHeightPrevious) {
			// Example: with a root height of 1920 and a visible height of 1100, 820 pixels are
			// hidden, which is more than 480, so the child gets 1100. With a visible height of
			// 1800, 120 pixels are hidden, so the child gets its saved height back.
			int fullHeight = mChildOfContent.getRootView().getHeight();
			ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
			// more than a quarter of the window hidden: the keyboard is up
			if (fullHeight - usableHeightNow > fullHeight / 4) {
				params.height = usableHeightNow;
			} else {
				params.height = heightWithoutKeyboard;
			}
			mChildOfContent.requestLayout();
			// Stored after the resize, so the layout pass triggered by requestLayout sees no
			// change and does nothing, which keeps the listener from looping.
			usableHeightPrevious = usableHeightNow;
		}
	}
}
