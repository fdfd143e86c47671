package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * The tests' wait: the main looper is paused, so what background work posts to it runs only when
 * it is idled. Idles it until the condition holds or the time is up.
 */
public class Idle {

	/**
	 * The condition is tested after each idle. Gives false on timeout or interrupt; the sleep lets
	 * background threads progress.
	 */
	public static boolean until(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}
}
