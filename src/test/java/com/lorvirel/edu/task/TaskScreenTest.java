/*
 * Opens the task MainActivity with a huanId and client code in its intent and checks, against
 * StubServer, how the ranking, summary and task cards are split into at most five pager pages, the
 * ranking card's rows, sign-in and the reload after it, page buttons and D-pad keys, and the
 * failure toasts. Pages are read through the activity's private fragments list by reflection, and
 * all walks a view tree because cards on one page repeat ids. useData serves a changed copy of the
 * bundled data through the stub.data property, which stop clears after each test.
 */
package com.lorvirel.edu.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.task.activity.MainActivity;
import com.lorvirel.edu.task.activity.TaskIntroduceActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Idle;
import stubserver.StubServer;

/** The task screen against the stand-in server; user 10000003_kz is third of eight ranked. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreenTest {

	/**
	 * The five page buttons in order; assertPageButtons expects the first n visible and the rest
	 * gone.
	 */
	private static final int[] PAGE_BUTTONS = { R.id.rbtn_page1, R.id.rbtn_page2, R.id.rbtn_page3, R.id.rbtn_page4, R.id.rbtn_page5 };
	private StubServer server;

	@Before
	public void start() {
		server = StubServer.start();
	}

	@After
	public void stop() {
		server.stop();
		// Clears the data override so the next test's server reads the bundled file.
		System.clearProperty("stub.data");
	}

	@Test
	public void loadsRankingThenTasksIntoPages() {
		MainActivity a = open("10000003_kz");
		// The first shell query carries the intent's clientCode and the task list query its
		// huanId.
		assertEquals("kzenglish", StubServer.received("tk_queryShell.ws").get(0).get("clientCode"));
		assertEquals("10000003_kz", StubServer.received("tk_queryTaskList.ws").get(0).get("huanId"));
		// The shell count shown comes from the shell query; the loading bar is gone once pages
		// exist.
		assertEquals("80", text(a, R.id.tv_main_myShellCount));
		assertEquals(View.GONE, a.findViewById(R.id.pgb_loading).getVisibility());
		assertPageButtons(a, 3);
		// ranking and summary cards, then one task; four tasks on the next page
		View first = page(a, 0);
		assertEquals(1, all(first, R.id.lv_ranking).size());
		assertEquals(1, all(first, R.id.bt_look).size());
		assertEquals(1, all(first, R.id.tv_finishstatus).size());
		assertEquals(4, all(page(a, 1), R.id.tv_finishstatus).size());
	}

	@Test
	public void pagesWithoutSummaryTakeTwoTasksFirstAndNoEmptyLastPage() throws Exception {
		// Without a summary the first page holds the ranking card and two tasks, the next page
		// four, and only two page buttons show, so no empty page follows.
		useData(data -> data.remove("summary"));
		MainActivity a = open("10000003_kz");
		assertPageButtons(a, 2);
		assertEquals(0, all(page(a, 0), R.id.bt_look).size());
		assertEquals(2, all(page(a, 0), R.id.tv_finishstatus).size());
		assertEquals(4, all(page(a, 1), R.id.tv_finishstatus).size());
		// the title is the layout's own without a summary
		assertEquals("排行榜", ((TextView) all(page(a, 0), R.id.tv_title).get(0)).getText().toString());
	}

	@Test
	public void firstPageWithNoTasksOrOneAndNoMoreThanFivePages() throws Exception {
		useData(data -> data.getJSONArray("tasks").clear());
		MainActivity a = launch("10000003_kz");
		// open cannot be used here because it waits for a task status view, which an empty task
		// list never makes; the summary's look button is awaited instead.
		assertTrue(Idle.until(() -> page(a, 0) != null && !all(page(a, 0), R.id.bt_look).isEmpty(), 10000));
		assertEquals(1, all(page(a, 0), R.id.lv_ranking).size());
		// Ranking and summary alone still make one page.
		assertPageButtons(a, 1);

		useData(data -> {
			data.remove("summary");
			// Keeping only the first task without a summary leaves exactly one task on page 0.
			data.put("tasks", data.getJSONArray("tasks").subList(0, 1));
		});
		assertEquals(1, all(page(open("10000003_kz"), 0), R.id.tv_finishstatus).size());

		useData(data -> {
			for (int i = 0; i < 20; i++) {
				// Twenty clones of the third task with new ids go past five pages' worth, yet
				// buttons and fragments stop at five.
				data.getJSONArray("tasks").add(((JSONObject) data.getJSONArray("tasks").getJSONObject(2).clone()).fluentPut("id", "t" + i));
			}
		});
		MainActivity many = open("10000003_kz");
		assertPageButtons(many, 5);
		assertEquals(5, ((List<?>) ReflectionHelpers.getField(many, "fragments")).size());
	}

	@Test
	public void noNetworkAndFailedRequestToast() throws Exception {
		deadProxy();
		MainActivity a = launch("10000003_kz");
		// With requests failing, the load-fail toast shows, the loading bar hides and no page
		// button appears.
		assertTrue(Idle.until(() -> a.getString(R.string.loadFail).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.GONE, a.findViewById(R.id.pgb_loading).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rbtn_page1).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// Every network is marked disconnected so the connectivity check fails before any
			// request is made.
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		}
		MainActivity b = launch("10000003_kz");
		key(b, KeyEvent.KEYCODE_DPAD_DOWN);
		Idle.until(() -> false, 300);
		assertEquals(b.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
		// No shell query was recorded across the whole test, for the failed and the offline start
		// alike.
		assertTrue(StubServer.received("tk_queryShell.ws").isEmpty());
	}

	@Test
	public void rankingCard() {
		MainActivity a = open("10000003_kz");
		View card = page(a, 0);
		assertEquals("贝壳排行榜", ((TextView) all(card, R.id.tv_title).get(0)).getText().toString());
		assertEquals("我在第3名", ((TextView) all(card, R.id.tv_fragment_ranking_myRank).get(0)).getText().toString());
		ListView list = (ListView) all(card, R.id.lv_ranking).get(0);
		assertEquals(8, list.getAdapter().getCount());
		// Rows 0 to 3 get badges h01 to h04 and two-digit ranks, the id is masked in the middle,
		// and only row 2, the viewer's own, is red.
		int[] badges = { R.drawable.h01, R.drawable.h02, R.drawable.h03, R.drawable.h04 };
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView badge = (ImageView) row.findViewById(R.id.iv_item_taskranking_ranking);
			assertEquals(badges[i], shadowOf(badge.getDrawable()).getCreatedFromResId());
			TextView id = (TextView) row.findViewById(R.id.tv_item_taskranking_id);
			assertEquals("100***0" + (i + 1) + "_kz", id.getText().toString());
			assertEquals(a.getResources().getColor(i == 2 ? R.color.red : R.color.black), id.getCurrentTextColor());
			assertEquals("0" + (i + 1), text(row, R.id.tv_item_taskranking_ranking));
			// Only the first row shows the tv_ranking view.
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_ranking).getVisibility());
		}
		assertEquals("80", text(list.getAdapter().getView(2, null, list), R.id.tv_item_taskranking_shellcount));
	}

	@Test
	public void rankOutsideTheListIsHundredPlusWithNoRedRow() throws Exception {
		useData(data -> {
			// A hundred extra users are added, the list is capped at 100 rows, 10000009_kz is
			// outside it, so the rank text reads after 100 and every row is black.
			for (int i = 0; i < 100; i++) {
				data.getJSONArray("users").add(new JSONObject().fluentPut("eduId", "2" + i).fluentPut("shellCount", 1));
			}
		});
		MainActivity a = open("10000009_kz");
		View card = page(a, 0);
		assertEquals("我在第100名以后", ((TextView) all(card, R.id.tv_fragment_ranking_myRank).get(0)).getText().toString());
		ListView list = (ListView) all(card, R.id.lv_ranking).get(0);
		assertEquals(100, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView id = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_item_taskranking_id);
			assertEquals(a.getResources().getColor(R.color.black), id.getCurrentTextColor());
		}
	}

	@Test
	public void summaryCardOpensThePoster() {
		MainActivity a = open("10000003_kz");
		View look = all(page(a, 0), R.id.bt_look).get(0);
		// The summary text sits in the same parent as the look button.
		String summary = text((View) look.getParent(), R.id.tv_summary);
		assertEquals("贝壳任务\n完成任务赢取贝壳，贝壳越多排名越靠前。", summary);
		look.performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskIntroduceActivity.class.getName(), intent.getComponent().getClassName());
		// Builds the poster activity from the captured intent, since Robolectric does not start it
		// on its own.
		TaskIntroduceActivity poster = Robolectric.buildActivity(TaskIntroduceActivity.class, intent).setup().get();
		ImageView image = (ImageView) poster.findViewById(R.id.iv_introduce);
		assertTrue(Idle.until(() -> image.getDrawable() != null, 10000));
		poster.findViewById(R.id.bt_back).performClick();
		assertTrue(poster.isFinishing());
	}

	@Test
	public void taskCardAndSignIn() {
		MainActivity a = open("10000003_kz");
		View before = page(a, 0);
		// Index 1 is the sign-in task card; the card before it on page 0 also uses this id.
		View card = all(before, R.id.rll_all).get(1);
		assertEquals("每日签到", text(card, R.id.tv_title));
		assertEquals("日常任务", text(card, R.id.tv_nature));
		assertEquals("5", text(card, R.id.tv_rewardcount));
		assertEquals("每天签到一次，奖励5个贝壳", text(card, R.id.tv_summary));
		assertEquals("累计签到：", text(card, R.id.tv_finishstatus));
		assertEquals("3次", text(card, R.id.tv_finishedtimes));
		assertEquals(View.GONE, card.findViewById(R.id.iv_status).getVisibility());
		card.findViewById(R.id.bt_ok).performClick();
		// Sign-in triggers a second shell query and the count rises from 80 to 85, the task's
		// reward of 5.
		assertTrue(Idle.until(() -> StubServer.received("tk_queryShell.ws").size() == 2 && "85".equals(text(a, R.id.tv_main_myShellCount)), 10000));
		assertEquals("1", StubServer.received("tk_saveSignin.ws").get(0).get("taskId"));
		// The reload replaces the page's views, so the old page is compared by identity and the
		// new card is read afresh.
		assertTrue(Idle.until(() -> page(a, 0) != before && all(page(a, 0), R.id.rll_all).size() == 2, 10000));
		View done = all(page(a, 0), R.id.rll_all).get(1);
		assertEquals("4次", text(done, R.id.tv_finishedtimes));
		assertEquals(View.GONE, done.findViewById(R.id.bt_ok).getVisibility());
		assertStatus(done, R.drawable.yes);
	}

	@Test
	public void progressAndStatusByMode() {
		MainActivity a = open("10000003_kz");
		List<View> cards = all(page(a, 1), R.id.rll_all);
		// Each row pairs a progress label and value with the expected status icon; none of these
		// cards shows a sign-in button.
		String[][] expected = { { "任务进度：", "1/1" }, { "任务进度：", "2/5" }, { "累计消费：", "15元" }, { "任务进度：", "0/1" } };
		int[] icons = { R.drawable.yes, R.drawable.you, R.drawable.no, R.drawable.no };
		for (int i = 0; i < 4; i++) {
			View card = cards.get(i);
			assertEquals(expected[i][0], text(card, R.id.tv_finishstatus));
			assertEquals(expected[i][1], text(card, R.id.tv_finishedtimes));
			assertStatus(card, icons[i]);
			assertEquals(View.GONE, card.findViewById(R.id.bt_ok).getVisibility());
		}
	}

	@Test
	public void signInRefusedOrFailedToastsAndDoesNotReload() throws Exception {
		// Two screens for one user: after fresh signs in, stale's still-visible button sends a
		// second sign-in for the same task.
		MainActivity stale = open("10000005_kz");
		MainActivity fresh = open("10000005_kz");
		signInButton(fresh, 0).performClick();
		// Three shell queries: one per opened screen and one from fresh's reload.
		assertTrue(Idle.until(() -> StubServer.received("tk_queryShell.ws").size() == 3, 10000));
		// the task is signed in already, so the server answers "-1"
		View refused = signInButton(stale, 0);
		refused.performClick();
		assertTrue(Idle.until(() -> StubServer.received("tk_saveSignin.ws").size() == 2
				&& stale.getString(R.string.singin_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A refused sign-in leaves the button clickable and does not reload.
		assertTrue(refused.isClickable());

		MainActivity other = open("10000006_kz");
		// Cleared so the earlier fail toast cannot satisfy the next wait.
		ShadowToast.reset();
		deadProxy();
		View failed = signInButton(other, 0);
		failed.performClick();
		assertTrue(Idle.until(() -> other.getString(R.string.singin_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(failed.isClickable());
		// Four shell queries, one per opened screen plus fresh's reload, so neither failure
		// reloaded.
		assertEquals(4, StubServer.received("tk_queryShell.ws").size());
	}

	@Test
	public void signInOnALaterPageStaysOnThatPage() throws Exception {
		// Moving the first task to the end puts the sign-in card first on page 3.
		useData(data -> data.getJSONArray("tasks").add(data.getJSONArray("tasks").remove(0)));
		MainActivity a = open("10000003_kz");
		RadioButton page3 = (RadioButton) a.findViewById(R.id.rbtn_page3);
		page3.performClick();
		// The wait follows the click so page 3's views exist before its button is read.
		assertTrue(Idle.until(() -> !all(page(a, 2), R.id.bt_ok).isEmpty(), 10000));
		Object before = ReflectionHelpers.getField(a, "fragments");
		signInButton(a, 2).performClick();
		// The reload swaps in a new fragments list, yet the pager stays at index 2 with its button
		// checked.
		assertTrue(Idle.until(() -> ReflectionHelpers.getField(a, "fragments") != before, 10000));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(page3.isChecked());
		assertStatus(all(page(a, 2), R.id.rll_all).get(0), R.drawable.yes);
	}

	@Test
	public void pageButtonsAndKeys() {
		MainActivity a = open("10000003_kz");
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		RadioButton page1 = (RadioButton) a.findViewById(R.id.rbtn_page1);
		RadioButton page2 = (RadioButton) a.findViewById(R.id.rbtn_page2);
		assertTrue(page1.isChecked());
		page2.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(page2.isChecked());
		assertFalse(page1.isChecked());
		// Down goes to the current page's button; Up leaves the buttons only
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(page2.isFocused());
		assertFalse(key(a, KeyEvent.KEYCODE_DPAD_UP));
		page1.requestFocus();
		// Left on the first page button is handled and focus stays there.
		assertTrue(key(a, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(page1.isFocused());
		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(page1.isChecked());
		all(page(a, 0), R.id.bt_ok).get(0).requestFocus();
		// Up from a card's button is handled.
		assertTrue(key(a, KeyEvent.KEYCODE_DPAD_UP));
	}

	private static MainActivity launch(String huanId) {
		// The huanId and clientCode extras are the values the server queries send.
		Intent intent = new Intent().setClassName("com.lorvirel.edu.english", MainActivity.class.getName())
				.putExtra("huanId", huanId).putExtra("clientCode", "kzenglish");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static MainActivity open(String huanId) {
		MainActivity a = launch(huanId);
		// Waits up to 10 s for page 0 to hold a task status view; launch alone returns at once.
		assertTrue(Idle.until(() -> page(a, 0) != null && !all(page(a, 0), R.id.tv_finishstatus).isEmpty(), 10000));
		return a;
	}

	/** The view of page p, or null while the pager has not made it. */
	private static View page(Activity a, int p) {
		List<Fragment> fragments = ReflectionHelpers.getField(a, "fragments");
		// Null until the activity has built its fragments list.
		return fragments == null ? null : fragments.get(p).getView();
	}

	private static List<View> all(View v, int id) {
		List<View> found = new ArrayList<View>();
		// Collects every match depth first, the root included, where findViewById would return
		// only one.
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) v).getChildAt(i), id));
			}
		}
		return found;
	}

	private static String text(Object v, int id) {
		// Accepts an activity or a view; an activity is searched from its decor view.
		View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View signInButton(Activity a, int p) {
		View button = all(page(a, p), R.id.bt_ok).get(0);
		assertEquals(View.VISIBLE, button.getVisibility());
		return button;
	}

	private static void assertStatus(View card, int icon) {
		ImageView status = (ImageView) card.findViewById(R.id.iv_status);
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(icon, shadowOf(status.getDrawable()).getCreatedFromResId());
	}

	private static void assertPageButtons(Activity a, int shown) {
		for (int i = 0; i < 5; i++) {
			assertEquals(i < shown ? View.VISIBLE : View.GONE, a.findViewById(PAGE_BUTTONS[i]).getVisibility());
		}
		// Page 1 is checked whenever the pages have just been built.
		assertTrue(((RadioButton) a.findViewById(R.id.rbtn_page1)).isChecked());
	}

	private static boolean key(Activity a, int code) {
		// Returns whether the down event was handled; the up result is ignored.
		boolean down = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		return down;
	}

	/** Requests go to a closed port, so they fail. */
	private static void deadProxy() throws Exception {
		// Port 0 lets the system pick a free port; after close, nothing listens there.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
	}

	/** Serves a changed copy of the data file. */
	private static void useData(java.util.function.Consumer<JSONObject> change) throws Exception {
		JSONObject data = JSON.parseObject(new String(
				TaskScreenTest.class.getResourceAsStream("/stubserver/data.json").readAllBytes(), StandardCharsets.UTF_8));
		change.accept(data);
		File file = File.createTempFile("data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("stub.data", file.getAbsolutePath());
		StubServer.reset();
	}
}
