/*
 * Draws a countdown ring behind the TextView's text: a filled inner disc, an outline circle and an
 * arc that grows from 0 to 360 degrees. start() records a start time and posts a runnable. The
 * runnable recomputes progress from the elapsed uptime, invalidates the view, and reposts itself
 * until progress reaches 100; onDraw turns progress into the arc's sweep angle. The paint and arc
 * rectangle are reused on every draw, so each drawing step sets the style, colour or shader it
 * needs. Detaching from the window drops any pending tick.
 */
package com.dallerio.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView inside a countdown ring: start() fills the ring from the top, clockwise, over
 * timeMillis. The text is drawn by TextView on top of the ring.
 */
public class ZKCircleTextProgressbar extends TextView {

	public enum ProgressType {
		COUNT
	}

	private int outLineColor = Color.BLACK;
	private int outLineWidth = 2;
	private int inCircleColor = Color.TRANSPARENT;
	private int[] progressColors = new int[]{Color.BLUE};
	private int progressLineWidth = 8;
	private ProgressType progressType = ProgressType.COUNT;
	private long timeMillis = 3000;
	// 0 to 100
	private int progress = 0;
	private long startTime;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();

	/**
	 * Progress comes from elapsed time rather than a tick count, so a late callback jumps ahead
	 * instead of slowing the ring. Example: timeMillis 3000 and 1500 ms elapsed gives
	 * 1500*100/3000 = 50, and the next tick comes about 30 ms later.
	 */
	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			long elapsed = SystemClock.uptimeMillis() - startTime;
			progress = (int) Math.min(100, elapsed * 100 / timeMillis);
			invalidate();
			if (progress < 100) {
				// For timeMillis under 100 the division gives 0, so the delay is held at 1 ms at
				// least.
				postDelayed(this, Math.max(1, timeMillis / 100));
			}
		}
	};

	public ZKCircleTextProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOutLineColor(int outLineColor) {
		this.outLineColor = outLineColor;
		invalidate();
	}

	public void setInCircleColor(int inCircleColor) {
		this.inCircleColor = inCircleColor;
		invalidate();
	}

	public void setProgressColors(int[] progressColors) {
		this.progressColors = progressColors;
		invalidate();
	}

	public void setOutLineWidth(int outLineWidth) {
		this.outLineWidth = outLineWidth;
		invalidate();
	}

	public void setProgressLineWidth(int progressLineWidth) {
		this.progressLineWidth = progressLineWidth;
		invalidate();
	}

	public void setProgressType(ProgressType progressType) {
		this.progressType = progressType;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	/**
	 * Restarts the countdown from an empty ring.
	 */
	public void start() {
		// Drops a tick still queued from an earlier start, so two chains never advance the same
		// progress.
		removeCallbacks(progressRunnable);
		progress = 0;
		startTime = SystemClock.uptimeMillis();
		post(progressRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this the runnable would keep reposting itself after the view has left the
		// window.
		removeCallbacks(progressRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The ring fits the smaller side, so a wide view still gets a round ring centred in it.
		float radius = Math.min(getWidth(), getHeight()) / 2f;

		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(inCircleColor);
		// The disc stops at the outline's inner edge.
		canvas.drawCircle(cx, cy, radius - outLineWidth, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(outLineWidth);
		paint.setColor(outLineColor);
		// A stroke is centred on its path, so the path is pulled in by half the width. Example:
		// radius 100 and width 2 put the path at 99, so the stroke covers 98 to 100.
		canvas.drawCircle(cx, cy, radius - outLineWidth / 2f, paint);

		// The same half-width inset keeps the progress stroke inside the view, so it runs over the
		// outline wherever the arc has reached.
		float arcRadius = radius - progressLineWidth / 2f;
		arcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
		paint.setStrokeWidth(progressLineWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		if (progressColors.length > 1) {
			// The gradient starts at the top, where the arc starts.
			SweepGradient gradient = new SweepGradient(cx, cy, progressColors, null);
			Matrix matrix = new Matrix();
			// SweepGradient's own zero angle points right (3 o'clock), so it is turned back 90
			// degrees.
			matrix.setRotate(-90, cx, cy);
			gradient.setLocalMatrix(matrix);
			paint.setShader(gradient);
		} else {
			paint.setColor(progressColors[0]);
		}
		// Starts at -90 degrees (12 o'clock) and sweeps 3.6 degrees per percent. Example: progress
		// 25 gives 90 degrees, from the top to 3 o'clock.
		canvas.drawArc(arcRect, -90, 360f * progress / 100, false, paint);
		paint.setShader(null);

		// Called last so the text is painted over the ring.
		super.onDraw(canvas);
	}
}
