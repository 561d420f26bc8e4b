package sk.quanenia.mysheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.radaee.reader.PDFReaderAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import sk.quanenia.AppTestBase;
import sk.quanenia.R;
import sk.quanenia.data.User;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.downl.ListAdapterMySheets;

public class MySheetsTest extends AppTestBase {

	@Test
	public void launcherRestoresTheSavedLoginAndOpensMySheets() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		User.createNewUser("anna@example.com", "secret", 7, "www.music-sk.example", context, 1, "key", 12.5, 201);
		User.instance = null;

		MySheets mySheets = startApp(MySheets.class);

		assertTrue(User.getInstance().isLogged());
		assertEquals("anna@example.com", User.getInstance().getMail());
		assertEquals(12.5, User.getInstance().getCredit(), 0);
		assertTrue(context.getDatabasePath("sivus_sheets.db").exists());
		Menu menu = menuOf(mySheets);
		assertTrue(menu.findItem(R.id.action_logout).isVisible());
		assertFalse(menu.findItem(R.id.action_login).isVisible());
	}

	@Test
	public void listsStoredSheetsAndFiltersThemByTheSearchView() throws Exception {
		storeSheet(12, "Ave Maria", "Schubert", "ave-maria");
		storeSheet(15, "Píseň o lípě", "", "pisen-o-lipe");

		MySheets mySheets = startApp(MySheets.class);
		ListView list = mySheets.findViewById(R.id.list_view);
		assertEquals(2, list.getCount());
		assertEquals("Píseň o lípě", ((SongDao) list.getItemAtPosition(0)).getSongName());

		SearchView search = (SearchView) MenuItemCompat.getActionView(menuOf(mySheets).findItem(R.id.action_search));
		search.setQuery("Ave Mar", false);
		assertEquals(1, list.getCount());
		assertEquals("Ave Maria", ((SongDao) list.getItemAtPosition(0)).getSongName());
		search.setQuery("píseň", false);
		assertEquals("Píseň o lípě", ((SongDao) list.getItemAtPosition(0)).getSongName());
		search.setQuery("", false);
		assertEquals(2, list.getCount());

		((ListAdapterMySheets) list.getAdapter()).updateDatasource(new ArrayList<SongDao>(Arrays.asList(
				(SongDao) list.getItemAtPosition(1))));
		assertEquals("Ave Maria", ((SongDao) list.getItemAtPosition(0)).getSongName());
	}

	@Test
	public void tappingASheetOpensItInTheReaderUnderItsTitle() throws Exception {
		storeSheet(12, "Ave Maria", "Schubert", "ave-maria");
		MySheets mySheets = startApp(MySheets.class);

		shadowOf((ListView) mySheets.findViewById(R.id.list_view)).performItemClick(0);
		PDFReaderAct reader = follow(mySheets, PDFReaderAct.class);

		assertEquals("Schubert - Ave Maria", reader.getSupportActionBar().getTitle());
		assertEquals("Pages: 2", ((TextView) reader.findViewById(R.id.pdf_pages)).getText().toString());
	}
}
