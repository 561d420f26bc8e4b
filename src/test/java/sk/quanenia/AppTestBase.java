package sk.quanenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.radaee.pdf.Global;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import shop.ShopServer;
import quanoria.android.metronome.MetronomeDialog;
import sk.quanenia.data.DataManager;
import sk.quanenia.downl.DownCategoryList;
import sk.quanenia.downl.DownSongList;
import sk.quanenia.mysheets.MySheets;
import sk.quanenia.data.MySQLiteHelper;
import sk.quanenia.data.SheetsDataSource;
import sk.quanenia.data.User;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.data.handlers.CategoryXmlHandler;
import sk.quanenia.data.handlers.SongsXmlHandler;

/**
 * Runs the app under Robolectric from its launcher, and resets the app's static state after each
 * test (Robolectric keeps a class's statics between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The shop stand-in, started once Robolectric is up (see README). */
	protected static ShopServer shop;

	@Before
	public void startShop() throws Exception {
		if (shop == null) {
			shop = new ShopServer(Paths.get("stubs/shop"));
			shop.start(443, 80);
		}
		shop.reset();
	}

	@After
	public void resetApp() {
		new MySQLiteHelper(RuntimeEnvironment.getApplication(), null).close();
		User.instance = null;
		CategoryXmlHandler.categoryList.clear();
		SongsXmlHandler.songList.clear();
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

	/** Logs the seeded account in to the SK shop with the given credit, as DataManager does. */
	protected void logInAnna(double credit) {
		new DataManager(RuntimeEnvironment.getApplication()).activateUser(null, 1, "anna@music.example", "secret1",
				"Anna Nováková", credit, "www.music-sk.example", 202);
	}

	/** Opens the shop from My sheets and waits for its categories. */
	protected DownCategoryList openShop() {
		MySheets mySheets = startApp(MySheets.class);
		menuOf(mySheets).performIdentifierAction(R.id.action_shopping, 0);
		DownCategoryList shop = follow(mySheets, DownCategoryList.class);
		ListView categories = shop.findViewById(R.id.list_view);
		waitFor(() -> categories.getCount() == 3);
		return shop;
	}

	protected DownSongList openCategory(DownCategoryList shop, int position) {
		shadowOf((ListView) shop.findViewById(R.id.list_view)).performItemClick(position);
		waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
		return follow(shop, DownSongList.class);
	}

	/** Runs action and waits for the alert it leads to (progress dialogs aside). */
	protected AlertDialog alertAfter(Runnable action) {
		ShadowAlertDialog.reset();
		action.run();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text an alert shows. */
	protected static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Lets the main looper run until condition holds, as background tasks post their results. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
