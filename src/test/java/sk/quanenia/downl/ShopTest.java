package sk.quanenia.downl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import sk.quanenia.AppTestBase;
import sk.quanenia.LoginActivity;
import sk.quanenia.R;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.mysheets.MySheets;
import sk.quanenia.utils.SharedPrefHandler;

public class ShopTest extends AppTestBase {

	private static String song(ListView songs, int position) {
		return ((SongDao) songs.getItemAtPosition(position)).getSongName();
	}

	@Test
	public void aGuestPicksTheShopInTheDropDownAndSeesItsCategories() {
		DownCategoryList shop = openShop();
		ListView categories = shop.findViewById(R.id.list_view);
		assertEquals("Free sheet music", categories.getItemAtPosition(0));
		TextView free = (TextView) categories.getAdapter().getView(0, null, categories);
		TextView other = (TextView) categories.getAdapter().getView(1, null, categories);
		assertEquals(shop.getResources().getColor(R.color.free_sheet_red), free.getCurrentTextColor());
		assertFalse(other.getCurrentTextColor() == free.getCurrentTextColor());

		shop.getSupportActionBar().setSelectedNavigationItem(2);
		waitFor(() -> "Noty zdarma".equals(categories.getItemAtPosition(0)));
		assertEquals("Vánoční písně", categories.getItemAtPosition(2));
		assertEquals(2, new SharedPrefHandler(shop).getActiveServer());
	}

	@Test
	public void aCategoryListsItsSongsAndTheSearchViewFiltersThemByLink() {
		DownCategoryList shop = openShop();
		shop.getSupportActionBar().setSelectedNavigationItem(1);
		ListView categories = shop.findViewById(R.id.list_view);
		waitFor(() -> "Noty zadarmo".equals(categories.getItemAtPosition(0)));

		DownSongList songList = openCategory(shop, 1);
		assertEquals("Ľudové piesne", songList.getSupportActionBar().getTitle());
		ListView songs = songList.findViewById(R.id.list_view);
		assertEquals(2, songs.getCount());
		assertEquals("Tancuj, tancuj", song(songs, 0));

		SearchView search = (SearchView) MenuItemCompat.getActionView(menuOf(songList).findItem(R.id.action_search));
		search.setQuery("Spevník ľudových", false);
		assertEquals(1, songs.getCount());
		assertEquals("Spevník ľudových piesní", song(songs, 0));
		search.setQuery("", false);
		assertEquals(2, songs.getCount());

		((ListAdapterDownSheets) songs.getAdapter()).updateDatasource(new ArrayList<SongDao>(Arrays.asList(
				(SongDao) songs.getItemAtPosition(1))));
		assertEquals("Spevník ľudových piesní", song(songs, 0));
	}

	@Test
	public void aGuestTappingASongIsAskedToLogIn() {
		DownSongList songList = openCategory(openShop(), 1);
		AlertDialog unauthorised = alertAfter(() ->
				shadowOf((ListView) songList.findViewById(R.id.list_view)).performItemClick(0));
		assertEquals("Log in to buy sheets.", message(unauthorised));
		unauthorised.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(songList).peekNextStartedActivity() != null);
		follow(songList, LoginActivity.class);
	}

	@Test
	public void aLoggedInUserSeesTheAccountsShopAndCreditInItsFormat() {
		// the app holds 3 euros, the shop knows 10
		logInAnna(3);
		DownCategoryList shop = openShop();
		assertEquals("Music-SK.example", shop.getSupportActionBar().getTitle());
		assertEquals("Noty zadarmo", ((ListView) shop.findViewById(R.id.list_view)).getItemAtPosition(0));

		DownSongList songList = openCategory(shop, 1);
		ListView songs = songList.findViewById(R.id.list_view);
		TextView price = songs.getAdapter().getView(0, null, songs).findViewById(R.id.price);
		assertEquals("1,50 €", price.getText().toString());
		Menu menu = menuOf(songList);
		waitFor(() -> menu.findItem(R.id.action_credit).getTitle().toString().equals("Credit: 10,00 €"));
		assertTrue(menu.findItem(R.id.action_logout).isVisible());
	}

	@Test
	public void theShopStaysClosedOffline() {
		MySheets mySheets = startApp(MySheets.class);
		shadowOf((ConnectivityManager) mySheets.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AlertDialog offline = alertAfter(() -> menuOf(mySheets).performIdentifierAction(R.id.action_shopping, 0));
		assertEquals("You are offline. Connect to the internet to visit the shop.", message(offline));
		assertNull(shadowOf(mySheets).getNextStartedActivity());
	}
}
