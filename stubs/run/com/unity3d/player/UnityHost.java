/*
 * Stand-in for the Unity host that starts the game (run by the README's start command): starts the app under
 * Robolectric as Android does (ApplyPermissionActivity, the player granting what it asks, then MainActivity) with the
 * SDK's server stand-in running, calls the MainActivity methods named in the system property "calls" in order, as
 * Unity's AndroidJavaObject.Call does ("login;purchase(1,Gems,gem_60,...)"), and prints what each call returns. Each
 * UnitySendMessage prints itself (UnityPlayer).
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dallerio.server.SdkServerStandIn;
import com.norravex.sh.ApplyPermissionActivity;
import com.norravex.sh.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() throws Exception {
		SdkServerStandIn server = SdkServerStandIn.start(SdkServerStandIn.DEFAULT_PORT);
		try {
			ApplyPermissionActivity gate = Robolectric.buildActivity(ApplyPermissionActivity.class).setup().get();
			ShadowActivity.PermissionsRequest asked = shadowOf(gate).getLastRequestedPermission();
			if (asked != null) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
				int[] granted = new int[asked.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				gate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
			}
			Intent start = shadowOf(gate).getNextStartedActivity();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
			settle();
			for (String call : System.getProperty("calls", "").split(";(?![^(]*\\))")) {
				if (!call.trim().isEmpty()) {
					call(main, call.trim());
					settle();
				}
			}
		} finally {
			server.stop();
		}
	}

	private static void call(MainActivity main, String call) throws Exception {
		int open = call.indexOf('(');
		String name = open < 0 ? call : call.substring(0, open);
		String[] args = open < 0 || call.endsWith("()") ? new String[0]
				: call.substring(open + 1, call.lastIndexOf(')')).split(",", -1);
		// The first public method with this name and argument count is taken, and each argument is
		// parsed from text by its parameter type, unlike AndroidJavaObject.Call, which picks the
		// Java method from a signature built from the C# argument types.
		for (Method m : MainActivity.class.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					Class<?> type = m.getParameterTypes()[i];
					String a = args[i].trim();
					values[i] = type == int.class ? Integer.valueOf(a) : type == boolean.class ? Boolean.valueOf(a)
							: type == float.class ? Float.valueOf(a) : type == long.class ? Long.valueOf(a) : a;
				}
				Object result = m.invoke(main, values);
				System.out.println("MainActivity." + call + (m.getReturnType() == void.class ? "" : " = " + result));
				return;
			}
		}
		System.out.println("MainActivity has no method " + name + " with " + args.length + " arguments");
	}

	/** Runs the main looper while the app's request threads answer, until it stays quiet for a second. */
	private static void settle() throws InterruptedException {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 10000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}
}
