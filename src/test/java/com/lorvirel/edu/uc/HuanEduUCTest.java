/*
 * Exercises the HuanEduUC user centre against a StubServer: MAC log-in, the phone-number log-in
 * and register dialog, silent log-in from saved preferences, and the QR scan check. Each test
 * replaces the singleton with a new instance and initialises it with a fixed IP, MAC and client
 * code. The callback records every postResult call in fields. Replies arrive off the test thread,
 * so tests poll with Idle.until on the callback count and the server's received requests before
 * they check dialogs, toasts and the default SharedPreferences.
 */
package com.lorvirel.edu.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Idle;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HuanEduUCTest {

	/**
	 * Passed to initUserNotes, then checked in the saved notes, the MAC log-in form and the phone
	 * log-in form.
	 */
	private static final String MAC = "0a:1b:2c:3d:4e:5f";

	private StubServer server;
	private Activity activity;
	private SharedPreferences prefs;
	private HuanEduUC uc;
	/**
	 * Count of callbacks so far; the tests and awaitInfo wait on it. The other three fields hold
	 * the values of the latest call.
	 */
	private int results;
	private int type;
	private boolean succeed;
	private String eduId;

	private final HuanEduUC.UcCallback callback = new HuanEduUC.UcCallback() {
		@Override
		public void postResult(int what, boolean isSucceed, String id) {
			results++;
			type = what;
			succeed = isSucceed;
			eduId = id;
		}
	};

	@Before
	public void setUp() {
		// The model and both system properties are set before the instance is made. DM1002 then
		// appears as deviceType, and CW-SN and CW-CODE appear in the MAC log-in.
		ShadowBuild.setModel("DM1002");
		ShadowSystemProperties.override("ro.cw.serialno", "CW-SN");
		ShadowSystemProperties.override("ro.cw.devicecode", "CW-CODE");
		server = StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// the user centre is a singleton: each test starts from a new one, made on this model
		HuanEduUC.instance = ReflectionHelpers.callConstructor(HuanEduUC.class);
		uc = HuanEduUC.getInstance();
		uc.initUserNotes(activity, "10.0.0.2", MAC, "kzenglish");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void macLogInSavesIdsAndDomyBuildSendsSnAndDeviceCode() {
		// The DOMY channel adds sn and deviceCode. Both the notes request and the log-in must
		// reach the server before the checks run.
		uc.getEduIdByMac(activity, "kzenglish_DOMY", callback);
		assertTrue(Idle.until(() -> results == 1 && StubServer.received("user_saveNotes.ws").size() == 1, 10000));

		Map<String, String> notes = StubServer.received("user_saveNotes.ws").get(0);
		assertEquals(MAC, notes.get("mac"));
		assertEquals("10.0.0.2", notes.get("clientIp"));
		assertEquals("DM1002", notes.get("deviceType"));
		Map<String, String> byMac = StubServer.received("user_logInByMac.ws").get(0);
		assertEquals(MAC, byMac.get("mac"));
		assertEquals("CW-SN", byMac.get("sn"));
		assertEquals("CW-CODE", byMac.get("deviceCode"));
		assertTrue(succeed);
		assertEquals("20000001_kz", eduId);
		// A MAC log-in stores the returned id under both eduId and huanId.
		assertEquals(eduId, prefs.getString("eduId", ""));
		assertEquals(eduId, prefs.getString("huanId", ""));

		// other channels send neither
		uc.getEduIdByMac(activity, "kzenglish_HDP", callback);
		assertTrue(Idle.until(() -> results == 2, 10000));
		assertFalse(StubServer.received("user_logInByMac.ws").get(1).containsKey("sn"));
		assertEquals("20000001_kz", eduId);
	}

	@Test
	public void dialogRefusesBadInputWithoutAsking() {
		Dialog dialog = openDialog();
		// The dialog opens in log-in mode, with the confirm-password row hidden and the go button
		// offering registration.
		assertEquals(View.GONE, dialog.findViewById(R.id.huanuc_register_confirm_row).getVisibility());
		assertEquals(activity.getString(R.string.huan_edu_uc_goto_register_btn), button(dialog, R.id.huan_edu_uc_login_go_btn));

		// Empty fields give the general error toast. A user name with a letter in it is refused
		// with a message starting 输入不合法.
		confirm(dialog, "", "", null);
		assertToast(R.string.huan_edu_uc_error_info);
		confirm(dialog, "12a45", "123456", null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("输入不合法"));

		// Switches to register mode, which shows the confirm row and relabels the confirm button.
		dialog.findViewById(R.id.huan_edu_uc_login_go_btn).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.huanuc_register_confirm_row).getVisibility());
		assertEquals(activity.getString(R.string.huan_edu_uc_register_btn), button(dialog, R.id.huan_edu_uc_login_confirm_btn));
		// Each case breaks one rule: only 10 digits, an 11-digit number starting with 2, a
		// confirmation that differs, and a 5-character password.
		confirm(dialog, "1390000000", "123456", "123456");
		assertToast(R.string.huan_edu_uc_error_phone_info);
		confirm(dialog, "23900000000", "123456", "123456");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前手机号输入不合法"));
		confirm(dialog, "13900000000", "123456", "654321");
		assertToast(R.string.huan_edu_uc_error_pwd_confirm_info);
		confirm(dialog, "13900000000", "12345", "12345");
		assertToast(R.string.huan_edu_uc_error_password_info);

		// A 200 ms wait lets any stray request arrive before the test checks that none was sent
		// and no callback ran.
		Idle.until(() -> false, 200);
		assertTrue(dialog.isShowing());
		assertTrue(StubServer.received("user_logIn.ws").isEmpty());
		assertTrue(StubServer.received("user_registerEduId.ws").isEmpty());
		assertEquals(0, results);
	}

	@Test
	public void logInWithWrongThenRightPassword() {
		Dialog dialog = openDialog();
		// The server refuses 000000. The failure is reported with what 0, the log-in type, and an
		// error dialog.
		confirm(dialog, "13800000001", "000000", null);
		Dialog failed = awaitInfo(dialog);
		assertInfo(failed, R.string.huan_edu_uc_error_login_response_title, R.string.huan_edu_uc_error_login_response_info1);
		assertEquals(0, type);
		assertFalse(succeed);

		// Confirming the error dialog reopens the log-in dialog with the user name kept.
		failed.findViewById(R.id.huan_edu_uc_info_confirm_btn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("13800000001", ((EditText) dialog.findViewById(R.id.huan_edu_uc_user_edit)).getText().toString());
		confirm(dialog, "13800000001", "123456", null);
		Dialog done = awaitInfo(dialog);
		assertInfo(done, R.string.huan_edu_uc_success_login_response_title, R.string.huan_edu_uc_success_login_response_info);
		assertTrue(succeed);
		assertEquals("10000001_kz", eduId);
		assertEquals("13800000001", prefs.getString("userName", ""));
		assertEquals("123456", prefs.getString("password", ""));
		assertEquals(eduId, prefs.getString("eduId", ""));
		// Index 1 is the second attempt, the one that succeeded.
		Map<String, String> sent = StubServer.received("user_logIn.ws").get(1);
		assertEquals(MAC, sent.get("mac"));
		assertEquals("tv", sent.get("loginType"));
		// the password goes in the form body, never in the address
		assertTrue(StubServer.requests().contains("POST /interface2/user_logIn.ws"));
		assertFalse(StubServer.requests().contains("GET /interface2/user_logIn.ws"));
	}

	@Test
	public void registerTakenPhoneThenNewPhone() {
		Dialog dialog = openDialog();
		dialog.findViewById(R.id.huan_edu_uc_login_go_btn).performClick();
		// 13800000001 already has an account, so registration fails with what 1.
		confirm(dialog, "13800000001", "123456", "123456");
		Dialog failed = awaitInfo(dialog);
		assertInfo(failed, R.string.huan_edu_uc_error_register_response_title, R.string.huan_edu_uc_error_register_response_info1);
		assertEquals(1, type);

		failed.findViewById(R.id.huan_edu_uc_info_confirm_btn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.huanuc_register_confirm_row).getVisibility());
		// A new number registers, gets 20000001_kz, and is saved as userName.
		confirm(dialog, "13900000001", "654321", "654321");
		Dialog done = awaitInfo(dialog);
		assertInfo(done, R.string.huan_edu_uc_success_register_response_title, R.string.huan_edu_uc_success_register_response_info);
		assertEquals(1, type);
		assertTrue(succeed);
		assertEquals("20000001_kz", eduId);
		assertEquals("13900000001", prefs.getString("userName", ""));
		assertEquals(eduId, prefs.getString("eduId", ""));
		assertFalse(StubServer.requests().contains("GET /interface2/user_registerEduId.ws"));
	}

	@Test
	public void savedCredentialsLogInSilently() {
		// commit writes synchronously, so login finds the stored credentials at once and completes
		// without leaving a dialog showing.
		prefs.edit().putString("userName", "13800000002").putString("password", "123456").commit();
		uc.login(activity, callback);
		assertTrue(Idle.until(() -> results == 1, 10000));
		assertTrue(succeed);
		assertEquals("10000002_kz", eduId);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("13800000002", StubServer.received("user_logIn.ws").get(0).get("userName"));
	}

	@Test
	public void scanWithNothingScannedReopensDialog() {
		Dialog dialog = openDialog();
		// Read before scanning so it can be matched against the signId in the request.
		String signId = uc.mSignId;
		// Nothing has scanned the code, so the check fails with a toast and a failed callback, and
		// a new dialog opens with its QR background set.
		dialog.findViewById(R.id.huan_edu_uc_scanned_btn).performClick();
		assertTrue(Idle.until(() -> results == 1, 10000));
		assertEquals(signId, StubServer.received("user_getPhoneLoginResult.ws").get(0).get("signId"));
		assertFalse(succeed);
		assertToast(R.string.huan_edu_uc_error_2qr_info2);
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
		assertTrue(again.findViewById(R.id.huan_edu_uc_QR_iv).getBackground() != null);
	}

	private Dialog openDialog() {
		// The dialog is checked right after login returns. A non-null QR background shows the code
		// image was set.
		uc.login(activity, callback);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.huan_edu_uc_QR_iv).getBackground() != null);
		return dialog;
	}

	/**
	 * again is null in log-in mode, which leaves the confirm field untouched. The click then runs
	 * the input checks and, when they pass, a request.
	 */
	private void confirm(Dialog dialog, String user, String password, String again) {
		((EditText) dialog.findViewById(R.id.huan_edu_uc_user_edit)).setText(user);
		((EditText) dialog.findViewById(R.id.huan_edu_uc_password_edit)).setText(password);
		if (again != null) {
			((EditText) dialog.findViewById(R.id.huan_edu_uc_password_confirm_edit)).setText(again);
		}
		dialog.findViewById(R.id.huan_edu_uc_login_confirm_btn).performClick();
	}

	/** Waits for the answer dialog that follows the progress dialog. */
	private Dialog awaitInfo(final Dialog login) {
		// Taking the count first makes each call wait for exactly one new callback. It then
		// requires the log-in dialog closed and the answer dialog showing.
		final int before = results;
		assertTrue(Idle.until(() -> results == before + 1, 10000));
		Dialog info = ShadowDialog.getLatestDialog();
		assertFalse(login.isShowing());
		assertTrue(info.isShowing());
		return info;
	}

	private void assertInfo(Dialog info, int title, int text) {
		// Compares the title and body text with the given string resources.
		assertEquals(activity.getString(title), ((TextView) info.findViewById(R.id.huan_edu_uc_info_response_title)).getText().toString());
		assertEquals(activity.getString(text), ((TextView) info.findViewById(R.id.huan_edu_uc_info_response_info)).getText().toString());
	}

	private String button(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private void assertToast(int text) {
		// Compares the latest toast's text with the string resource.
		assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
	}
}
