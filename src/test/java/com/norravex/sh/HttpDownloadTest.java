/*
 * Checks MainActivity's HTTP download calls against a local HttpServer or HttpsServer that serves
 * a fixed 20000-byte body, starting at the offset a Range header asks for. The ranged and answer
 * latches let a test hold the server inside a ranged request, inspect the client's live
 * connection, and then have the server send the whole body with 200. https() replaces the
 * platform's default SSL socket factory with one trusting a freshly made key, and stopWeb shuts
 * the server and puts the saved factory back.
 */
package com.norravex.sh;

import static org.junit.Assert.*;

import com.sun.net.httpserver.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.*;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest extends BridgeTestBase {
	/**
	 * Seeded random bytes give the same content on every run, and a copy from a wrong offset would
	 * not match them.
	 */
	private static final byte[] BODY = new byte[20000];
	static {
		new java.util.Random(7).nextBytes(BODY);
	}
	private HttpServer web;
	private SSLSocketFactory platformFactory;
	/** Set by a test: a ranged request counts down ranged, then waits for answer and gets the whole body. */
	private CountDownLatch ranged, answer;

	@After
	public void stopWeb() {
		web.stop(0);
		if (platformFactory != null) {
			// The default factory is static, so without this later tests would keep trusting only
			// the test key.
			HttpsURLConnection.setDefaultSSLSocketFactory(platformFactory);
		}
	}

	/** Serves BODY at /f, from the offset a "Range: bytes=N-" asks for. */
	private String serve(HttpServer server, String scheme) {
		server.createContext("/f", (HttpExchange ex) -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// With both latches set, a ranged request blocks here until the test counts answer
			// down; range is then dropped so the full body goes out with 200.
			if (range != null && ranged != null) {
				ranged.countDown();
				try {
					answer.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				range = null;
			}
			// Strips every non-digit from the header: bytes=5000- gives 5000, so the reply is
			// 15000 bytes with status 206.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			ex.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(BODY, from, BODY.length - from);
			} catch (IOException clientGone) {
				// a stopped download
			}
		});
		server.start();
		web = server;
		// Port 0 took any free port, read back here to build the url.
		return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/f";
	}

	private String http() throws IOException {
		return serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http");
	}

	/** An https server with a key made now; the platform's default trust is set to trust it. */
	private String https() throws Exception {
		File store = new File(Files.createTempDirectory("tls").toFile(), "k.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "secret".toCharArray());
		SSLContext serverTls = SSLContext.getInstance("TLS");
		serverTls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverTls));

		// The client trust store holds only this certificate.
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("t", keys.getCertificate("t"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext clientTls = SSLContext.getInstance("TLS");
		clientTls.init(null, tmf.getTrustManagers(), null);
		// The current default is saved before being replaced, for stopWeb to restore.
		platformFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
		return serve(server, "https");
	}

	@Test
	public void httpDownloadLandsAtFilePathWithProgressAndCompletion() throws Exception {
		MainActivity game = startMain();
		// new/dir does not exist yet; the download has to create the missing directories.
		File target = new File(game.GetDownloadPath(), "new/dir/a.bin");
		game.HttpDownload("Loader", "OnProgress", "OnDone", target.getPath(), http());
		awaitMessage("Loader.OnDone(true)");
		assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
		// Ten progress messages running from 2048 to 20000 fit 2048-byte steps: nine full ones up
		// to 18432 and a last at 20000.
		assertTrue(sent("Loader.OnProgress(2048)") && sent("Loader.OnProgress(20000)"));
		assertEquals(10, count("Loader.OnProgress"));
	}

	@Test
	public void httpsDownloadForSpgResumesAPartialFile() throws Exception {
		MainActivity game = startMain();
		File target = new File(game.GetDownloadPath(), "b.bin");
		// 5000 bytes are already on disk, so the download should ask for bytes=5000-.
		try (FileOutputStream part = new FileOutputStream(target)) {
			part.write(BODY, 0, 5000);
		}
		game.HttpDownloadForSpg("Spg", "OnProgress", "OnDone", target.getPath(), https());
		awaitMessage("Spg.OnDone(true)");
		assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
		// Progress counts the 5000 bytes already present: the first step reports 5000 + 2048 =
		// 7048, and 2048 alone never appears.
		assertTrue(sent("Spg.OnProgress(7048)"));
		assertFalse(sent("Spg.OnProgress(2048)"));
	}

	@Test
	public void aResumeAnsweredInFullReplacesThePartialFileAndAsksAsTheFirstRequestDid() throws Exception {
		MainActivity game = startMain();
		File target = new File(game.GetDownloadPath(), "d.bin");
		try (FileOutputStream part = new FileOutputStream(target)) {
			part.write(BODY, 0, 5000);
		}
		ranged = new CountDownLatch(1);
		answer = new CountDownLatch(1);
		game.HttpDownloadForSpg("Full", "OnProgress", "OnDone", target.getPath(), https());
		idleUntil(() -> ranged.getCount() == 0);
		// The connection is read while the server still holds the ranged request open.
		HttpsURLConnection resumed = (HttpsURLConnection) game.spgDownloadThread.httpURLConnection;
		// The resumed request must carry a 10 s read timeout and the SDK's own MySSLSocketFactory,
		// as the first request does.
		assertEquals(10 * 1000, resumed.getReadTimeout());
		assertTrue(resumed.getSSLSocketFactory() instanceof MySSLSocketFactory);
		// Lets the server answer 200 with the full body; the file must then equal BODY, not the
		// old 5000 bytes followed by 20000 more.
		answer.countDown();
		awaitMessage("Full.OnDone(true)");
		assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void aSpeedLimitSlowsTheDownloadAndStopEndsItWithoutAnAnswer() throws Exception {
		MainActivity game = startMain();
		String url = http();
		File target = new File(game.GetDownloadPath(), "c.bin");
		long start = System.currentTimeMillis();
		game.HttpDownloadForSpgLimitSpeed("Lim", "OnProgress", "OnDone", target.getPath(), url, 40);
		awaitMessage("Lim.OnDone(true)");
		// The limit must stretch even this local download to at least 400 ms.
		assertTrue(System.currentTimeMillis() - start >= 400);

		// Deleted so the stopped download starts from zero instead of resuming.
		target.delete();
		// A priority set before the call must apply to the new spg thread.
		game.SetSpgDownloadThreadPriority(Thread.MIN_PRIORITY);
		game.HttpDownloadForSpgLimitSpeed("Stop", "OnProgress", "OnDone", target.getPath(), url, 2);
		assertEquals(Thread.MIN_PRIORITY, game.spgDownloadThread.getPriority());
		idleUntil(() -> count("Stop.OnProgress") > 0);
		game.StopSpgDownload();
		// Gives the stop time to take effect, then expects no new progress over the next 1.5 s and
		// no done message at all.
		Thread.sleep(300);
		long stoppedAt = count("Stop.OnProgress");
		Thread.sleep(1500);
		assertEquals(stoppedAt, count("Stop.OnProgress"));
		assertTrue(stoppedAt < 10);
		assertEquals(0, count("Stop.OnDone"));
	}

	@Test
	public void aDownloadThatCannotBeWrittenAnswersFalse() throws Exception {
		MainActivity game = startMain();
		File blocker = new File(game.GetDownloadPath(), "blocker");
		// A plain file named blocker cannot serve as a directory, so the target's parent
		// directories cannot be made.
		blocker.createNewFile();
		game.HttpDownload("Bad", "OnProgress", "OnDone", new File(blocker, "sub/x.bin").getPath(), http());
		awaitMessage("Bad.OnDone(false)");
	}
}
