/*
 * Robolectric tests of the SDK login centre, opened through DalleRio.showGaeaLoginCenter with a
 * listener that records each onComplete as {type, flag, msg, data}. A test calls start to init the
 * SDK on a clean account store, then openCentre, and drives the dialogs by tapping views found by
 * resource name among the shown views only. Results are read back from the recorded listener
 * calls, the server's requests and accounts, and the SDK's account tables. The SDK keeps its
 * handler, dialogs and several flags in static fields, so a handler is cleared before each test
 * and after it, and reset destroys the SDK and restores the flags tests change. Order matters:
 * start before openCentre, and openCentre before any tap.
 */
package com.weldeza;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.DalleRio;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.SdkTestBase;
import com.dallerio.android.model.GaeaLogoImage;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.constant.GameURL;
import com.dallerio.server.SdkServerStandIn;
import com.galdeno.DalleRioSharedPreferencesUtil;
import com.weldeza.authorization.DalleRioMissPwdDialog;
import com.weldeza.dao.DalleRioPerson;
import com.weldeza.dao.GaeaAccountEntity;
import com.weldeza.dao.GaeaAccountRs;
import com.weldeza.login_new.GaeaLoginCenterTwice;
import com.weldeza.login_new.WeldeZaRegist;
import com.weldeza.notice.DalleRioGaeaLoginNotice;
import com.weldeza.util.DalleRioDialogUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The login centre's flows, each from DalleRio.showGaeaLoginCenter as MainActivity.login calls it. */
@RunWith(RobolectricTestRunner.class)
public class LoginCenterTest extends SdkTestBase {
	/**
	 * The activity initSdk returned in start; reset destroys the SDK for it.
	 */
	private Activity act;
	/**
	 * One entry per listener call, in call order; awaitResult(n) reads the nth.
	 */
	private final List<Object[]> results = new ArrayList<Object[]>();
	private final DalleRio.IGaeaLoginCenterListener listener = new DalleRio.IGaeaLoginCenterListener() {
		@Override
		public void onComplete(String type, Boolean flag, String msg, String data) {
			results.add(new Object[] { type, flag, msg, data });
		}
	};

	@Before
	public void freshHandler() {
		// the SDK handler keeps the context of the first init; each test starts its own
		DalleRio.DalleRioHandler = null;
	}

	@After
	public void reset() throws Exception {
		if (act != null) {
			DalleRio.gaeaSDKonDestory(act);
		}
		DalleRio.DalleRioHandler = null;
		GaeaLoginCenterTwice.getInstance().isOnlyGuest = true;
		set(GaeaConfig.class, "bannerVisible", false);
		set(DalleRioGaeaLoginNotice.class, "isNoticeDialogShow", true);
	}

	/**
	 * Writes a private static field through reflection; the null target works because the field is
	 * static.
	 */
	private static void set(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Inits the SDK with no saved account; agreed says whether the agreement was accepted before. */
	private void start(boolean agreed) {
		// Both account tables are emptied so the centre opens with no saved account;
		// setPolicyShow(act, !agreed) shows the agreement only when agreed is false.
		act = initSdk();
		DalleRio.db.delete_gaeaaccount();
		DalleRio.db.delete_gaeaaccountTwice();
		DalleRioSharedPreferencesUtil.setPolicyShow(act, !agreed);
	}

	private void openCentre() {
		// Opens the centre as MainActivity.login does, then lets the posted work run.
		DalleRio.showGaeaLoginCenter(act, listener);
		idle();
	}

	private static void idle() {
		idleUntil(() -> true);
	}

	private Object[] awaitResult(int n) {
		// Waits for at least n calls, then idles once more so work posted after the callback, such
		// as closing dialogs and saving the account, is done before assertions; n counts from 1.
		idleUntil(() -> results.size() >= n);
		idle();
		return results.get(n - 1);
	}

	private int id(String name) {
		// View ids are looked up by name at run time through the SDK's resource helper.
		return DalleRioRhelperUtil.getIdResIDByName(act, name);
	}

	/** The shown view with this id in the dialog. */
	private <T extends View> T shown(Dialog d, String name) {
		// Fails with the id's name when no shown view carries it.
		T v = find(d.getWindow().getDecorView(), id(name));
		assertNotNull(name + " not shown", v);
		return v;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), id);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private List<Integer> gridLogos() {
		// The logo numbers in adapter order, which is the order of the grid.
		List<Integer> logos = new ArrayList<Integer>();
		for (int i = 0; i < DalleRioGaeaLoginCenter.gv_logincenter.getAdapter().getCount(); i++) {
			logos.add(((GaeaLogoImage) DalleRioGaeaLoginCenter.gv_logincenter.getAdapter().getItem(i)).getLogoName());
		}
		return logos;
	}

