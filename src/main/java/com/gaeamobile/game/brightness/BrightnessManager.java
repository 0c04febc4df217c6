/*
 * Both methods go through the stored activity: one reads the system setting through its content
 * resolver, and the other changes its window's attributes. The brightness set here applies to that
 * window alone.
 */
package com.gaeamobile.game.brightness;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Reads the system screen brightness and sets this activity window's own brightness, on the
 * system's 0-255 scale. The system setting itself is never changed.
 */
public class BrightnessManager {
	private Activity activity;

	public BrightnessManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The system brightness, 0-255; the maximum when the setting is absent.
	 */
	public int getSysBrightness() {
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	public void setAppBrightness(int brightness) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Converts the 0-255 scale to the window's 0.0-1.0 range. Example: 128 gives about 0.5.
		lp.screenBrightness = brightness / 255f;
		// The change takes effect only when the attributes are written back to the window.
		window.setAttributes(lp);
	}
}
