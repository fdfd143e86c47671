package com.lorvirel.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Idle;
import stubserver.StubServer;

/**
 * The start of the app on this machine: Robolectric is the host. Starts the stand-in server, points the app
 * at it through the proxy setting, launches an activity (-Dactivity=..., default the launcher), follows each
 * activity the app starts, sends the remote keys of -Dkeys=DPAD_CENTER,BACK,... and prints each screen's
 * visible text and saves its screenshot under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {

	/**
	 * Activities in launch order; the last one is the current screen.
	 */
	private final List<Activity> stack = new ArrayList<Activity>();
	private int step;

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		// The host's player: ten-minute streams that buffer for half a second after they start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// 600000 ms is the ten minutes; the underrun starts 100 ms into playback and lasts 500
			// ms.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 500);
			info.scheduleBufferUnderrunAtOffset(100, 500);
			return info;
		});
		// A TV box has no touch screen: the remote's keys move the focus as the window of a box does.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		try {
			String name = System.getProperty("activity", "com.lorvirel.edu.english.MainActivity");
			launch(new Intent().setClassName("com.lorvirel.edu.english", name));
			show("start " + name);
			String keys = System.getProperty("keys", "");
			for (String key : keys.split(",")) {
				// An empty property splits into one empty name, which is skipped.
				if (key.trim().length() == 0) continue;
				// Keys are given without the prefix: BACK becomes KEYCODE_BACK.
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
				press(code);
				show("key " + key.trim());
			}
		} finally {
			// The server stops even when a launch or a key fails.
			server.stop();
		}
	}

	private void press(int code) {
		View root = top();
		// When no view takes the key, arrows move focus as a window would: from the focused view,
		// or into the root if nothing has focus. Other keys do nothing more.
		if (!root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
			int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
					: code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
					: code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
					: code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
			View focused = root.findFocus();
			View next = focused == null || direction == 0 ? null : focused.focusSearch(direction);
			if (direction != 0 && focused == null) {
				root.requestFocus(direction);
			} else if (direction != 0 && next != null) {
				next.requestFocus(direction);
			}
		}
		// The up event always goes to the same root, whether the down was handled or not.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void launch(Intent intent) throws Exception {
		// The component must name an Activity subclass, or the cast throws.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
		// An activity that finishes in onCreate is not started further but is still pushed, so
		// show() sees it finishing and follows the activity it started.
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		stack.add(controller.get());
	}

	/** Lets the app work for a while, follows the activities it starts or finishes, prints and saves the screen. */
	private void show(String what) throws Exception {
		// At most 10 rounds of 300 ms real time plus 100 ms of main looper time, with one start or
		// removal followed per round.
		for (int i = 0; i < 10; i++) {
			Idle.until(() -> false, 300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Activity current = stack.get(stack.size() - 1);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				System.out.println("--> starts " + next.getComponent().getClassName());
				launch(next);
			} else if (next != null) {
				System.out.println("--> asks the system for " + next);
			} else if (current.isFinishing() && stack.size() > 1) {
				stack.remove(current);
			} else if (current.isFinishing()) {
				System.out.println("--> the app closed");
				return;
			}
		}
		step++;
		Activity current = stack.get(stack.size() - 1);
		System.out.println("==== " + step + ": " + what + " (" + current.getClass().getName() + ")");
		List<View> roots = roots();
		for (View root : roots) {
			print(root);
		}
		if (ShadowToast.getLatestToast() != null) {
			String text = ShadowToast.getTextOfLatestToast();
			System.out.println("[toast] " + (text != null ? text : text(ShadowToast.getLatestToast().getView())));
		}
		View screen = current.getWindow().getDecorView();
		// At least 1x1 pixels, since a bitmap cannot be zero-sized and the decor view may not be
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (View root : roots) {
			canvas.save();
			// Each window is centred on the screen, as dialogs smaller than the decor view appear.
			canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		// Files are numbered by step and overwrite those of an earlier run.
		File file = new File("target/start/" + step + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[screenshot] " + file.getAbsolutePath());
	}

	/** The shown windows: the current activity's and the dialogs above it. */
	private List<View> roots() {
		// The private list of WindowManagerGlobal holds every window root in the order added.
		List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		List<View> shown = new ArrayList<View>();
		View screen = stack.get(stack.size() - 1).getWindow().getDecorView();
		// Windows from the current activity's decor view upward; if the decor is not listed,
		// indexOf gives -1 and all windows are taken.
		for (View view : all.subList(Math.max(0, all.indexOf(screen)), all.size())) {
			if (view.isShown()) shown.add(view);
		}
		return shown;
	}

	private View top() {
		List<View> roots = roots();
		// The last shown window is the topmost and gets the keys; this throws when no window is
		// shown.
		return roots.get(roots.size() - 1);
	}

	/** The text of a toast that shows its own view. */
	private CharSequence text(View view) {
		if (view instanceof TextView) return ((TextView) view).getText();
		// Depth first: the first TextView found gives the text.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CharSequence text = text(((ViewGroup) view).getChildAt(i));
			if (text != null) return text;
		}
		return null;
	}

	private void print(View view) {
		// A hidden or off-screen view is skipped with all its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println((view.isFocused() ? "> " : "  ") + ((TextView) view).getText());
		} else if (view.isFocused()) {
			// Views with an id are named by their resource entry, the others by class.
			System.out.println("> [" + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName()) + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
