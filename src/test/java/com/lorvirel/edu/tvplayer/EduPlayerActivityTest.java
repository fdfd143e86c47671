/*
 * Drives EduPlayerActivity under Robolectric. ShadowMediaPlayer supplies simulated media timing,
 * and a StubServer records the HTTP requests the player sends. Each test builds a launch intent,
 * either with the playlist helper or through PlayerUtil, sets up the activity, and then advances
 * the main looper's clock with idle so that playback, timers and popups move on. Private popups
 * and dialogs are read by field name through ReflectionHelpers, so renaming those fields in the
 * activity breaks these tests. The media info provider reads durationMs when a player is prepared,
 * so a test must change durationMs before it calls start.
 */
package com.lorvirel.edu.tvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvirel.edu.english.adapter.CommonAdapter;
import com.lorvirel.edu.english.bean.MovieInfo;
import com.lorvirel.edu.english.bean.PackageInfo;
import com.lorvirel.edu.english.util.PlayerUtil;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.bean.RecommendBean;
import com.lorvirel.edu.tvplayer.view.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import stubserver.Idle;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EduPlayerActivityTest {
	/**
	 * Started before every test and stopped after it. Tests read what it received by endpoint name
	 * through the static StubServer.received.
	 */
	private StubServer server;
	/**
	 * Media length handed to ShadowMediaPlayer. The provider lambda reads this field at prepare
	 * time, so tests that shorten it (60000, 20000) do so before start. The default 120000 ms is
	 * what the controller shows as 02:00.
	 */
	private int durationMs = 120000;
	/**
	 * Set by start, or directly by tests that need the ActivityController. The helpers below all
	 * read from it.
	 */
	private EduPlayerActivity activity;

	@Before
	public void setUp() {
		server = StubServer.start();
		// Default media is durationMs long, with a 500 ms preparation delay and no scheduled
		// errors or buffer underruns. Individual tests install their own provider to add those.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(durationMs, 500));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The intent as english PlayerUtil builds it, with count items. */
	private static Intent playlist(int count, int index) {
		// Item i gets id "m"+i and the 1-based name 第(i+1)课, so index 2 of a five-item list is
		// 第3课. Every item starts with isBuy "0" and urlType 1; tests that need a paid item edit
		// the list afterwards. A count of 0 gives an empty playList.
		ArrayList<MediaBean> list = new ArrayList<MediaBean>();
		for (int i = 0; i < count; i++) {
			MediaBean m = new MediaBean();
			m.id = "m" + i;
			m.name = "第" + (i + 1) + "课";
			m.playUrl = "http://media.example/ts/kze/m" + i + ".mp4";
			m.urlType = 1;
			m.isBuy = "0";
			list.add(m);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EduPlayerActivity.class);
		intent.putParcelableArrayListExtra("playList", list);
		intent.putExtra("playIndex", index);
		// History upload is switched on here. The history tests rely on it, and they expect
		// huanId, pid and classId below in the posted form.
		intent.putExtra("isUploadHistory", true);
		intent.putExtra("versions", 2);
		intent.putExtra("huanId", "10000001_kz");
		intent.putExtra("pid", "2001");
		intent.putExtra("pname", "3月第1课");
		intent.putExtra("clientCode", "kzenglish");
		intent.putExtra("classId", "1000010103");
		intent.putExtra("className", "3月课程");
		intent.putExtra("classKeyId", "11");
		return intent;
	}

	private EduPlayerActivity start(Intent intent) {
		// setup() runs create, start, resume and makes the activity visible. The extra 600 ms of
		// looper time lets the 500 ms preparation delay elapse before the test continues.
		activity = Robolectric.buildActivity(EduPlayerActivity.class, intent).setup().get();
		idle(600);
		return activity;
	}

	private static void idle(long ms) {
		// idleFor moves the paused main looper's clock forward by ms and runs each task that falls
		// due. The following idle then runs any tasks that those tasks posted for the current
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PopupWindow popup(String field) {
		// Reads a private field of the activity by name, so the names passed in must match the
		// activity's fields exactly.
		return ReflectionHelpers.getField(activity, field);
	}

	private String text(PopupWindow p, int id) {
		return ((TextView) p.getContentView().findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Reads the text from the toast's custom view, through its message TextView rather than
		// the plain toast text.
		View v = ShadowToast.getLatestToast().getView();
		return ((TextView) v.findViewById(R.id.edu_tvplayer_toast_msg)).getText().toString();
	}

	private void key(int keyCode) {
		// Sends a full press, down then up, as a remote control would. idle(0) then runs whatever
		// the key handling posted.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(0);
	}

	@Test
	public void playsTheChosenItemWithLoadingAndAControllerThatHides() {
		// Playback stalls for 1000 ms starting at offset 1000 ms, which gives the loading dialog a
		// buffering period to show during.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 500);
			info.scheduleBufferUnderrunAtOffset(1000, 1000);
			return info;
		});
		MovieInfo movie = new MovieInfo();
		movie.mid = "m2001";
		movie.name = "3月第1课 视频";
		movie.playType = "CDN";
		movie.cdnAddress = "kze/m2001.mp4";
		PackageInfo pkg = new PackageInfo();
		pkg.pid = "2001";
		// PlayerUtil.playVideo needs a real activity to start from. The intent it starts is taken
		// from that host's shadow and used to launch the player, so this test checks the intent
		// format PlayerUtil builds.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerUtil.playVideo(host, movie, null, pkg);
		start(shadowOf(host).getNextStartedActivity());
		Dialog loading = ReflectionHelpers.getField(activity, "mLoadingDialog");
		PopupWindow controller = popup("mControlerPopupWindow");
		assertTrue(loading.isShowing());
		assertTrue(controller.isShowing());
		assertEquals("3月第1课 视频", text(controller, R.id.edu_tvplayer_mediaName));
		assertEquals("02:00", text(controller, R.id.edu_tvplayer_endTime));
		// By 3000 ms after setup the loading dialog is gone, past the 1000 ms buffer underrun.
		idle(2400);
		assertFalse(loading.isShowing());
		// The controller is still showing at 6800 ms after setup and is gone by 6900 ms, which
		// pins its auto-hide moment within that 100 ms window.
		idle(3800);
		assertTrue(controller.isShowing());
		idle(100);
		assertFalse(controller.isShowing());
	}

	@Test
	public void playbackErrorShowsTheErrorDialog() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 500);
			// Error code what 1, extra 0, at 2000 ms into playback. The 3000 ms idle that follows
			// runs past it.
			info.scheduleErrorAtOffset(2000, 1, 0);
			return info;
		});
		start(playlist(1, 0));
		idle(3000);
		assertEquals(activity.getString(R.string.edu_tvplayer_msg_error_video), dialogMessage());
	}

	@Test
	public void backAsksToQuitAndReturnsThePosition() {
		start(playlist(3, 1));
		// About 10.6 s of looper time in total, hence the 9000 to 12000 ms range asserted for
		// playedTime below.
		idle(10000);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(activity.getString(R.string.edu_tvplayer_quit), dialogMessage());
		// Confirming quit finishes the activity. It sets a result with the current index, the
		// position, the duration and the MediaBean being played.
		ShadowDialog.getLatestDialog().findViewById(R.id.edu_tvplayer_common_dialog_button_ok).performClick();
		assertTrue(activity.isFinishing());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals(1, data.getIntExtra("playIndex", -1));
		long played = data.getLongExtra("playedTime", -1);
		assertTrue(String.valueOf(played), played >= 9000 && played <= 12000);
		assertEquals(durationMs, data.getLongExtra("durationTime", -1));
		assertEquals("m1", ((MediaBean) data.getParcelableExtra("mediaObject")).id);
	}

	@Test
	public void seekingIsRefusedNearEitherEnd() {
		durationMs = 60000;
		start(playlist(1, 0));
		// By 7.6 s after setup the controller has hidden, so the keys below reach the activity
		// with no popup showing.
		idle(7000);
		assertFalse(popup("mControlerPopupWindow").isShowing());
		// Seeking back this close to the start is refused with a toast.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(activity.getString(R.string.edu_tvplayer_msg_no_FastBack), toast());
		// A right press from about 7.6 s moves the position into 37000 to 40000 ms and shows the
		// time popup. A second press from there is refused as too near the 60000 ms end and leaves
		// the position below 40000.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		idle(100);
		assertTrue(popup("mTimeLayoutPopupWindow").isShowing());
		long at = videoView().getCurrentPosition();
		assertTrue(String.valueOf(at), at >= 37000 && at < 40000);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(activity.getString(R.string.edu_tvplayer_msg_no_FastForward), toast());
		assertTrue(videoView().getCurrentPosition() < 40000);
	}

	@Test
	public void completionPlaysTheNextItemThenAsksToQuitOnTheLast() {
		// 20 s items, so each 21000 ms idle runs one item past its end.
		durationMs = 20000;
		start(playlist(2, 0));
		// After the first item completes, the second is playing and no dialog is up. After the
		// second, which is the last, completes, the quit prompt shows.
		idle(21000);
		assertEquals("第2课", text(popup("mControlerPopupWindow"), R.id.edu_tvplayer_mediaName));
		assertFalse(((Dialog) ReflectionHelpers.getField(activity, "mCommonDialog")).isShowing());
		idle(21000);
		assertEquals(activity.getString(R.string.edu_tvplayer_msg_play_completed_is_quit), dialogMessage());
	}

	@Test
	public void playlistPopupMarksTheCurrentItemAndPlaysTheChosenOne() {
		ArrayList<RecommendBean> recommends = new ArrayList<RecommendBean>();
		// A type 6 item with no action plays as a video. A type 1 item with an action starts that
		// action and finishes the player, as the grid clicks below show.
		recommends.add(recommend(6, "推荐视频", "0", null));
		recommends.add(recommend(1, "推荐应用", "0", "com.example.RECOMMEND"));
		// Five items starting at index 2, so row 2 carries the selected marker and row 3 does not.
		Intent intent = playlist(5, 2);
		intent.putParcelableArrayListExtra("recommendList", recommends);
		start(intent);
		openMenu();
		ListView list = menuList();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.edu_tvplayer_iv_ImgSelected).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.edu_tvplayer_iv_ImgSelected).getVisibility());
		// Clicking row 3 closes the menu and plays 第4课.
		list.performItemClick(row(list, 3), 3, 0);
		idle(600);
		assertFalse(popup("mMenuPopupWindow").isShowing());
		assertEquals("第4课", mediaName());

		openMenu();
		GridView grid = (GridView) popup("mMenuPopupWindow").getContentView().findViewById(R.id.edu_tvplayer_gv_favList);
		// A null view is enough here, because the grid's click listener works from the position.
		grid.performItemClick(null, 0, 0);
		idle(600);
		assertEquals("推荐视频", mediaName());
		grid.performItemClick(null, 1, 0);
		assertEquals("com.example.RECOMMEND", shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playlistPagesHoldEightItemsAndMapRowsToRealPositions() {
		// Ten items at eight per page. Page one holds 第1课 to 第8课 and page two holds 第9课 and 第10课.
		start(playlist(10, 0));
		openMenu();
		ListView list = menuList();
		assertEquals(8, list.getAdapter().getCount());
		// Prev on the first page and next on the last page only show a toast and keep the page.
		click(R.id.edu_tvplayer_imgbtn_listPrev);
		assertEquals(activity.getString(R.string.edu_tvplayer_msg_first_Page), toast());
		click(R.id.edu_tvplayer_imgbtn_listNext);
		idle(0);
		// After next, the list shows just two rows, the first of them 第9课.
		assertEquals(2, list.getChildCount());
		assertEquals("第9课", ((TextView) list.getChildAt(0).findViewById(R.id.edu_tvplayer_tv_mediaName)).getText().toString());
		click(R.id.edu_tvplayer_imgbtn_listNext);
		assertEquals(activity.getString(R.string.edu_tvplayer_msg_last_Page), toast());
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 of page two maps to real position 8 + 1 = 9, which is 第10课.
		list.performItemClick(row(list, 1), 1, 0);
		idle(600);
		assertEquals("第10课", mediaName());
		// a copy of the adapter shows its own page
		CommonAdapter<?> copy = ((CommonAdapter<?>) list.getAdapter()).copyAdapter();
		// On this setter pages count from 1: page 1 puts 第1课 in row 0.
		copy.setCurrentPage(1);
		assertEquals("第1课", ((TextView) copy.getView(0, null, list).findViewById(R.id.edu_tvplayer_tv_mediaName)).getText().toString());
	}

	@Test
	public void pauseStaysUntilResumedOrBackFromAnotherActivity() {
		// Built by hand instead of with start, so the ActivityController stays available for the
		// pause, stop, restart and resume cycle below.
		ActivityController<EduPlayerActivity> controller = Robolectric.buildActivity(EduPlayerActivity.class, playlist(1, 0)).setup();
		activity = controller.get();
		idle(3000);
		// Two reflective hops reach the android MediaPlayer inside the VideoView, so its isPlaying
		// state and its listener can be used directly.
		android.media.MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(videoView(), "mMediaPlayer"), "mPlayer");
		controllerButton(R.id.edu_tvplayer_imgbtn_play).performClick();
		assertFalse(player.isPlaying());
		// a full buffer does not undo the user's pause
		android.media.MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
		// Feeds a 100 percent buffer report straight into the listener the VideoView registered.
		buffering.onBufferingUpdate(player, 100);
		assertFalse(player.isPlaying());
		controllerButton(R.id.edu_tvplayer_imgbtn_play).performClick();
		idle(1000);
		assertTrue(player.isPlaying());
		// another activity pauses the player; coming back plays on
		controller.pause().stop();
		assertFalse(player.isPlaying());
		// restart then resume is the path back to the front after stop. The 600 ms lets playback
		// begin again.
		controller.restart().resume();
		idle(600);
		assertTrue(player.isPlaying());
	}

	@Test
	public void unpaidItemOpensTheBuyDialog() {
		Intent intent = playlist(2, 0);
		ArrayList<MediaBean> list = intent.getParcelableArrayListExtra("playList");
		// Only the second item is unpaid. The list is put back into the intent so the extra
		// carries the edited items.
		list.get(1).isBuy = "1";
		list.get(1).buyAction = "com.example.BUY";
		list.get(1).buyBundle = new Bundle();
		intent.putParcelableArrayListExtra("playList", list);
		start(intent);
		// Moving to the unpaid item opens the buy dialog and leaves 第1课 playing. Confirming starts
		// buyAction, finishes, and reports index 0, the item that was playing.
		controllerButton(R.id.edu_tvplayer_imgbtn_next).performClick();
		assertEquals(activity.getString(R.string.edu_tvplayer_msg_buy), dialogMessage());
		assertEquals("第1课", mediaName());
		ShadowDialog.getLatestDialog().findViewById(R.id.edu_tvplayer_common_dialog_button_ok).performClick();
		assertEquals("com.example.BUY", shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
		assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("playIndex", -1));
	}

	@Test
	public void historyIsPostedOnceAfter30sOfEachItem() {
		start(playlist(2, 0));
		idle(29000);
		// The condition is never true, so this waits the full 500 ms. That gives any background
		// request time to reach the server before the empty check at 29.6 s after setup.
		Idle.until(() -> false, 500);
		assertTrue(StubServer.received("tk_savePlayHistory.ws").isEmpty());
		// By 32.6 s the first post has been sent. It names the current item m0 and the next item
		// m1.
		idle(3000);
		assertTrue(Idle.until(() -> StubServer.received("tk_savePlayHistory.ws").size() == 1, 10000));
		Map<String, String> sent = StubServer.received("tk_savePlayHistory.ws").get(0);
		assertEquals("m0", sent.get("musicVideoId"));
		assertEquals("m1", sent.get("nextMusicVideoId"));
		assertEquals("10000001_kz", sent.get("huanId"));
		assertEquals("1000010103", sent.get("classId"));
		assertEquals("2001", sent.get("pid"));
		// Five more seconds of the same item bring no second post.
		idle(5000);
		Idle.until(() -> false, 500);
		assertEquals(1, StubServer.received("tk_savePlayHistory.ws").size());
		// The second item is the last one, so its post, 33 s later, carries no nextMusicVideoId.
		controllerButton(R.id.edu_tvplayer_imgbtn_next).performClick();
		idle(33000);
		assertTrue(Idle.until(() -> StubServer.received("tk_savePlayHistory.ws").size() == 2, 10000));
		sent = StubServer.received("tk_savePlayHistory.ws").get(1);
		assertEquals("m1", sent.get("musicVideoId"));
		assertFalse(sent.containsKey("nextMusicVideoId"));
	}

	@Test
	public void historyIsPostedAgainAfterANonZeroReply() throws InterruptedException {
		Intent intent = playlist(2, 0);
		ArrayList<MediaBean> list = intent.getParcelableArrayListExtra("playList");
		list.get(0).id = ""; // the server answers "-1" for an empty id
		intent.putParcelableArrayListExtra("playList", list);
		start(intent);
		idle(29000);
		// Up to 60 rounds of 100 ms looper time plus 50 ms of real sleep, stopping as soon as the
		// first post arrives. The sleep gives the request's background work real time to run.
		for (int i = 0; i < 60 && StubServer.received("tk_savePlayHistory.ws").isEmpty(); i++) {
			idle(100);
			Thread.sleep(50);
		}
		// The reply is handled after the player has moved on to the next item.
		controllerButton(R.id.edu_tvplayer_imgbtn_next).performClick();
		Idle.until(() -> false, 1000);
		// Going back to the first item starts it again, and 32 s later a second post with the
		// empty id is sent.
		controllerButton(R.id.edu_tvplayer_imgbtn_pre).performClick();
		idle(32000);
		assertTrue(Idle.until(() -> StubServer.received("tk_savePlayHistory.ws").size() >= 2, 10000));
		assertEquals("", StubServer.received("tk_savePlayHistory.ws").get(1).get("musicVideoId"));
	}

	@Test
	public void emptyPlaylistToastsAndCloses() {
		Intent intent = playlist(0, 0);
		// Only create runs: the activity already finishes there with a toast, so the later
		// lifecycle steps are not needed.
		activity = Robolectric.buildActivity(EduPlayerActivity.class, intent).create().get();
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.edu_tvplayer_msg_nodata_videolist), toast());
	}

	private static RecommendBean recommend(int type, String name, String isBuy, String action) {
		RecommendBean r = new RecommendBean();
		r.type = type;
		r.name = name;
		r.isBuy = isBuy;
		// The URL follows the type, so type 6 ends in r6.mp4 and type 1 in r1.mp4.
		r.playUrl = "http://media.example/ts/kze/r" + type + ".mp4";
		r.action = action;
		r.bundle = new Bundle();
		return r;
	}

	private void openMenu() {
		// The menu opens through the controller's list button, so the controller popup must exist
		// when this runs.
		controllerButton(R.id.edu_tvplayer_imgbtn_list).performClick();
		idle(100);
		assertTrue(popup("mMenuPopupWindow").isShowing());
	}

	private View controllerButton(int id) {
		return popup("mControlerPopupWindow").getContentView().findViewById(id);
	}

	private ListView menuList() {
		return (ListView) popup("mMenuPopupWindow").getContentView().findViewById(R.id.edu_tvplayer_lv_videoList);
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row view for position i from the adapter, apart from whatever the
		// ListView has laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private void click(int id) {
		popup("mMenuPopupWindow").getContentView().findViewById(id).performClick();
	}

	private String mediaName() {
		return text(popup("mControlerPopupWindow"), R.id.edu_tvplayer_mediaName);
	}

	private VideoView videoView() {
		return (VideoView) activity.findViewById(R.id.edu_tvplayer_videoview);
	}

	private static String dialogMessage() {
		// Fails when the latest dialog is not showing, then reads the message field of the common
		// dialog layout.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.edu_tvplayer_common_dialog_message)).getText().toString();
	}
}
