/*
 * Stand-in for the SDK's own server, which can't be had here: the init config, account login,
 * register, guest and social login, password reset, the agreement texts, the web pages the SDK
 * opens (user centre, bind/verify e-mail, modify password, order centre, customer service),
 * goods info, orders, Google payment verification and MyCard orders. A small HTTP server on
 * 127.0.0.1 (JDK only) that keeps accounts, tokens and orders in memory and answers in the
 * envelope GaeaResponse reads (retCode 0 = success, retMsg, retCn, data). The sign-in services
 * (Facebook, Google, Twitter) are answered on the same port by SignInStandIn.
 */
package com.dallerio.server;

import static com.dallerio.android.constant.GameURL.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class SdkServerStandIn {

	public static final int DEFAULT_PORT = 18080;

	// This server's own pages, named in the init config.
	public static final String PATH_AGREEMENT = "/web/agreement";
	public static final String PATH_PRIVACY = "/web/privacy";
	public static final String PATH_FORUM = "/web/forum";
	public static final String PATH_GIFT = "/web/gift";
	public static final String PATH_NOTICE = "/web/notice";
	public static final String PATH_BANNER = "/web/banner.png";

	public static final int OK = 0;
	public static final int BAD_SIGN = 1001;
	public static final int UNKNOWN_GAME = 1002;
	public static final int BAD_PARAMS = 1003;
	public static final int ACCOUNT_EXISTS = 2001;
	public static final int WRONG_LOGIN = 2002;
	public static final int NO_ACCOUNT = 2003;
	public static final int BAD_TOKEN = 2004;
	public static final int UNKNOWN_GOOD = 3001;
	public static final int NO_ORDER = 3002;
	public static final int ORDER_MISMATCH = 3003;
	public static final int ORDER_PAID = 3004;
	public static final int NOT_PAID = 3005;

	/** A request as the server saw it: query, form body and OAuth header values together. */
	public static class Received {
		public final String method;
		public final String path;
		public final Map<String, String> params;

		Received(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = Collections.unmodifiableMap(new TreeMap<String, String>(params));
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	public static class Account {
		public final String guid;
		/** "imei" for a guest, the provider for a social account, null for an e-mail account. */
		public final String joint;
		public String loginAccount;
		public String password = "";
		/** 1 guest, 2 social, 3 e-mail account, 4 guest or social bound to an e-mail. */
		public String accountType;
		public String email = "";
		/** "1" once the e-mail is verified. */
		public String isEmail = "0";

		Account(String guid, String joint, String accountType, String loginAccount) {
			this.guid = guid;
			this.joint = joint;
			this.accountType = accountType;
			this.loginAccount = loginAccount;
		}
	}

	public static class Order {
		public final String orderNo;
		/** "google" or "mycard". */
		public final String channel;
		public final String guid;
		public final String gameId;
		public final String goodId;
		public final String serverId;
		public final String roleId;
		public final String gameOrder;
		public final String payExt;
		public String authCode;
		/** "created", then "paid". */
		public String status = "created";
		public String googleOrderId;
		public String amount;
		public String currency;

		Order(String orderNo, String channel, String guid, Map<String, String> p) {
			this.orderNo = orderNo;
			this.channel = channel;
			this.guid = guid;
			this.gameId = p.get("gameId");
			this.goodId = p.get("goodId");
			this.serverId = p.get("serverId");
			this.roleId = p.get("roleId");
			this.gameOrder = p.get("gameOrder");
			this.payExt = p.get("payExt");
		}
	}

	/** A mail the server would have sent (new password, customer service message). */
	public static class Mail {
		public final String to;
		public final String subject;
		public final String text;

		Mail(String to, String subject, String text) {
			this.to = to;
			this.subject = subject;
			this.text = text;
		}
	}

	private static class Product {
		final String name;
		final String price;
		final String currency;

		Product(String name, String price, String currency) {
			this.name = name;
			this.price = price;
			this.currency = currency;
		}
	}

	static final class Req {
		String method;
		String path;
		String host;
		String contentType;
		String bearer;
		byte[] body;
		final Map<String, String> query = new TreeMap<String, String>();
		final Map<String, String> form = new TreeMap<String, String>();
		final Map<String, String> params = new TreeMap<String, String>();
	}

	static final class Resp {
		final int status;
		final String type;
		final byte[] body;
		String location;

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private HttpServer server;
	private ExecutorService executor;
	final SignInStandIn signIn = new SignInStandIn(this);
	private final SecureRandom random = new SecureRandom();

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> logins = new HashMap<String, String>();
	private final Map<String, String> socials = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, Product> products = new LinkedHashMap<String, Product>();
	private final List<String[]> banners = new ArrayList<String[]>();
	private final List<Received> received = new ArrayList<Received>();
	private final List<Mail> outbox = new ArrayList<Mail>();
	private int guidSeq = 100000;
	private long orderSeq = System.currentTimeMillis() * 1000;

	// Settings a run may change; they go out in the init config.
	private String gameId = "320033";
	private int loginTypes = 0x1F;
	private int floatTypes = 0x7F;
	private int floatCloseDisable;
	private int floatBrowserOpen;
	private boolean noticeOpen;
	private String csEmail = "support@127.0.0.1";
	String facebookKey = "100000000000001";
	String facebookSecret = "standin-facebook-secret";
	String googleClientId = "norravex-sh.apps.googleusercontent.com";
	String googleRedirect = "com.googleusercontent.apps.norravex-sh:/oauth2redirect";
	String twitterKey = "standinTwitterKey";
	String twitterSecret = "standinTwitterSecret";
	private String googlePlayKey;
	private int openMulpay;
	private String[] version;
	private String appsFlyerDevKey;
	private String agreementText = "By playing you agree to these terms of service.";
	private String privacyText = "We keep your account data only to run the game.";

	public static SdkServerStandIn start(int port) throws IOException {
		SdkServerStandIn s = new SdkServerStandIn();
		s.products.put("gem_60", new Product("60 Gems", "0.99", "USD"));
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "sdk-server-stand-in");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.executor);
		s.server.createContext("/", s::serve);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** Values for the fields of DalleRioHttpConstant that point the sign-in flows here. */
	public Map<String, String> signInUrls() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("fb_Token", url(SignInStandIn.FB_DIALOG) + "?");
		m.put("fb_ACCESS_TOKEN", url(SignInStandIn.FB_ACCESS_TOKEN) + "?");
		m.put("fb_user", url(SignInStandIn.FB_ME));
		m.put("requestForUserInfo", url(SignInStandIn.GOOGLE_USERINFO));
		m.put("twitterRequestTokenUrl", url(SignInStandIn.TW_REQUEST_TOKEN));
		m.put("twitterAuthorizeUrl", url(SignInStandIn.TW_AUTHORIZE));
		m.put("twitterAccessTokenUrl", url(SignInStandIn.TW_ACCESS_TOKEN));
		m.put("twitterStatusUpdateUrl", url(SignInStandIn.TW_STATUS_UPDATE));
		m.put("twitterMediaUploadUrl", url(SignInStandIn.TW_MEDIA_UPLOAD));
		return m;
	}

	// ---- settings ----

	public synchronized void setGameId(String gameId) {
		this.gameId = gameId;
	}

	/** Bits: 1 Google, 2 Facebook, 4 Twitter, 8 guest, 0x10 account. */
	public synchronized void setLoginTypes(int mask) {
		loginTypes = mask;
	}

	/** Float menu bits: 0x40 bind, 1 verify, 2 orders, 4 password, 8 service, 0x10 forum, 0x20 gift. */
	public synchronized void setFloatTypes(int mask) {
		floatTypes = mask;
	}

	/** FloatBtnConfig close_disable and browser_open: one bit a float-menu position (1 << position). */
	public synchronized void setFloatWebFlags(int closeDisable, int browserOpen) {
		floatCloseDisable = closeDisable;
		floatBrowserOpen = browserOpen;
	}

	public synchronized void setNoticeOpen(boolean open) {
		noticeOpen = open;
	}

	public synchronized void addBanner(String imageUrl, String linkUrl) {
		banners.add(new String[] { imageUrl, linkUrl });
	}

	public synchronized void setCsEmail(String mail) {
		csEmail = mail;
	}

	public synchronized void setFacebookApp(String key, String secret) {
		facebookKey = key;
		facebookSecret = secret;
	}

	public synchronized void setGoogleClient(String clientId, String redirectUri) {
		googleClientId = clientId;
		googleRedirect = redirectUri;
	}

	public synchronized void setTwitterApp(String key, String secret) {
		twitterKey = key;
		twitterSecret = secret;
	}

	/** The Play public key (Base64) that purchases are checked against; left out of the config while null. */
	public synchronized void setGooglePlayKey(String key) {
		googlePlayKey = key;
	}

	public synchronized void setOpenMulpay(int open) {
		openMulpay = open;
	}

	/** Left out of the config while latestVersion is null; forcedUpdate "0" means forced. */
	public synchronized void setLatestVersion(String latestVersion, String downUrl, String marketPkg, String forcedUpdate) {
		version = latestVersion == null ? null : new String[] { latestVersion, downUrl, marketPkg, forcedUpdate };
	}

	public synchronized void setAppsFlyerDevKey(String devKey) {
		appsFlyerDevKey = devKey;
	}

	public synchronized void addProduct(String sku, String name, String price, String currency) {
		products.put(sku, new Product(name, price, currency));
	}

	public synchronized void setAgreementTexts(String agreement, String privacy) {
		agreementText = agreement;
		privacyText = privacy;
	}

	public synchronized void setFacebookPerson(String id, String name) {
		signIn.facebookPerson = new String[] { id, name };
	}

	public synchronized void setGooglePerson(String id, String name) {
		signIn.googlePerson = new String[] { id, name };
	}

	public synchronized void setTwitterPerson(String userId, String screenName) {
		signIn.twitterPerson = new String[] { userId, screenName };
	}

	// ---- what a run can read ----

	public synchronized List<Received> requests() {
		return new ArrayList<Received>(received);
	}

	public synchronized List<Received> requests(String path) {
		List<Received> list = new ArrayList<Received>();
		for (Received r : received) {
			if (r.path.equals(path)) {
				list.add(r);
			}
		}
		return list;
	}

	/** The last request to the path, or null. */
	public synchronized Received lastRequest(String path) {
		List<Received> list = requests(path);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public synchronized void clearRequests() {
		received.clear();
	}

	/** Registers an e-mail account, as the register request does; returns its guid. */
	public synchronized String addAccount(String email, String password) {
		Account a = newAccount(null, "3", email);
		a.email = email;
		a.password = password;
		logins.put(email, a.guid);
		return a.guid;
	}

	public synchronized Account account(String guid) {
		return accounts.get(guid);
	}

	public synchronized Account accountByLogin(String email) {
		return accounts.get(logins.get(email));
	}

	public synchronized Order order(String orderNo) {
		return orders.get(orderNo);
	}

	public synchronized List<Order> orders() {
		return new ArrayList<Order>(orders.values());
	}

	public synchronized List<Mail> outbox() {
		return new ArrayList<Mail>(outbox);
	}

	public synchronized List<Map<String, Object>> tweets() {
		return new ArrayList<Map<String, Object>>(signIn.tweets);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			Req r = read(ex);
			Resp resp;
			synchronized (this) {
				received.add(new Received(r.method, r.path, r.params));
				try {
					resp = route(r);
				} catch (RuntimeException e) {
					resp = text(500, "text/plain; charset=utf-8", "stand-in error: " + e);
				}
			}
			if (resp.location != null) {
				ex.getResponseHeaders().set("Location", resp.location);
			}
			if (resp.type != null) {
				ex.getResponseHeaders().set("Content-Type", resp.type);
			}
			ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
			if (resp.body.length > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(resp.body);
				out.close();
			}
		} finally {
			ex.close();
		}
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		r.host = ex.getRequestHeaders().getFirst("Host");
		r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		r.body = body.toByteArray();
		parseForm(ex.getRequestURI().getRawQuery(), r.query);
		if (r.contentType == null || r.contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(r.body, StandardCharsets.UTF_8), r.form);
		}
		r.params.putAll(r.query);
		r.params.putAll(r.form);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			for (String part : auth.substring(6).split(",")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					r.params.put(decode(part.substring(0, eq).trim()), decode(part.substring(eq + 1).trim().replace("\"", "")));
				}
			}
		} else if (auth != null && auth.startsWith("Bearer ")) {
			r.bearer = auth.substring(7).trim();
		}
		return r;
	}

	private Resp route(Req r) {
		Resp resp = signIn.handle(r);
		if (resp != null) {
			return resp;
		}
		String p = r.path;
		if (p.startsWith("/sdk/") || p.startsWith("/pay/")) {
			return api(r);
		}
		if (p.equals(PATH_AGREEMENT) || p.equals(PATH_PRIVACY)) {
			String title = p.equals(PATH_AGREEMENT) ? "Terms of service" : "Privacy policy";
			return text(200, "text/plain; charset=utf-8", title + " (game " + r.query.get("gameId") + ", language "
					+ r.query.get("language") + ")\n" + (p.equals(PATH_AGREEMENT) ? agreementText : privacyText) + "\n");
		}
		if (p.equals(PATH_BANNER)) {
			return banner(r.query.get("n"));
		}
		if (p.equals(PATH_FORUM) || p.equals(PATH_GIFT) || p.equals(PATH_NOTICE)) {
			return html(200, p.substring(5), "<p>" + esc(p.substring(5)) + " page of game " + esc(gameId) + "</p>" + list(r.query));
		}
		if (p.startsWith("/web/")) {
			return page(r);
		}
		return text(404, "text/plain; charset=utf-8", "Not found: " + p);
	}

	// ---- the SDK's requests ----

	private Resp api(Req r) {
		Map<String, String> p = r.params;
		if (!signOk(p)) {
			return envelope(BAD_SIGN, "bad sign", "The request signature is wrong.", null);
		}
		if (p.containsKey("gameId") && !p.get("gameId").equals(gameId)) {
			return envelope(UNKNOWN_GAME, "unknown game", "This game is not known to the server.", null);
		}
		if (PATH_INIT.equals(r.path)) {
			return envelope(OK, "ok", "Init success", initData());
		} else if (PATH_LOGIN.equals(r.path)) {
			Account a = accountByLogin(p.get("username"));
			if (a == null || !a.password.equals(p.get("password"))) {
				return envelope(WRONG_LOGIN, "wrong login", "Wrong account or password.", null);
			}
			return envelope(OK, "ok", "Login success", userData(a, null));
		} else if (PATH_REGISTER.equals(r.path)) {
			String name = p.get("username");
			if (empty(name) || name.indexOf('@') < 1 || empty(p.get("password"))) {
				return envelope(BAD_PARAMS, "bad params", "Please enter an e-mail address and a password.", null);
			}
			if (logins.containsKey(name)) {
				return envelope(ACCOUNT_EXISTS, "account exists", "This e-mail is already registered.", null);
			}
			return envelope(OK, "ok", "Register success", userData(account(addAccount(name, p.get("password"))), null));
		} else if (PATH_RESET_PASSWORD.equals(r.path)) {
			Account a = accountByLogin(p.get("email"));
			if (a == null) {
				return envelope(NO_ACCOUNT, "no account", "This e-mail is not registered.", null);
			}
			a.password = randomString(8);
			outbox.add(new Mail(a.email, "Your new password", "Your new password is " + a.password));
			return envelope(OK, "ok", "A new password has been sent to " + a.email + ".", new LinkedHashMap<String, Object>());
		} else if (PATH_SOCIAL_LOGIN.equals(r.path)) {
			return socialLogin(p);
		} else if (PATH_CREATE_ORDER.equals(r.path) || PATH_MYCARD_CREATE_ORDER.equals(r.path)) {
			return createOrder(p, PATH_CREATE_ORDER.equals(r.path) ? "google" : "mycard");
		} else if (PATH_GOOGLE_PAYMENT.equals(r.path)) {
			return googlePayment(p);
		} else if (PATH_MYCARD_PAYMENT.equals(r.path)) {
			return myCardPayment(p);
		} else if (PATH_GOOD_INFO.equals(r.path)) {
			Product g = products.get(p.get("goodId"));
			if (g == null) {
				return envelope(UNKNOWN_GOOD, "unknown good", "This product does not exist.", null);
			}
			return envelope(OK, "ok", "ok", obj("price", g.price, "currency", g.currency, "name", g.name));
		}
		return text(404, "text/plain; charset=utf-8", "Not found: " + r.path);
	}

	private Map<String, Object> initData() {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("gaea_notice", obj("open", noticeOpen ? "1" : "0", "close_disable", "0", "browser_open", "0"));
		if (!banners.isEmpty()) {
			Map<String, Object> images = new LinkedHashMap<String, Object>();
			Map<String, Object> links = new LinkedHashMap<String, Object>();
			for (int i = 0; i < banners.size(); i++) {
				images.put(String.valueOf(i + 1), banners.get(i)[0]);
				links.put(String.valueOf(i + 1), banners.get(i)[1]);
			}
			d.put("notice_images", images);
			d.put("notice_image_links", links);
		}
		d.put("other", obj("cs_email", csEmail, "loginbtn_ext", loginTypes, "user_agreement", url(PATH_AGREEMENT),
				"privacy_policy", url(PATH_PRIVACY)));
		d.put("FloatBtnConfig", obj("floatbtn_ext", floatTypes, "package_url", url(PATH_GIFT), "forum_url", url(PATH_FORUM),
				"close_disable", String.valueOf(floatCloseDisable), "browser_open", String.valueOf(floatBrowserOpen)));
		d.put("user_center", obj("close_disable", "0", "browser_open", "0"));
		d.put("googlesignin", obj("clientid", googleClientId, "reversed_clientid", googleRedirect));
		d.put("facebook", obj("key", facebookKey, "secret", facebookSecret, "callback", url(SignInStandIn.FB_CALLBACK)));
		d.put("twitter", obj("key", twitterKey, "secret", twitterSecret, "callback", url(SignInStandIn.TW_CALLBACK)));
		if (googlePlayKey != null) {
			d.put("googleplay", obj("key", googlePlayKey));
		}
		Map<String, Object> skus = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Product> e : products.entrySet()) {
			skus.put(e.getKey(), e.getValue().name);
		}
		d.put("android_product_id", skus);
		d.put("open_mulpay", obj("open_mulpay", openMulpay));
		if (version != null) {
			d.put("gaea_version", obj("latest_version", version[0], "down_url", version[1], "marketPkg", version[2],
					"forced_update", version[3]));
		}
		if (appsFlyerDevKey != null) {
			d.put("appsFlyer", obj("DevKey", appsFlyerDevKey, "open_purcharse", 1));
		}
		return d;
	}

	private Resp socialLogin(Map<String, String> p) {
		String joint = p.get("joint");
		String name = p.get("username");
		if (empty(joint) || empty(name)) {
			return envelope(BAD_PARAMS, "bad params", "The login request is incomplete.", null);
		}
		String key = joint + ":" + name;
		Account a = accounts.get(socials.get(key));
		if (a == null && "imei".equals(joint) && p.get("ogid") != null) {
			// a guest coming back with the guid it had: the device now leads to that account
			a = accounts.get(p.get("ogid"));
			if (a != null && !"imei".equals(a.joint)) {
				a = null;
			}
		}
		boolean first = a == null;
		if (first) {
			a = newAccount(joint, "imei".equals(joint) ? "1" : "2", name);
		}
		socials.put(key, a.guid);
		return envelope(OK, "ok", "Login success", userData(a, first ? 1 : 0));
	}

	private Resp createOrder(Map<String, String> p, String channel) {
		Account a = accountByToken(p.get("loginToken"));
		if (a == null) {
			return envelope(BAD_TOKEN, "bad token", "Please log in again.", null);
		}
		if (!products.containsKey(p.get("goodId"))) {
			return envelope(UNKNOWN_GOOD, "unknown good", "This product does not exist.", null);
		}
		Order o = new Order("GO" + (++orderSeq), channel, a.guid, p);
		orders.put(o.orderNo, o);
		if ("mycard".equals(channel)) {
			o.authCode = randomString(32);
			return envelope(OK, "ok", "Order created", obj("orderNo", o.orderNo, "authCode", o.authCode));
		}
		return envelope(OK, "ok", "Order created", obj("orderNo", o.orderNo));
	}

	private Resp googlePayment(Map<String, String> p) {
		Order o = orders.get(p.get("orderNo"));
		if (o == null || !"google".equals(o.channel)) {
			return envelope(NO_ORDER, "no order", "The order does not exist.", null);
		}
		Map<?, ?> purchase = jsonObject(p.get("responseData"));
		if (purchase == null || !o.goodId.equals(purchase.get("productId")) || !o.orderNo.equals(purchase.get("developerPayload"))
				|| p.get("googleOrderId") == null || !p.get("googleOrderId").equals(purchase.get("orderId"))
				|| (purchase.containsKey("purchaseState") && toInt(purchase.get("purchaseState")) != 0)) {
			return envelope(ORDER_MISMATCH, "order mismatch", "The purchase does not match the order.", null);
		}
		if ("paid".equals(o.status)) {
			// the same purchase checked again (a retry before its consume) stays verified
			if (p.get("googleOrderId").equals(o.googleOrderId)) {
				return envelope(OK, "ok", "Payment successful", new LinkedHashMap<String, Object>());
			}
			return envelope(ORDER_PAID, "order paid", "This order has already been paid.", null);
		}
		o.status = "paid";
		o.googleOrderId = p.get("googleOrderId");
		o.amount = p.get("amount");
		o.currency = p.get("currency");
		return envelope(OK, "ok", "Payment successful", new LinkedHashMap<String, Object>());
	}

	private Resp myCardPayment(Map<String, String> p) {
		Order o = orders.get(p.get("orderNo"));
		if (o == null || !"mycard".equals(o.channel)) {
			return envelope(NO_ORDER, "no order", "The order does not exist.", null);
		}
		if (!o.authCode.equals(p.get("authCode"))) {
			return envelope(ORDER_MISMATCH, "order mismatch", "The payment does not match the order.", null);
		}
		if ("paid".equals(o.status)) {
			return envelope(OK, "ok", "Payment successful", new LinkedHashMap<String, Object>());
		}
		Map<?, ?> receipt = jsonObject(p.get("receipt"));
		if (receipt == null || toInt(receipt.get("returnCode")) != 1 || toInt(receipt.get("payResult")) != 3) {
			return envelope(NOT_PAID, "not paid", "The MyCard payment is not completed.", null);
		}
		o.status = "paid";
		return envelope(OK, "ok", "Payment successful", new LinkedHashMap<String, Object>());
	}

	private Account newAccount(String joint, String type, String loginAccount) {
		Account a = new Account(String.valueOf(++guidSeq), joint, type, loginAccount);
		accounts.put(a.guid, a);
		return a;
	}

	private Account accountByToken(String token) {
		return token == null ? null : accounts.get(tokens.get(token));
	}

	/** The login answer's data, with a new login token. */
	private Map<String, Object> userData(Account a, Integer firstLogin) {
		String token = randomString(32);
		tokens.put(token, a.guid);
		Map<String, Object> d = obj("guid", a.guid, "loginAccount", a.loginAccount, "loginToken", token, "account_type",
				a.accountType, "is_email", a.isEmail, "email", a.email);
		if (firstLogin != null) {
			d.put("firstLogin", firstLogin);
		}
		return d;
	}

	/** md5 of the sorted k=v pairs other than sign, joined with '&', as DalleRioNetUtils.signParam makes it. */
	private static boolean signOk(Map<String, String> params) {
		String sign = params.get("sign");
		if (sign == null) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getKey().equals("sign")) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return md5(sb.toString()).equals(sign);
	}

	// ---- web pages ----

	private Resp page(Req r) {
		if (!signOk(r.query)) {
			return html(403, "Error", "<p>The link signature is wrong.</p>");
		}
		Account a = accountByToken(r.query.get("loginToken"));
		if (a == null || !a.guid.equals(r.query.get("guid"))) {
			return html(401, "Error", "<p>Please log in again.</p>");
		}
		boolean post = "POST".equals(r.method);
		Map<String, String> f = r.form;
		if (PATH_USER_CENTER.equals(r.path)) {
			int count = 0;
			for (Order o : orders.values()) {
				count += o.guid.equals(a.guid) ? 1 : 0;
			}
			return html(200, "User centre", "<p>Account: " + esc(a.loginAccount) + "</p><p>ID: " + a.guid + "</p><p>E-mail: "
					+ esc(a.email) + ("1".equals(a.isEmail) ? " (verified)" : "") + "</p><p>Server: " + esc(r.query.get("serverName"))
					+ ", role: " + esc(r.query.get("roleName")) + "</p><p>Orders: " + count + "</p>");
		} else if (PATH_BIND_EMAIL.equals(r.path)) {
			if (!"1".equals(a.accountType) && !"2".equals(a.accountType)) {
				return html(200, "Bind e-mail", "<p>This account already has an e-mail: " + esc(a.email) + "</p>");
			}
			String mail = f.get("email");
			if (post && !empty(mail) && mail.indexOf('@') > 0 && !empty(f.get("password")) && !logins.containsKey(mail)) {
				a.email = mail;
				a.password = f.get("password");
				a.accountType = "4";
				logins.put(mail, a.guid);
				return html(200, "Bind e-mail", "<p>Your account is now bound to " + esc(mail) + ".</p>");
			}
			return html(200, "Bind e-mail", (post ? "<p>Enter an unused e-mail and a password.</p>" : "")
					+ form("E-mail", "email", "email", "Password", "password", "password", "Bind"));
		} else if (PATH_VERIFY_EMAIL.equals(r.path)) {
			if (empty(a.email)) {
				return html(200, "Verify e-mail", "<p>This account has no e-mail.</p>");
			}
			if (post) {
				a.isEmail = "1";
			}
			return html(200, "Verify e-mail", "1".equals(a.isEmail) ? "<p>" + esc(a.email) + " is verified.</p>"
					: "<p>Verify " + esc(a.email) + "</p><form method=\"post\"><button type=\"submit\">Verify</button></form>");
		} else if (PATH_MODIFY_PASSWORD.equals(r.path)) {
			if (empty(a.email)) {
				return html(200, "Modify password", "<p>This account has no password.</p>");
			}
			if (post && a.password.equals(f.get("old")) && !empty(f.get("new"))) {
				a.password = f.get("new");
				return html(200, "Modify password", "<p>Your password has been changed.</p>");
			}
			return html(200, "Modify password", (post ? "<p>The old password is wrong, or the new one is empty.</p>" : "")
					+ form("Old password", "old", "password", "New password", "new", "password", "Change"));
		} else if (PATH_ORDER_CENTER.equals(r.path)) {
			StringBuilder sb = new StringBuilder("<table><tr><th>Order</th><th>Product</th><th>Channel</th><th>Status</th></tr>");
			for (Order o : orders.values()) {
				if (o.guid.equals(a.guid)) {
					sb.append("<tr><td>").append(o.orderNo).append("</td><td>").append(esc(o.goodId)).append("</td><td>")
							.append(o.channel).append("</td><td>").append(o.status).append("</td></tr>");
				}
			}
			return html(200, "Order centre", sb.append("</table>").toString());
		} else if (PATH_CALL_CENTER.equals(r.path)) {
			String sent = "";
			if (post && !empty(f.get("message"))) {
				outbox.add(new Mail(csEmail, "Message from player " + a.guid + " (server " + r.query.get("serverId") + ", role "
						+ r.query.get("roleId") + ")", f.get("message")));
				sent = "<p>Your message has been sent.</p>";
			}
			return html(200, "Customer service", sent + "<p>Write to <a href=\"mailto:" + esc(csEmail) + "\">" + esc(csEmail)
					+ "</a> or leave a message.</p><p>Server: " + esc(r.query.get("serverName")) + ", role: "
					+ esc(r.query.get("roleName")) + "</p><form method=\"post\"><textarea name=\"message\"></textarea>"
					+ "<button type=\"submit\">Send</button></form>");
		}
		return text(404, "text/plain; charset=utf-8", "Not found: " + r.path);
	}

	private static String form(String label1, String name1, String type1, String label2, String name2, String type2, String button) {
		return "<form method=\"post\"><label>" + label1 + " <input name=\"" + name1 + "\" type=\"" + type1 + "\"></label><label>"
				+ label2 + " <input name=\"" + name2 + "\" type=\"" + type2 + "\"></label><button type=\"submit\">" + button
				+ "</button></form>";
	}

	private static String list(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<ul>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append("<li>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</li>");
		}
		return sb.append("</ul>").toString();
	}

	/** A plain PNG for the login notice banners, its colour picked by n. */
	private static Resp banner(String n) {
		BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((n == null ? 0 : n.hashCode() % 12) / 12f, 0.6f, 0.9f));
		g.fillRect(0, 0, 600, 300);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Resp(200, "image/png", out.toByteArray());
	}

	// ---- helpers, shared with SignInStandIn ----

	static Resp envelope(int code, String msg, String cn, Object data) {
		Map<String, Object> m = obj("retCode", code, "retMsg", msg, "retCn", cn, "data", data);
		return text(200, "application/json; charset=utf-8", json(m));
	}

	static Resp text(int status, String type, String body) {
		return new Resp(status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static Resp html(int status, String title, String body) {
		return text(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body
				+ "</body></html>");
	}

	static Resp redirect(String location) {
		Resp r = new Resp(302, null, new byte[0]);
		r.location = location;
		return r;
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	String randomString(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static void parseForm(String s, Map<String, String> into) {
		if (empty(s)) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				into.put(decode(pair), "");
			} else {
				into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int toInt(Object v) {
		try {
			return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The JSON object in s, or null when s is not one. */
	private static Map<?, ?> jsonObject(String s) {
		try {
			Object v = parseJson(s);
			return v instanceof Map ? (Map<?, ?>) v : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, v);
		return sb.toString();
	}

	private static void writeJson(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{') {
					sb.append(',');
				}
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			for (Object item : (List<?>) v) {
				if (sb.charAt(sb.length() - 1) != '[') {
					sb.append(',');
				}
				writeJson(sb, item);
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			quote(sb, v.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Reads JSON into Map, List, String, Double, Boolean or null; throws on malformed text. */
	static Object parseJson(String s) {
		int[] pos = { 0 };
		Object v = readValue(s, pos);
		skipSpace(s, pos);
		if (pos[0] != s.length()) {
			throw new IllegalArgumentException("text after the JSON value");
		}
		return v;
	}

	private static Object readValue(String s, int[] pos) {
		skipSpace(s, pos);
		char c = s.charAt(pos[0]);
		if (c == '{' || c == '[') {
			boolean isObject = c == '{';
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			List<Object> list = new ArrayList<Object>();
			pos[0]++;
			skipSpace(s, pos);
			if (s.charAt(pos[0]) == (isObject ? '}' : ']')) {
				pos[0]++;
			} else {
				while (true) {
					if (isObject) {
						skipSpace(s, pos);
						String key = readString(s, pos);
						skipSpace(s, pos);
						if (s.charAt(pos[0]++) != ':') {
							throw new IllegalArgumentException("':' expected at " + pos[0]);
						}
						map.put(key, readValue(s, pos));
					} else {
						list.add(readValue(s, pos));
					}
					skipSpace(s, pos);
					char d = s.charAt(pos[0]++);
					if (d == (isObject ? '}' : ']')) {
						break;
					}
					if (d != ',') {
						throw new IllegalArgumentException("',' expected at " + pos[0]);
					}
				}
			}
			return isObject ? map : list;
		}
		if (c == '"') {
			return readString(s, pos);
		}
		int start = pos[0];
		while (pos[0] < s.length() && "+-.0123456789eEtrufalsn".indexOf(s.charAt(pos[0])) >= 0) {
			pos[0]++;
		}
		String word = s.substring(start, pos[0]);
		if (word.equals("true") || word.equals("false")) {
			return Boolean.valueOf(word);
		}
		return word.equals("null") ? null : Double.valueOf(word);
	}

	private static String readString(String s, int[] pos) {
		if (s.charAt(pos[0]++) != '"') {
			throw new IllegalArgumentException("string expected at " + pos[0]);
		}
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = s.charAt(pos[0]++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(pos[0]++);
			if (e == 'u') {
				sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
				pos[0] += 4;
			} else {
				int i = "nrtbf".indexOf(e);
				sb.append(i < 0 ? e : "\n\r\t\b\f".charAt(i));
			}
		}
	}

	private static void skipSpace(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
			pos[0]++;
		}
	}
}