	private void tapLogo(int logo) {
		GridView grid = DalleRioGaeaLoginCenter.gv_logincenter;
		assertTrue(DalleRioGaeaLoginCenter.dialogLoginCenter.isShowing());
		// The adapter position is used as the child index, which holds while every item is laid
		// out from the first; a logo not in the grid gives -1 and no child to tap.
		int i = gridLogos().indexOf(logo);
		grid.getChildAt(i).findViewById(id("iv_icon")).performClick();
		idle();
	}

	private Dialog account() {
		// The one dialog WeldeZaRegist keeps, on which the login, register, forgot-password and
		// saved-account screens are shown in turn.
		return WeldeZaRegist.getInstance().dialogLoginCenter;
	}

	private void submitLogin(String name, String pwd) {
		this.<EditText>shown(account(), "et_username").setText(name);
		this.<EditText>shown(account(), "et_userpsw").setText(pwd);
		// The same button submits both the login and the register screen.
		shown(account(), "btn_zc_registorlogin").performClick();
		idle();
	}

	/**
	 * A login counts when the listener reports the type with TRUE, the data holds that user_id and
	 * a non-empty sign, DalleRio reports a login, and the account table has a row with that
	 * user_id.
	 */
	private void assertLoggedIn(Object[] r, String type, String guid) throws Exception {
		assertEquals(type, r[0]);
		assertEquals(Boolean.TRUE, r[1]);
		JSONObject data = new JSONObject((String) r[3]);
		assertEquals(guid, data.getString("user_id"));
		assertFalse(data.getString("sign").isEmpty());
		assertTrue(DalleRio.isLogin());
		Cursor c = DalleRio.db.select_gaeaaccount_Cursor();
		boolean saved = false;
		while (c.moveToNext()) {
			saved |= guid.equals(c.getString(c.getColumnIndex("user_id")));
		}
		c.close();
		assertTrue("account not saved", saved);
	}

