package sk.quanenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.radaee.pdf.Global;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import quanoria.android.metronome.MetronomeDialog;
import sk.quanenia.data.MySQLiteHelper;
import sk.quanenia.data.SheetsDataSource;
import sk.quanenia.data.User;
import sk.quanenia.data.dao.SongDao;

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
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		MetronomeDialog.started = false;
		Global.setInkWidth(4);
	}

	/** Starts the launcher and returns the activity it opened. */
	protected <T extends Activity> T startApp(Class<T> expected) {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		return follow(main, expected);
	}

	/** Builds the activity that from started last, as Android would. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		return launch(from, expected).get();
	}

	protected <T extends Activity> ActivityController<T> launch(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("next activity: " + next, next != null && next.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, next).setup();
	}

	/** Stores a downloaded two-page sheet of the SK shop, as PdfDataManager does after buying it. */
	protected void storeSheet(int id, String name, String performer, String link) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		File pdf = new File(context.getFilesDir(), "pdfs/" + id + "_sk.pdf");
		pdf.getParentFile().mkdirs();
		Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R 3 0 R] /Count 2 >> endobj\n"
				+ "2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type /Page >> endobj\n%%EOF\n").getBytes());
		SongDao song = new SongDao();
		song.setId(id);
		song.setSongName(name);
		song.setPerformer(performer);
		song.setLink(link);
		song.setPages(2);
		song.setPdfFile(pdf.getPath());
		User.getInstance().setSelectedServer("www.music-sk.example");
		new SheetsDataSource(context).insertSheet(song);
		User.instance = null;
	}

	/** The action bar's options menu, once the app has built it. */
	protected Menu menuOf(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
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
