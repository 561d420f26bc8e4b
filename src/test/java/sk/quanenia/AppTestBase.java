package sk.quanenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import sk.quanenia.data.MySQLiteHelper;
import sk.quanenia.data.User;

/**
 * Runs the app under Robolectric from its launcher, and resets the app's static state after each
 * test (Robolectric keeps a class's statics between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@After
	public void resetApp() {
		new MySQLiteHelper(RuntimeEnvironment.getApplication(), null).close();
		User.instance = null;
		ImageLoader.getInstance().destroy();
	}

	/** Starts the launcher and returns the activity it opened. */
	protected <T extends Activity> T startApp(Class<T> expected) {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		return follow(main, expected);
	}

	/** Builds the activity that from started last, as Android would. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("next activity: " + next, next != null && next.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Lets the main looper run until condition holds, as background tasks post their results. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
