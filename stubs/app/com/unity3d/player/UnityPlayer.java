/*
 * Stand-in for the Unity engine's UnityPlayer (not served by any registry): the player's view, and
 * UnitySendMessage, which here keeps each message for a run to read back and prints it as one
 * line "UnitySendMessage object.method(arg)".
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	private static final List<String> messages = new ArrayList<String>();

	/**
	 * An empty FrameLayout: unlike Unity's player, it runs no engine and draws nothing.
	 */
	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String arg) {
		String message = gameObject + "." + method + "(" + arg + ")";
		synchronized (messages) {
			messages.add(message);
		}
		System.out.println("UnitySendMessage " + message);
	}

	/**
	 * The messages sent so far, oldest first, each as "object.method(arg)".
	 */
	public static List<String> getMessages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	public static void clearMessages() {
		synchronized (messages) {
			messages.clear();
		}
	}
}
