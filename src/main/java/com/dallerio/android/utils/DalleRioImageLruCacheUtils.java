/*
 * Both sides are counted in bytes: the limit comes from maxMemory and each entry weighs its
 * getByteCount.
 */
package com.dallerio.android.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of images, sized to an eighth of the heap the VM may use.
 */
public class DalleRioImageLruCacheUtils {

	private LruCache<String, Bitmap> mMemoryCache;

	public DalleRioImageLruCacheUtils() {
		// Example: a maxMemory of 256 MB gives a limit of 32 MB of bitmaps.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Puts only when the key is absent, so an existing bitmap is kept and the new one is
		// ignored; the get also marks the existing entry as recently used.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
}
