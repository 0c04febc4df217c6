/*
 * Drives MainActivity's device-facing calls and checks both the Android side effects and the
 * messages sent to Unity: exit and restart, the back key and low memory, window brightness, device
 * information, and battery changes. Every test begins from startMain, so InitSDK has already
 * reported success. SystemUtil keeps battery values in static fields and Robolectric records
 * killed processes, so resetBattery zeroes both after each test.
 */
package com.norravex.sh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest extends BridgeTestBase {
	@After
	public void resetBattery() {
		// Static and compared with each broadcast, so a leftover value would change which
		// broadcasts count as a change in a later test.
		SystemUtil.batteryLevel = 0;
		SystemUtil.batteryState = 0;
		// Clears the pid recorded by RestartGame's kill so wasKilled starts false in the next
		// test.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void exitEndsEveryTaskAndRestartGameSchedulesTheLauncher() {
		MainActivity game = startMain();
		ActivityManager.AppTask task = ShadowAppTask.newInstance();
		// The activity manager reports exactly this one task, and exit must finish and remove it.
		shadowOf(game.getSystemService(ActivityManager.class)).setAppTasks(Arrays.asList(task));
		game.exit();
		assertTrue(((ShadowAppTask) Shadow.extract(task)).isFinishedAndRemoved());
		assertTrue(game.isFinishing());

		main = Robolectric.buildActivity(MainActivity.class).setup();
		long before = System.currentTimeMillis();
		// RestartGame schedules an alarm about 200 ms ahead, kills the process and finishes; the
		// bounds below accept any trigger between before + 200 and now + 200.
		main.get().RestartGame();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.get().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertTrue(alarm.triggerAtTime >= before + 200 && alarm.triggerAtTime <= System.currentTimeMillis() + 200);
		assertEquals(ApplyPermissionActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void backKeyAndLowMemoryReachUnity() {
		MainActivity game = startMain();
		// onKeyDown alone must not send anything; the message comes only from the dispatched down
		// and up pair below.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		idle();
		assertFalse(sent("GameMain.OnClickAndroidBackBtn()"));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(sent("GameMain.OnClickAndroidBackBtn()"));
		assertFalse(game.isFinishing());
		game.onLowMemory();
		assertTrue(sent("GameMain.ReceivedMemoryWarning()"));
	}

	@Test
	public void brightnessOnlyDarkensThisWindowAndRecoversToTheSystemValue() {
		MainActivity game = startMain();
		// 204 of 255 is 0.8, the value BrightnessRecover must bring the window back to.
		Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 204);
		// 51 of 255 gives a window brightness of 0.2.
		game.BrightnessSetToDark(51);
		idle();
		assertEquals(0.2f, game.getWindow().getAttributes().screenBrightness, 0.001f);
		// A brighter value is ignored: after asking for 255 the window stays at 0.2.
		game.BrightnessSetToDark(255);
		idle();
		assertEquals(0.2f, game.getWindow().getAttributes().screenBrightness, 0.001f);
		game.BrightnessRecover();
		idle();
		assertEquals(0.8f, game.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void deviceCallsAnswerFromThisDevice() throws Exception {
		MainActivity game = startMain();
		String cpu = game.GetCPUInfo();
		// The CPU info may be empty under Robolectric; otherwise it must contain a hardware line.
		assertTrue(cpu, cpu.isEmpty() || cpu.toLowerCase().contains("hardware"));
		game.GetCPUType();
		assertTrue(sent("GameMain.Android_CPU_ABI_Call(" + Build.CPU_ABI + ")"));
		// The download path is gaeafiles under the app's files directory, and it already exists as
		// a directory.
		assertEquals(new File(game.getFilesDir(), "gaeafiles").getPath(), game.GetDownloadPath());
		assertTrue(new File(game.GetDownloadPath()).isDirectory());
		assertEquals("bgad", game.getPlatformId());

		TelephonyManager phone = game.getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setSimOperatorName("Carrier");
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, the network type comes from the telephony LTE setting and is reported as
		// 4G.
		wifi.setWifiEnabled(false);
		assertEquals("356938035643809", SystemUtil.getAndroidDeviceIMEI());
		// With no SIM the operator is null; only a ready SIM reports its name.
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertNull(SystemUtil.getAndroidDeviceOperator());
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("Carrier", SystemUtil.getAndroidDeviceOperator());
		assertEquals("4G", SystemUtil.getAndroidDeviceNetworkType());

		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The address is set as raw bytes and must come back as a dotted string.
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 0, 1}));
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("WIFI", SystemUtil.getAndroidDeviceNetworkType());
		assertEquals("192.168.0.1", SystemUtil.getAndroidDeviceIpAdrdress());
	}

	@Test
	public void batteryStateReachesUnityOnAChange() {
		MainActivity game = startMain();
		battery(game, 80, BatteryManager.BATTERY_STATUS_CHARGING);
		// Same charging state as before, so this call sends nothing: the three broadcasts give two
		// messages, state 1 and then 0.
		battery(game, 81, BatteryManager.BATTERY_STATUS_CHARGING);
		battery(game, 100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(2, count("GameMain.BatteryState"));
		assertTrue(sent("GameMain.BatteryState(1)") && sent("GameMain.BatteryState(0)"));
		assertEquals(100, SystemUtil.getBatteryLevel());

		// a new MainActivity in the same process still hears the battery
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		battery(main.get(), 90, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(3, count("GameMain.BatteryState"));
	}

	private static void battery(Context context, int level, int status) {
		Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
		changed.putExtra(BatteryManager.EXTRA_LEVEL, level);
		changed.putExtra(BatteryManager.EXTRA_STATUS, status);
		// A sticky broadcast on the application context, delivered once the main looper is idled.
		context.getApplicationContext().sendStickyBroadcast(changed);
		idle();
	}
}
