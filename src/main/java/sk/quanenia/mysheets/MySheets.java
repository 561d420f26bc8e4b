/*
 * Lists the sheets stored on the device and opens a tapped sheet in the PDF reader. onCreate loads
 * every sheet from SheetsDataSource into a ListAdapterMySheets and shows an empty view when there
 * are none. Item clicks start an intent that carries the sheet's PDF file and display name. The
 * options menu adds a search view whose text changes filter the adapter. It shows login or logout
 * according to the User state, and opens the shopping category list only when the device is
 * online.
 */
package sk.quanenia.mysheets;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.radaee.reader.PDFReaderAct;

import java.util.ArrayList;
import java.util.List;

import sk.quanenia.LoginActivity;
import sk.quanenia.R;
import sk.quanenia.data.DataManager;
import sk.quanenia.data.SheetsDataSource;
import sk.quanenia.data.User;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.downl.DownCategoryList;
import sk.quanenia.downl.ListAdapterMySheets;
import sk.quanenia.utils.Alerts;

public class MySheets extends ActionBarActivity {

	private String				TAG				= "Listing - category";
	private Context				context;
	private DataManager			datamanager;
	private ActionBar			actionBar;
	private TextView			title;

	private ListView            listview;
	
	private MenuItem			searchItem;

	private SearchView			searchView;
	
	private MenuItem			loginItem;

	private MenuItem			logoutItem;

	private View				emptyView;
	private Button				logoutButton;
	
	private ListAdapterMySheets adapter;
	
	private SheetsDataSource 	sheetsDataSource;

	public static String		NAME			= "tripName";
	public static String		CATEGORY_ID_HLP	= "categoryIdhlp";
	/**
	 * These are the bundle keys under which a tapped sheet's PDF file and its name with performer
	 * are passed to PDFReaderAct.
	 */
	public static String		MY_SHEET_ID_EXTRA	= "my_sheet_id_extra";
	public static String		MY_SHEET_NAME_EXTRA	= "my_sheet_name_extra";
	
	public static boolean		UPDATE_SHEETS	= false;

	private List<SongDao> mySheets = new ArrayList<SongDao>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_listing);

		

		DataManager.initImageLoader(this);
		
		sheetsDataSource = new SheetsDataSource(this);

		actionBar = getSupportActionBar();
		// the title on actionBar
		actionBar.setTitle(R.string.my_sheets_title);
		
		listview = (ListView) findViewById(R.id.list_view);
		listview.setDivider(null);
		listview.setDividerHeight(0);

		// set empty view if there are no results
		emptyView = findViewById(R.id.empty);
		// When the adapter holds no sheets, the list shows the R.id.empty view in place of rows.
		listview.setEmptyView(emptyView);

		// The sheets are read only here, and onResume does not reload them. Sheets stored while
		// this screen is paused therefore appear only after the activity is recreated.
		mySheets = sheetsDataSource.getAllSheets();
		
		adapter = new ListAdapterMySheets(this, R.layout.list_item, mySheets);
		
		listview = (ListView) findViewById(R.id.list_view);
		
		listview.setAdapter(adapter);
		
		// The click listener and the menu handlers use context, and they run only after onCreate
		// has returned, so this assignment is already in place.
		context = this;

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				
				Intent pdfIntent = new Intent(context, PDFReaderAct.class);
				Bundle b = new Bundle();
				// The sheet is read through the list view's adapter at the tapped position, and
				// the same lookup supplies both extras.
				b.putString(MY_SHEET_ID_EXTRA,((SongDao) listview.getItemAtPosition(position)).getPdfFile());
				b.putString(MY_SHEET_NAME_EXTRA,((SongDao) listview.getItemAtPosition(position)).getNameWithPerformer());
				pdfIntent.putExtras(b);
				
				context.startActivity(pdfIntent);
			}

		});
	}

	/**
	 * Counts how often find occurs in s, overlapping matches included, because the search resumes
	 * one character after each match. For example, count("aaa", "aa") finds index 0 and index 1
	 * and returns 2.
	 */
	public int count(String s, String find) {

		int found = 0;

		int index = 0;

		while (index != -1) {

			index = s.indexOf(find, index);

			if (index != -1) {
				found++;
				index++;
			}

		}

		return found;
	}

	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(R.menu.my_sheets, menu);

		// SearchManager is used for communication with the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		// item from menu
		searchItem = menu.findItem(R.id.action_search);

		// now getting it to the widget
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);

		// logout if is logged
		logoutItem = menu.findItem(R.id.action_logout);
		loginItem = menu.findItem(R.id.action_login);
		
		// Exactly one of login and logout is visible, chosen from the user's login state at the
		// time the menu is built.
		if (User.getInstance().isLogged()) {
			logoutItem.setVisible(true);
			loginItem.setVisible(false);
		} else {
			logoutItem.setVisible(false);
			loginItem.setVisible(true);
		}

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {

				// Returning false leaves submission to the SearchView's default handling.
				// Filtering happens on each text change instead.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String sring) {

				handleTextChange(sring);
				return false;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_search) {
			onSearchRequested();
		} else if (item.getItemId() == R.id.action_logout) {

			new Alerts().showLogoutAlert(context);

		} else if (item.getItemId() == R.id.action_shopping) {

			// checks if online
			datamanager = new DataManager(this);
			// The shopping screen needs the network. When online, this activity finishes after
			// launching it; otherwise an OK alert shows the offline message.
			if (datamanager.isOnline()) {
				context.startActivity(new Intent(context, DownCategoryList.class));
				finish();
			} else {
				new Alerts().showOkAlert(context, getString(R.string.offline_msg));
			}

		} else if (item.getItemId() == R.id.action_login) {

			context.startActivity(new Intent(context, LoginActivity.class));

		}

		// Every branch returns the superclass result instead of returning true itself.
		return super.onOptionsItemSelected(item);
	}

	private void handleTextChange(String str) {

		// Filtering is handed entirely to the adapter on every change to the query text.
		adapter.filter(str);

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
