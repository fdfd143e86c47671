/*
 * Drives the English app's MainActivity under Robolectric at a 1280x720 landscape size, with a
 * StubServer started before and stopped after each test, and checks screens, dialogs, started
 * intents and the requests the server recorded. Helpers find views, press keys as down and up
 * pairs, pick the newest showing dialog that holds a given view, and poll through Idle.until for
 * up to 15 s, failing the test if the condition never holds. Most tests begin with launch, which
 * marks the welcome as seen and waits for the login line to change.
 */
package com.lorvirel.edu.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.english.bean.PackageInfo;
import com.lorvirel.edu.english.util.GlobalMethod;
import com.lorvirel.edu.english.util.QRCodePay;
import com.lorvirel.edu.tvplayer.EduPlayerActivity;
import com.lorvirel.edu.tvplayer.bean.MediaBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Idle;
import stubserver.StubServer;

/** The English app from its launcher against the stand-in server, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class EnglishAppTest {

	private StubServer server;
	/**
	 * The activity from the latest launch; the view helpers read from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		server = StubServer.start();
		// QRCodePay keeps a static instance; clearing it gives each test fresh payment state.
		ReflectionHelpers.setStaticField(QRCodePay.class, "instance", null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void waitFor(BooleanSupplier condition) {
		// Idle.until returns whether the condition held within the time; a false result fails the
		// test here.
		assertTrue(Idle.until(condition, 15000));
	}

	/** Starts the launcher after the first start, once the log-in by MAC has answered. */
	private void launch() {
		// Storing the welcomed preference skips the first-start redirect to WelcomeActivity, so
		// MainActivity stays open.
		GlobalMethod.savePreference(RuntimeEnvironment.getApplication(), "welcomed", "welcomed");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !text(R.id.tv_huanId).contains("登录中"));
	}

	private String eduId() {
		return GlobalMethod.getPreferences(main, "eduId");
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private void key(int code) {
		// A full press is sent, then a 50 ms idle on a condition that is never true gives posted
		// work time to run.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		Idle.until(() -> false, 50);
	}

	private static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog back and skips dismissed ones, so a reopened dialog wins
		// over an older copy with the same view id; null when none matches.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
		}
		return null;
	}

	private static String dialogText(int id) {
		return ((TextView) dialogWith(id).findViewById(id)).getText().toString();
	}

	private Intent nextStarted() {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, since
		// getNextStartedActivity removes each intent it returns.
		waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		return next[0];
	}

	private GridView grid(int id) {
		GridView grid = (GridView) main.findViewById(id);
		// Waits for the adapter to hold items, since the grid is filled after the server replies.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return grid;
	}

	/** Home tab: chooses the first class, whose second level shows. */
	private GridView openSecondLevel() {
		grid(R.id.fragment_home_first_gridview).performItemClick(null, 0, 0);
		GridView second = (GridView) main.findViewById(R.id.fragment_home_second_gridview);
		// The second grid counts as shown once it has an adapter and is visible.
		waitFor(() -> second.getAdapter() != null && second.getVisibility() == View.VISIBLE);
		return second;
	}

	@Test
	public void firstStartShowsWelcomeThenAnyKeyOpensMain() {
		// create only: on first start MainActivity finishes itself and starts WelcomeActivity.
		main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(main.isFinishing());
		Intent welcome = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A second MainActivity after the welcome is not redirected, so the first-start mark is
		// stored by then.
		main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertFalse(main.isFinishing());
		waitFor(() -> !text(R.id.tv_huanId).contains("登录中"));
	}

	@Test
	public void mainScreenShowsIdVersionLogoAndTabs() {
		launch();
		// The ID line shows only the part of eduId before the first underscore; for an eduId of
		// 12345_kz it reads ID：12345.
		assertTrue(eduId().endsWith("_kz"));
		assertEquals("ID：" + eduId().substring(0, eduId().indexOf("_")), text(R.id.tv_huanId));
		assertEquals("版本号：1.0", text(R.id.main_versions_name));
		assertEquals(0, main.findViewById(R.id.collaborat_logo).getBackground().getLevel());
		assertEquals(4, ((RadioGroup) main.findViewById(R.id.rg_nav_content)).getChildCount());
		assertTrue(((RadioButton) main.findViewById(R.id.main_rb1)).isChecked());
	}

	@Test
	public void homeFlipsToMonthsAndBack() {
		// a pager may mark the page visible before it has its views
		new FragmentHome().setUserVisibleHint(true);
		launch();
		assertEquals(3, grid(R.id.fragment_home_first_gridview).getAdapter().getCount());
		GridView second = openSecondLevel();
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.fragment_home_viewFlipper);
		// Choosing a first-level class flips the ViewFlipper from child 0 to child 1, the second
		// level.
		assertEquals(1, flipper.getDisplayedChild());
		RadioGroup months = (RadioGroup) main.findViewById(R.id.fragment_home_second_month_raidoRroup);
		List<String> names = new ArrayList<String>();
		// Children 1 to 3 are read as the month buttons; the last one, child 3, starts checked and
		// its month shows six packages.
		for (int i = 1; i <= 3; i++) names.add(((RadioButton) months.getChildAt(i)).getText().toString());
		assertEquals(Arrays.asList("3月", "4月", "5月"), names);
		assertTrue(((RadioButton) months.getChildAt(3)).isChecked());
		assertEquals(6, second.getAdapter().getCount());
		assertEquals("少儿英语 · 5月", text(R.id.fragment_home_second_class_name));
		months.getChildAt(1).performClick();
		// After a month click the grid refills; the second recorded package query is the one for
		// that month, checked by its classId.
		waitFor(() -> "3月第1课".equals(((PackageInfo) second.getAdapter().getItem(0)).pname));
		assertEquals("1000010103", StubServer.received("kze_queryPackageInfoByClassId.ws").get(1).get("classId"));
		// Back on the second level flips to the first level instead of asking to exit.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, flipper.getDisplayedChild());
		assertNull(exitDialogOrNull());
	}

	@Test
	public void secondLevelWithFewerThanThreeClassesOrAShortIdShowsEmpty() {
		JSONArray classes = ((JSONObject) ReflectionHelpers.getStaticField(StubServer.class, "data")).getJSONArray("classes");
		classes.removeIf(c -> Arrays.asList("1000010305", "1000010406").contains(((JSONObject) c).getString("id")));
		// Two classes are removed and one id is shortened, then the loop checks that each of the
		// first two first-level entries shows the empty view with the progress hidden.
		classes.stream().filter(c -> "1000020103".equals(((JSONObject) c).getString("id"))).forEach(c -> ((JSONObject) c).put("id", "1000020"));
		launch();
		View empty = main.findViewById(R.id.fragment_home_second_isEmpty);
		for (int i = 0; i < 2; i++) {
			grid(R.id.fragment_home_first_gridview).performItemClick(null, i, 0);
			waitFor(() -> empty.getVisibility() == View.VISIBLE);
			assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_home_second_progress).getVisibility());
			key(KeyEvent.KEYCODE_BACK);
			// Hidden by hand so the next round's wait sees it become visible again.
			empty.setVisibility(View.INVISIBLE);
		}
	}

	private Dialog exitDialogOrNull() {
		Dialog d = dialogWith(R.id.dialog_apk_update_text_content);
		// The update and exit dialogs share this content view id, so the text tells them apart.
		return d != null && "确定要退出吗？".equals(dialogText(R.id.dialog_apk_update_text_content)) ? d : null;
	}

	@Test
	public void homePackageAsksPermissionThenPlays() {
		launch();
		GridView second = openSecondLevel();
		// Before payment, position 1 opens the charge prompt, whose buy button moves the pager to
		// the order tab at index 2.
		second.performItemClick(null, 1, 0);
		waitFor(() -> dialogWith(R.id.dialog_charge_prompt_btn_buy) != null);
		dialogWith(R.id.dialog_charge_prompt_btn_buy).findViewById(R.id.dialog_charge_prompt_btn_buy).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		waitFor(() -> pager.getCurrentItem() == 2 && ((RadioButton) main.findViewById(R.id.main_rb3)).isChecked());

		// Once marked paid, the same click goes straight to the player intent.
		StubServer.markPaid(eduId());
		second.performItemClick(null, 1, 0);
		Intent play = nextStarted();
		assertEquals(EduPlayerActivity.class.getName(), play.getComponent().getClassName());
		ArrayList<MediaBean> list = play.getParcelableArrayListExtra("playList");
		assertEquals(1, list.size());
		assertEquals("5月第2课 视频", list.get(0).name);
		assertEquals("http://media.example/ts/kze/m2014.mp4", list.get(0).playUrl);
		assertEquals(0, play.getIntExtra("playIndex", -1));
		assertTrue(play.getBooleanExtra("isUploadHistory", false));
		assertEquals(2, play.getIntExtra("versions", -1));
		assertEquals(eduId(), play.getStringExtra("huanId"));
		assertEquals("2014", play.getStringExtra("pid"));
		assertEquals("5月第2课", play.getStringExtra("pname"));
		assertEquals("100001", play.getStringExtra("classId"));
		assertEquals("少儿英语", play.getStringExtra("className"));
		assertEquals("1", play.getStringExtra("classKeyId"));
		assertEquals("kzenglish", play.getStringExtra("clientCode"));
		// The second recorded order query belongs to the paid click and carries the user's eduId.
		Map<String, String> order = StubServer.received("kze_getOrder.ws").get(1);
		assertEquals(eduId(), order.get("huanId"));
	}

	@Test
	public void freePackagePlaysWithoutPermissionCheck() {
		launch();
		click(R.id.main_rb2);
		GridView free = grid(R.id.fragment_free_gridview);
		assertEquals(3, free.getAdapter().getCount());
		free.performItemClick(null, 0, 0);
		Intent play = nextStarted();
		assertEquals(EduPlayerActivity.class.getName(), play.getComponent().getClassName());
		ArrayList<MediaBean> list = play.getParcelableArrayListExtra("playList");
		assertEquals("http://media.example/ts/kze/m2026.mp4", list.get(0).playUrl);
		assertEquals("2026", play.getStringExtra("pid"));
		// A free package starts the player with no classId and never queries the order.
		assertNull(play.getStringExtra("classId"));
		assertTrue(StubServer.received("kze_getOrder.ws").isEmpty());
		// a second choice made while the first is pending: each player gets its own package
		free.performItemClick(null, 1, 0);
		free.performItemClick(null, 2, 0);
		for (int i = 0; i < 2; i++) {
			play = nextStarted();
			String url = ((MediaBean) play.getParcelableArrayListExtra("playList").get(0)).playUrl;
			// Each intent's url must match its own pid, so two players given the same package fail
			// here.
			assertTrue(url, url.endsWith("/m" + play.getStringExtra("pid") + ".mp4"));
		}
	}

	private void openOrderTab() {
		click(R.id.main_rb3);
		waitFor(() -> main.findViewById(R.id.ragment_order_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void orderTabShowsPriceAndStartsBothPayments() {
		launch();
		openOrderTab();
		assertEquals("15元/月", text(R.id.fragment_order_tv_price1));
		assertEquals("15元/月", text(R.id.fragment_order_tv_price2));
		assertEquals(View.VISIBLE, main.findViewById(R.id.onlineLayout).getVisibility());

		click(R.id.gragment_order_btn_dinggou);
		waitFor(() -> dialogWith(R.id.qrcode_images) != null);
		Dialog qr = dialogWith(R.id.qrcode_images);
		assertEquals("KZ100001", dialogText(R.id.orderId));
		assertEquals("请用手机扫描二维码支付", dialogText(R.id.qrcode_hint));
		// The confirm-payment button is hidden at first; qrPayResults and qrPayPollingTimesOut
		// check when it appears.
		assertEquals(View.GONE, qr.findViewById(R.id.qrcode_pay).getVisibility());
		Map<String, String> init = StubServer.received("wxp_initHuanQRcode.ws").get(0);
		assertEquals(eduId(), init.get("huanId"));
		assertEquals("15", init.get("price"));
		assertEquals("1", init.get("entityId"));
		assertEquals("AirEnglish_DOMY", init.get("channel"));
		// The code image loads after the dialog shows, so it is awaited.
		waitFor(() -> ((ImageView) qr.findViewById(R.id.qrcode_images)).getDrawable() != null);
		qr.findViewById(R.id.qrcode_cancel_button).performClick();
		assertFalse(qr.isShowing());

		click(R.id.gragment_order_btn_onlinePay);
		Intent pay = nextStarted();
		assertEquals("com.dravazo.pay.cashpay", pay.getAction());
		assertEquals("15", pay.getStringExtra("cashAmt"));
		assertEquals("空中英语教室", pay.getStringExtra("productName"));
		assertEquals("month", pay.getStringExtra("chargingName"));
		// Only the token's presence is checked; appendAttr must contain the user's eduId.
		assertFalse(pay.getStringExtra("token").isEmpty());
		assertTrue(pay.getStringExtra("appendAttr").contains(eduId()));
	}

	@Test
	public void myTaskStartsTaskScreen() {
		launch();
		click(R.id.main_rb4);
		Intent task = nextStarted();
		// Fully qualified because the task screen's activity is also named MainActivity.
		assertEquals(com.lorvirel.edu.task.activity.MainActivity.class.getName(), task.getComponent().getClassName());
		assertEquals(eduId(), task.getStringExtra("huanId"));
		assertEquals("kzenglish", task.getStringExtra("clientCode"));
	}

	@Test
	public void startPosterShowsInDialog() {
		launch();
		waitFor(() -> dialogWith(R.id.image_welcomePoster) != null
				&& ((ImageView) dialogWith(R.id.image_welcomePoster).findViewById(R.id.image_welcomePoster)).getDrawable() != null);
	}

	/** Confirms the update dialog and returns the install intent. */
	private Intent confirmUpdate() {
		waitFor(() -> dialogWith(R.id.dialog_apk_update_btn_confirm) != null);
		assertEquals("发现新版本 1.1，是否升级？", dialogText(R.id.dialog_apk_update_text_content));
		dialogWith(R.id.dialog_apk_update_btn_confirm).findViewById(R.id.dialog_apk_update_btn_confirm).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		return install;
	}

	@Test
	public void updateDownloadsAndInstallsThenInstallsCompleteFileDirectly() {
		launch();
		// The install intent's data path is the downloaded file in UpdateApkCache.
		File apk = new File(confirmUpdate().getData().getPath());
		assertTrue(apk.getPath().endsWith("UpdateApkCache/update.apk"));
		assertTrue(apk.length() > 0);
		long modified = apk.lastModified();
		long length = apk.length();
		// a second start finds the file complete: the server answers 416 and it is installed as it is
		launch();
		assertEquals(apk.getPath(), confirmUpdate().getData().getPath());
		// Unchanged length and modification time show the second start did not write the file
		// again.
		assertEquals(length, apk.length());
		assertEquals(modified, apk.lastModified());
	}

	@Test
	public void backReturnsOrAsksToExitAndRightMovesToMyTask() {
		launch();
		// Back is pressed while the update dialog is up and still brings the exit question.
		waitFor(() -> dialogWith(R.id.dialog_apk_update_btn_confirm) != null);
		key(KeyEvent.KEYCODE_BACK);
		assertNotNull(exitDialogOrNull());
		// Cancel closes the exit question and leaves the activity running.
		exitDialogOrNull().findViewById(R.id.dialog_apk_update_btn_cancel).performClick();
		assertNull(exitDialogOrNull());
		assertFalse(main.isFinishing());

		openOrderTab();
		main.findViewById(R.id.gragment_order_btn_onlinePay).requestFocus();
		// Right from the last order button moves focus to the My Task tab button.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(main.findViewById(R.id.main_rb4).hasFocus());

		key(KeyEvent.KEYCODE_BACK);
		// Confirming the exit question finishes the activity.
		exitDialogOrNull().findViewById(R.id.dialog_apk_update_btn_confirm).performClick();
		assertTrue(main.isFinishing());
	}

	/** Starts a QR payment from the order tab and returns its order number. */
	private String startQrPay() {
		click(R.id.gragment_order_btn_dinggou);
		waitFor(() -> dialogWith(R.id.qrcode_images) != null);
		// The order number shown in the dialog is the key StubServer uses for the payment status.
		return dialogText(R.id.orderId);
	}

	private static void clickPayConfirm() {
		// Static because the dialog is found through ShadowDialog, not the activity.
		dialogWith(R.id.qrcode_pay).findViewById(R.id.qrcode_pay).performClick();
	}

	@Test
	public void qrPayResults() {
		launch();
		openOrderTab();
		String order = startQrPay();
		// 02 while polling: the wait dialog; cancelling it stops polling and shows the confirm button
		StubServer.setQrPayStatus(order, "02");
		waitFor(() -> dialogWith(R.id.progress_message) != null);
		assertEquals("正在支付中，请稍候…", dialogText(R.id.progress_message));
		dialogWith(R.id.progress_message).cancel();
		waitFor(() -> dialogWith(R.id.qrcode_pay).findViewById(R.id.qrcode_pay).getVisibility() == View.VISIBLE);
		assertEquals("支付完成后请按“确认支付”", dialogText(R.id.qrcode_hint));
		// 01 or 02 after confirming: not paid yet
		clickPayConfirm();
		waitFor(() -> "订单尚未支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// A not-paid answer to the confirm button gives only a toast, with no wait dialog.
		assertNull(dialogWith(R.id.progress_message));
		// 03: the trade is closed
		StubServer.setQrPayStatus(order, "03");
		clickPayConfirm();
		// A closed trade dismisses the QR dialog.
		waitFor(() -> dialogWith(R.id.qrcode_images) == null);
		assertEquals("交易已关闭，请重新订购", ShadowToast.getTextOfLatestToast());
		// 00 while polling: paid
		String second = startQrPay();
		StubServer.setQrPayStatus(second, "00");
		waitFor(() -> dialogWith(R.id.qrcode_images) == null);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrPayPollingTimesOut() {
		launch();
		openOrderTab();
		startQrPay();
		// the 35th of 36 rounds of 5 s
		ReflectionHelpers.setField(QRCodePay.getInstance(), "time", 35);
		// Setting the counter to 35 leaves one round before the limit, so the timeout arrives
		// within the 15 s wait rather than after 36 × 5 s = 180 s.
		waitFor(() -> dialogWith(R.id.qrcode_pay).findViewById(R.id.qrcode_pay).getVisibility() == View.VISIBLE);
		assertEquals("还未扫码，请扫描二维码支付", dialogText(R.id.qrcode_hint));
		// Counting queries, idling six seconds, more than one 5 s round, and counting again shows
		// polling stopped.
		int queries = StubServer.received("wxp_queryHuanQRorder.ws").size();
		Idle.until(() -> false, 6000);
		assertEquals(queries, StubServer.received("wxp_queryHuanQRorder.ws").size());
	}
}
