package sk.quanenia.mysheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import sk.quanenia.AppTestBase;
import sk.quanenia.R;
import sk.quanenia.data.SheetsDataSource;
import sk.quanenia.data.dao.SongDao;

public class MySheetsTest extends AppTestBase {

	@Test
	public void launcherOpensMySheetsWithTheBundledDatabase() {
		MySheets mySheets = startApp(MySheets.class);
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("sivus_sheets.db").exists());
		ListView list = mySheets.findViewById(R.id.list_view);
		assertEquals(0, list.getCount());
	}
}
