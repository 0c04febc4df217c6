/*
 * Checks how the SDK follows the game's lifecycle calls. setLanguage is traced through several
 * tags, and each one changes both the activity's resource locale and the JVM default. A resume
 * puts the language from init back. Destroy is checked to close the menu dialog, drop the float
 * view, null and close the database and end the login. The JVM default locale is reset after each
 * test because setLanguage changes it for the whole process.
 */
package com.dallerio.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.dallerio.android.floatview.*;
import com.dallerio.android.view.MainDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DalleRioLifecycleTest extends CoreTestBase {

	@After
	public void english() {
		// setLanguage changes the process-wide default, which later tests would otherwise inherit.
		Locale.setDefault(Locale.ENGLISH);
	}

	@Test
	public void setLanguageSwitchesTheAppsLocaleAndResumePutsInitsBack() {
		Activity activity = initSdk();
		// Each tag is checked against the locale at the same index; for example id-ID is expected
		// as Locale("in"), and the unknown xx-YY falls back to English.
		String[] tags = { "ja-JP", "id-ID", "pt-BR", "zh-Hant-TW", "de-DE", "xx-YY" };
		Locale[] locales = { Locale.JAPANESE, new Locale("in"), new Locale("pt", "BR"), Locale.TRADITIONAL_CHINESE, Locale.GERMAN,
				Locale.ENGLISH };
		for (int i = 0; i < tags.length; i++) {
			DalleRio.setLanguage(tags[i], activity, (flag, msg) -> fail(msg));
			assertEquals(tags[i], locales[i], activity.getResources().getConfiguration().locale);
			assertEquals(tags[i], locales[i], Locale.getDefault());
		}
		// init was given "en": a locale changed meanwhile is put back when the game comes back
		DalleRio.setLanguage("ko-KR", activity, (flag, msg) -> fail(msg));
		// Resume restores the language given to init ("en"), so the ko-KR set just before is
		// undone.
		DalleRio.gaeaSDKonResume(activity);
		assertEquals(Locale.ENGLISH, activity.getResources().getConfiguration().locale);
	}

	@Test
	public void destroyClosesTheSdksWindowsAndItsDatabase() {
		Activity activity = initSdk();
		guestLogin(activity);
		DalleRio.createFlowView(activity, "s1", "Server 1", "r1", "Role 1", null);
		shadowOf(getMainLooper()).idle();
		((View) DalleRioMyfloatView.handleTextViewHint.getParent()).performClick();
		MainDialog menu = DalleRioGaeaFloatViewDialog_new.dialogUc;
		assertTrue(menu.isShowing());
		// Held before destroy because destroy nulls DalleRio.db; only this reference can show the
		// database was closed.
		SQLiteDatabase sql = DalleRio.db.getReadableDatabase();

		DalleRio.gaeaSDKonDestory(activity);
		assertFalse(menu.isShowing());
		assertNull(DalleRioGaeaFloatViewDialog_new.dialogUc);
		assertNull(DalleRio.floatView);
		assertNull(DalleRio.db);
		assertFalse(sql.isOpen());
		// Destroy also ends the login, so isLogin is false afterwards.
		assertFalse(DalleRio.isLogin());
	}
}
