/*
 * Drives Twitter login and sharing through DalleRio against the test server. followRedirect and
 * shown come from the Facebook authorization test and act on the
 * DalleRioTwitterHttpAuthorizationObject that the SDK has shown. DalleRio.twitterHandler is a
 * static, so it is cleared before and after each test to keep one test's handler out of the next.
 * The second test sets a different app key on the server and expects the listeners to report
 * failure instead.
 */
package com.dallerio.android;

import static com.weldeza.authorization.facebook.DalleRioGaeaFaceBookHttpAuthorizationObjectTest.followRedirect;
import static com.weldeza.authorization.facebook.DalleRioGaeaFaceBookHttpAuthorizationObjectTest.shown;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dallerio.android.apilogin.twitterhttp.DalleRioTwitterHttpAuthorizationObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DalleRioTwitterTest extends SdkTestBase {

	@Before
	@After
	public void dropHandler() {
		DalleRio.twitterHandler = null;
	}

	@Test
	public void loginThenTextAndPictureSharesReachTheirListeners() throws Exception {
		Activity activity = initSdk();
		final AtomicReference<Object[]> login = new AtomicReference<Object[]>();
		// The listener gets code, token, secret and message; only code, token and message are
		// kept, and code 0 stands for success in these checks.
		DalleRio.twitterHttpLogin(activity, (code, token, secret, msg) -> login.set(new Object[] { code, token, msg }));
		followRedirect(shown(DalleRioTwitterHttpAuthorizationObject.class));
		idleUntil(() -> login.get() != null);
		assertEquals(0, login.get()[0]);
		assertNotNull(login.get()[1]);
		// The message is expected to carry the user id that the server answers with, shown in the
		// failure text if it doesn't.
		assertTrue((String) login.get()[2], ((String) login.get()[2]).contains("user_id=300001"));

		// each share posts its own text and picture, not those of the first call
		assertEquals(0, share(activity, "hello", null));
		assertEquals(0, share(activity, "with a picture", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		// The server keeps the tweets in the order they were posted: the text share first with no
		// media ids, then the picture share with one.
		List<Map<String, Object>> tweets = server.tweets();
		assertEquals(2, tweets.size());
		assertEquals("hello", tweets.get(0).get("text"));
		assertEquals(0, ((List<?>) tweets.get(0).get("media_ids")).size());
		assertEquals("with a picture", tweets.get(1).get("text"));
		assertEquals(1, ((List<?>) tweets.get(1).get("media_ids")).size());
	}

	@Test
	public void aRejectedAppKeyReachesTheLoginAndShareListeners() {
		Activity activity = initSdk();
		// An app key and secret that the SDK does not hold make the server refuse, so no
		// authorization page is followed in this test.
		server.setTwitterApp("otherKey", "otherSecret");
		final AtomicReference<Object[]> login = new AtomicReference<Object[]>();
		DalleRio.twitterHttpLogin(activity, (code, token, secret, msg) -> login.set(new Object[] { code, token, secret, msg }));
		idleUntil(() -> login.get() != null);
		// Login failure arrives as code 1003 with a null token and secret and the message "Network
		// error.".
		assertArrayEquals(new Object[] { 1003, null, null, "Network error." }, login.get());

		final AtomicReference<Object[]> share = new AtomicReference<Object[]>();
		DalleRio.twitterHttpShareText(activity, "hello", (code, msg) -> share.set(new Object[] { code, msg }));
		idleUntil(() -> share.get() != null);
		assertArrayEquals(new Object[] { 1003, "Network error." }, share.get());
	}

	/**
	 * Picks the text or picture share by whether a bitmap is given, follows the authorization page
	 * each time, and returns the listener's code once it arrives, failing after 10 s.
	 */
	private int share(Activity activity, String text, Bitmap picture) throws Exception {
		final AtomicReference<Integer> code = new AtomicReference<Integer>();
		DalleRio.ITwitterShareListener listener = (c, msg) -> code.set(c);
		if (picture == null) {
			DalleRio.twitterHttpShareText(activity, text, listener);
		} else {
			DalleRio.twitterHttpSharePic(activity, text, picture, listener);
		}
		followRedirect(shown(DalleRioTwitterHttpAuthorizationObject.class));
		idleUntil(() -> code.get() != null);
		return code.get();
	}
}