	private int savedCount() {
		// The number of rows in the SDK's account table.
		Cursor c = DalleRio.db.select_gaeaaccount();
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Saves an e-mail account as a login through the app would. */
	private String seedAccount(String email, String pwd) {
		String guid = server.addAccount(email, pwd);
		// The account goes into both tables; the second table is emptied first, so it holds only
		// the account seeded last, and the saved-account screen shows that one.
		DalleRio.db.insert_gaeaaccount_pwd("gaea", email, email, pwd, guid, "3", "login");
		DalleRio.db.delete_gaeaaccountTwice();
		DalleRio.db.insert_gaeaaccount_pwdTwice("gaea", email, email, pwd, guid, "3", "login");
		return guid;
	}

	@Test
	public void agreementShowsOnceThenOpensTheLoginCentre() {
		start(false);
		openCentre();
		Dialog agreement = ShadowDialog.getLatestDialog();
		TextView text = shown(agreement, "tv_registagreement");
		// The agreement text arrives after the dialog opens, so the test waits for it before
		// tapping.
		idleUntil(() -> text.getText().toString().contains("By playing you agree"));
		View agree = shown(agreement, "btn_xieyi_commit");
		// The first tap on the checkbox row unticks it and disables the accept button; the second
		// tap ticks it again.
		shown(agreement, "rl_myagreet2").performClick();
		assertFalse(agree.isEnabled());
		shown(agreement, "rl_myagreet2").performClick();
		agree.performClick();
		idle();
		assertFalse(agreement.isShowing());
		assertTrue(DalleRioGaeaLoginCenter.dialogLoginCenter.isShowing());
		// Accepting clears the stored policy flag, so the next open skips the agreement.
		assertFalse(DalleRioSharedPreferencesUtil.getPolicyShow(act));

		DalleRioGaeaLoginCenter.dialogLoginCenter.dismiss();
		openCentre();
		// The second open shows the same login-centre dialog object directly.
		assertSame(DalleRioGaeaLoginCenter.dialogLoginCenter, ShadowDialog.getLatestDialog());
		assertTrue(DalleRioGaeaLoginCenter.dialogLoginCenter.isShowing());
	}

	@Test
	public void gridShowsTheEnabledLoginTypes() {
		// With this login-type setting the grid holds logos 1, 4 and 5, laid out in 3 columns; the
		// back arrow is hidden because there is no saved account to return to.
		server.setLoginTypes(0x19);
		start(true);
		openCentre();
		assertEquals(Arrays.asList(1, 4, 5), gridLogos());
		assertEquals(3, DalleRioGaeaLoginCenter.gv_logincenter.getNumColumns());
		assertEquals(View.GONE, DalleRioGaeaLoginCenter.dialogLoginCenter.findViewById(id("im_lg_back")).getVisibility());
	}

	@Test
	public void guestLoginSavesTheAccount() throws Exception {
		start(true);
		openCentre();
		tapLogo(DalleRioGaeaLoginCenter.GUESTLOGO);
		Object[] r = awaitResult(1);
		SdkServerStandIn.Received req = server.lastRequest(GameURL.PATH_SOCIAL_LOGIN);
		// The guest login sends joint=imei, and the username it sends becomes the account's login
		// name on the server.
		assertEquals("imei", req.params.get("joint"));
		String guid = new JSONObject((String) r[3]).getString("user_id");
		assertEquals(req.params.get("username"), server.account(guid).loginAccount);
		assertLoggedIn(r, "guest", guid);
		assertFalse(DalleRioGaeaLoginCenter.dialogLoginCenter.isShowing());
	}

	@Test
	public void accountLoginChecksThePassword() throws Exception {
		String guid = server.addAccount("ann@example.com", "secret1");
		start(true);
		openCentre();
		tapLogo(DalleRioGaeaLoginCenter.GAEALOGO);
		Dialog form = account();
		// An empty password is refused in the form with a toast and no login request.
		submitLogin("ann@example.com", "");
		assertEquals("Please enter both your e-mail address and your password.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests(GameURL.PATH_LOGIN).isEmpty());

		submitLogin("ann@example.com", "wrong1");
		// A wrong password reports FALSE with the server's message, shows the same text as a toast
		// and keeps the form open.
		Object[] r = awaitResult(1);
		assertEquals(Boolean.FALSE, r[1]);
		assertEquals("Wrong account or password.", r[2]);
		assertEquals("Wrong account or password.", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());

		submitLogin("ann@example.com", "secret1");
		// The correct password is the second listener call and closes the form.
		assertLoggedIn(awaitResult(2), "gaea", guid);
		assertFalse(form.isShowing());
	}

	@Test
	public void registerRefusesBadFormatsThenLogsTheNewAccountIn() throws Exception {
		start(true);
		openCentre();
		tapLogo(DalleRioGaeaLoginCenter.GAEALOGO);
		shown(account(), "tv_zc_justregist").performClick();
		EditText name = shown(account(), "et_username");
		EditText pwd = shown(account(), "et_userpsw");
		name.setText("bob@example");
		// Validation runs when focus leaves a field: leaving the name with "bob@example" shows the
		// e-mail toast, and leaving the password with "12" shows the length toast.
		name.requestFocus();
		pwd.requestFocus();
		assertEquals("This e-mail address is not valid.", ShadowToast.getTextOfLatestToast());
		pwd.setText("12");
		name.requestFocus();
		assertEquals("The password must be 6 to 20 letters or digits.", ShadowToast.getTextOfLatestToast());
		idle();
		// Neither refusal sent a register request.
		assertTrue(server.requests(GameURL.PATH_REGISTER).isEmpty());

		submitLogin("bob@example.com", "secret2");
		Object[] r = awaitResult(1);
		// A new account reports type "regist", and the server stores the password as typed.
		assertLoggedIn(r, "regist", server.accountByLogin("bob@example.com").guid);
		assertEquals("secret2", server.accountByLogin("bob@example.com").password);
	}

	@Test
	public void savedAccountsCanBePickedAndDeleted() throws Exception {
		start(true);
		String ann = seedAccount("ann@example.com", "secret1");
		seedAccount("bob@example.com", "secret2");
		openCentre();
		// The saved-account screen shows bob, the account seeded last.
		assertEquals("bob@example.com", this.<EditText>shown(account(), "et_lg_username").getText().toString());
		shown(account(), "im_lg_xl").performClick();
		ListView list = popupList();
		// The dropdown lists both rows of the account table, ann first.
		assertEquals(2, list.getAdapter().getCount());
		list.getChildAt(0).findViewById(id("et_xlitem_username")).performClick();
		idle();
		assertEquals("ann@example.com", this.<EditText>shown(account(), "et_lg_username").getText().toString());
		shown(account(), "btn_login_commit").performClick();
		assertLoggedIn(awaitResult(1), "gaea", ann);
		// Logging in from the saved row sends the saved password.
		assertEquals("secret1", server.lastRequest(GameURL.PATH_LOGIN).params.get("password"));

		openCentre();
		shown(account(), "im_lg_xl").performClick();
		list = popupList();
		list.getChildAt(1).findViewById(id("im_xlitem_delete")).performClick();
		idle();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		// ann's second login added no row, so deleting bob leaves one row, ann's.
		assertEquals(1, savedCount());
		assertEquals(ann, ((DalleRioPerson) list.getAdapter().getItem(0)).getUser_id());
	}

	private ListView popupList() {
		idle();
		// The dropdown is the application's latest popup window, and its list is looked up inside
		// it.
		PopupWindow popup = Shadows.shadowOf(act.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(id("lv_lg_xl"));
	}

	@Test
	public void forgotPasswordSendsTheTypedEmail() throws Exception {
		start(true);
		String ann = seedAccount("ann@example.com", "secret1");
		server.addAccount("bob@example.com", "secret2");
		openCentre();
		shown(account(), "tv_lg_forgotpsw").performClick();
		EditText mail = shown(account(), "et_username");
		// The e-mail field starts with the saved account's address; the request and the mail below
		// follow the address typed over it.
		assertEquals("ann@example.com", mail.getText().toString());
		mail.setText("bob@example.com");
		shown(account(), "btn_fgpsw_commit").performClick();
		idleUntil(() -> server.lastRequest(GameURL.PATH_RESET_PASSWORD) != null);
		assertEquals("bob@example.com", server.lastRequest(GameURL.PATH_RESET_PASSWORD).params.get("email"));
		idleUntil(() -> "A new password has been sent to bob@example.com.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("bob@example.com", server.outbox().get(0).to);

		// back to the saved account, then another account: the login form reads its own field
		shown(account(), "im_zc_fh").performClick();
		shown(account(), "tv_lg_another").performClick();
		idle();
		tapLogo(DalleRioGaeaLoginCenter.GAEALOGO);
		// one Back leaves the login form for the login centre
		shown(account(), "im_zc_fh").performClick();
		idle();
		// Back from the login form closes the account dialog.
		assertFalse(account().isShowing());
		tapLogo(DalleRioGaeaLoginCenter.GAEALOGO);
		submitLogin("ann@example.com", "secret1");
		assertLoggedIn(awaitResult(1), "gaea", ann);
	}

	@Test
	public void switchAccountThenLogout() throws Exception {
		String guid = server.addAccount("ann@example.com", "secret1");
		start(true);
		openCentre();
		// Before any login the grid offers the guest logo.
		assertTrue(gridLogos().contains(DalleRioGaeaLoginCenter.GUESTLOGO));
		tapLogo(DalleRioGaeaLoginCenter.GAEALOGO);
		submitLogin("ann@example.com", "secret1");
		awaitResult(1);

		// switch: the saved account shows, another account opens the grid with a way back
		openCentre();
		Dialog twice = account();
		shown(twice, "tv_lg_another").performClick();
		idle();
		// "Another account" hides the saved-account screen and shows the grid, here logos 1, 2, 3
		// and 5 in 4 columns, with a back arrow that returns to the saved-account screen.
		assertFalse(twice.isShowing());
		assertEquals(Arrays.asList(1, 2, 3, 5), gridLogos());
		assertEquals(4, DalleRioGaeaLoginCenter.gv_logincenter.getNumColumns());
		shown(DalleRioGaeaLoginCenter.dialogLoginCenter, "im_lg_back").performClick();
		idle();
		assertTrue(twice.isShowing());
		assertFalse(DalleRioGaeaLoginCenter.dialogLoginCenter.isShowing());

		final List<Object[]> out = new ArrayList<Object[]>();
		DalleRio.ILogoutListener logout = new DalleRio.ILogoutListener() {
			@Override
			public void onComplete(Boolean flag, String msg) {
				out.add(new Object[] { flag, msg });
			}
		};
		DalleRio.gaeaLoginCenterLogout(act, logout);
		// The login-centre logout reports TRUE at once and empties the account table.
		assertEquals(Boolean.TRUE, out.get(0)[0]);
		assertEquals(0, savedCount());
		DalleRio.logout(act, logout);
		assertEquals(Boolean.TRUE, out.get(1)[0]);
		// The plain logout also reports TRUE and clears the login token to null.
		assertNull(DalleRio.LOGIN_AUTH_TOKEN);
	}

	@Test
	public void loginNoticeShowsTheBannersAfterEachLogin() throws Exception {
		server.setNoticeOpen(true);
		for (int n = 1; n <= 2; n++) {
			// Two banners whose images differ only by n and which both link to the notice page.
			server.addBanner(server.url(SdkServerStandIn.PATH_BANNER) + "?n=" + n, server.url(SdkServerStandIn.PATH_NOTICE));
		}
		start(true);
		openCentre();
		tapLogo(DalleRioGaeaLoginCenter.GUESTLOGO);
		awaitResult(1);
		Dialog notice = DalleRioGaeaLoginNotice.dialog;
		assertBanners(notice);
		shown(notice, "im_close_btn").performClick();
		assertFalse(notice.isShowing());

		// the saved guest logs in again: the same banners, then "not today" keeps the notice away
		openCentre();
		shown(account(), "btn_login_commit").performClick();
		awaitResult(2);
		// The second login builds a new notice dialog showing the same banners.
		assertNotSame(notice, DalleRioGaeaLoginNotice.dialog);
		notice = DalleRioGaeaLoginNotice.dialog;
		assertBanners(notice);
		shown(notice, "rl_isNoToday").performClick();
		shown(notice, "im_close_btn").performClick();
		// Ticking "not today" before closing stores false for the notice flag, which reset
		// restores afterwards.
		assertFalse(DalleRioSharedPreferencesUtil.getNoticeDialogShow(act));
	}

	private void assertBanners(Dialog notice) {
		assertTrue(notice.isShowing());
		// The pager is the first child of the banner view; both pages are built, and each waits
		// until its image has loaded.
		ViewPager pager = (ViewPager) this.<ViewGroup>shown(notice, "banner_notice").getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, pager.getChildCount());
		for (int i = 0; i < 2; i++) {
			ImageView image = (ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			idleUntil(() -> image.getDrawable() != null);
		}
	}

	@Test
	public void loginFormIsBuiltAgainAfterDestroyAndInit() {
		start(true);
		openCentre();
		tapLogo(DalleRioGaeaLoginCenter.GAEALOGO);
		shown(account(), "btn_zc_registorlogin");
		// After the SDK is destroyed and its handler cleared, a second start and open build the
		// login form again, and its button is found on it.
		DalleRio.gaeaSDKonDestory(act);
		DalleRio.DalleRioHandler = null;
		start(true);
		openCentre();
		tapLogo(DalleRioGaeaLoginCenter.GAEALOGO);
		assertTrue(account().isShowing());
		shown(account(), "btn_zc_registorlogin");
	}

	@Test
	public void loginScreensOpenedFromANewActivityAreBuiltOnIt() {
		start(true);
		// Each round opens every login screen on a new activity and checks that each dialog's base
		// context is that activity; the activity is destroyed after the round, so the next round
		// must build its screens on the new one.
		for (int n = 0; n < 2; n++) {
			ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
			Activity a = controller.get();
			List<Dialog> dialogs = new ArrayList<Dialog>();
			DalleRio.showGaeaLoginCenter(a, listener);
			idle();
			dialogs.add(DalleRioGaeaLoginCenter.dialogLoginCenter);
			tapLogo(DalleRioGaeaLoginCenter.GAEALOGO);
			dialogs.add(account());
			DalleRioUserAgreementPolicyDialog.showAgreementDialog(a, null);
			dialogs.add(DalleRioUserAgreementPolicyDialog.userAgreementDialog);
			DalleRioDialogUtils.getInstance().showExitDialog(a);
			dialogs.add(ShadowDialog.getLatestDialog());
			GaeaLoginOrRegist.gaeaLoginOrRegist(a, listener, true);
			dialogs.add(GaeaLoginOrRegist.dialogLoginCenter);
			shown(GaeaLoginOrRegist.dialogLoginCenter, "tv_zc_forgotpsw").performClick();
			dialogs.add(DalleRioMissPwdDialog.dialogMissPsw);
			for (Dialog d : dialogs) {
				assertSame(a, ((ContextWrapper) d.getContext()).getBaseContext());
			}
			controller.destroy();
		}
	}

	@Test
	public void aRecycledRowOfTypeOtherTakesNoTaps() {
		start(true);
		ArrayList<DalleRioPerson> people = new ArrayList<DalleRioPerson>();
		for (String type : new String[] { "gaea", "other", "gaea" }) {
			DalleRioPerson p = new DalleRioPerson();
			p.setType(type);
			people.add(p);
		}
		Handler handler = new Handler(Looper.getMainLooper());
		DalleRioGaeaLoginListAdapter adapter = new DalleRioGaeaLoginListAdapter(act, handler, people);
		// Row 0's view, of type "gaea", is passed back as the recycled view for row 1, of type
		// "other".
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		row.findViewById(id("et_xlitem_username")).performClick();
		row.findViewById(id("im_xlitem_delete")).performClick();
		// Neither tap on the recycled row left a message with what 1 or 2 on the handler.
		assertFalse(handler.hasMessages(1) || handler.hasMessages(2));
	}

	@Test
	public void anAccountAnswerKeepsItsDataThroughAParcel() {
		GaeaAccountRs rs = new GaeaAccountRs();
		rs.retCode = "0";
		rs.data = new GaeaAccountEntity();
		rs.data.guid = "7";
		rs.data.loginToken = "token7";
		Parcel parcel = Parcel.obtain();
		rs.writeToParcel(parcel, 0);
		// The read position is rewound to 0 before reading, or the read would start at the end of
		// what was written.
		parcel.setDataPosition(0);
		GaeaAccountRs back = GaeaAccountRs.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals("0", back.retCode);
		assertEquals("7", back.data.guid);
		assertEquals("token7", back.data.loginToken);
	}
}
