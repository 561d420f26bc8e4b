package sk.quanenia;

import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import sk.quanenia.data.dao.SongDao;
import sk.quanenia.mysheets.MySheets;

/**
 * The README's start command (not one of the tests): starts the app from its launcher under
 * Robolectric and prints what its first screen holds.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		ActionBarActivity screen = startApp(MySheets.class);
		System.out.println("Screen: " + screen.getSupportActionBar().getTitle());
		Menu menu = menuOf(screen);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				System.out.println("Menu: " + menu.getItem(i).getTitle());
			}
		}
		ListView list = screen.findViewById(R.id.list_view);
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("Sheet: " + ((SongDao) list.getItemAtPosition(i)).getNameWithPerformer());
		}
		TextView empty = screen.findViewById(R.id.empty);
		if (empty.getVisibility() == View.VISIBLE) {
			System.out.println("List: " + empty.getText());
		}
	}
}
