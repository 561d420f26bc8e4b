/*
 * Shows the songs of the category chosen in DownCategoryList and starts a credit-checked download
 * when a song is tapped. The title and analytics label come from CategoryXmlHandler.categoryList
 * at DownCategoryList.actualCatPosition, and the rows come from the static
 * SongsXmlHandler.songList, so both must be filled before this screen opens. Typing in the
 * action-bar SearchView, or receiving a search intent, narrows the list through the adapter's
 * filter.
 */
package sk.quanenia.downl;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;

import sk.quanenia.LoginActivity;
import sk.quanenia.R;
import sk.quanenia.credit.CreditIncrease;
import sk.quanenia.data.DataManager;
import sk.quanenia.data.User;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.data.handlers.CategoryXmlHandler;
import sk.quanenia.data.handlers.SongsXmlHandler;
import sk.quanenia.utils.Alerts;

public class DownSongList extends ActionBarActivity {
	public static String NAME = "tripName";
	public static String CATEGORY_ID_HLP = "categoryIdhlp";
	private ListAdapterDownSheets adapter;
	private Context context;
	private DataManager datamanager;
	private ActionBar actionBar;
	private String TAG = "Listing - category";
	private View emptyView;
	private TextView title;
	private ListView listview;
	private MenuItem creditItem, logoutItem, loginItem;
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_listing);
		// The PDF manager singleton gets this activity as its context before any download can
		// start from a tap.
		PdfDataManager.getInstance().setContext(this);
		DataManager.initImageLoader(this);
		datamanager = new DataManager(this);
		actionBar = getSupportActionBar();
		actionBar.setTitle(CategoryXmlHandler.categoryList.get(DownCategoryList.actualCatPosition).getCatName());
		actionBar.setDisplayHomeAsUpEnabled(true);

		listview = (ListView) findViewById(R.id.list_view);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		emptyView = findViewById(R.id.empty);
		listview.setEmptyView(emptyView);

		adapter = new ListAdapterDownSheets(this,R.layout.list_item, SongsXmlHandler.songList);
		listview = (ListView) findViewById(R.id.list_view);
		listview.setAdapter(adapter);
		context = this;

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,	int position, long id) {
				
				// A tap needs both a connection and a login. Only then are the tapped SongDao and
				// the credit menu item passed to checkCredit; otherwise an offline or login alert
				// is shown.
				if (datamanager.isOnline()) {
					if (User.getInstance().isLogged()) {
						datamanager.checkCredit(creditItem, true, (SongDao) listview.getItemAtPosition(position));	
					} else {
						new Alerts().showUnauthAlert(context);
					}
				} else {
					new Alerts().showOkAlert(context, getString(R.string.offline_msg));
				}
				
			}
		});

		// Handles a search intent that launched the activity; later search intents arrive through
		// onNewIntent.
		handleIntent(getIntent());

		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put("&t", "appview");
		hitParameters.put("&cd","Songs " + CategoryXmlHandler.categoryList.get(DownCategoryList.actualCatPosition).getCatName());
		tracker.send(hitParameters);
	}

	/**
	 * Counts matches by restarting the search one character after each hit, so overlapping matches
	 * count: "aaa" with "aa" gives 2. An empty substring matches at every index up to the length,
	 * so "ab" with "" gives 3.
	 */
	public int count(String string, String substring) {
	    int count = 0;
	    int idx = 0;

	    while ((idx = string.indexOf(substring, idx)) != -1) {
	        idx++;
	        count++;
	    }
	    return count;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sheet_list_menu, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		
		creditItem = menu.findItem(R.id.action_credit);
		logoutItem = menu.findItem(R.id.action_logout);
		loginItem = menu.findItem(R.id.action_login);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		// Both methods return false, which keeps the SearchView's default handling: a submit still
		// goes out as a search intent, while each keystroke filters the list at once.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String sring) {
				handleTextChange(sring);
				return false;
			}			
		});
		
		// Logged-in users see the credit item, with its value fetched by getActualCredit; guests
		// see only the login entry.
		if (User.getInstance().isLogged()) {
			logoutItem.setVisible(true);
			loginItem.setVisible(false);
			creditItem.setVisible(false);
			creditItem.setVisible(true);
			datamanager.getActualCredit(creditItem);
		} else {
			creditItem.setVisible(false);
			logoutItem.setVisible(false);
		    loginItem.setVisible(true);
		}
		
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.action_logout) {
			new Alerts().showLogoutAlert(context);
		}
		else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		else if (item.getItemId() == R.id.action_search) {
			onSearchRequested();
		}
		else if (item.getItemId() == R.id.action_credit) {
			startActivity(new Intent(this, CreditIncrease.class));
		}
		else if (item.getItemId() == R.id.qr_code) {
			startActivity(new Intent(this, CBarCodeScannerActivity.class));
		}
		else if (item.getItemId() == R.id.action_login) {
			context.startActivity(new Intent(context, LoginActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only ACTION_SEARCH intents filter the list, and the query is also shown as a toast; any
	 * other intent leaves the list unchanged.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			adapter.filter(query);
			Toast.makeText(context, query, Toast.LENGTH_LONG).show();
		}
	}
	

	private void handleTextChange(String str) {
		adapter.filter(str);
	}

	@Override
	protected void onNewIntent(Intent intent) {
			handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
