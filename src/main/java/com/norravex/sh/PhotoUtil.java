/*
 * height, width and compress are process-wide static state. The Set... calls write them; the
 * Get... calls and the three-argument compBitmap read them, so a later Set call changes what every
 * later read sees. getImageFromPath first decodes bounds only, picks a power-of-two sample size,
 * decodes, then hands the bitmap to compBitmap. compBitmap scales down if needed and round-trips
 * through JPEG, so the returned bitmap carries the compression. getBitmapStrBase64 encodes once
 * more at quality 100.
 */
package com.norravex.sh;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Picture helpers for the photo requests: keeps the size and JPEG quality that the ...Plus calls
 * ask for until the result comes back, shrinks pictures to fit a height x width box, applies the
 * quality, and encodes them as Base64 for Unity.
 */
public class PhotoUtil {
	private static int height;
	private static int width;
	private static int compress;

	public static void SetHeight(int h) {
		height = h;
	}

	public static void SetWidth(int w) {
		width = w;
	}

	public static void SetCompress(int c) {
		compress = c;
	}

	public static int GetHeight() {
		return height;
	}

	public static int GetWidth() {
		return width;
	}

	public static int GetCompress() {
		return compress;
	}

	/**
	 * Decodes the file at path to fit within height x width (aspect kept, never enlarged) at the
	 * given JPEG quality. Null when the file can't be decoded.
	 */
	public static Bitmap getImageFromPath(String path, int compress, float height, float width) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A bounds-only decode returns no bitmap but fills outWidth and outHeight; non-positive
		// values mean the file could not be read.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// Subsample while the decoded picture stays at least as large as the box needs.
		float scale = Math.min(height / opts.outHeight, width / opts.outWidth);
		int sample = 1;
		// Example: a 4000x3000 file with a box of height 500 and width 750 gives scale =
		// min(500/3000, 750/4000) ≈ 0.167. The sample goes 1, 2, 4 and stops before 8 (8*0.167 >
		// 1), so the file decodes at 1000x750, which compBitmap then scales to 667x500. A picture
		// already smaller than the box keeps sample 1.
		while (sample * 2 * scale <= 1f) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null) {
			return null;
		}
		return compBitmap(bm, compress, height, width);
	}

	/**
	 * Shrinks bm to fit within height x width at the quality set by SetCompress.
	 */
	public static Bitmap compBitmap(Bitmap bm, float height, float width) {
		// Uses the static compress; before any SetCompress call that is the int default 0, the
		// lowest JPEG quality.
		return compBitmap(bm, compress, height, width);
	}

	static Bitmap compBitmap(Bitmap bm, int quality, float height, float width) {
		float scale = Math.min(height / bm.getHeight(), width / bm.getWidth());
		// Only shrinks, using one factor for both sides so the aspect ratio stays. Math.max(1,
		// ...) keeps a tiny side from rounding to 0.
		if (scale < 1f) {
			bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
					Math.max(1, Math.round(bm.getHeight() * scale)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
		byte[] data = out.toByteArray();
		// Decoded back from the JPEG bytes so the result shows the chosen quality; the input
		// bitmap is left as it was.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * The picture as Base64 of its JPEG bytes; "" for no picture.
	 */
	public static String getBitmapStrBase64(Bitmap bm) {
		if (bm == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// NO_WRAP keeps line breaks out of the string sent to Unity.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
