/*
 * Robolectric tests that drive MainActivity's game-facing methods for photo sharing, local
 * notifications, GATA and AppsFlyer tracking, lifecycle hooks, CG video playback and VoiceManager
 * voice clips, and check the results through Robolectric shadows and the agents' recorded events.
 * Tests start the activity through BridgeTestBase's startMain and move queued work with its idle
 * and idleUntil helpers. Ends of playback are counted with count() on the GameMain messages kept
 * in CG_END and VOICE_END. GATAAgent's event list is shared across tests, so each test reads only
 * the events after a starting index. VoiceManager keeps a static instance, which is cleared after
 * every test.
 */
package com.norravex.sh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import static java.util.Arrays.asList;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.VideoView;

import com.appsflyer.AppsFlyerLib;
import com.dallerio.android.DalleRio;
import com.gata.android.gatasdkbase.GATAAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends BridgeTestBase {
	/** GATA calls made since the given count. */
	private static List<String> gataSince(int from) {
		List<String> all = GATAAgent.getEvents();
		return new ArrayList<String>(all.subList(from, all.size()));
	}

	@Test
	public void aFileUnderTheProvidersPathsGoesToTheFacebookPhotoShare() throws Exception {
		MainActivity game = startMain();
		// The screenshot sits under the app's external files directory, which the file provider
		// must map for a content URI to be handed out; the file is empty so the read at the end
		// can expect 0 bytes.
		File shot = new File(game.getExternalFilesDir(null), "shots/s1.png");
		shot.getParentFile().mkdirs();
		shot.createNewFile();
		// Installing a package with the Facebook app's name makes the share target it, which the
		// package check on the SEND intent below confirms.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(game.getPackageManager()).installPackage(facebook);
		game.ShareToFaceBook(shot.getPath());
		idle();
		// The share is wrapped in a chooser whose EXTRA_INTENT holds the actual SEND intent.
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " com.facebook.katana", send.getAction() + " " + send.getPackage());
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is a content URI under the app's file provider authority, not a file URI of
		// the path.
		assertEquals("content://com.norravex.sh.fileprovider", shared.getScheme() + "://" + shared.getAuthority());
		// Opening the URI through the content resolver proves the provider serves the file; the
		// empty file gives available() of 0.
		assertEquals(0, game.getContentResolver().openInputStream(shared).available());
	}

	@Test
	public void eachLocalNotificationIsPostedBesideTheEarlierOnes() throws Exception {
		MainActivity game = startMain();
		game.SendLocalNotifation("Energy", "Your energy is full");
		// The looper clock and the wall clock both move on 5 ms before the second post, so the two
		// notifications are posted at different times; two posted afterwards shows the second did
		// not replace the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		Thread.sleep(5);
		game.SendLocalNotifation("Event", "The event starts");
		List<Notification> posted = shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(2, posted.size());
		assertEquals(R.drawable.shanhaitw, posted.get(0).getSmallIcon().getResId());
	}

	@Test
	public void gataAndTrackingCallsReachTheAgentsAndAnswerFromThem() {
		// The AppsFlyer dev key is set on the server before startMain, so it is in place when the
		// activity starts.
		server.setAppsFlyerDevKey("dev-key");
		MainActivity game = startMain();
		// Events recorded during startup are skipped by starting from the current count.
		int from = GATAAgent.getEvents().size();
		// getGATAChannel and getHJChannel both answer the agent's channel, so the channel appears
		// twice in the expected string.
		assertEquals(GATAAgent.getChannel() + GATAAgent.getChannel() + GATAAgent.getAppId() + GATAAgent.getVersionCode(),
				game.getGATAChannel() + game.getHJChannel() + game.getGATAAppId() + game.getGATAAppVersion());
		game.setUserId("u1");
		game.GATASetEvent("open");
		game.GATAGaeaLogin("g1", "google");
		game.GATARoleCreate("acc", "s1");
		game.GATARoleLogin("acc2", "s1", 3);
		assertEquals("acc2", game.GATAGetAccountID());
		game.GATARoleLogout("acc2");
		game.GATASetLevel("acc2", 7);
		game.GATASetAccountID("z");
		assertEquals("z", game.GATAGetAccountID());
		// getGATAAccountID answers the id given to setUserId, not the one given to
		// GATASetAccountID.
		assertEquals("u1", game.getGATAAccountID());
		// "k:v;k:v": only pairs count, the last value of a key wins; JNI strings are never interned
		game.GATASetEventWithHashStr("shop", "a:1;b;c:2:3;d:5;a:4");
		// Traced: "a:1;b;c:2:3;d:5;a:4" keeps a:1, d:5 and a:4, drops b and c:2:3, and a:4
		// overwrites a:1, giving {a=4, d=5}; "b;c:2:3" has no pair and records nothing.
		game.GATASetEventWithHashStr("shop", "b;c:2:3");
		// An empty event name records nothing, so the expected list below holds a single shop
		// event.
		game.GATASetEventWithHashStr(new String(""), "a:1");
		// roleLogout and setLevel are recorded without the account, and GATASetAccountID records
		// no event at all.
		assertEquals(asList("setEvent open", "gaeaLogin g1", "roleCreate acc s1", "roleLogin acc2 s1 3", "roleLogout",
				"setLevel 7", "setEvent shop {a=4, d=5}"), gataSince(from));

		// The AppsFlyer event carries the server, role and level under af_ keys; the last entry of
		// the library's event list is the one just sent.
		game.GaeaAFEvent("level_up", "s1", "r1", "5");
		List<Map<String, Object>> events = AppsFlyerLib.getInstance().getEvents();
		Map<String, Object> last = events.get(events.size() - 1);
		assertEquals("level_up s1 r1 5", last.get("eventName") + " " + last.get("af_ServerID") + " " + last.get("af_RoleID")
				+ " " + last.get("af_Level"));
	}

	@Test
	public void lifecycleReachesTheSdkHooksAndGata() {
		// The starting index is taken before startMain so the initGATA call made during start is
		// included.
		int from = GATAAgent.getEvents().size();
		startMain();
		assertNotNull(DalleRio.db);
		// Drives a second full round after the one startMain began: pause, stop, restart, resume,
		// then pause, stop and destroy; DalleRio.db is open before it and null after destroy.
		main.pause().stop().restart().resume().pause().stop().destroy();
		main = null;
		List<String> hooks = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Lifecycle hooks log "on<Name>" followed by a two-character suffix; substring(2,
			// length - 2) strips both, so "onStart执行" becomes "Start".
			if (item.msg.matches("on(Start|Restart|Resume|Pause|Stop|Destory)执行")) {
				hooks.add(item.msg.substring(2, item.msg.length() - 2));
			}
		}
		assertEquals(asList("Start", "Resume", "Pause", "Stop", "Restart", "Start", "Resume", "Pause", "Stop", "Destory"), hooks);
		assertNull(DalleRio.db);
		List<String> gata = gataSince(from);
		// Keeps only the lifecycle calls and the initGATA entry, dropping tracking events recorded
		// in between.
		gata.removeIf(e -> !e.matches("on[A-Z]\\w*|initGATA.*"));
		// GATA is initialised once with its region and collection flags, then receives each
		// lifecycle step; its destroy entry is "onDestroy" while the log hook reads "Destory".
		assertEquals(asList("initGATA GATA_EUROPE collectDeviceInfo=false collectAndroidID=true canLocation=false",
				"onStart", "onResume", "onPause", "onStop", "onStart", "onResume", "onPause", "onStop", "onDestroy"), gata);
	}

	private static final String CG_END = "GameMain.CGPlayFinish()";
	private static final String VOICE_END = "GameMain.VoicePlayFinish()";

	@After
	public void forgetVoiceManager() throws Exception {
		java.lang.reflect.Field instance = VoiceManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Advances the main looper clock by millis and runs what falls due, which lets a 1000 ms clip
	 * play to its end.
	 */
	private static void play(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void playCgShowsTheVideoKeepsItsPlaceOverAPauseAndEveryEndSendsCgPlayFinish() {
		MainActivity game = startMain();
		// SetVideoView places the VideoView as the first child of the content view's first child,
		// where the test finds it; it stays INVISIBLE until a CG plays.
		game.SetVideoView();
		VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(View.INVISIBLE, video.getVisibility());

		// A bare name is played as a raw resource URI of the app package; a path, as at the second
		// PlayCG, is passed to setVideoPath.
		game.PlayCG("com_dallerio_gaea_logo", false);
		idle();
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals("android.resource://com.norravex.sh/raw/com_dallerio_gaea_logo", shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// Position 1500 is saved at pause; the seek to 0 while paused shows that resume restores
		// the saved position rather than the current one.
		video.seekTo(1500);
		main.pause();
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		video.seekTo(0);
		main.resume();
		assertEquals(1500, video.getCurrentPosition());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// Completion hides the view with GONE and sends the first CGPlayFinish.
		shadow.getOnCompletionListener().onCompletion(null);
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(1, count(CG_END));

		game.PlayCG("/sdcard/cg/intro.mp4", true);
		idle();
		assertEquals("/sdcard/cg/intro.mp4", shadow.getVideoPath());
		// With true as the second PlayCG argument, a touch down on the video stops it and counts
		// as an end, sending a second finish.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
		assertEquals(2, count(CG_END));
		// The error listener reports the error as handled by returning true and sends a third
		// finish, so completion, touch and error all end a CG.
		assertTrue(shadow.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertEquals(3, count(CG_END));
	}

	@Test
	public void aVoiceClipPlaysPausesResumesAndEndsWithVoicePlayFinish() {
		AtomicReference<MediaPlayer> player = new AtomicReference<MediaPlayer>();
		// Every MediaPlayer VoiceManager creates is captured, so the latest one is always in
		// player.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player.set(created));
		String clip = "/sdcard/voice/hello.ogg";
		// Registers the clip as 1000 ms long so the shadow player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));

		VoiceManager.PlayerMusic(clip, 0.5f);
		// Preparation runs off the test thread, so the test waits until the player is actually
		// playing.
		idleUntil(() -> player.get() != null && player.get().isPlaying());
		VoiceManager.PauseVoice();
		// While paused the clip does not advance, so 2000 ms later no finish has been sent.
		play(2000);
		assertEquals(0, count(VOICE_END));
		VoiceManager.ReStartVoice();
		// After restart, 2000 ms exceeds the 1000 ms clip, so it completes and one finish is sent.
		play(2000);
		assertEquals(1, count(VOICE_END));

		VoiceManager.PlayerMusic(clip, 1f);
		idleUntil(() -> player.get().isPlaying());
		// StopMusic ends the clip without sending VoicePlayFinish; the count stays at 1.
		VoiceManager.StopMusic();
		play(2000);
		assertEquals(1, count(VOICE_END));

		// an empty path and an unreadable clip end at once
		VoiceManager.PlayerMusic("", 1f);
		idleUntil(() -> count(VOICE_END) == 2);
		// Setting the data source for this path throws the IOException, which still sends a
		// finish.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/none.ogg"), new IOException("no such file"));
		VoiceManager.PlayerMusic("/sdcard/none.ogg", 1f);
		idleUntil(() -> count(VOICE_END) == 3);
	}

	@Test
	public void aStopWhileAClipIsStillPreparingStopsItOnceItIsReady() throws Exception {
		AtomicReference<MediaPlayer> player = new AtomicReference<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player.set(created));
		// the clip's data is read on the preparing thread, and held there until the stop has been asked
		AtomicReference<Thread> preparing = new AtomicReference<Thread>();
		CountDownLatch read = new CountDownLatch(1);
		// The provider runs on the preparing thread, records it and blocks for up to 10 seconds
		// until the latch opens.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			preparing.set(Thread.currentThread());
			try {
				read.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		VoiceManager.PlayerMusic("/sdcard/voice/slow.ogg", 1f);
		// Waits until preparation has actually started before asking for the stop.
		idleUntil(() -> preparing.get() != null);
		// The stop runs on its own thread so that, if it waits for the preparing thread, the test
		// thread is still free to open the latch; either a waiting or a finished stop thread lets
		// the test continue.
		Thread stop = new Thread(VoiceManager::StopMusic);
		stop.start();
		idleUntil(() -> stop.getState() == Thread.State.WAITING || stop.getState() == Thread.State.TERMINATED);
		read.countDown();
		// Both threads are joined so preparation and the stop have fully finished before the
		// player is checked.
		preparing.get().join();
		stop.join();
		// The clip became ready after the stop was asked and is not left playing.
		assertFalse(player.get().isPlaying());
	}
}
