/*
 * Stand-in for the Unity engine's UnityPlayerActivity (not served by any registry): an Activity
 * that creates the player view in mUnityPlayer and shows it, as the game's MainActivity expects,
 * and hands key events to the player, so Android's own Back never finishes the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mUnityPlayer.dispatchKeyEvent(event);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		mUnityPlayer.dispatchKeyEvent(event);
		return true;
	}
}
