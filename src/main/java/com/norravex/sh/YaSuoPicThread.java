/*
 * Makes two versions of the same source bitmap: a 500 x 750 one and a 60 x 80 one (height by
 * width), both at quality 55. It then sends each as Base64 to the GameMain object's ShowPhoto and
 * SaveMiniPhoto methods. Both derive from the full source, not one from the other.
 */
package com.norravex.sh;

import android.graphics.Bitmap;

import com.unity3d.player.UnityPlayer;

/**
 * Compresses a picture taken from the gallery off the UI thread and sends the large and the small
 * version to Unity, as PhotoManager does for a gallery file.
 */
public class YaSuoPicThread extends Thread {
	private Bitmap bitmap;

	public YaSuoPicThread(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		Bitmap bm = PhotoUtil.compBitmap(bitmap, 55, 500f, 750f);
		Bitmap bmSmall = PhotoUtil.compBitmap(bitmap, 55, 60f, 80f);
		UnityPlayer.UnitySendMessage("GameMain", "ShowPhoto", PhotoUtil.getBitmapStrBase64(bm));
		UnityPlayer.UnitySendMessage("GameMain", "SaveMiniPhoto", PhotoUtil.getBitmapStrBase64(bmSmall));
	}
}
